/*
 * A lesson-list screen that subclasses finish by supplying ad handling. On create it loads the
 * launch counter, lock flag and per-lesson lock map from preferences and starts UnzipAsyncTask.
 * That task unpacks bundled XOR-encoded zip archives to external storage only when the stored
 * version is older than the installed one, then calls buildInterface on the main thread.
 * buildInterface parses listdata.xml from the unpacked assets, builds one map per lesson, sorts
 * the maps by order, merges lock codes into mapLocks and binds the rows through SimplestAdapter.
 * Row taps are routed by lock code to a rating prompt, a promotion prompt, the more-apps screen or
 * the classTIF activity, and SaveSettings persists state on stop and after each unlock.
 */
package org.vallanix.pwgrh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Concrete subclasses implement the three ad hooks. They also set amazonVersion, which together
 * with appStoreID decides whether the more-apps header row is shown.
 */
public abstract class LessonListActivity extends Activity {
	String appID;
	int appStoreID;
	int currentVersion;
	int lastVersion;
    protected boolean amazonVersion = false;

    /**
     * setAdView is called with the bglist layout from buildInterface when online, and again from
     * onResume. showAdFullscreen runs right after finish() on each back-key exit path.
     */
    public abstract void destroyAd();
	public abstract void setAdView(LinearLayout layout);
	public abstract void showAdFullscreen();
	
	
	/**
	 * Holds a single sku string, and getAll returns a set whose only element is that sku. getAll
	 * returns the live set, so callers that change it change the holder's state. The constructor
	 * is private, so only the enclosing activity can create one.
	 */
	public class MySKU 
	{
		  private Set<String> SKUS = new HashSet<String>();
		private String sku;
		private MySKU(String sku)
		{
			this.sku = sku;
			SKUS.clear();
			SKUS.add(sku);
		}
		
		public String getSku() {
			return sku;
		}

		public Set<String> getAll() {
			return SKUS;
		}

	}
	public MySKU sku;
	
	ListView lstMain;
	boolean promoteReady;
	String promotePackage;
	String promoteText; 
	View ad;
    boolean bShowMoreApps = false;
    boolean hasAd = true;


    /**
     * Lock codes are compared with the integer in each lesson's lock element. Any value not listed
     * falls to the default case in getView, which shows no lock icon. On tap such a value matches
     * no case, so the lesson is not opened.
     */
    final int LOCK_NO = 0;
	final int LOCK_RATE = 1;
	final int LOCK_BUY = 2;
	final int LOCK_POLL = 3;
	final int LOCK_VIDEO = 4;
	final int LOCK_PROMOTE = 5;
	final int LOCK_MOREAPPS = 100;

	/**
	 * Keys of the per-row maps. STEPS, RATE, LOCK and ORDER are also the XML tag names read in
	 * buildInterface, so renaming them changes which elements are parsed.
	 */
	final String ATTRIBUTE_NAME_TEXT = "text";
	final String ATTRIBUTE_NAME_TEXT2 = "text2";
	final String ATTRIBUTE_NAME_IMAGE = "image";
	final String ATTRIBUTE_NAME_RATE = "rate";
	final String ATTRIBUTE_NAME_RATE2 = "ratedescr";
	final String ATTRIBUTE_NAME_LOCK = "lock";
	final String ATTRIBUTE_NAME_ORDER = "order";
	final String ATTRIBUTE_NAME_ID = "id";
	final String ATTRIBUTE_NAME_STEPS = "steps";

	private Tools mtools;
	ResourceReader resources;

	/**
	 * These parallel arrays are indexed by the lesson's position in listdata.xml, before the rows
	 * are sorted by order.
	 */
	int arID[];
	String arTitle[];
	int arSteps[];
	int arLock[];
	int arRate[];
	int arOrder[];
	String arImg[];

	/**
	 * A lesson's rate value r, valid from 1 to 5, selects RateImage[r-1]; for example rate 3 gives
	 * "rate3". Any rate outside 1 to 5 throws ArrayIndexOutOfBoundsException while the list is
	 * built.
	 */
	String[] RateImage = { "rate1", "rate2", "rate3", "rate4",
			"rate5" };

	/**
	 * Assigned in buildInterface, so it stays null until the first unpack-and-build cycle has
	 * finished.
	 */
	static LessonListActivity activity;

	final String LOG_TAG = "myLogs";
	



	@Override
	protected void onPause()
	{

		super.onPause();
		
	}
	
