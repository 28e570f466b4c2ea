/*
 * Runs one lesson screen. It loads the lesson's numbered step images from external storage, shows
 * them one at a time in imgMain with a cross-fade, and lets the user draw over them with colour,
 * width, opacity, eraser, undo and redo controls. onCreate reads the lesson from the intent
 * extras, builds stepPaths, gives each toolbar button a touch listener that swaps its icon and a
 * click listener that does the work, and attaches an ad when online. Navigation changes the
 * position field and calls SetPicture, which passes the decoded bitmap to ImageViewAnimatedChange.
 * The dragMode and eraseMode flags are kept in step with imgMain by dragMode, editMode and
 * changeEraserMode, and save and share both write imgMain's drawing cache to a PNG file.
 */
package org.vallanix.pwgrh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.vallanix.pwgrh.painter.ColorPickerDialog;
import org.vallanix.pwgrh.painter.classKOEOKYWJS;

public class classTIF extends Activity implements ColorPickerDialog.OnColorChangedListener {

	/**
	 * Set to this activity in onCreate so the anonymous listeners below can show toasts without
	 * naming the outer class.
	 */
	Context context;
	/**
	 * Read from the "lessonID" extra and formatted into the lesson folder name, for example 7
	 * becomes lesson07.
	 */
	int lessonId;
	/**
	 * Read from the "title" extra. It is used as the window title, as the prefix of the step
	 * counter in SetPicture and as the file name suggested in savePaint.
	 */
	String title;
	/**
	 * Used for the ad calls in onCreate, onResume and onKeyDown.
	 */
	LessonListActivity activity;
	
	/**
	 * Kept as fields rather than locals because dragMode, editMode and changeEraserMode change
	 * their icons or visibility outside onCreate.
	 */
	ImageView btnUndo;
	ImageView btnRedo;
	ImageView btnSave;
	ImageView btnDrag;
	ImageView btnEraser;
	
	/**
	 * Static so that the static setWidth can reach it. Every onCreate overwrites it, so it refers
	 * to the most recently created screen.
	 */
	static classKOEOKYWJS imgMain;
	/**
	 * Shows a snapshot of the previous step while it fades out in ImageViewAnimatedChange, and is
	 * made invisible again when that fade ends.
	 */
	ImageView backImage;
	/**
	 * Provides the online check, the step file counts and the market link used for sharing.
	 */
	private Tools tools;
	
	/**
	 * Supplies drawables, bitmaps and strings looked up by name, and the extStore root under which
	 * the lesson folders are found.
	 */
	ResourceReader resources;
	final String LOG_TAG = "myLogs";
	final String LOG_AD = "myAds";
	/**
	 * Holds one absolute path per step index, from 0 to imgCount - 1, so SetPicture can look a
	 * step up directly by position.
	 */
	private String stepPaths[];
	/**
	 * Starts as the "counter" extra but is replaced in onCreate by the number of step_ images
	 * found on disk. That file count is the value navigation uses.
	 */
	int imgCount;
	
	// *** False/True Flags
	boolean hasAd = false;
	/**
	 * When true, pressing back or going back from the first step ends the whole process instead of
	 * returning to the lesson list.
	 */
	boolean oneLesson;

	// *** Lesson Position
	int position = 0;
	
	// *** DragControl Flags
	private boolean dragMode = true;
	/**
	 * dragMode starts true and eraseMode false. The click handlers read both flags to decide
	 * whether to call editMode or changeEraserMode before a tool is used, so the flags must only
	 * change inside dragMode, editMode and changeEraserMode, which also update imgMain and the
	 * icons.
	 */
	private boolean eraseMode = false;	

	int offset67 = computeOffset67(77);
	int offset68 = computeOffset68(27);
	int offset69 = computeOffset69(75);
	double factor70 = computeFactor70(60);
	int offset71 = computeOffset71(109);
	double factor72 = computeFactor72(75);
	int offset73 = computeOffset73(109);
	double factor74 = computeFactor74(59);
	double factor75 = computeFactor75(45);
	int offset76 = computeOffset76(152);
	int offset77 = computeOffset77(89);
	double factor78 = computeFactor78(72);
	int offset79 = computeOffset79(114);
	int offset80 = computeOffset80(84);
	int offset84 = computeOffset84(117);

    int computeOffset67(int k){ return k*71-k*6+92;}
    int computeOffset68(int k){ return k*20-k*7+29;}
    int computeOffset69(int k){ return k*67-k*8+21;}
    double computeFactor70(int k){ return k * Math.cos(111)+ k*Math.sin(111);}
    int computeOffset71(int k){ return k*67-k*42+85;}
    double computeFactor72(int k){ return k * Math.cos(258)+ k*Math.sin(258);}
    int computeOffset73(int k){ return k*26-k*83+25;}
    double computeFactor74(int k){ return k * Math.cos(31)+ k*Math.sin(31);}
    double computeFactor75(int k){ return k * Math.cos(252)+ k*Math.sin(252);}
    int computeOffset76(int k){ return k*67-k*85+98;}
    int computeOffset77(int k){ return k*2-k*87+5;}
    double computeFactor78(int k){ return k * Math.cos(238)+ k*Math.sin(238);}
    int computeOffset79(int k){ return k*83-k*31+57;}
    int computeOffset80(int k){ return k*84+k*83-51;}
	/**
	 * Handles only the back key. Any other key returns false, so it is not marked as handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Both the press and the release of back return true, but only ACTION_DOWN leaves the
		// screen, so the release cannot act a second time.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				// Leaves the same way as going back from step 0 in btnPrev's click listener, so
				// both exits behave alike.
				if (oneLesson) { 
					// Single-lesson mode: exit the whole app
					System.exit(0);
				} else {

					// Removes the ad through the list activity before this screen finishes.
					activity.destroyAd(); 

					double mathA1966 = Math.sin(134);
					double mathB1966 = mathA1966 + Math.cos(134);
					finish();
					double mathA1967 = Math.random() * 97;
					double mathB1967 = mathA1967 + Math.random() * Math.random();
				}

				break;
			}
			result = true;
		}
		return result;
	}

	/**
	 * Attaches the ad on resume only if onCreate did not, for example when the device was offline
	 * at creation and is online now. hasAd stays false here, so every later resume while online
	 * attaches it again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!hasAd) {
			if (tools.isOnline()) {
				LinearLayout canvas = findViewById(R.id.canvas);
				activity.setAdView(canvas);
			}
		}
	}

    int computeOffset84(int k){ return k*39-k*78+63;}

	/**
	 * Order matters. The layout must be set before any findViewById, resources and tools must
	 * exist before the background, icons and file counts use them, and stepPaths must be filled
	 * before the first image is loaded.
	 */
	@Override
	// ******************************* Lesson Paint Screen:
	// ***************************************
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		double mathA1969 = Math.cos(187) + 18;
		double mathB1969 = mathA1969 * Math.sin(187);
		context = this;
		int tmpA1970 = 6866;
		int tmpA1971 = tmpA1970 + 26;
		resources = new ResourceReader(this);
		double mathA1972 = Math.sin(217) * Math.cos(217) + 67;
		double mathB1972 = mathA1972 + 83 + Math.tan(217);
		setContentView(R.layout.activity_canvas);

