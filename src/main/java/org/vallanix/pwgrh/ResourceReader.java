/*
 * Looks up strings, string arrays, colors, dimensions and PNG images by name in Android-style
 * resource files kept under the app's external cache directory, not in the packaged resources.
 * Each lookup tries the "new/res" tree before "res". For strings and dimensions, a folder
 * qualified by the locale's country or by the screen-size class comes before the plain "values"
 * folder. The constructor fixes the locale and screen class once, so later configuration changes
 * are not seen. Each XML lookup opens a file into the shared is field, parses it with
 * Tools.getXMLDocument, then scans elements by their "name" attribute; a miss yields "", null or
 * 0.
 */
package org.vallanix.pwgrh;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads resource values from XML files and images stored in the external
 * cache directory, preferring the files under "new/res" over those under
 * "res".
 */
public class ResourceReader {

	/** Context */
	private Context context;

	/** InputStream */
	private InputStream is;

	/** Locale */
	public Locale locale;

	/** Configuration */
	private Configuration config;

	/** ScreenType */
	private ScreenType screenType;

	/** External cache directory */
	public File extStore;

	/**
	 * Sets extStore, the locale and screenType from the context's configuration. The
	 * display-height guess in getScreenType is used only when the size bits match none of the four
	 * size constants, such as when they are undefined.
	 */
	public ResourceReader(Context context) {
		this.context = context;
		extStore = context.getExternalCacheDir();
		config = context.getResources().getConfiguration();
		locale = config.locale;
		int s = context.getResources().getConfiguration().screenLayout;
		// The mask keeps only the size bits, because screenLayout packs other flags too; without
		// it every case would miss and fall to the default.
		s &= Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (s) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			screenType = ScreenType.small;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			screenType = ScreenType.normal;
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			screenType = ScreenType.large;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			screenType = ScreenType.xlarge;
			break;
		default:
			screenType = getScreenType(context);
			break;
		}
	}

	/**
	 * Guesses the screen type from the screen height in dp.
	 */
	public ScreenType getScreenType(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The height in dp is pixels divided by density. For example, 1920 px at density 3.0 gives
		// 640 dp, which lands in large because the normal band stops below 640.
		float dpHeight = metrics.heightPixels / metrics.density;

		if (dpHeight < 470.0F)
			return ScreenType.small;
		else if (dpHeight < 640.0F)
			return ScreenType.normal;
		else if (dpHeight < 960.0F)
			return ScreenType.large;
		else if (dpHeight >= 960.0F)
			return ScreenType.xlarge;

		// Every number passes one of the comparisons above, so this is reached only when dpHeight
		// is NaN, as with zero height over zero density.
		return ScreenType.normal;
	}

	/**
	 * Tries four files in order: the new country folder, new default, then the country folder (or
	 * default if that file fails to open), then default. The first name match wins, with each
	 * literal backslash-n sequence turned into the platform line separator, and "" means not
	 * found.
	 */
	public String getString(String s) {
		Document doc = null;
		Element element = null;
		Node node = null;
		NodeList nodeList = null;

		// new + Country
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath()
					+ "/new/res/values-" + locale.getCountry() + "/"
					+ "strings.xml"));
			// The folder opened here is "values-" plus the country code only, for example
			// values-FR for a fr_FR locale, not a language folder.
			doc = Tools.getXMLDocument(is);
			element = doc.getDocumentElement();
			nodeList = element.getElementsByTagName("string");

			for (int i = 0; i < nodeList.getLength(); i++) {
				node = nodeList.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elmnt = (Element) node;
					String str = elmnt.getAttribute("name");

					// The comparison is exact and case-sensitive, and with duplicate names the
					// first in document order wins.
					if (str.equals(s))
						return elmnt.getTextContent().replace(
								"\\n",
								System.getProperty("line.separator"));
				}
			}
		} catch (IOException exc) {
		}

		// new
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath()
					+ "/new/res/values/strings.xml"));
			doc = Tools.getXMLDocument(is);
			element = doc.getDocumentElement();
			nodeList = element.getElementsByTagName("string");

			for (int i = 0; i < nodeList.getLength(); i++) {
				node = nodeList.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elmnt = (Element) node;
					String str = elmnt.getAttribute("name");

					if (str.equals(s)) {
						return elmnt.getTextContent().replace(
								"\\n",
								System.getProperty("line.separator"));
					}
				}
			}
		} catch (IOException exc) {
		}

		// + Country
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath()
					+ "/res/values-" + locale.getCountry() + "/" + "strings.xml"));
			doc = Tools.getXMLDocument(is);
		} catch (IOException e) {
			// When the country file is missing, the default is parsed here, so the later default
			// pass rereads the same file without finding anything new.
			try {
				is = new FileInputStream(new File(extStore.getAbsolutePath()
						+ "/res/values/strings.xml"));
				doc = Tools.getXMLDocument(is);
			} catch (IOException e1) {
				// Reached only when neither base file opens; both new-tree passes have already
				// missed by then.
				return "";
			}
		}

		element = doc.getDocumentElement();
		nodeList = element.getElementsByTagName("string");
		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elmnt = (Element) node;
				String str = elmnt.getAttribute("name");

				if (str.equals(s)) {
					return elmnt.getTextContent().replace("\\n",
							System.getProperty("line.separator"));
				}
			}
		}

		// Default
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath()
					+ "/res/values/strings.xml"));
			// Reached after the country file was scanned without a match, so the default file
			// still gets a chance; an IOException here falls through to "".
			doc = Tools.getXMLDocument(is);
			element = doc.getDocumentElement();
			nodeList = element.getElementsByTagName("string");

			for (int i = 0; i < nodeList.getLength(); i++) {
				node = nodeList.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elmnt = (Element) node;
					String str = elmnt.getAttribute("name");

					if (str.equals(s)) {
						return elmnt.getTextContent().replace(
								"\\n",
								System.getProperty("line.separator"));
					}
				}
			}
		} catch (IOException e) {
		}

		return "";
	}

	/**
	 * Walks the same four folders as getString, skipping any whose file fails to open, and returns
	 * the items of the first string-array with that name. Unlike getString, item text is returned
	 * unchanged, and null means not found.
	 */
	public String[] getStringArray(String s) {
		String[] result = null;
		Document doc = null;
		Element element = null;
		Node node = null;
		NodeList nodeList = null;

		// new + Country, new, + Country, Default: the first file that holds the array
		for (String values : new String[] { "/new/res/values-" + locale.getCountry(),
				"/new/res/values", "/res/values-" + locale.getCountry(), "/res/values" }) {
			try {
				is = new FileInputStream(new File(extStore.getAbsolutePath()
						+ values + "/strings.xml"));
				doc = Tools.getXMLDocument(is);
			} catch (IOException e) {
				continue;
			}

			element = doc.getDocumentElement();
			nodeList = element.getElementsByTagName("string-array");

			for (int i = 0; i < nodeList.getLength(); i++) {
				node = nodeList.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elmnt = (Element) node;
					// The first same-named array wins even when it has no items, giving a
					// zero-length array rather than searching later folders.
					if (!elmnt.getAttribute("name").equals(s))
						continue;
					NodeList nList = elmnt.getElementsByTagName("item");
					// The size comes from the item count, so three item children give a length-3
					// array filled in document order.
					result = new String[nList.getLength()];

					for (int j = 0; j < nList.getLength(); j++)
						result[j] = nList.item(j).getTextContent();

					return result;
				}
			}
		}

		return result;
	}

	/**
	 * Looks only in the new and plain "values" folders, with no country or size qualifier. It
	 * returns 0, a fully transparent color int, when the name is absent.
	 */
	public int getColor(String s) {
		Document doc = null;
		Element element = null;
		Node node = null;
		NodeList nodeList = null;

		// new
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath()
					+ "/new/res/values/colors.xml"));
			doc = Tools.getXMLDocument(is);
		} catch (IOException e) {
			try {
				is = new FileInputStream(new File(extStore.getAbsolutePath()
						+ "/res/values/colors.xml"));
				doc = Tools.getXMLDocument(is);
			} catch (FileNotFoundException e1) {
				return 0;
			}
		}

		element = doc.getDocumentElement();
		nodeList = element.getElementsByTagName("color");
		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elmnt = (Element) node;
				String vname = elmnt.getAttribute("name");

				if (vname.equals(s)) {
					// Color.parseColor takes forms such as "#FF0000", giving 0xFFFF0000. It throws
					// IllegalArgumentException for text it cannot read, which is not caught here.
					return Color.parseColor(elmnt.getTextContent());
				}
			}
		}

		// Default
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath()
					+ "/res/values/colors.xml"));
			// When the new file opened but lacked the name, this pass consults the base file. When
			// the new file was missing, the base file was already scanned above and is read twice.
			doc = Tools.getXMLDocument(is);
		} catch (FileNotFoundException e1) {
			return 0;
		}

		element = doc.getDocumentElement();
		nodeList = element.getElementsByTagName("color");
		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elmnt = (Element) node;
				String vname = elmnt.getAttribute("name");

				if (vname.equals(s)) {
					return Color.parseColor(elmnt.getTextContent());
				}
			}
		}

		return 0;
	}

	/**
	 * Returns the dimension value with its "dp"/"sp" unit stripped; a fraction is cut to a whole
	 * number.
	 */
	public int getDimens(String s) {
		// The folder order matches getString, with the screen class as qualifier, for example
		// new/res/values-large/dimens.xml before new/res/values/dimens.xml.
		Document doc = null;
		Element element = null;
		Node node = null;
		NodeList nodeList = null;

		// new + Size
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath()
					+ "/new/res/values-" + screenType.toString()
					+ "/" + "dimens.xml"));
			doc = Tools.getXMLDocument(is);
			element = doc.getDocumentElement();
			nodeList = element.getElementsByTagName("dimen");

			for (int i = 0; i < nodeList.getLength(); i++) {
				node = nodeList.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elmnt = (Element) node;
					String str = elmnt.getAttribute("name");

					if (str.equals(s)) {
						String dimen = elmnt.getTextContent();
						// Both unit markers are removed wherever they appear, so "12.5dp" becomes
						// "12.5" and then 12. A value in another unit such as "4px" makes
						// parseFloat throw NumberFormatException, which these catch blocks do not
						// handle.
						dimen = dimen.replace("dp", "");
						dimen = dimen.replace("sp", "");
						return (int) Float.parseFloat(dimen);
					}
				}
			}
		} catch (IOException exc) {
		}

		// new
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath()
					+ "/new/res/values/dimens.xml"));
			doc = Tools.getXMLDocument(is);
			element = doc.getDocumentElement();
			nodeList = element.getElementsByTagName("dimen");

			for (int i = 0; i < nodeList.getLength(); i++) {
				node = nodeList.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elmnt = (Element) node;
					String str = elmnt.getAttribute("name");

					if (str.equals(s)) {
						String dimen = elmnt.getTextContent();
						dimen = dimen.replace("dp", "");
						dimen = dimen.replace("sp", "");
						return (int) Float.parseFloat(dimen);
					}
				}
			}
		} catch (IOException exc) {
		}

		// + Size
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath()
					+ "/res/values-" + screenType.toString() + "/"
					+ "dimens.xml"));
			doc = Tools.getXMLDocument(is);
		} catch (IOException e1) {
			try {
				is = new FileInputStream(new File(extStore.getAbsolutePath()
						+ "/res/values/dimens.xml"));
				doc = Tools.getXMLDocument(is);
			} catch (IOException e2) {
				return 0;
			}
		}

		element = doc.getDocumentElement();
		nodeList = element.getElementsByTagName("dimen");
		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elmnt = (Element) node;
				String vname = elmnt.getAttribute("name");

				if (vname.equals(s)) {
					String dimen = elmnt.getTextContent();
					dimen = dimen.replace("dp", "");
					dimen = dimen.replace("sp", "");
					return (int) Float.parseFloat(dimen);
				}
			}
		}

		// Default, when the size file lacks the name
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath()
					+ "/res/values/dimens.xml"));
			doc = Tools.getXMLDocument(is);
		} catch (IOException e) {
			return 0;
		}

		element = doc.getDocumentElement();
		nodeList = element.getElementsByTagName("dimen");
		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elmnt = (Element) node;
				String vname = elmnt.getAttribute("name");

				if (vname.equals(s)) {
					String dimen = elmnt.getTextContent();
					dimen = dimen.replace("dp", "");
					dimen = dimen.replace("sp", "");
					return (int) Float.parseFloat(dimen);
				}
			}
		}

		return 0;
	}

	/**
	 * Converts the truncated getDimens number to pixels with the display density, treating sp
	 * values as dp. For example, 15 at density 1.5 gives 22.5, and the cast cuts it to 22.
	 */
	public int getDimensPx(String s) {
		int dp = getDimens(s);
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				r.getDisplayMetrics());
		return (int) px;
	}

	/**
	 * The new copy wins whenever its file exists; otherwise the res path is decoded.
	 * BitmapFactory.decodeFile returns null when that file is missing or cannot be decoded.
	 */
	public Bitmap getBitmap(String s) {
		File f = new File(extStore.getAbsolutePath() + "/new/res/drawable/" + s
				+ ".png");
		if (f.exists())
			return BitmapFactory.decodeFile(extStore.getAbsolutePath()
					+ "/new/res/drawable/" + s + ".png");
		else
			return BitmapFactory.decodeFile(extStore.getAbsolutePath()
					+ "/res/drawable/" + s + ".png");
	}

	/**
	 * The file choice matches getBitmap. The BitmapDrawable is built from the path with the
	 * context's resources so its density follows the display.
	 */
	public Drawable getDrawable(String s) {
		File f = new File(extStore.getAbsolutePath() + "/new/res/drawable/" + s
				+ ".png");
		if (f.exists())
			return new BitmapDrawable(context.getResources(),
					extStore.getAbsolutePath() + "/new/res/drawable/" + s
							+ ".png");
		else
			return new BitmapDrawable(context.getResources(),
					extStore.getAbsolutePath() + "/res/drawable/" + s
							+ ".png");
	}

	/**
	 * Constant names double as folder qualifiers through toString in getDimens, so renaming one
	 * changes which values-... folder is read.
	 */
	enum ScreenType {
		small, normal, large, xlarge
	}
}