	/**
	 * hasAd is false only when buildInterface found no connection, and nothing sets it back to
	 * true. While that holds, every resume with a connection calls setAdView again. mtools is
	 * created in onCreate, which runs before the first onResume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!hasAd && mtools.isOnline())
		{
			LinearLayout bgList = findViewById(R.id.bglist);
			setAdView(bgList);
		}	
	}
	
	/**
	 * Saving on stop keeps the incremented launch counter and any lock changes even if the process
	 * is later killed without further callbacks.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		SaveSettings();
	}
	
	/**
	 * Only ACTION_DOWN of the back key is consumed; other actions return false and reach the
	 * default handling. While rating is still locked, a dialog offers exit, rate (which unlocks)
	 * or cancel. Otherwise a second press within PERIOD exits.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				if (isLocked) {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);

					alert.setTitle(resources.getString("dlg_exit_title"));
					alert.setMessage(resources.getString("dlg_exit_msg"));

					alert.setIcon(R.drawable.ic_launcher);
					alert.setCancelable(false);

					alert.setPositiveButton(resources.getString("dlg_btn_yes"),
							// кнопкa ОK
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									finish(); 
									showAdFullscreen();								}
							});

					alert.setNeutralButton(resources.getString("dlg_btn_rate"),
						// кнопкa Show rate
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								mtools.openRateApp();
								// The lock is cleared and saved at once, not left for onStop, so
								// the unlock survives even if the app leaves the foreground
								// through the rating screen.
								isLocked = false;
								SaveSettings();
							}
						});
				    
					alert.setNegativeButton(resources.getString("dlg_btn_no"),
							// кнопкa отмена
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Отменяем
									dialog.dismiss();
								}
							});
					alert.show();

				} else {
					// Example: a first press at down time 50000 ms shows the toast and stores
					// 50000. A second press at 51500 gives 1500 < 2000 and exits, while one at
					// 53000 gives 3000 and only shows the toast again. On the very first press
					// lastPressedTime is 0, and event times count from boot, so the toast is
					// shown.
					if ((event.getDownTime()-lastPressedTime) < PERIOD) {
						finish();
						showAdFullscreen();
					} else {
						Toast.makeText(getApplicationContext(),
								resources.getString("back_text"), Toast.LENGTH_SHORT).show();						
						lastPressedTime = event.getEventTime();
					}
				}
				return true;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Holds the event time of the last back press that showed the toast; it starts at 0.
	 */
	private long lastPressedTime;
	/**
	 * The double-press window in milliseconds.
	 */
	private static final int PERIOD = 2000;