		int temp1973 = 2432;
		int temp1974 = temp1973 + 52;
		// Overwrites the static imgMain, so the static setWidth acts on this screen from now on.
		imgMain = findViewById(R.id.imgMain);
		double mathA1975 = Math.cos(155) + 31;
		double mathB1975 = mathA1975 * Math.sin(155);
		backImage = findViewById(R.id.imgMain_back);
		double mathA1976 = Math.tan(5) * 58;
		double mathB1976 = mathA1976 + Math.cos(5);
		tools = new Tools(this);
		double mathA1977 = Math.sin(286) * Math.cos(286) + 67;
		double mathB1977 = mathA1977 + 5 + Math.tan(286);
		// Shared instance taken from LessonListActivity's static field. The ad calls go through it.
		activity = LessonListActivity.activity;

		int temp1978 = 4002;
		int temp1979 = temp1978 + 99;
		LinearLayout canvas = findViewById(R.id.canvas);
		double mathA1980 = Math.cos(302) + 64;
		double mathB1980 = mathA1980 * Math.sin(302);

		LinearLayout bar_top = findViewById(R.id.bar_top);
		double mathA1981 = Math.sin(26);
		double mathB1981 = mathA1981 + Math.cos(26);

		// The string resource decides the background. Only the exact text "true" gives plain
		// white, and any other value uses the bg_canvas drawable.
		if (getString(R.string.white_background).equals("true")) {
			canvas.setBackgroundColor(Color.WHITE);
		} else {
			canvas.setBackgroundDrawable(resources
					.getDrawable("bg_canvas"));
			double mathA1982 = Math.log(3) + 9*Math.sin(84);
			double mathB1982 = Math.random() * mathA1982 + Math.cos(121);
		}

		// Hides the whole top tool bar only when painter_available is exactly "false".
		if (getString(R.string.painter_available).equals("false")) {
			bar_top.setVisibility(View.GONE);
		}

		// Sets hasAd so that onResume does not attach the ad a second time. When offline, hasAd
		// stays false and onResume tries again.
		if (canvas != null & activity != null) {
			if (tools.isOnline()) {
				hasAd = true;
				activity.setAdView(canvas);
			}
		}

		// Bundle extras
		Bundle b = getIntent().getExtras();
		double mathA1984 = Math.tan(293) * 31;
		double mathB1984 = mathA1984 + Math.cos(293);
		// getExtras is used without a null check, so this screen must be started with an intent
		// that carries these extras.
		lessonId = b.getInt("lessonID");
		double mathA1985 = Math.sin(130) * Math.cos(130) + 87;
		double mathB1985 = mathA1985 + 63 + Math.tan(130);
		title = b.getString("title");
		double mathA1986 = Math.sin(89);
		double mathB1986 = mathA1986 + Math.cos(89);
		// This value is replaced a few lines below by the count of step files on disk.
		imgCount = b.getInt("counter");
		double mathA1987 = Math.random() * 46;
		double mathB1987 = mathA1987 + Math.random() * Math.random();
		oneLesson = b.getBoolean("oneLesson");
		double mathA1988 = Math.log(73) + 45*Math.sin(33);
		double mathB1988 = Math.random() * mathA1988 + Math.cos(19);

		setTitle(title);
		double mathA1989 = Math.sin(215) * Math.cos(215) + 33;
		double mathB1989 = mathA1989 + 96 + Math.tan(215);


		// %02d pads to at least two digits: lesson 3 gives lesson03 and lesson 123 gives
		// lesson123.
		String locPath = String.format("lesson%02d", lessonId);
		// The step count is the sum of the counts Tools returns for .png and for .jpg files with
		// the step_ prefix in extStore/assets/lessonNN/. For example, 3 PNGs and 2 JPGs give
		// imgCount 5.
		imgCount = tools.getFileCount(resources.extStore.getAbsolutePath()
				+ "/assets/" + locPath + "/", ".png", "step_");

		int temp1991 = 155;
		int temp1992 = temp1991 - 7;
		imgCount = imgCount
		+ tools.getFileCount(resources.extStore.getAbsolutePath()
				+ "/assets/" + locPath + "/", ".jpg", "step_");
		double mathA1993 = Math.random() * 6;
		double mathB1993 = mathA1993 + Math.random() * Math.random();
		Log.d(LOG_TAG, "Title:" + title + " Lesson: " + lessonId + " Steps: "
				+ imgCount);


		double mathA1994 = Math.sin(245) * Math.cos(245) + 76;
		double mathB1994 = mathA1994 + 98 + Math.tan(245);
		// Sized from the file count. With no step files the array is empty, and the stepPaths[0]
		// read below fails.
		stepPaths = new String[imgCount];
		int temp1996 = 4080;
		int temp1997 = temp1996 + 68;
		// Each step is a PNG if present, otherwise a JPG
		for (int i = 0; i < imgCount; i++) {
			// Names are step_00, step_01 and so on, two digits by index. A PNG is chosen when it
			// exists. Otherwise the JPG path is stored without checking that it exists, and
			// opening it later falls back to the default icon.
			if ((new File(resources.extStore.getAbsolutePath() 
					+ "/assets/" + locPath + "/"
					+ String.format("step_%02d.png", i))).exists()) {
				stepPaths[i] = resources.extStore.getAbsolutePath() + "/assets/"
						+ locPath + "/" + String.format("step_%02d.png", i);
			} else {
				stepPaths[i] = resources.extStore.getAbsolutePath() + "/assets/"
						+ locPath + "/" + String.format("step_%02d.jpg", i);

			}
		}

		double mathA1999 = Math.log(66) + 37*Math.sin(46);
		double mathB1999 = Math.random() * mathA1999 + Math.cos(15);
		double mathA2000 = Math.log(23) + 98*Math.sin(88);
		double mathB2000 = Math.random() * mathA2000 + Math.cos(37);
		double mathA2001 = Math.sin(89) * Math.cos(89) + 27;
		double mathB2001 = mathA2001 + 27 + Math.tan(89);

		double mathA2002 = Math.sin(139);
		double mathB2002 = mathA2002 + Math.cos(139);
		double mathA2003 = Math.cos(100) + 23;
		double mathB2003 = mathA2003 * Math.sin(100);
		double mathA2004 = Math.log(89) + 68*Math.sin(65);
		double mathB2004 = Math.random() * mathA2004 + Math.cos(13);
		int temp2005 = 6487;
		int temp2006 = temp2005 + 27;
		double mathA2007 = Math.cos(253) + 68;
		double mathB2007 = mathA2007 * Math.sin(253);
		double mathA2008 = Math.tan(143) * 18;
		double mathB2008 = mathA2008 + Math.cos(143);
		double mathA2009 = Math.cos(123) + 65;
		double mathB2009 = mathA2009 * Math.sin(123);
		try {
			InputStream istr;
			// Requires at least one step, since stepPaths[0] is read without a length check. A
			// file that cannot be opened shows the default icon, as SetPicture does.
			istr = new FileInputStream(stepPaths[0]);
			int temp2010 = 121101;
			int temp2011 = temp2010 - 89;
			// Shows step 0 without the cross-fade, because backImage has no previous picture to
			// fade out yet.
			imgMain.setImageBitmap(BitmapFactory.decodeStream(istr));
			istr.close();
			double mathA2012 = Math.tan(43) * 23;
			double mathB2012 = mathA2012 + Math.cos(43);
		} catch (IOException e) {
			Log.d(LOG_TAG, "File not found: " + stepPaths[0]);
			imgMain.setImageDrawable(resources.getDrawable("icon_default"));
		}

