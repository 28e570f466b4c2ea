package org.vallanix.pwgrh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Tools of the app: XML and zip reading, network state, the store's addresses and the app's
 * dialogs, two of which wait for their answer.
 */
public class Tools {
	private Activity activity;
	private ResourceReader resources;
	private int answer = -2;

	public Tools(Activity activity) {
		this.activity = activity;
		resources = new ResourceReader(activity);
	}

	/** Parses the stream as XML and closes it; null when it can't be parsed. */
	public static Document getXMLDocument(InputStream is) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/** Downloads the URL and parses it; null on any failure. */
	public Document getXMLDocument(String url) {
		try {
			return getXMLDocument(new URL(url).openStream());
		} catch (Exception e) {
			return null;
		}
	}

	/** Unpacks a plain zip file under destinationDir; a read or write error is thrown. */
	public static void unzip(String zipFile, String destinationDir) throws IOException {
		byte[] buf = new byte[1024];
		int size;
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
			for (ZipEntry ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry()) {
				File file = new File(destinationDir, ze.getName());
				if (ze.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file)) {
					while ((size = zis.read(buf)) > 0)
						out.write(buf, 0, size);
				}
			}
		}
	}

	public boolean isOnline() {
		NetworkInfo info = ((ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public int getAppStoreID() {
		return activity.getResources().getInteger(R.integer.app_store_id);
	}

	/** The app's page in the store, or "" when the store has no address. */
	public String getMarketURI() {
		String url = activity.getString(R.string.url_market);
		return url.length() == 0 ? "" : url + activity.getPackageName();
	}

	public String getMarketURI(String referrer) {
		String url = getMarketURI();
		return url.length() == 0 ? "" : url + "&referrer=" + referrer;
	}

	public void openRateApp() {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketURI())));
	}

	public void openMoreApps(String publisher) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=pub:" + publisher)));
	}

	/** Shows a yes/no dialog and returns its answer once a button is pressed. */
	public boolean getYesNoWithExecutionStop(String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(resources.getString("dlg_btn_yes"), answerWith(1));
		alert.setNegativeButton(resources.getString("dlg_btn_no"), answerWith(0));
		return showAndWait(alert) == 1;
	}

	/** Asks for a rating: 1 after rate (the store page opens), -1 for later, 0 for no. */
	public int showRateDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(resources.getString("dlg_rate_title"));
		alert.setMessage(resources.getString("dlg_rate_msg"));
		alert.setPositiveButton(resources.getString("dlg_btn_rate"), answerWith(1));
		alert.setNeutralButton(resources.getString("dlg_btn_later"), answerWith(-1));
		alert.setNegativeButton(resources.getString("dlg_btn_no"), answerWith(0));
		int result = showAndWait(alert);
		if (result == 1)
			openRateApp();
		return result;
	}

	private DialogInterface.OnClickListener answerWith(final int value) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				answer = value;
			}
		};
	}

	/**
	 * Shows the dialog, then takes each message from the main queue and dispatches it until a
	 * button has answered, so the caller reads the answer on its next line.
	 */
	private int showAndWait(AlertDialog.Builder alert) {
		answer = -2;
		alert.setCancelable(false);
		alert.show();
		try {
			MessageQueue queue = Looper.myQueue();
			Method next = MessageQueue.class.getDeclaredMethod("next");
			next.setAccessible(true);
			while (answer == -2) {
				Message msg = (Message) next.invoke(queue);
				if (msg == null)
					break;
				msg.getTarget().dispatchMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return answer;
	}

	public void msgbox(String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton("OK", null);
		alert.show();
	}

	/** Sends the package name to the statistic address off the main thread; failures are ignored. */
	public void sendStatistic(final String packageName) {
		final String url = activity.getString(R.string.url_statistic);
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url
							+ URLEncoder.encode(packageName, "UTF-8")).openConnection();
					connection.getResponseCode();
					connection.disconnect();
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/** Counts the files in dir whose names start with prefix and end with extension. */
	public int getFileCount(String dir, String extension, String prefix) {
		String[] names = new File(dir).list();
		int count = 0;
		if (names != null)
			for (String name : names)
				if (name.startsWith(prefix) && name.endsWith(extension))
					count++;
		return count;
	}
}
