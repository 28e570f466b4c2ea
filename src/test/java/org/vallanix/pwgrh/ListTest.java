/*
 * Robolectric tests of the launcher list: the first launch unpacks the packed data, rows are built
 * from lesson data, and clicks, dialogs, the menu and Back each get a check. Several tests launch
 * more than once to check state kept in preferences or files across restarts. They queue dialog
 * answers through answer or answerOnLaunch before the action that opens the dialog. One test
 * serves promotion data from a local HTTP server on port 8080 and collects its statistics request,
 * so that port must be free.
 */
package org.vallanix.pwgrh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ListTest extends AppCase {

	/**
	 * Builds a fresh row view through the adapter, so the text is read without the list having
	 * laid the row out.
	 */
	String row(MainActivity activity, int position, int id) {
		ListView list = activity.findViewById(R.id.list);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void firstLaunchUnpacksTheDataAndShowsTheListInOrder() throws Exception {
		MainActivity activity = launch();
		// After the first launch the packed data is expanded into the external cache, and no
		// lesson zip is left next to the lesson's folder.
		assertTrue(ext("res/values/strings.xml").exists());
		assertTrue(ext("assets/lesson04/step_02.png").exists());
		assertFalse(ext("assets/lesson04.zip").exists());
		assertEquals("How to draw: Animals", activity.getTitle().toString());
		// Row 0 is More apps, and lesson rows follow in their sorted order.
		String[] titles = { "More apps", "Dog", "Bird", "Sleepy Cat", "Fish" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], row(activity, i, R.id.txtTitle));
		assertEquals("2 steps", row(activity, 1, R.id.txtDescr));
		assertEquals("Very hard", row(activity, 2, R.id.txtRate));
		ListView list = activity.findViewById(R.id.list);
		View fish = list.getAdapter().getView(4, null, list);
		// A locked row shows the lock icon and draws its icon at alpha 100 of 255.
		assertEquals(View.VISIBLE, fish.findViewById(R.id.imgLock).getVisibility());
		assertEquals(100, ((ImageView) fish.findViewById(R.id.imgIco)).getImageAlpha());
		View cat = list.getAdapter().getView(3, null, list);
		assertEquals(View.GONE, cat.findViewById(R.id.imgLock).getVisibility());

		// The same version again skips unpacking.
		ext("res/drawable/bg.png").delete();
		launch();
		assertFalse(ext("res/drawable/bg.png").exists());
	}

	@Test
	public void unpackingThatFailsIsDoneAgainOnTheNextLaunch() throws Exception {
		// A plain file where a lesson folder must be created makes the unpacking fail.
		write("assets/lesson03", "a file where a lesson's folder goes");
		launch();
		// A failed unpacking leaves no list data behind. Once the blocking file is removed, the
		// next launch unpacks again.
		assertFalse(ext("assets/listdata.xml").exists());
		ext("assets/lesson03").delete();
		assertEquals("Sleepy Cat", row(launch(), 3, R.id.txtTitle));
	}

	/**
	 * Arguments: id, name, optional extra elements such as a country name, then order.
	 */
	static final String LESSON = "<lesson><id>%d</id><name>%s</name>%s<steps>2</steps><rate>1</rate>"
			+ "<lock>0</lock><order>%d</order></lesson>";

	/** Launches again on lesson data of its own (the same version skips unpacking). */
	MainActivity launchWith(String lessons) throws Exception {
		// The first launch unpacks. The file written after it replaces the list data, and the
		// second launch skips unpacking because the version is unchanged, so it reads these
		// lessons.
		launch();
		write("assets/listdata.xml", "<lessons>" + lessons + "</lessons>");
		return launch();
	}

	@Test
	public void rowsSortByOrderKeepingFileOrderForTiesAndPreferTheCountryName() throws Exception {
		// Orders 2, 1, 2: B comes first, and A and C keep their file order for the tie. B's
		// name_US element is shown instead of its name.
		MainActivity activity = launchWith(String.format(LESSON, 1, "A", "", 2)
				+ String.format(LESSON, 2, "B", "<name_US>B us</name_US>", 1) + String.format(LESSON, 3, "C", "", 2));
		assertEquals("How to draw: A", activity.getTitle().toString());
		assertEquals("B us", row(activity, 1, R.id.txtTitle));
		assertEquals("A", row(activity, 2, R.id.txtTitle));
		assertEquals("C", row(activity, 3, R.id.txtTitle));
	}

	@Test
	public void oneLessonOpensAtOnce() throws Exception {
		// With a single lesson the launch starts it at once, without a click.
		launchWith(String.format(LESSON, 7, "Only", "", 1));
		Intent intent = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(classTIF.class.getName(), intent.getComponent().getClassName());
		assertEquals("Only", intent.getStringExtra("title"));
		// The extras do not copy the data's id and steps fields: lessonID is 1 and counter is 3
		// for id 7 with 2 steps.
		assertEquals(1, intent.getIntExtra("lessonID", 0));
		assertEquals(3, intent.getIntExtra("counter", 0));
		assertTrue(intent.getBooleanExtra("oneLesson", false));
	}

	@Test
	public void openLessonRowsStartTheLesson() {
		launch();
		Intent cat = click(3);
		assertEquals(classTIF.class.getName(), cat.getComponent().getClassName());
		assertEquals("Sleepy Cat", cat.getStringExtra("title"));
		assertEquals(1, cat.getIntExtra("lessonID", 0));
		assertEquals(4, cat.getIntExtra("counter", 0));
		assertFalse(cat.getBooleanExtra("oneLesson", true));
		assertEquals(3, click(4).getIntExtra("lessonID", 0));
	}

	@Test
	public void rateLockAsksAndYesClearsItAndOpensTheStore() {
		launch();
		// The Dog row is locked until the app is rated, and No on the rate dialog still opens the
		// lesson.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, click(1).getIntExtra("lessonID", 0));
		assertTrue(answered);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Yes opens the store page, clears ItemsLock in preferences and starts no lesson. The next
		// click then opens the lesson without a dialog.
		Intent store = click(1);
		assertTrue(answered);
		assertEquals("https://play.google.com/store/apps/details?id=org.vallanix.pwgrh", store.getDataString());
		assertFalse(prefs().getBoolean("ItemsLock", true));
		assertNull(shadowOf(app.get()).getNextStartedActivity());
		assertEquals(2, click(1).getIntExtra("lessonID", 0));
	}

	@Test
	public void thirdLaunchAsksForARating() {
		// A stored counter of 2 makes the rating dialog appear on this launch; the neutral button
		// leaves the question open for the next launch, which is answered Yes.
		prefs().edit().putLong("LaunchCounter", 2).commit();
		answerOnLaunch(DialogInterface.BUTTON_NEUTRAL);
		launch();
		assertTrue(answered);
		answerOnLaunch(DialogInterface.BUTTON_POSITIVE);
		launch();
		assertTrue(answered);
		assertEquals(Intent.ACTION_VIEW, shadowOf(app.get()).getNextStartedActivity().getAction());
		assertFalse(prefs().getBoolean("ItemsLock", true));

		// Destroyed here and app cleared, so launch does not tear it down again.
		app.pause().stop().destroy();
		app = null;
		prefs().edit().putLong("LaunchCounter", 2).putBoolean("ItemsLock", true).commit();
		// Two launches answered No: the first still asks, and the second shows no dialog.
		answerOnLaunch(DialogInterface.BUTTON_NEGATIVE);
		launch();
		assertTrue(answered);
		answerOnLaunch(DialogInterface.BUTTON_NEGATIVE);
		launch();
		assertFalse(answered);
	}

	@Test
	public void locksAndTheLaunchCounterOutliveARestart() {
		launch();
		launch();
		// After two launches the stored counter is 1, ItemsLock stays set and map_4 holds "5"; map
		// strings are read back into mapLocks on the next launch.
		assertEquals(1, prefs().getLong("LaunchCounter", 0));
		assertTrue(prefs().getBoolean("ItemsLock", false));
		assertEquals("5", prefs().getString("map_4", ""));
		app.pause().stop().destroy();
		app = null;
		prefs().edit().putString("map_1", "2").commit();
		// The rating dialog this launch may show is answered No, so the launch stays on the list.
		answerOnLaunch(DialogInterface.BUTTON_NEGATIVE);
		MainActivity activity = launch();
		assertEquals(2, (int) activity.mapLocks.get(1));
		launch();
		// Each later launch adds one: 1 after two launches, 3 after four.
		assertEquals(3, prefs().getLong("LaunchCounter", 0));
	}

	@Test
	public void promotionOffersTheFirstAppNotInstalled() throws Exception {
		// Serves promo.xml from the stubs folder and an empty body for any other path, and records
		// the query of /statistic.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		// The statistics request may arrive on another thread, so the latch lets the test wait up
		// to 10 seconds for it.
		CountDownLatch statistic = new CountDownLatch(1);
		String[] sent = new String[1];
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().equals("/promo.xml")
					? Files.readAllBytes(Paths.get("stubs/server/promo.xml")) : new byte[0];
			if (exchange.getRequestURI().getPath().equals("/statistic")) {
				sent[0] = exchange.getRequestURI().getQuery();
				statistic.countDown();
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			launch();
			answer(DialogInterface.BUTTON_POSITIVE);
			// The Bird row first shows a promotion dialog; Yes opens the store page of the
			// promoted app instead of the lesson.
			Intent store = click(2);
			assertTrue(answered);
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
					.startsWith("Learn to draw flowers"));
			assertEquals("https://play.google.com/store/apps/details?id=org.example.drawflowers",
					store.getDataString());
			assertTrue(statistic.await(10, TimeUnit.SECONDS));
			assertEquals("app=org.vallanix.pwgrh", sent[0]);
			// After the promotion has been shown, the same row opens its lesson.
			assertEquals(4, click(2).getIntExtra("lessonID", 0));
		} finally {
			// Stopped in finally, so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void moreAppsOpensTheListOnlineAndSaysSoOffline() {
		launch();
		Intent more = click(0);
		assertEquals(actGKEHIZBXK.class.getName(), more.getComponent().getClassName());
		actGKEHIZBXK page = Robolectric.buildActivity(actGKEHIZBXK.class, more).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:8080/moreapps.html", shadowOf(web).getLastLoadedUrl());
		// Offline, the More apps row starts nothing and shows a dialog instead.
		setOnline(false);
		assertNull(click(0));
		assertEquals("More apps needs an internet connection.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void menuRatesAndOpensMoreApps() {
		MainActivity activity = launch();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Menu item 1 rates: it opens the store and clears ItemsLock. Item 0 opens the More apps
		// page.
		activity.onOptionsItemSelected(menu.getItem(1));
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(prefs().getBoolean("ItemsLock", true));
		activity.onOptionsItemSelected(menu.getItem(0));
		assertEquals(actGKEHIZBXK.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	boolean back(MainActivity activity, long time) {
		// Down and event times are both set to time, because the activity compares press times.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
	}

	@Test
	public void backTwiceExitsAndWhileLockedAsks() {
		MainActivity activity = launch();
		// While locked, the first Back shows the leave dialog; its neutral button opens the store
		// and clears the lock.
		back(activity, 10000);
		assertFalse(activity.isFinishing());
		assertEquals("Leave the lessons? Rate the app to unlock every lesson.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

		back(activity, 20000);
		assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// 1.5 s after the previous press, Back finishes the activity and shows the Toast "Ad".
		back(activity, 21500);
		assertTrue(activity.isFinishing());
		assertEquals("Ad", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bannerShowsOnTheListAndMovesToTheLessonUntilBack() {
		setOnline(false);
		launch();
		LinearLayout list = app.get().findViewById(R.id.bglist);
		// Offline at launch, the layout holds only the list. After going online, resuming adds the
		// "Ad" banner as its second child.
		assertEquals(1, list.getChildCount());
		setOnline(true);
		app.pause().resume();
		assertEquals("Ad", ((TextView) list.getChildAt(1)).getText().toString());

		classTIF lesson = open(3);
		LinearLayout canvas = lesson.findViewById(R.id.canvas);
		// Opening a lesson moves the banner from the list into the lesson canvas as its last
		// child. Back finishes the lesson and removes the banner from there.
		assertEquals(1, list.getChildCount());
		assertEquals("Ad", ((TextView) canvas.getChildAt(canvas.getChildCount() - 1)).getText().toString());
		lesson.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(lesson.isFinishing());
		assertFalse(canvas.getChildAt(canvas.getChildCount() - 1) instanceof TextView);
	}
}