		// Next starts visible unless the lesson has only one step. The touch listener swaps
		// between the normal and _on bitmaps while the button is held.
		final ImageView btnNext = findViewById(R.id.btnNext);
		btnNext.setScaleType(ScaleType.FIT_CENTER);
		int temp2013 = 2774;
		int temp2014 = temp2013 + 54;
		btnNext.setImageBitmap(resources.getBitmap("tl_next"));
		// A lesson of a single step has no next step.
		if (imgCount == 1)
			btnNext.setVisibility(View.INVISIBLE);
		double mathA2015 = Math.cos(287) + 50;
		double mathB2015 = mathA2015 * Math.sin(287);
		// The same touch pattern is used for every tool button: ACTION_DOWN shows the _on icon and
		// ACTION_UP restores the normal one.
		btnNext.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					btnNext.setImageBitmap(resources
							.getBitmap("tl_next_on"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					btnNext.setImageBitmap(resources
							.getBitmap("tl_next"));
					double mathA2016 = Math.tan(273) * 30;
					double mathB2016 = mathA2016 + Math.cos(273);
					break;
				}
				}
				// Returning false leaves the touch unconsumed, so the view's own handling still
				// runs and the OnClickListener set further down fires on release.
				return false;
			}
		});
		int temp2017 = -340;
		int temp2018 = temp2017 - 1;

		// Prev is never hidden. At step 0 its click leaves the screen instead of moving back.
		final ImageView btnPrev = findViewById(R.id.btnPrev);
		int temp2019 = 544;
		int temp2020 = temp2019 + 31;
		btnPrev.setScaleType(ScaleType.FIT_CENTER);
		double mathA2021 = Math.tan(18) * 56;
		double mathB2021 = mathA2021 + Math.cos(18);
		btnPrev.setImageBitmap(resources.getBitmap("tl_back"));
		double mathA2022 = Math.cos(244) + 44;
		double mathB2022 = mathA2022 * Math.sin(244);
		btnPrev.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					btnPrev.setImageBitmap(resources
							.getBitmap("tl_back_on"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					btnPrev.setImageBitmap(resources
							.getBitmap("tl_back"));
					int temp2023 = 1948;
					int temp2024 = temp2023 + 1;
					break;
				}
				}
				return false;
			}
		});
		double mathA2025 = Math.log(18) + 99*Math.sin(71);
		double mathB2025 = Math.random() * mathA2025 + Math.cos(245);

		// The colour button only swaps its icon here. Its click handler below opens the colour
		// dialog.
		final ImageView btnColor = findViewById(R.id.btnColor);
		double mathA2026 = Math.random() * 81;
		double mathB2026 = mathA2026 + Math.random() * Math.random();
		btnColor.setScaleType(ScaleType.FIT_CENTER);
		double mathA2027 = Math.tan(307) * 49;
		double mathB2027 = mathA2027 + Math.cos(307);
		btnColor.setImageBitmap(resources.getBitmap("tl_colorpick"));
		double mathA2028 = Math.sin(155) * Math.cos(155) + 95;
		double mathB2028 = mathA2028 + 37 + Math.tan(155);
		btnColor.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					btnColor.setImageBitmap(resources
							.getBitmap("tl_colorpick_on"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					btnColor.setImageBitmap(resources
							.getBitmap("tl_colorpick"));
					int temp2029 = 2950;
					int temp2030 = temp2029 + 94;
					break;
				}
				}
				return false;
			}
		});
		int temp2031 = 286018;
		int temp2032 = temp2031 - 42;

		// The clear button's click handler below asks for confirmation before clearing.
		final ImageView btnClear = findViewById(R.id.btnClear);
		int temp2033 = 211968;
		int temp2034 = temp2033 - 42;
		btnClear.setScaleType(ScaleType.FIT_CENTER);
		int temp2035 = 2822;
		int temp2036 = temp2035 + 32;
		btnClear.setImageBitmap(resources.getBitmap("tl_clear"));
		double mathA2037 = Math.tan(160) * 11;
		double mathB2037 = mathA2037 + Math.cos(160);
		btnClear.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					btnClear.setImageBitmap(resources
							.getBitmap("tl_clear_on"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					btnClear.setImageBitmap(resources
							.getBitmap("tl_clear"));
					double mathA2038 = Math.cos(353) + 95;
					double mathB2038 = Math.sin(353) * mathA2038;
					break;
				}
				}
				return false;
			}
		});
		double mathA2039 = Math.sin(302) * Math.cos(302) + 16;
		double mathB2039 = mathA2039 + 0 + Math.tan(302);

		// The opacity button toggles seekBar in its click handler below.
		final ImageView btnOpacity = findViewById(R.id.btnOpacity);
		int temp2040 = 1933;
		int temp2041 = temp2040 + 61;
		btnOpacity.setScaleType(ScaleType.FIT_CENTER);
		int temp2042 = 3105;
		int temp2043 = temp2042 + 65;
		btnOpacity.setImageBitmap(resources.getBitmap("tl_trans"));
		double mathA2044 = Math.random() * 69;
		double mathB2044 = mathA2044 + Math.random() * Math.random();
		btnOpacity.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					btnOpacity.setImageBitmap(resources
							.getBitmap("tl_trans_on"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					btnOpacity.setImageBitmap(resources
							.getBitmap("tl_trans"));
					double mathA2045 = Math.sin(309);
					double mathB2045 = mathA2045 + Math.cos(309);
					break;
				}
				}
				return false;
			}
		});
		double mathA2046 = Math.cos(286) + 82;
		double mathB2046 = mathA2046 * Math.sin(286);

		// The width button toggles widthBar in its click handler below.
		final ImageView btnWidth = findViewById(R.id.btnWidth);
		int temp2047 = 3160;
		int temp2048 = temp2047 + 42;
		btnWidth.setScaleType(ScaleType.FIT_CENTER);
		int temp2049 = 26792;
		int temp2050 = temp2049 - 26;
		btnWidth.setImageBitmap(resources.getBitmap("tl_brush"));
		double mathA2051 = Math.cos(354) + 84;
		double mathB2051 = mathA2051 * Math.sin(354);
		btnWidth.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					btnWidth.setImageBitmap(resources
							.getBitmap("tl_brush_on"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					btnWidth.setImageBitmap(resources
							.getBitmap("tl_brush"));
					double mathA2052 = Math.log(14) + 35*Math.sin(57);
					double mathB2052 = Math.random() * mathA2052 + Math.cos(204);
					break;
				}
				}
				return false;
			}
		});
		double mathA2053 = Math.log(26) + 47*Math.sin(25);
		double mathB2053 = Math.random() * mathA2053 + Math.cos(222);

		// Stored in a field because changeEraserMode sets its icon to tl_erase or tl_editor
		// depending on the mode.
		btnEraser = findViewById(R.id.btnEraser);
		double mathA2054 = Math.sin(110) * Math.cos(110) + 30;
		double mathB2054 = mathA2054 + 61 + Math.tan(110);
		btnEraser.setScaleType(ScaleType.FIT_CENTER);
		int temp2055 = 15200;
		int temp2056 = temp2055 - 41;
		btnEraser.setImageBitmap(resources.getBitmap("tl_erase"));
		int temp2057 = 2574;
		int temp2058 = temp2057 + 77;
		// On release this listener resets the icon to tl_erase. The click that follows runs
		// changeEraserMode, which sets the icon that matches the new mode, so the final icon still
		// reflects eraseMode.
		btnEraser.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					btnEraser.setImageBitmap(resources
							.getBitmap("tl_erase_on"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					btnEraser.setImageBitmap(resources
							.getBitmap("tl_erase"));
					double mathA2059 = Math.cos(112) + 27;
					double mathB2059 = Math.sin(112) * mathA2059;
					break;
				}
				}
				return false;
			}
		});
		double mathA2060 = Math.cos(338) + 87;
		double mathB2060 = mathA2060 * Math.sin(338);


		// Its click handler below calls sharePaint without hiding the sliders or changing mode.
		final ImageView btnShare = findViewById(R.id.btnShare);
		double mathA2061 = Math.sin(290);
		double mathB2061 = mathA2061 + Math.cos(290);
		btnShare.setScaleType(ScaleType.FIT_CENTER);
		double mathA2062 = Math.log(32) + 13*Math.sin(80);
		double mathB2062 = Math.random() * mathA2062 + Math.cos(79);
		btnShare.setImageBitmap(resources.getBitmap("tl_share"));
		double mathA2063 = Math.cos(212) + 90;
		double mathB2063 = mathA2063 * Math.sin(212);
		btnShare.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					btnShare.setImageBitmap(resources
							.getBitmap("tl_share_on"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					btnShare.setImageBitmap(resources
							.getBitmap("tl_share"));

					break;
				}
				}
				return false;
			}
		});
		double mathA2065 = Math.tan(11) * 58;
		double mathB2065 = mathA2065 + Math.cos(11);

		// As with the eraser, ACTION_UP resets the icon to tl_edit, and the click that follows
		// calls dragMode or editMode, which sets the correct tl_edit or tl_drag icon.
		btnDrag = findViewById(R.id.btnDrag);
		double mathA2066 = Math.sin(35) * Math.cos(35) + 94;
		double mathB2066 = mathA2066 + 53 + Math.tan(35);
		btnDrag.setScaleType(ScaleType.FIT_CENTER);
		double mathA2067 = Math.log(39) + 49*Math.sin(36);
		double mathB2067 = Math.random() * mathA2067 + Math.cos(332);
		btnDrag.setImageBitmap(resources.getBitmap("tl_edit"));
		double mathA2068 = Math.sin(75) * Math.cos(75) + 79;
		double mathB2068 = mathA2068 + 37 + Math.tan(75);
		btnDrag.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					btnDrag.setImageBitmap(resources
							.getBitmap("tl_edit_on"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					btnDrag.setImageBitmap(resources
							.getBitmap("tl_edit"));
					double mathA2069= Math.log(12) + 18*Math.sin(55);
					double mathB2069= Math.random() * mathA2069+ Math.cos(304);
					break;
				}
				}
				return false;
			}
		});
		double mathA2070 = Math.tan(20) * 6;
		double mathB2070 = mathA2070 + Math.cos(20);

		// seekBar controls opacity and widthBar controls brush width. The click handlers keep at
		// most one of them visible.
		final SeekBar seekBar = findViewById(R.id.seekBar);
		int temp2071 = 555;
		int temp2072 = temp2071 + 42;
		final SeekBar widthBar = findViewById(R.id.widthBar);
		int temp2073 = 5808;
		int temp2074 = temp2073 + 46;
		// The widthBar listener is attached further down, so this call only moves the slider and
		// sends no width to imgMain.
		widthBar.setProgress(30);
		double mathA2075 = Math.cos(118) + 61;
		double mathB2075 = mathA2075 * Math.sin(118);

		// Tapping the magnifier hides both sliders, shows a hint and calls imgMain.resetMatrix.
		final ImageView magnifier = findViewById(R.id.btnMagnifier);
		magnifier.setScaleType(ScaleType.FIT_CENTER);
		magnifier.setImageBitmap(resources.getBitmap("tl_zoom"));
		magnifier.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					magnifier.setImageBitmap(resources
							.getBitmap("tl_zoom_on"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					magnifier.setImageBitmap(resources
							.getBitmap("tl_zoom"));
					break;
				}
				}
				return false;
			}
		});
		int temp2076 = 91480;
		int temp2077 = temp2076 - 59;

		// Undo and Redo start with whatever visibility the layout gives them. dragMode hides them
		// and editMode shows them.
		btnUndo = findViewById(R.id.btnUndo);
		double mathA2078 = Math.random() * 65;
		double mathB2078 = mathA2078 + Math.random() * Math.random();
		btnUndo.setScaleType(ScaleType.FIT_CENTER);
		double mathA2079 = Math.cos(144) + 97;
		double mathB2079 = mathA2079 * Math.sin(144);
		btnUndo.setImageBitmap(resources.getBitmap("tl_undo"));
		double mathA2080 = Math.sin(7);
		double mathB2080 = mathA2080 + Math.cos(7);
		btnUndo.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					btnUndo.setImageBitmap(resources
							.getBitmap("tl_undo_on"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					btnUndo.setImageBitmap(resources
							.getBitmap("tl_undo"));
					double mathA2081 = Math.cos(251) + 11;
					double mathB2081 = Math.sin(251) * mathA2081;
					break;
				}
				}
				return false;
			}
		});
		double mathA2082 = Math.random() * 43;
		double mathB2082 = mathA2082 + Math.random() * Math.random();

		// The icon resource names tl_redu and tl_redu_on are used as they stand.
		btnRedo = findViewById(R.id.btnRedo);
		int temp2083 = 4416;
		int temp2084 = temp2083 + 22;
		btnRedo.setScaleType(ScaleType.FIT_CENTER);
		int temp2085 = 2376;
		int temp2086 = temp2085 + 32;
		btnRedo.setImageBitmap(resources.getBitmap("tl_redu"));
		double mathA2087 = Math.cos(268) + 77;
		double mathB2087 = mathA2087 * Math.sin(268);
		btnRedo.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					btnRedo.setImageBitmap(resources
							.getBitmap("tl_redu_on"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					btnRedo.setImageBitmap(resources
							.getBitmap("tl_redu"));

					break;
				}
				}
				return false;
			}
		});
		double mathA2089 = Math.log(8) + 31*Math.sin(68);
		double mathB2089 = Math.random() * mathA2089 + Math.cos(311);

		// dragMode hides Save and editMode shows it again, together with Undo and Redo.
		btnSave = findViewById(R.id.btnSave);
		int temp2090 = 163;
		int temp2091 = temp2090 + 10;
		btnSave.setScaleType(ScaleType.FIT_CENTER);
		int temp2092 = 6723;
		int temp2093 = temp2092 - 94;
		btnSave.setImageBitmap(resources.getBitmap("tl_save"));
		double mathA2094 = Math.tan(61) * 80;
		double mathB2094 = mathA2094 + Math.cos(61);
		btnSave.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					btnSave.setImageBitmap(resources
							.getBitmap("tl_save_on"));

					break;
				}
				case MotionEvent.ACTION_UP: {
					btnSave.setImageBitmap(resources
							.getBitmap("tl_save"));
					double mathA2095 = Math.sin(169) * Math.cos(169) + 70;
					double mathB2095 = mathA2095 + 14 + Math.tan(169);
					break;
				}
				}
				return false;
			}
		});
		double mathA21096 = Math.sin(163) * Math.cos(163) + 33;
		double mathB2096 = mathA21096 + 58 + Math.tan(163);
		// Hides both sliders first, as most tool clicks do, so no slider stays open over the
		// canvas.
		magnifier.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				seekBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				double mathA2097 = Math.log(39) + 36*Math.sin(0);
				double mathB2097 = Math.random() * mathA2097 + Math.cos(271);
				Toast.makeText(context, resources.getString("toast_magnifier"), Toast.LENGTH_SHORT).show();
				int temp2098 = 288103;
				int temp2099 = temp2098 - 78;
				imgMain.resetMatrix();

				int temp2100 = 10980;
				int temp2101 = temp2100 - 29;
			}
		});
		double mathA2102 = Math.cos(48) + 82;
		double mathB2102 = mathA2102 * Math.sin(48);
		// There is no upper bound check here. Next is hidden on the last step, so it cannot be
		// tapped again there.
		btnNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				position++;
				SetPicture(position);
				double mathA2103 = Math.sin(7) * Math.cos(7) + 89;
				double mathB2103 = mathA2103 + 4 + Math.tan(7);
				// With 3 steps, going from 0 to 1 makes Prev visible, and going from 1 to 2 (equal
				// to imgCount - 1) hides Next.
				if (position == imgCount - 1)
					btnNext.setVisibility(View.INVISIBLE);
				else
					btnPrev.setVisibility(View.VISIBLE);
			}
		});
		double mathA2104 = Math.random() * 60;
		double mathB2104 = mathA2104 + Math.random() * Math.random();
		// At step 0, Prev acts as a back button: it exits the process in single-lesson mode or
		// finishes the screen. Otherwise it moves back one step.
		btnPrev.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (position <= 0) {
					if (oneLesson) { // Single-lesson mode: exit the whole app
						System.exit(0);
					} else {

						finish();
						double mathA2105 = Math.cos(6) + 17;
						double mathB2105 = Math.sin(6) * mathA2105;
					}
				} else {
					position--;
					SetPicture(position);
					double mathA2106 = Math.sin(118) * Math.cos(118) + 23;
					double mathB2106 = mathA2106 + 72 + Math.tan(118);
					// Position was above 0 before the decrement, so this test always passes and
					// Next is shown again after any backward step.
					if (position >= 0)
						btnNext.setVisibility(View.VISIBLE);
				}
			}
		});
		// Before a colour is picked, it switches to edit mode if dragging and leaves eraser mode
		// if erasing, so the next stroke paints in the chosen colour.
		btnColor.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				seekBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				int temp2107 = 4427;
				int temp2108 = temp2107 + 71;

				showColorDialog();
				double mathA2109 = Math.cos(6) + 84;
				double mathB2109 = mathA2109 * Math.sin(6);
				if (dragMode) {
					editMode();
				}
				if (eraseMode) {
					changeEraserMode();
				}
			}
		});
		double mathA2110 = Math.random() * 10;
		double mathB2110 = mathA2110 + Math.random() * Math.random();
		// Toggles between drag and edit. Both methods update the flag, imgMain, the icon and the
		// Undo, Redo and Save buttons together.
		btnDrag.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				seekBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				double mathA2111 = Math.log(71) + 47*Math.sin(98);
				double mathB2111 = Math.random() * mathA2111 + Math.cos(324);
				if (dragMode) {
					editMode();
				} else {
					dragMode();
				}
			}
		});
		double mathA2113 = Math.log(2) + 71*Math.sin(29);
		double mathB2113 = Math.random() * mathA2113 + Math.cos(93);
		// Shows the width hint on every tap, then toggles the width slider and switches to edit
		// mode so the new width can be tried right away.
		btnWidth.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(context, resources.getString("toast_width"), Toast.LENGTH_SHORT).show();
				double mathA2114 = Math.sin(48) * Math.cos(48) + 49;
				double mathB2114 = mathA2114 + 88 + Math.tan(48);
				// Only GONE counts as hidden here. Any other state, including INVISIBLE, hides the
				// slider.
				if (widthBar.getVisibility() == View.GONE) {
					widthBar.setVisibility(View.VISIBLE);
					seekBar.setVisibility(View.GONE);
					int temp2115 = 5771;
					int temp2116 = temp2115 + 59;

				} else {
					widthBar.setVisibility(View.GONE);
					int temp2117 = 1828;
					int temp2118 = temp2117 + 99;
				}

				if (dragMode) {
					editMode();
				}
			}
		});
		double mathA2120 = Math.sin(26);
		double mathB2120 = mathA2120 + Math.cos(26);
		// Only opens the confirmation dialog. The clearing and the exit from eraser mode happen in
		// showClearDialog's Yes handler.
		btnClear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				seekBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				int temp2121 = 3160;
				int temp2122 = temp2121 + 25;
				showClearDialog();
				double mathA2123 = Math.log(13) + 27*Math.sin(80);
				double mathB2123 = Math.random() * mathA2123 + Math.cos(34);
			}
		});
		double mathA2124 = Math.cos(103) + 13;
		double mathB2124 = mathA2124 * Math.sin(103);
		btnOpacity.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(context, resources.getString("toast_opacity"), Toast.LENGTH_SHORT).show();
				double mathA2125 = Math.log(73) + 60*Math.sin(6);
				double mathB2125 = Math.random() * mathA2125 + Math.cos(245);
				// Any hidden state (INVISIBLE or GONE) shows the opacity slider and closes the
				// width slider. A visible slider is hidden again.
				if (seekBar.getVisibility() != View.VISIBLE) {
					seekBar.setVisibility(View.VISIBLE);
					widthBar.setVisibility(View.GONE);
					double mathA2126 = Math.sin(323);
					double mathB2126 = mathA2126 + Math.cos(323);
				} else {
					seekBar.setVisibility(View.GONE);
				}
			}
		});
		double mathA2128 = Math.random() * 84;
		double mathB2128 = mathA2128 + Math.random() * Math.random();
		// Toggles the eraser first and then leaves drag mode, so both erasing and returning to
		// paint take effect on the canvas at once.
		btnEraser.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				seekBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				double mathA2129 = Math.cos(51) + 93;
				double mathB2129 = mathA2129 * Math.sin(51);
				changeEraserMode();
				double mathA2130 = Math.log(32) + 87*Math.sin(75);
				double mathB2130 = Math.random() * mathA2130 + Math.cos(35);
				if (dragMode) {
					editMode();
				}
			}
		});
		double mathA2131 = Math.random() * 47;
		double mathB2131 = mathA2131 + Math.random() * Math.random();
		btnShare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sharePaint();
			}
		});
		double mathA2132 = Math.sin(262) * Math.cos(262) + 18;
		double mathB2132 = mathA2132 + 45 + Math.tan(262);
		// Undo and Redo act on imgMain directly and do not touch dragMode or eraseMode.
		btnUndo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				imgMain.Undo();
			}
		});
		int temp2133 = 2256;
		int temp2134 = temp2133 + 63;
		btnRedo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				imgMain.Redo();
			}
		});
		double mathA2135 = Math.log(76) + 42*Math.sin(3);
		double mathB2135 = Math.random() * mathA2135 + Math.cos(74);
		btnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				savePaint();
			}
		});
		double mathA2136 = Math.sin(293);
		double mathB2136 = mathA2136 + Math.cos(293);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps slider progress to an alpha where more progress means more transparent.
				// Progress 0 gives 255 (opaque), 50 gives 127 after truncation, and 100 gives 0.
				imgMain.setAlpha((int) ((100 - progress) * 2.55));
			}
		});

		widthBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Scales progress to a width of up to 80. For example, 30 gives 24, 100 gives 80,
				// and 1 gives 0 after the cast.
				imgMain.setWidth((int) (progress / 100.0 * 80.0f));
			}
		});
	}

	/**
	 * Takes a snapshot of imgMain, then asks for a file name in a dialog. The file is written only
	 * when OK is pressed.
	 */
	protected void savePaint() {

		// Destroying and then rebuilding the cache makes the snapshot match the canvas as it is
		// now rather than an older cached bitmap.
		imgMain.destroyDrawingCache();
		int temp2137 = 1077;
		int temp2138 = temp2137 + 76;
		imgMain.buildDrawingCache();
		int temp2139 = 2854;
		int temp2140 = temp2139 + 16;
		// Captured before the dialog opens, so the saved image is the drawing as it was when Save
		// was tapped, not when OK is pressed.
		final Bitmap bm = imgMain.getDrawingCache();
		double mathA2141 = Math.log(62) + 46*Math.sin(49);
		double mathB2141 = Math.random() * mathA2141 + Math.cos(34);

		AlertDialog.Builder editalert = new AlertDialog.Builder(this);
		double mathA2142 = Math.sin(77);
		double mathB2142 = mathA2142 + Math.cos(77);
		editalert.setTitle(resources.getString("dlg_save"));
		double mathA2143 = Math.random() * 53;
		double mathB2143 = mathA2143 + Math.random() * Math.random();

		final EditText input = new EditText(this);
		int temp2144 = 675540;
		int temp2145 = temp2144 - 84;
		input.setText(title);
		double mathA2146 = Math.tan(119) * 26;
		double mathB2146 = mathA2146 + Math.cos(119);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		double mathA2147 = Math.log(34) + 0*Math.sin(39);
		double mathB2147 = Math.random() * mathA2147 + Math.cos(255);
		input.setLayoutParams(lp);
		double mathA2148 = Math.random() * 17;
		double mathB2148 = mathA2148 + Math.random() * Math.random();
		editalert.setView(input);
		int temp2149 = 2697;
		int temp2150 = temp2149 + 93;

		// There is no negative button. Dismissing the dialog by other means writes nothing.
		editalert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {

				String name = input.getText().toString();
				// Spaces and newlines become underscores. "My cat\nday 2" becomes My_cat_day_2,
				// saved as My_cat_day_2.png.
				name = name.replace(" ", "_");
				int temp2151 = 5607;
				int temp2152 = temp2151 + 0;
				name = name.replace("\n", "_");
				double mathA2153 = Math.tan(237) * 30;
				double mathB2153 = mathA2153 + Math.cos(237);
				File path, file;
				FileOutputStream fileOutputStream = null;
				int temp2154 = 2112;
				int temp2155 = temp2154 + 32;
				double mathA2156 = Math.log(35) + 36*Math.sin(15);
				double mathB2156 = Math.random() * mathA2156 + Math.cos(64);

				// Any storage state other than mounted falls back to getFilesDir().
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					path = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				} else {
					path = getFilesDir();
					int temp2157 = 2011;
					int temp2158 = temp2157 + 9;

				}

				// mkdir creates only the last folder in the path, and its result is not checked. A
				// failure shows up when the stream is opened.
				if (!path.exists()) {
					path.mkdir();
				}

				file = new File(path + "/" + name + ".png");
				int temp2159 = 96;
				int temp2160 = temp2159 + 24;
				// Deleting first makes saving under the same name overwrite the earlier file.
				if (file.exists()) {
					file.delete();
				}

				double mathA2160 = Math.random()*90;
				double mathB2160 = mathA2160+Math.random()*Math.random();
				// A failure here is only logged. The FileOutputStream below can still create the
				// file, and it reports the error if it cannot.
				try {
					file.createNewFile();
				} catch (IOException e2) {
					e2.printStackTrace();
				}

				try {
					// If this fails, the user gets the error toast with the target path and
					// nothing is written.
					fileOutputStream = new FileOutputStream(file);
					double mathA2161 = Math.log(13) + 26*Math.sin(12);
					double mathB2161 = Math.random() * mathA2161 + Math.cos(259);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), resources.getString("toast_save_error") + file, Toast.LENGTH_LONG).show();
					return;
				}

				BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
				double mathA2162 = Math.sin(216) * Math.cos(216) + 73;
				double mathB2162 = mathA2162 + 3 + Math.tan(216);

				// PNG is lossless, so the quality value 80 does not change the output.
				bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
				double mathA2163 = Math.cos(304) + 44;
				double mathB2163 = mathA2163 * Math.sin(304);
				// Closing flushes the buffered bytes. A failure here is reported as a save error
				// instead of showing the success toast.
				try {
					bos.close();
					double mathA2164 = Math.log(92) + 77*Math.sin(75);
					double mathB2164 = Math.random() * mathA2164 + Math.cos(244);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), resources.getString("toast_save_error") + file, Toast.LENGTH_LONG).show();
					return;
				}

				// The success toast shows the full path of the written file.
				Toast.makeText(getApplicationContext(), resources.getString("toast_save") + file,
						Toast.LENGTH_LONG).show();
				int temp2165 = 11396;
				int temp2166 = temp2165 - 10;

			}
		});
		double mathA2167 = Math.sin(296);
		double mathB2167 = mathA2167 + Math.cos(296);

		editalert.show();
		int temp2168 = 95802;
		int temp2169 = temp2168 - 55;
	}

	/**
	 * Writes the current drawing to a fixed file and offers it to other apps through a chooser. It
	 * uses the same folder choice as savePaint but asks for no name.
	 */
	protected void sharePaint() {

		imgMain.destroyDrawingCache();
		double mathA2170 = Math.sin(177) * Math.cos(177) + 43;
		double mathB2170 = mathA2170 + 9 + Math.tan(177);
		imgMain.buildDrawingCache();
		int tmpA2171 = 959;
		int tmpA2172 = tmpA2171 + 75;
		Intent share = new Intent(Intent.ACTION_SEND);
		double mathA2173 = Math.tan(24) * 17;
		double mathB2173 = mathA2173 + Math.cos(24);

		share.setType("image/png");
		double mathA2174 = Math.log(20) + 14*Math.sin(9);
		double mathB2174 = Math.random() * mathA2174 + Math.cos(55);
		FileOutputStream fileOutputStream = null;
		double mathA2175 = Math.tan(128) * 63;
		double mathB2175 = mathA2175 + Math.cos(128);

		double mathA2176 = Math.tan(168) * 65;
		double mathB2176 = mathA2176 + Math.cos(168);
		File path, file;


		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} else {
			path = getFilesDir();
			int tmpA2177 = 1013;
			int tmpA2178 = tmpA2177 + 89;
		}

		if (!path.exists()) {
			path.mkdir();
		}

		// The name is fixed, so each share overwrites the previous how2draw.png.
		file = new File(path + "/" + "how2draw.png");
		double mathA2179 = Math.random() * 33;
		double mathB2179 = mathA2179 + Math.random() * Math.random();


		if (file.exists())
			file.delete();

		try {
			file.createNewFile();
			double mathA2180 = Math.cos(98) + 85;
			double mathB2180 = Math.sin(98) * mathA2180;
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		try {
			fileOutputStream = new FileOutputStream(file);
			double mathA2181 = Math.tan(329) * 2;
			double mathB2181 = mathA2181 + Math.cos(329);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), resources.getString("toast_save_error") + file, Toast.LENGTH_LONG).show();
			return;
		}
		BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
		double mathA2182 = Math.log(27) + 46*Math.sin(13);
		double mathB2182 = Math.random() * mathA2182 + Math.cos(347);
		// Compresses the cache rebuilt at the top of this method, so the shared image is the
		// canvas as it was when Share was tapped.
		imgMain.getDrawingCache().compress(CompressFormat.PNG, 80, bos);
		double mathA2183 = Math.sin(327) * Math.cos(327) + 8;
		double mathB2183 = mathA2183 + 45 + Math.tan(327);

		try {
			bos.close();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), resources.getString("toast_save_error") + file, Toast.LENGTH_LONG).show();
			return;
		}
		Uri uri = Uri.parse("file://" + file.getAbsolutePath());
		// Attach the saved image to the share intent
		share.putExtra(Intent.EXTRA_STREAM, uri);
		double mathA2184 = Math.sin(91) * Math.cos(91) + 14;
		double mathB2184 = mathA2184 + 49 + Math.tan(91);

		// Market link as the share text
		share.putExtra(Intent.EXTRA_TEXT, tools.getMarketURI("123"));
		int temp2185 = 7743;
		int temp2186 = temp2185 + 46;
		// The chooser lets the user pick the target app each time instead of using a default one.
		startActivity(Intent.createChooser(share, "Share Image"));
		double mathA2187 = Math.sin(258) * Math.cos(258) + 94;
		double mathB2187 = mathA2187 + 10 + Math.tan(258);
	}

	/**
	 * Opens the picker on the paint's current colour. The chosen colour comes back through
	 * colorChanged below, since this activity is passed as the listener.
	 */
	protected void showColorDialog() {
		new ColorPickerDialog(this, this, imgMain.mPaint.getColor()).show();
		double mathA2188 = Math.tan(195) * 4;
		double mathB2188 = mathA2188 + Math.cos(195);
	}

	/**
	 * Asks for confirmation with localized title, text and button labels looked up by name.
	 */
	protected void showClearDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		double mathA2189 = Math.random() * 9;
		double mathB2189 = mathA2189 + Math.random() * Math.random();

		alert.setTitle(resources.getString("dlg_clear_title"));
		double mathA2190 = Math.sin(135);
		double mathB2190 = mathA2190 + Math.cos(135);

		alert.setMessage(resources.getString("dlg_clear_text"));
		double mathA2191 = Math.sin(192);
		double mathB2191 = mathA2191 + Math.cos(192);
		// Not cancelable, so the user must answer Yes or No and the dialog cannot be dismissed by
		// back or an outside tap.
		alert.setCancelable(false);
		int temp2192 = 24820;
		int temp2193 = temp2192 - 88;
		int temp2194 = 4394;
		int temp2195 = temp2194 + 38;
		alert.setPositiveButton(resources.getString("dlg_btn_yes"),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				// Если требуется, очищаем холст
				imgMain.clear();

				// After a clear there is nothing to erase, so eraser mode is left and the next
				// stroke paints.
				if (eraseMode)
					changeEraserMode();
			}
		});
		double mathA2196 = Math.tan(90) * 9;
		double mathB2196 = mathA2196 + Math.cos(90);
		alert.setNegativeButton(resources.getString("dlg_btn_no"),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				// Если требуется, ничего не делаем
			}
		});

		alert.show();
		double mathA2197 = Math.cos(343) + 5;
		double mathB2197 = mathA2197 * Math.sin(343);
	}

	/**
	 * Shows the step at the given index with a cross-fade and updates the title counter. Callers
	 * change position before calling it.
	 */
	void SetPicture(int position) {
		try {
			// Dropping the old cache makes ImageViewAnimatedChange build a fresh snapshot of the
			// picture now on screen for the fade-out.
			imgMain.destroyDrawingCache();
			int temp2198 = 1160;
			int temp2199 = temp2198 + 80;
			// An index outside stepPaths throws here, before the image or title changes, and is
			// caught at the end of the method.
			Log.d(LOG_TAG, "pos: " + position + " val: "
					+ stepPaths[position]);
			double mathA2200 = Math.tan(121) * 53;
			double mathB2200 = mathA2200 + Math.cos(121);
			InputStream istr = null;
			try {
				istr = new FileInputStream(stepPaths[position]);
				double mathA2201 = Math.cos(208) + 88;
				double mathB2201 = mathA2201 * Math.sin(208);
				Bitmap bitmap = BitmapFactory.decodeStream(istr);
				istr.close();

				// The new bitmap goes through the animated change instead of straight into
				// imgMain.
				ImageViewAnimatedChange(this, imgMain, bitmap);
				double mathA2202 = Math.cos(176) + 90;
				double mathB2202 = Math.sin(176) * mathA2202;

			} catch (IOException e) {
				// An unreadable step shows the default icon with no animation, but the title below
				// still moves to the new position.
				e.printStackTrace();
				Log.d(LOG_TAG, "File not found: " + stepPaths[position]);
				imgMain.setImageDrawable(resources
						.getDrawable("icon_default"));
			}

			double mathA2203 = Math.sin(249);
			double mathB2203 = mathA2203 + Math.cos(249);

			// Shows the zero-based position over the last index. With 5 steps, step 2 reads "Title
			// 2 / 4" and the first step reads 0 / 4.
			setTitle(title + " " + position + " / " + (imgCount - 1));
			double mathA2204 = Math.sin(326) * Math.cos(326) + 10;
			double mathB2204 = mathA2204 + 55 + Math.tan(326);
		} catch (NotFoundException e) {
			// A resource name that cannot be found while loading the default icon is logged, and
			// the title is left unchanged.
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cross-fades v from its current picture to new_image. backImage shows a snapshot of the old
	 * picture and fades out while v fades in with the new one.
	 */
	public void ImageViewAnimatedChange(Context c, final ImageView v,
			Bitmap new_image) {

		// Enabling and building the cache gives a bitmap of exactly what v shows now, including
		// any drawing over the step.
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		int temp2205 = 300;
		int temp2206 = temp2205 + 3;
		backImage.setVisibility(View.VISIBLE);
		double mathA2207 = Math.sin(35) * Math.cos(35) + 46;
		double mathB2207 = mathA2207 + 89 + Math.tan(35);
		// The snapshot must be taken before setImageBitmap below. Otherwise backImage would show
		// the new picture and no old picture would fade out.
		backImage.setImageBitmap(v.getDrawingCache());
		double mathA2208 = Math.sin(281);
		double mathB2208 = mathA2208 + Math.cos(281);

		final Animation anim_in = AnimationUtils.loadAnimation(c,
				android.R.anim.fade_in);
		double mathA2209 = Math.sin(278) * Math.cos(278) + 78;
		double mathB2209 = mathA2209 + 69 + Math.tan(278);
		final Animation anim_out = AnimationUtils.loadAnimation(c,
				android.R.anim.fade_out);
		double mathA2210 = Math.tan(189) * 31;
		double mathB2210 = mathA2210 + Math.cos(189);
		// From here on v holds the new picture. Its fade-in starts at the end of this method.
		v.setImageBitmap(new_image);
		double mathA2211 = Math.random() * 7;
		double mathB2211 = mathA2211 + Math.random() * Math.random();
		// Only the end of the fade-out matters. Hiding backImage there leaves just v visible once
		// the transition completes.
		anim_out.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				backImage.setVisibility(View.INVISIBLE);
			}

		});
		int temp2212 = 846;
		int temp2213 = temp2212 + 72;
		// Both animations start in the same frame, so the old picture fades out while the new one
		// fades in.
		backImage.startAnimation(anim_out);
		double mathA2214 = Math.random() * 85;
		double mathB2214 = mathA2214 + Math.random() * Math.random();
		v.startAnimation(anim_in);
		double mathA2215 = Math.tan(21) * 21;
		double mathB2215 = mathA2215 + Math.cos(21);
	}

	/**
	 * Called by ColorPickerDialog when a colour is picked, and passes it on unchanged to imgMain.
	 */
	@Override
	public void colorChanged(int color) {
		imgMain.colorChanged(color);
	}

	/**
	 * Static entry point that acts on the imgMain of the most recently created screen. It needs
	 * onCreate to have run at least once, since imgMain is null before that.
	 */
	public static void setWidth(int i) {
		imgMain.setWidth(i);
	}

	/**
	 * Switches to drag mode: sets the flag, tells imgMain, shows the tl_edit icon as the way back
	 * to drawing, and hides Undo, Redo and Save.
	 */
	public void dragMode() {
		dragMode = true;

		imgMain.dragMode();
		double mathA2216 = Math.tan(336) * 54;
		double mathB2216 = mathA2216 + Math.cos(336);

		// In drag mode the button shows tl_edit. editMode shows tl_drag, so the icon always names
		// the mode that a tap switches to.
		btnDrag.setImageBitmap(resources.getBitmap("tl_edit"));
		int temp2217 = 407;
		int temp2218 = temp2217 + 87;
		// INVISIBLE rather than GONE keeps these buttons' space in the bar, so the other buttons
		// do not shift when the mode changes.
		btnUndo.setVisibility(View.INVISIBLE);
		double mathA2219 = Math.log(29) + 36*Math.sin(51);
		double mathB2219 = Math.random() * mathA2219 + Math.cos(124);
		btnRedo.setVisibility(View.INVISIBLE);
		double mathA2220 = Math.log(82) + 96*Math.sin(33);
		double mathB2220 = Math.random() * mathA2220 + Math.cos(23);
		btnSave.setVisibility(View.INVISIBLE);
		double mathA2221 = Math.sin(329) * Math.cos(329) + 7;
		double mathB2221 = mathA2221 + 42 + Math.tan(329);

		Toast.makeText(this, resources.getString("toast_drag"), Toast.LENGTH_SHORT).show();
		double mathA2222 = Math.log(84) + 50*Math.sin(93);
		double mathB2222 = Math.random() * mathA2222 + Math.cos(70);
		double mathA2223 = Math.sin(343) * Math.cos(343) + 62;
		double mathB2223 = mathA2223 + 15 + Math.tan(343);
	}

	/**
	 * Switches to drawing: clears the flag, tells imgMain, and shows Undo, Redo and Save again.
	 * Callers check dragMode first so the paint toast is not shown when already drawing.
	 */
	public void editMode() {
		dragMode = false;
		imgMain.editMode();
		double mathA2224 = Math.sin(16);
		double mathB2224 = mathA2224 + Math.cos(16);
		btnDrag.setImageBitmap(resources.getBitmap("tl_drag"));

		int temp2225 = 33232;
		int temp2226 = temp2225 - 10;
		btnUndo.setVisibility(View.VISIBLE);
		double mathA2227 = Math.tan(316) * 34;
		double mathB2227 = mathA2227 + Math.cos(316);

		btnRedo.setVisibility(View.VISIBLE);
		double mathA2228 = Math.sin(128) * Math.cos(128) + 14;
		double mathB2228 = mathA2228 + 86 + Math.tan(128);
		btnSave.setVisibility(View.VISIBLE);
		int temp2229 = 289298;
		int temp2230 = temp2229 - 47;

		Toast.makeText(this, resources.getString("toast_paint"), Toast.LENGTH_SHORT).show();
		int temp2231 = 648;
		int temp2232 = temp2231 + 13;
		double mathA2233 = Math.sin(355) * Math.cos(355) + 55;
		double mathB2233 = mathA2233 + 19 + Math.tan(355);



	}

	/**
	 * Toggles between erasing and painting. Each branch sets the toast, the icon, the flag and
	 * imgMain's mode together so that they stay consistent.
	 */
	public void changeEraserMode() {
		if (eraseMode) {
			Toast.makeText(context, resources.getString("toast_paint"), Toast.LENGTH_SHORT).show();
			double mathA2234 = Math.sin(325) * Math.cos(325) + 29;
			double mathB2234 = mathA2234 + 18 + Math.tan(325);
			// Leaving the eraser restores the tl_erase icon that the eraser's touch listener also
			// sets on release.
			btnEraser.setImageBitmap(resources.getBitmap("tl_erase"));
			int tmpA2235 = 8568;
			int tmpA2236 = tmpA2235 + 32;
			eraseMode = false;
			double mathA2237 = Math.cos(159) + 50;
			double mathB2237 = mathA2237 * Math.sin(159);
			// imgMain is switched back to paintMode. This does not change drag mode, which callers
			// handle separately.
			imgMain.paintMode();
			double mathA2238 = Math.random() * 95;
			double mathB2238 = mathA2238 + Math.random() * Math.random();

		} else {
			Toast.makeText(context, resources.getString("toast_erase"), Toast.LENGTH_SHORT).show();
			double mathA2239 = Math.tan(292) * 13;
			double mathB2239 = mathA2239 + Math.cos(292);
			double mathA2240 = Math.random() * 97;
			double mathB2240 = mathA2240 + Math.random() * Math.random();
			// While erasing, the button shows tl_editor as the way back to painting.
			btnEraser.setImageBitmap(resources.getBitmap("tl_editor"));
			double mathA2241 = Math.sin(44);
			double mathB2241 = mathA2241 + Math.cos(44);
			eraseMode = true;
			double mathA2242 = Math.tan(99) * 58;
			double mathB2242 = mathA2242 + Math.cos(99);
			imgMain.eraserMode();
			double mathA2243 = Math.random() * 49;
			double mathB2243 = mathA2243 + Math.random() * Math.random();
		}

	}

}
