/*
 * Base for Robolectric tests that drive the app through its own screens. Subclasses call launch to
 * build the launcher activity, then click or open to follow list rows into lessons. The controller
 * in app is shared state, so each launch tears down the one before it. answer and answerOnLaunch
 * queue a click on a dialog button before the action that shows the dialog, and record in answered
 * whether a button was found. Helpers for preferences, external cache files and connectivity let a
 * test set the stored state that a launch reads.
 */
package org.vallanix.pwgrh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as its users do: the launcher activity, its list, then a lesson. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	/**
	 * Controller of the current launch. It is null until the first launch, and tests that destroy
	 * it themselves set it back to null so the next launch does not tear it down a second time.
	 */
	ActivityController<MainActivity> app;
	boolean answered;

	@Before
	public void runTasksInOrder() {
		// Runs each AsyncTask body on the calling thread, so work the activity starts while being
		// created has finished by the time setup returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Launches the app, closing the launch before it as Android does. */
	MainActivity launch() {
		if (app != null)
			app.pause().stop().destroy();
		// setup drives create, start and resume, then makes the views visible, so lists and
		// layouts are measured when this returns.
		app = Robolectric.buildActivity(MainActivity.class).setup();
		return app.get();
	}

	SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
	}

	File ext(String path) {
		// Paths are relative to the external cache directory, where the tests find the data the
		// first launch unpacks.
		return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), path);
	}

	void write(String path, String text) throws Exception {
		// Parent folders are created first, so a path such as "assets/listdata.xml" can be written
		// even before its folder exists.
		ext(path).getParentFile().mkdirs();
		Files.write(ext(path).toPath(), text.getBytes("UTF-8"));
	}

	void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online sets a connected Wi-Fi network as the active one; offline sets none, so the
		// active network info becomes null.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Clicks a position of the list and returns the activity it started, or null. */
	Intent click(int position) {
		ListView list = app.get().findViewById(R.id.list);
		// The row position is passed both as position and as id; no row view is needed for the
		// click listener to run.
		list.performItemClick(null, position, position);
		// The intent is consumed by this read, so a later call sees only activities started after
		// it; null when the click started nothing.
		return shadowOf(app.get()).getNextStartedActivity();
	}

	classTIF open(int position) {
		// Builds the lesson activity from the intent the row click produced; that intent is null
		// when the click started nothing.
		return Robolectric.buildActivity(classTIF.class, click(position)).setup().get();
	}

	/** Answers the waiting dialog that the next action opens. */
	void answer(int button) {
		// Reset before posting, so a test can tell whether this particular answer found its
		// dialog.
		answered = false;
		// Posted rather than run now: the task waits in the main looper queue behind the action
		// that shows the dialog and runs when the looper next idles. For example,
		// answer(BUTTON_NEGATIVE) followed by click(1) presses No on the dialog that the row click
		// opens.
		new Handler(Looper.getMainLooper()).post(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// A missing dialog, one already dismissed, or one without this button is left alone,
			// and answered stays false.
			if (dialog != null && dialog.isShowing() && dialog.getButton(button) != null) {
				dialog.getButton(button).performClick();
				answered = true;
			}
		});
	}

	/** Answers a dialog of the next launch: posted from onCreate, after the unpacking. */
	void answerOnLaunch(int button) {
		Application application = RuntimeEnvironment.getApplication();
		// The listener removes itself on the next activity's creation, so only that one launch is
		// answered.
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				application.unregisterActivityLifecycleCallbacks(this);
				// answer is called only once the new activity is being created, so its task is
				// queued during that launch rather than before it.
				answer(button);
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}
}