	/**
	 * resources and mtools must exist before LoadSettings, because LoadSettings calls
	 * mtools.getMarketURI. The task's onPostExecute is posted to the main thread, so it runs only
	 * after onCreate returns. By then setContentView has run, and buildInterface can find bglist
	 * and list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		resources = new ResourceReader(this);
		mtools = new Tools(this);
		LoadSettings();

		try {
			currentVersion = this.getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode; //текущая версия
		} catch (PackageManager.NameNotFoundException e1) {
			// With this fallback of 1 and a default LastVersion of 0, the first run still unpacks.
			currentVersion = 1; // если произошла ошибка, значит версия - первая
		} 

		// The task compares lastVersion from LoadSettings with currentVersion. Both are set before
		// this call; the task stores the new version only once unpacking has succeeded.
		new UnzipAsyncTask(this).execute();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

	}

    /**
     * Runs once per unpack cycle, from UnzipAsyncTask.onPostExecute, whether or not unpacking
     * succeeded. It reads whatever files are present under the assets folder of extStore.
     */
    protected void buildInterface() {

        appID = getPackageName();

        LessonListActivity.activity = this;
        appStoreID = mtools.getAppStoreID();

        // The rate dialog appears only on the launch where the counter equals 3 and items are
        // still locked. If showRateDialog returns a negative value, the counter drops back to 2,
        // so the next launch reaches 3 again and shows the dialog again. A positive value unlocks
        // and saves.
        LaunchCounter++;

        if (LaunchCounter == nMaxLaunchCounter && isLocked) {
            int retval = mtools.showRateDialog();
            if (retval > 0 && isLocked)
            {
                isLocked = false;
                SaveSettings();
            }
            if (retval < 0)
            {
                LaunchCounter--;
            }
        }

        LinearLayout bgList = findViewById(R.id.bglist);
        // With no connection, hasAd is set false so onResume can attach the ad later. With a
        // connection, the promotion lookup starts here, and its result is needed only when a
        // LOCK_PROMOTE row is tapped.
        if (mtools.isOnline()) {
            setAdView(bgList);

            new PromoteAsyncTask().execute(getResources().getString(R.string.url_promo_xml));

        } else {
            hasAd = false;
        }

        lstMain = findViewById(R.id.list);
        Document doc = null;

        // listdata.xml comes from the unpacked archives. If it cannot be opened, the activity
        // finishes, and the early return skips the rest of the setup.
        try {
            doc = Tools.getXMLDocument(new FileInputStream(resources.extStore.getAbsolutePath()
                    + "/assets/" + "listdata.xml"));
        } catch (IOException e1) {
            e1.printStackTrace();
            finish();
            return;
        }

        Element root = doc.getDocumentElement();
        NodeList Nodes = root.getElementsByTagName("lesson");
        final int cntList = Nodes.getLength();

        // With exactly one lesson, the lesson activity is started right away with lessonID 1,
        // oneLesson true and counter steps+1. The list below is still built for when the user
        // comes back.
        if (cntList == 1) {
            Node cNode = Nodes.item(0);
            Element eElement = (Element) cNode;
            Intent intent = new Intent(LessonListActivity.this,
                    classTIF.class);

            intent.putExtra("title", eElement.getElementsByTagName("name")
                    .item(0).getTextContent());
            intent.putExtra("lessonID", 1);
            int counter = Integer.parseInt(eElement
                    .getElementsByTagName(ATTRIBUTE_NAME_STEPS).item(0)
                    .getTextContent());
            intent.putExtra("counter", counter+1);
            intent.putExtra("oneLesson", true);

            startActivity(intent);

        }

        Log.v(LOG_TAG, "Tuts count: " + cntList);

        arID = new int[cntList];
        arTitle = new String[cntList];
        arSteps = new int[cntList];
        arLock = new int[cntList];
        arRate = new int[cntList];
        arOrder = new int[cntList];

        for (int i = 0; i < Nodes.getLength(); i++) {
            Node cNode = Nodes.item(i);
            if (cNode.getNodeType() == Node.ELEMENT_NODE) {

                Element eElement = (Element) cNode;
                try {
                    // The id is read from a child id element. If there is none, item(0) is null
                    // and the NullPointerException falls back to the id attribute. An empty or
                    // non-numeric value then throws NumberFormatException, which is not caught.
                    arID[i] = Integer.parseInt(eElement
                            .getElementsByTagName("id").item(0).getTextContent());
                } catch (NullPointerException e) {
                    arID[i] = Integer.parseInt(eElement.getAttribute("id"));
                }

                try {
                    // Titles are localized by country code. For a locale whose country is FR the
                    // tag is name_FR, and if no such element exists the plain name element is
                    // used.
                    arTitle[i] = eElement
                            .getElementsByTagName("name_"+resources.locale.getCountry())
                            .item(0).getTextContent();

                } catch (NullPointerException e) {
                    arTitle[i] = eElement.getElementsByTagName("name").item(0)
                            .getTextContent();
                }

                // A literal backslash-n typed in the XML text becomes a real line break in the row
                // title.
                arTitle[i] = arTitle[i].replace("\\n",
                        System.getProperty("line.separator"));

                // steps, rate, lock and order have no fallback, so a lesson missing any of them
                // throws and stops the build.
                arSteps[i] = Integer.parseInt(eElement
                        .getElementsByTagName(ATTRIBUTE_NAME_STEPS).item(0)
                        .getTextContent());
                arRate[i] = Integer.parseInt(eElement
                        .getElementsByTagName(ATTRIBUTE_NAME_RATE).item(0)
                        .getTextContent());
                arLock[i] = Integer.parseInt(eElement
                        .getElementsByTagName(ATTRIBUTE_NAME_LOCK).item(0)
                        .getTextContent());
                arOrder[i] = Integer.parseInt(eElement
                        .getElementsByTagName(ATTRIBUTE_NAME_ORDER).item(0)
                        .getTextContent());
            }

        }

        lstMain.setBackgroundDrawable(resources.getDrawable("bg"));

        String[] arImg = new String[cntList];
        for (int i = 0; i < cntList; i++) {
            // The icon path is relative to the assets folder that getView prepends. For example,
            // id 7 gives lesson07/icon.png and id 123 gives lesson123/icon.png.
            arImg[i] = String.format("lesson%02d/icon.png", arID[i]);
        }

        String sSeries = resources.getString("app_series");
        String sName = resources.getString("app_category");
        // getElementsByTagName searches all descendants. If the root has no name element of its
        // own, the first lesson's name becomes the category shown in the "series: category" title.
        Nodes = root.getElementsByTagName("name");
        if (Nodes.getLength() > 0) {
            sName = Nodes.item(0).getFirstChild().getNodeValue();
        }
        setTitle(String.format("%s: %s", sSeries, sName));

        final String[] RateDescr = resources.getStringArray("diflevels");

        final String[] arRatesText = new String[cntList];
        for (int i = 0; i < cntList; i++) {
            // diflevels is indexed the same way as RateImage, so it needs at least as many entries
            // as the highest rate used.
            arRatesText[i] = RateDescr[arRate[i] - 1];
        }

        final String[] arRatesImg = new String[cntList];
        for (int i = 0; i < cntList; i++) {
            arRatesImg[i] = RateImage[arRate[i] - 1];
        }

        // Each map stores Integer values, which the comparator and click handler read back through
        // toString and parseInt.
        final ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>(
                cntList);
        Map<String, Object> m;
        for (int i = 0; i < cntList; i++) {
            m = new HashMap<String, Object>();
            m.put(ATTRIBUTE_NAME_TEXT, arTitle[i]);
            m.put(ATTRIBUTE_NAME_TEXT2,
                    String.valueOf(arSteps[i]) + " "
                            + resources.getString("steps"));

            m.put(ATTRIBUTE_NAME_IMAGE, arImg[i]);

            m.put(ATTRIBUTE_NAME_RATE, arRatesImg[i]);
            m.put(ATTRIBUTE_NAME_RATE2, arRatesText[i]);

            m.put(ATTRIBUTE_NAME_LOCK, arLock[i]);
            m.put(ATTRIBUTE_NAME_ORDER, arOrder[i]);
            m.put(ATTRIBUTE_NAME_ID, arID[i]);
            m.put(ATTRIBUTE_NAME_STEPS, arSteps[i]);


            data.add(m);
        }

        // Rows are sorted ascending by order; for example, orders 3, 1, 2 become 1, 2, 3.
        // Collections.sort is stable, so lessons with equal orders keep their XML order.
        // Subtracting is fine for small order values.
        Collections.sort(data, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> lhs,
                               Map<String, Object> rhs) {

                return Integer.parseInt(lhs.get(ATTRIBUTE_NAME_ORDER)
                        .toString())
                        - Integer.parseInt(rhs.get(ATTRIBUTE_NAME_ORDER)
                        .toString());
            }

        });

        // The first lock code seen for an id is kept. An existing LOCK_NO entry, including one
        // loaded from preferences, is replaced by a non-zero code, but a saved non-zero code is
        // never lowered. For example, saved 0 with XML 1 becomes 1, while saved 2 with XML 0 stays
        // 2.
        for (int i = 0; i < data.size(); i++) {
            int LockID = Integer.parseInt(data.get(i).get(ATTRIBUTE_NAME_LOCK)
                    .toString());
            int ID = Integer.parseInt(data.get(i).get(ATTRIBUTE_NAME_ID)
                    .toString());
            if (!mapLocks.containsKey(ID)) {
                mapLocks.put(ID, LockID);
            } else {
                if (mapLocks.get(ID) == LOCK_NO && LockID != LOCK_NO) {
                    mapLocks.remove(ID);
                    mapLocks.put(ID, LockID);
                }
            }
        }

        String[] from = { ATTRIBUTE_NAME_TEXT, ATTRIBUTE_NAME_TEXT2,
                ATTRIBUTE_NAME_IMAGE, ATTRIBUTE_NAME_RATE, ATTRIBUTE_NAME_RATE2,
                ATTRIBUTE_NAME_LOCK, ATTRIBUTE_NAME_ORDER, ATTRIBUTE_NAME_ID };
        // The empty to-array leaves SimpleAdapter's own binding unused, because
        // SimplestAdapter.getView fills every row view by hand.
        int[] to = {};

        SimplestAdapter sAdapter = new SimplestAdapter(this, data, R.layout.li,
                from, to);

        // The header appears only when the store id is not 2, the subclass is not the amazon build
        // and url_moreapps is non-empty. On older Android releases addHeaderView must be called
        // before setAdapter, which is the order used here.
        bShowMoreApps = appStoreID != 2 & !amazonVersion && getResources().getString(R.string.url_moreapps).length()>0;

        if (bShowMoreApps)
		{
			lstMain.addHeaderView(getMoreAppsView(LessonListActivity.this));
		}
        lstMain.setAdapter(sAdapter);

        lstMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemClicked,
                                    int position, long id) {

                // With the header present, list position 0 is the header, and each lesson sits one
                // position lower in data. For example, position 3 reads data.get(2).
                if (bShowMoreApps && position==0 ) {
                    Log.v(LOG_TAG, "LOCK_MOREAPPS CLick");
                    showMoreApps();
                } else {
                    // A static counter, so lesson-row taps are counted across activity instances
                    // within the process.
                    nViewLessons++;
                    int LockID = Integer.parseInt(data.get(position - (bShowMoreApps ? 1 : 0)).get(
                            ATTRIBUTE_NAME_LOCK).toString());
                    int ID = Integer.parseInt(data.get(position - (bShowMoreApps ? 1 : 0))
                            .get(ATTRIBUTE_NAME_ID).toString());
                    int counter = Integer.parseInt(data.get(position - (bShowMoreApps ? 1 : 0))
                            .get(ATTRIBUTE_NAME_STEPS).toString());

                    String Title = data.get(position - (bShowMoreApps ? 1 : 0)).get(
                            ATTRIBUTE_NAME_TEXT).toString();

                    boolean bShowLesson = false;

                    switch (LockID) {
                        case LOCK_NO: {
                            bShowLesson = true;
                            break;
                        }
                        // Once unlocked, rate-locked lessons open directly. While locked, a yes
                        // answer unlocks and saves, opens rating instead of the lesson, and
                        // redraws the rows so lock icons update. A no answer opens the lesson
                        // except when appStoreID is 2.
                        case LOCK_RATE: {

                            if (!isLocked) {
                                bShowLesson = true;
                                break;
                            }
                            String dlg_title = resources
                                    .getString("dlg_unlock_title");
                            String dlg_msg = resources
                                    .getString("dlg_unlock_msg");
                            bShowLesson = mtools.getYesNoWithExecutionStop(dlg_title,
                                    dlg_msg);
                            if (bShowLesson) {
                                // просим оценить приложение и снимаем блокировку
                                if (isLocked) {
                                    isLocked = false;
                                    SaveSettings();
                                }
                                bShowLesson = false;

                                mtools.openRateApp();
                                lstMain.invalidateViews(); //для перерисовки активити
                            } else {
                                if (appStoreID != 2)
                                    bShowLesson = true;
                            }
                            break;
                        }
                        // Buy-locked rows open like unlocked ones; the dimmed icon from getView is
                        // the only difference.
                        case LOCK_BUY: {
                            resources.getString("dlg_buypro_title");
                            resources.getString("dlg_buypro_msg");
                            bShowLesson = true;
                            break;
                        }
                        case LOCK_POLL: {
                            bShowLesson = true;
                            break;
                        }
                        case LOCK_VIDEO: {
                            bShowLesson = true;
                            break;
                        }
                        // The lesson opens unless promotion data has arrived, the device is
                        // online, a promotion text was found and the user confirms. Confirming
                        // sends a statistic, opens the store details page for promotePackage and
                        // clears promoteReady, so the prompt is offered at most once until the
                        // next build.
                        case LOCK_PROMOTE:
                        {
                            Log.v(LOG_TAG, "LOCK_PROMOTE CLick");
                            bShowLesson = true;
                            boolean online = mtools.isOnline();
                            boolean ready = promoteReady & online;
                            if (promoteText != null & ready)
                            {
                                if (!mtools.getYesNoWithExecutionStop("", promoteText)) {
                                    bShowLesson = true;
                                } else
                                {
                                    mtools.sendStatistic(getPackageName());
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                            "https://play.google.com/store/apps/details?id=" + promotePackage)));
                                    promoteReady = false;
                                    bShowLesson = false;
                                }
                            }


                            break;
                        }

                        // Opens the more-apps screen instead of a lesson, with the same effect as
                        // tapping the header row.
                        case LOCK_MOREAPPS:
                        {
                            Log.v(LOG_TAG, "LOCK_MOREAPPS CLick");
                            bShowLesson = false;
                            showMoreApps();
                            break;
                        }



                    }

                    // The lesson activity receives counter as steps+1, the same value the
                    // single-lesson shortcut passes.
                    if (bShowLesson) {
                        lessonShowCounter++;
                        Intent intent = new Intent(LessonListActivity.this,
                                classTIF.class);

                        intent.putExtra("title", Title);
                        intent.putExtra("lessonID", ID);
                        intent.putExtra("counter", counter+1);
                        intent.putExtra("oneLesson", false);

                        startActivity(intent);
                    }
                }
            }
        });

        // Selection events, such as keyboard or trackball focus, are only logged.
        lstMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Log.d(LOG_TAG, "itemSelect: position = " + position + ", id = " + id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.d(LOG_TAG, "itemSelect: nothing");
            }
        });

    }

	/**
	 * Builds the header row from li_moreapps, sizing its icon and text through ResourceReader so
	 * that it matches the lesson rows in getView. It is inflated without a parent, so the ListView
	 * supplies its layout params.
	 */
	public View getMoreAppsView(Context c) {
		LayoutInflater linflater = ((LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View view = linflater.inflate(R.layout.li_moreapps, null);

        ImageView imgIco = view.findViewById(R.id.imgIco);
		((ViewGroup.MarginLayoutParams) imgIco.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0,
                resources.getDimensPx("layout_margin_right"),0);
		imgIco.getLayoutParams().width = resources.getDimensPx("icosize_main");
		imgIco.getLayoutParams().height = resources.getDimensPx("icosize_main");
		imgIco.setImageDrawable(resources.getDrawable("icon_moreapps"));

		// устанавливаем стиль для текста заголовка
		TextView txtTitle = view.findViewById(R.id.txtTitle);
		txtTitle.setTextSize(resources.getDimens("fontsize_title")); //размер шрифта для заголовка
		txtTitle.setTextColor(resources.getColor("liTitle")); //цвет шрифта для заголовка
        txtTitle.setText(resources.getString("list_moreapps")); //какой текст заголовка
		TextView txtDescr = view.findViewById(R.id.txtDescr);

		txtDescr.setTextSize(resources.getDimens("fontsize_descr"));  //размер шрифта для описания
		txtDescr.setTextColor(resources.getColor("liDescr"));   //цвет шрифта для описания
        txtDescr.setText(resources.getString("list_moreapps_descr")); //текст описания

        return view;
	}
	
	/**
	 * The defaults come from the field initializers, a launch counter of 0 and locked, because
	 * fields are set before onCreate runs. LastVersion defaults to 0, so a fresh install always
	 * unpacks.
	 */
	private void LoadSettings()
	{
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		LaunchCounter = settings.getLong("LaunchCounter", LaunchCounter);
		lastVersion =  settings.getInt("LastVersion", 0);
		isLocked =  settings.getBoolean("ItemsLock", isLocked);		
		mapLocks.clear();			
		Map<String, ?> prefsMap = settings.getAll();
		for(Map.Entry<String, ?> entry : prefsMap.entrySet())
		{
			if (entry.getKey()!=null)
			{
				String key = entry.getKey();
				if (key.startsWith("map_"))
				{
					// A key such as map_12 becomes 12. Its value was saved as a string, so
					// toString and parseInt turn it back into an int. A non-numeric suffix throws
					// NumberFormatException.
					key = key.replace("map_", "");
					Log.v(LOG_TAG, "LOAD key: "+Integer.parseInt(key)+" value: "+ Integer.parseInt(entry.getValue().toString()));
					mapLocks.put(Integer.parseInt(key), Integer.parseInt(entry.getValue().toString()));
				}
			}
		}
		String url = mtools.getMarketURI();
		// With an empty market URI, rating locks are lifted in memory for this run. The flag
		// reaches preferences only on the next SaveSettings.
		if (url.length() == 0)
		{
			isLocked = false;
		}
		
		
	}
	
	/**
	 * Writes map_ entries as strings to match LoadSettings. Entries are added or overwritten,
	 * never removed. LastVersion is written only after unpacking succeeds.
	 */
	private void SaveSettings()
	{
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putLong("LaunchCounter", LaunchCounter);
		editor.putBoolean("ItemsLock", isLocked);
		
		if (!mapLocks.isEmpty())
		{
			int key;
			for (Iterator<Integer> it = mapLocks.keySet().iterator(); it.hasNext() ; )
			{
				key = it.next();				
				editor.putString("map_"+key, mapLocks.get(key).toString());
			} 
		}
		

		// commit writes synchronously on the calling thread, here the main thread, and its boolean
		// result is ignored.
		editor.commit(); // сохраняем значения	

		
	}

	/**
	 * nViewLessons is static and shared by all instances; lessonShowCounter is per instance and
	 * counts lessons actually opened from the list.
	 */
	static int nViewLessons=0;
	int lessonShowCounter=0;

	private long LaunchCounter = 0;
	private int nMaxLaunchCounter = 3;
	private boolean isLocked = true;
	boolean isDebuggable = false;

	
	/**
	 * Maps a lesson id to its lock code. LoadSettings fills it, buildInterface merges the XML
	 * codes into it, and SaveSettings writes it back.
	 */
	Map<Integer, Integer> mapLocks = new HashMap<Integer, Integer>();


	/**
	 * Caches a row's child views in the view tag, so that recycled rows skip findViewById and the
	 * one-time sizing.
	 */
	static class ViewHolder 
	{
		public LinearLayout textLayout;
		public FrameLayout icoFrame;
		public LinearLayout rateLayout;
		public ImageView imageLock;
		ImageView imageView;			
		TextView txtTitle;
		TextView txtDescr;
		ImageView imageRate;
		TextView txtRate;
	}

	/**
	 * Keeps its own reference to the list passed to super, which getView reads row values from.
	 */
	public class SimplestAdapter extends SimpleAdapter {
		private List<? extends Map<String, ?>> mData;
		
		public SimplestAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
		{
			super(context, data, resource, from, to);
			mData = data;
		}
		
	    /**
	     * A ListView with a header wraps this adapter, so position is already relative to mData.
	     * Views are inflated and sized only when convertView is null, and every call resets text,
	     * rate icon and lock icon so a recycled row shows no values from its previous row.
	     */
	    public View getView (final int position, View convertView, ViewGroup parent)
	    {
	    	ViewHolder holder = null;
	    	View v = convertView;
			int LockID = Integer.parseInt(mData.get(position).get(
					ATTRIBUTE_NAME_LOCK).toString());
			if (v == null) {

				holder = new ViewHolder();
				
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
	            v = inflater.inflate(R.layout.li, parent, false);
	            holder.icoFrame = v.findViewById(R.id.icoFrame);
	            holder.textLayout = v.findViewById(R.id.textLayout);
	            holder.rateLayout = v.findViewById(R.id.rateLayout);
	            holder.imageView = v.findViewById(R.id.imgIco);
	            holder.imageLock = v.findViewById(R.id.imgLock);
	            holder.txtTitle = v.findViewById(R.id.txtTitle);
	            holder.txtDescr = v.findViewById(R.id.txtDescr);
	            holder.imageRate = v.findViewById(R.id.imgRate);
	            holder.txtRate = v.findViewById(R.id.txtRate);

				((ViewGroup.MarginLayoutParams) holder.icoFrame.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
				((ViewGroup.MarginLayoutParams) holder.textLayout.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
				((ViewGroup.MarginLayoutParams) holder.rateLayout.getLayoutParams()).setMargins(0,0,resources.getDimensPx("layout_margin_right"),0);

	            holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
	            holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
	            holder.imageLock.getLayoutParams().height = resources.getDimensPx("icosize_lock"); 
	            holder.imageLock.getLayoutParams().width = resources.getDimensPx("icosize_lock");

	            holder.txtTitle.setTextSize(resources.getDimens("fontsize_title")); //размер шрифта для заголовка
	            holder.txtTitle.setTextColor(resources.getColor("liTitle")); //цвет шрифта для заголовка
	            holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr")); //размер шрифта для описания
	            holder.txtDescr.setTextColor(resources.getColor("liDescr")); //цвет шрифта для описания
	            holder.txtRate.setTextSize(resources.getDimens("fontsize_descr")); //размер шрифта  для рейта
	            holder.txtRate.setTextColor(resources.getColor("liDescr")); //цвет шрифта для рейта

				holder.imageRate.getLayoutParams().height = resources.getDimensPx("icosize_rate");

				v.setTag(holder);

			}
			else
			{
				holder = (ViewHolder) v.getTag();				
			}

			holder.txtTitle.setText(mData.get(position).get(ATTRIBUTE_NAME_TEXT)
					.toString());
			holder.txtDescr.setText(mData.get(position).get(ATTRIBUTE_NAME_TEXT2)
					.toString());
			holder.imageRate.setImageDrawable(resources.getDrawable(mData.get(position).get(
					ATTRIBUTE_NAME_RATE).toString()));
			holder.txtRate.setText(mData.get(position).get(ATTRIBUTE_NAME_RATE2)
					.toString());


			// The icon alpha is 255 for open rows and 100 for locked ones. It is set on every call
			// so a recycled dimmed row becomes opaque again.
			int alfa = 255;
			switch (LockID) {
				case LOCK_NO:
					holder.imageLock.setVisibility(View.GONE);
					break;

				case LOCK_BUY:
					holder.imageLock.setImageDrawable(resources.getDrawable( "ico_lock_buy"));
					holder.imageLock.setVisibility(View.VISIBLE);
					alfa = 100;
					break;

				case LOCK_POLL:
					holder.imageLock.setVisibility(View.GONE);
					break;

				case LOCK_VIDEO:
					holder.imageLock.setVisibility(View.GONE);
					break;

				case LOCK_RATE:
					// The rate lock icon shows only in the appStoreID 2 build while still locked,
					// which is the case in which the click handler refuses the lesson on a no
					// answer.
					if (appStoreID != 2 || isLocked == false) {
						holder.imageLock.setVisibility(View.GONE);
					} else {

						holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_rate"));

						holder.imageLock.setVisibility(View.VISIBLE);
						alfa = 100;
					}
					break;
				default:
					holder.imageLock.setVisibility(View.GONE);
					break;
			}

			try {
				// BitmapFactory.decodeFile returns null when the file is missing or cannot be
				// decoded. requireNonNull turns that into the NullPointerException handled below,
				// which shows the default icon.
				holder.imageView.setImageBitmap(Objects.requireNonNull(BitmapFactory.decodeFile(resources.extStore.getAbsolutePath()+"/assets/"+ mData.get(position).get(ATTRIBUTE_NAME_IMAGE).toString())));
				holder.imageView.setAlpha(alfa);
			} catch (NullPointerException e) {
				e.printStackTrace();
				Log.d("myLogs", "File not found: "+ mData.get(position).get(ATTRIBUTE_NAME_IMAGE).toString());
				holder.imageView.setImageDrawable(resources.getDrawable( "icon_default"));
			}

			return v;
	    
	    }

	}

	/**
	 * Items are added only when a market URI exists. getItem(0) and getItem(1) rely on the order
	 * in which the two items were added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mtools.getMarketURI().length()>0)
		{		
			menu.add(resources.getString("menu_more_apps"));
			menu.add(resources.getString("menu_rate_app"));
			
			menu.getItem(0).setIcon(resources.getDrawable("ico_menu_more"));
			menu.getItem(1).setIcon(resources.getDrawable("ico_menu_rate"));
		} 
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The items have no ids, so they are matched by their localized titles; changing those strings
	 * keeps the two in step. Choosing rate unlocks and saves before opening the rating page.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String itemId;
		itemId = (String) item.getTitle();
		if (itemId.equals(resources.getString("menu_more_apps"))) {
			showMoreApps();		
		} else if (itemId.equals(resources.getString("menu_rate_app"))) {
			if (isLocked)
			{
				isLocked = false;
				SaveSettings();
			}
			mtools.openRateApp();
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * For store ids 0 and 1, the actGKEHIZBXK activity opens only when online, and a message is
     * shown otherwise. Store id 2 delegates to openMoreApps, and any other id does nothing.
     */
    private void showMoreApps()
    {
        if (appStoreID == 1 || appStoreID == 0)
        {
            if (mtools.isOnline()) {
                Intent myIntent = new Intent(LessonListActivity.this,
                        actGKEHIZBXK.class);
                startActivity(myIntent);
            } else {
                String dlg_title = resources.getString("dlg_inet_title");
                String dlg_msg = resources.getString("dlg_inet_msg");
                mtools.msgbox(dlg_title, dlg_msg);
            }

        } else if (appStoreID == 2)
        {
            mtools.openMoreApps("MyApps");
        }
    }



    /**
     * Reads the promotion XML from the given URL. An ad element whose packageid equals this app
     * gives a start index, idapp, and the last such match wins. The first app element from that
     * index whose package is not installed supplies promoteText and promotePackage, which are
     * written on the background thread.
     */
    public class PromoteAsyncTask extends AsyncTask<String, String , Void> {
        NodeList Nodes;
        int promoteID = 0;

        @Override
        protected Void doInBackground(String... arg0) {

            Document doc = mtools.getXMLDocument(arg0[0]);
            if (doc!=null) {
                doc.getDocumentElement().normalize();
                Element root = doc.getDocumentElement();
                // Text lookup uses the lower-cased country code. For country DE the tag is
                // text_de, with plain text as the fallback.
                Locale locale = getResources().getConfiguration().locale;
                String countryCode = locale.getCountry();
                Log.w("Locale", countryCode.toLowerCase());
                Nodes = root.getElementsByTagName("ad");
                for (int i =0; i < Nodes.getLength(); i++)
                {
                    Node cNode = Nodes.item(i);
                    if (cNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) cNode;
                        String ID = eElement.getElementsByTagName("packageid").item(0).getTextContent();
                        if (ID.equals(appID))
                        {
                            promoteID = Integer.parseInt(eElement.getElementsByTagName("idapp").item(0).getTextContent());
                        }
                    }
                }
                Nodes = root.getElementsByTagName("app");
                // For example, idapp 2 starts the scan at the third app element. An index at or
                // past the end finds nothing and leaves promoteText null.
                for (int i = promoteID; i < Nodes.getLength(); i++) {
                    Node cNode = Nodes.item(i);
                    if (cNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) cNode;
                        String ID = eElement.getElementsByTagName("packageid").item(0).getTextContent();


                        if (!isInstalled(ID)) {
                            try
                            {
                                promoteText = eElement
                                        .getElementsByTagName("text_" + countryCode.toLowerCase())
                                        .item(0).getTextContent();
                            }catch (NullPointerException e)
                            {
                                promoteText = eElement.getElementsByTagName("text").item(0).getTextContent();
                            }
                            promotePackage = ID;
                            return null;
                        }
                    }
                }

            }

            return null;
        }

        /**
         * getPackageInfo throws NameNotFoundException for an unknown package, which is read as not
         * installed.
         */
        private boolean isInstalled(String ID) {
            PackageManager pm = getPackageManager();
            boolean installed = true;
            try {
                pm.getPackageInfo(ID, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            return installed;
        }

        /**
         * This is set even when nothing was found or the download failed. The LOCK_PROMOTE branch
         * therefore also checks promoteText for null.
         */
        @Override
        protected void onPostExecute(Void result) {
            promoteReady = true;
        }
    }

    /** Unpacks the bundled lesson data when the app version has changed. **/
    public class UnzipAsyncTask extends AsyncTask<Object, Object, Object>
    {
        Context _context;
        ProgressDialog dialog;
        public UnzipAsyncTask (Context context) {
            _context = context;
        }

        /**
         * lastVersion and currentVersion do not change while the task runs, so this test matches
         * the one that dismisses the dialog in onPostExecute.
         */
        @Override
        protected void onPreExecute()
        {
            if (lastVersion<currentVersion) dialog = ProgressDialog.show(_context,
                    "", "Loading. Please wait...", true);
        }

        @Override
        protected Object doInBackground(Object... params)
        {
            // Starts as true, so when the version has not changed the task reports success without
            // unpacking.
            boolean unpacked = true;
            if (lastVersion<currentVersion) {


                // The data resource unpacks into the storage root. raw.dat and assets.dat are
                // optional: if either asset cannot be opened, its exception is swallowed and the
                // next step still runs. An archive that fails while unpacking fails the task.
                unpacked = unzip(getResources().openRawResource(R.raw.data), resources.extStore.getAbsolutePath() + "/", getPackageName());
                try {

                     // raw.dat unpacks into the new folder under the storage root, and assets.dat
                     // into the assets folder that buildInterface and getView read from.
                     unpacked &= unzip(getAssets().open("raw.dat"), resources.extStore.getAbsolutePath() + "/new/", getPackageName());
                } catch (Exception e) {
                }
                try {

                    unpacked &= unzip(getAssets().open("assets.dat"), resources.extStore.getAbsolutePath() + "/assets/", getPackageName());
                } catch (Exception e) {
                }

           }
            return unpacked;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (lastVersion<currentVersion) dialog.dismiss();
            // The new version is stored only after unpacking succeeded, so a failed or cut-off
            // unpacking is done again on the next launch.
            if ((Boolean) result) {
                SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                editor.putInt("LastVersion", currentVersion);
                editor.commit(); // сохраняем значения
            }
            // Runs on the main thread after unpacking, so building the list always waits for the
            // files.
            buildInterface();
        }

    }

    /**
     * The stream is decoded with the pass bytes and read as a zip. Directory entries are created,
     * file entries are written under destinationPath, and any entry ending in .zip is unpacked in
     * place by Tools.unzip and then deleted. A null stream returns true without work, and an
     * IOException returns false. The input stream is closed in every case.
     */
    private boolean unzip(InputStream is, String destinationPath, String pass) {
        if (is!=null)
        {
            String fname="";
            int size;
            final int BUFFER_SIZE = 1024;
            byte[] buf = new byte[BUFFER_SIZE];

            try {
                ZipInputStream zis = new ZipInputStream(new XORInputStream(is, pass.getBytes()));
                String filename;
                ZipEntry ze = zis.getNextEntry();

                while (ze != null) {

                    if (ze.isDirectory()) {
                        File fmd = new File(destinationPath + ze.getName());
                        fmd.mkdirs();
                    } else {

                        filename = ze.getName();

                        File outputFile = new File( destinationPath+filename);

                        // Example: destinationPath root/assets/ with entry lesson01/icon.png gives
                        // t = root/assets/lesson01 and filename icon.png. The canonical path also
                        // resolves dot segments before the parent folders are created.
                        String t = outputFile.getCanonicalPath(); // get canonical path
                        filename = t.substring(t.lastIndexOf("/") + 1); //remove virtual dir
                        t = t.substring(0, t.lastIndexOf("/")); //remove file name

                        File outputDir = new File(t);
                        // Trying to create the folder

                        outputDir.mkdirs();

                        outputFile = new File(t, filename);

                        // Creating a blank file - Blocking operation

                        outputFile.createNewFile();// create file

                        // Remembers the path just written for the nested-zip step below.
                        fname = t+"/"+filename;
                        // opening a stream on a file

                        FileOutputStream out = new FileOutputStream(outputFile);
                        // saving the content of the file
                        try {
                            // read returns -1 at the end of the current entry, which ends the
                            // loop.
                            while ((size = zis.read(buf)) > 0)
                            {
                                out.write(buf, 0, size); // buf holds the content of the file and size is to make sure how many bytes to write.
                            }
                        } finally {
                            out.close();
                        }
                    }

                    if (ze.getName().endsWith(".zip")) {

                        // Example: root/assets/pack.zip unpacks into root/assets/pack, and the
                        // archive file is then removed.
                        String folderName = fname.replace(".zip", "");

                        File newDir = new File(folderName);
                        newDir.mkdir();
                        Tools.unzip(fname, folderName + "/"); // unzip files
                        new File(fname).delete();
                    }
                    ze = zis.getNextEntry();
                }
                zis.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }


        }
        return true;
    }

    /**
     * Each byte read is XORed with the key bytes in turn, wrapping back to the first key byte. For
     * a three-byte key, bytes 0 to 3 use key bytes 0, 1, 2, 0. Only the single-byte read is
     * overridden, and InputStream's default bulk reads call it byte by byte. close is not
     * overridden, so the wrapped stream is closed by unzip's finally block.
     */
    public class XORInputStream extends InputStream
    {
        private byte[] key;
        private InputStream in;
        private int index;

        public XORInputStream(InputStream in, byte... key)
        {
            this.in = in;
            this.key = key;
        }

        public int read() throws IOException
        {
            // End of stream (-1) and a null or empty key pass bytes through unchanged, and the key
            // index does not advance.
            int b = in.read();
            if (b == -1 ||
                    key == null ||
                    key.length == 0)
                return b;
            // Wrapping before use keeps index inside the key. The position carries over between
            // calls, so the whole stream uses one continuous key cycle.
            if (index == key.length)
                index = 0;
            return b ^ key[index++];
        }
    }

    }
