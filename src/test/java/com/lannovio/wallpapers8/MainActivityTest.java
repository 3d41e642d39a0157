/*
 * Drives the wallpaper activity through Robolectric and checks what a user sees. The behaviours
 * covered are picture browsing with wrap-around over 116 pictures, setting the wallpaper, the ad
 * banner that swaps itself for the save button, bulk saving, the quarter-minute reminder toast and
 * the three options-menu dialogs. Each test starts the app through StartApp.launch and keeps the
 * controller in a field, so the @After method can tear it down. Results are read from Robolectric
 * shadows: toasts, the wallpaper manager, started intents, and the log lines under the
 * MobclickAgent tag that analytics() collects.
 */
package com.lannovio.wallpapers8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<? extends android.app.Activity> controller;

	private MainActivity launch() throws Exception {
		controller = StartApp.launch();
		return (MainActivity) controller.get();
	}

	@After
	public void close() {
		// Still null when a test failed before launch returned.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Maps the image view's drawable back to the resource it was created from and returns that
	 * resource's entry name, for example pic_7, so a test can compare it with girlID.
	 */
	static String shownPicture(MainActivity activity) {
		ImageView picture = activity.findViewById(R.id.girlpic);
		return activity.getResources().getResourceEntryName(
				shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Collects, in log order, the messages logged under the MobclickAgent tag, so a test can
	 * assert which session calls and events were reported.
	 */
	static List<String> analytics() {
		List<String> reported = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			reported.add(item.msg);
		}
		return reported;
	}

	@Test
	public void startShowsRandomPictureAdAndReminderWithSaveHidden() throws Exception {
		MainActivity activity = launch();
		// Pictures are numbered 0 to 115, so the random pick must fall in that range.
		assertTrue(activity.girlID >= 0 && activity.girlID < 116);
		assertEquals("pic_" + activity.girlID, shownPicture(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.saveButton).getVisibility());
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.message)));
		// Pausing must leave exactly one resume and one pause for this activity in the log,
		// nothing else.
		controller.pause();
		assertEquals(List.of("onResume " + MainActivity.class.getName(), "onPause " + MainActivity.class.getName()),
				analytics());
		// Resumes again so the @After teardown, which begins with pause, runs from the resumed
		// state.
		controller.resume();
	}

	@Test
	public void nextShowsFollowingPictureAndWrapsFromLastToFirst() throws Exception {
		MainActivity activity = launch();
		// Starting at 114, two taps step to 115 and then wrap to 0.
		activity.girlID = 114;
		activity.findViewById(R.id.frontButton).performClick();
		assertEquals("pic_115", shownPicture(activity));
		activity.findViewById(R.id.frontButton).performClick();
		assertEquals("pic_0", shownPicture(activity));
	}

	@Test
	public void previousShowsPrecedingPictureAndWrapsFromFirstToLast() throws Exception {
		MainActivity activity = launch();
		// From 0, the first tap wraps to 115 and the second steps down to 114.
		activity.girlID = 0;
		activity.findViewById(R.id.backButton).performClick();
		assertEquals("pic_115", shownPicture(activity));
		activity.findViewById(R.id.backButton).performClick();
		assertEquals("pic_114", shownPicture(activity));
	}

	@Test
	public void setWallpaperUsesShownPictureAndConfirms() throws Exception {
		MainActivity activity = launch();
		activity.findViewById(R.id.wallButton).performClick();
		// Reads back the bitmap the shadow wallpaper manager holds for the system wallpaper and
		// compares it pixel for pixel with the decoded resource of the shown picture.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertTrue(picture(activity, activity.girlID).sameAs(wallpaper));
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.message3)));
	}

	/**
	 * Looks up the drawable id of pic_n by name and decodes it.
	 */
	static Bitmap picture(MainActivity activity, int n) {
		return BitmapFactory.decodeResource(activity.getResources(),
				activity.getResources().getIdentifier("pic_" + n, "drawable", activity.getPackageName()));
	}

	@Test
	public void tappingAdHidesBannerAndShowsSave() throws Exception {
		MainActivity activity = launch();
		View ad = activity.findViewById(R.id.adView);
		ad.performClick();
		assertEquals(View.GONE, ad.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.saveButton).getVisibility());
	}

	@Test
	public void saveWritesEveryPictureAsJpegAndReportsWhenDone() throws Exception {
		MainActivity activity = launch();
		// The save button only becomes visible once the ad is tapped, so the ad is clicked first.
		activity.findViewById(R.id.adView).performClick();
		activity.findViewById(R.id.saveButton).performClick();
		assertEquals(activity.getString(R.string.message4), ShadowToast.getTextOfLatestToast());
		String done = activity.getString(R.string.message2);
		// Saving finishes off the UI thread. This loop polls up to 600 times at 50 ms, about 30
		// seconds, and idles the main looper each round so that a toast posted back to it is
		// actually shown.
		for (int wait = 0; wait < 600 && !ShadowToast.showedToast(done); wait++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ShadowToast.showedToast(done));
		File dir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.saveDir));
		assertEquals(116, dir.list().length);
		for (int n = 0; n < 116; n++) {
			File file = new File(dir, activity.getString(R.string.savePrefix) + n + ".jpg");
			byte[] bytes = Files.readAllBytes(file.toPath());
			// Every file must begin with the JPEG start-of-image marker FF D8.
			assertTrue(file.getName(), bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8);
			// JPEG is lossy, so the top-left pixel only has to be close: the summed red, green and
			// blue differences must stay under 16.
			int saved = BitmapFactory.decodeFile(file.getPath()).getPixel(0, 0);
			int shown = picture(activity, n).getPixel(0, 0);
			assertTrue(file.getName(), Math.abs(Color.red(saved) - Color.red(shown))
					+ Math.abs(Color.green(saved) - Color.green(shown)) + Math.abs(Color.blue(saved) - Color.blue(shown)) < 16);
		}
	}

	/** Waits for the next wall-clock second of 0, 15, 30 or 45, then runs what the UI thread was handed. */
	@SuppressWarnings("deprecation")
	private static void idleAtReminderSecond() throws InterruptedException {
		while (new Date().getSeconds() % 15 != 0) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@SuppressWarnings("deprecation")
	public void reminderShowsAtQuarterMinuteUntilAdIsUsed() throws Exception {
		// Loops until the seconds are 1 to 9 past a quarter mark, so the launch never lands on a
		// quarter second and the next one is 6 to 14 seconds away.
		while (new Date().getSeconds() % 15 == 0 || new Date().getSeconds() % 15 >= 10) {
			Thread.sleep(100);
		}
		MainActivity activity = launch();
		String reminder = activity.getString(R.string.message);
		// Drops the toast shown at start, so only a toast produced at the quarter second counts.
		ShadowToast.reset();
		idleAtReminderSecond();
		assertTrue(ShadowToast.showedToast(reminder));

		// Destroys the activity and allows background threads 200 ms to end. It then checks that
		// no thread is still running code of a MainActivity inner or anonymous class.
		close();
		Thread.sleep(200);
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				assertFalse("reminder thread outlives its activity",
						frame.getClassName().startsWith(MainActivity.class.getName() + "$"));
			}
		}
		// A fresh activity whose ad has been tapped must stay silent at the next quarter second.
		activity = launch();
		activity.findViewById(R.id.adView).performClick();
		ShadowToast.reset();
		idleAtReminderSecond();
		assertFalse(ShadowToast.showedToast(reminder));
	}

	@Test
	public void optionsMenuHasMoreAppsFeedbackAndExit() throws Exception {
		MainActivity activity = launch();
		// Fills a RoboMenu directly, so the inflated items can be counted and read by id.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		assertEquals(activity.getString(R.string.moregirl), menu.findItem(R.id.moregirl).getTitle());
		assertEquals(activity.getString(R.string.about), menu.findItem(R.id.about).getTitle());
		assertEquals(activity.getString(R.string.exit), menu.findItem(R.id.exit).getTitle());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void moreAppsListsDistinctOtherAppsAndOpensTappedOnesMarketPage() throws Exception {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.moregirl);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.promoteTitle), dialog.getTitle());
		assertEquals(R.drawable.icon, dialog.getIconId());
		ListView list = (ListView) dialog.getView();
		// Links are kept in a set so duplicates shrink its size. That size must equal both
		// promote_num and the row count, and no row may link to this app's own package.
		Set<Object> links = new HashSet<>();
		for (int row = 0; row < list.getCount(); row++) {
			Map<String, Object> app = (Map<String, Object>) list.getItemAtPosition(row);
			links.add(app.get("link"));
			assertNotEquals(activity.getString(R.string.mypackage), app.get("link"));
			assertNotEquals(0, app.get("img"));
			assertNotEquals(0, app.get("rank"));
			assertNotNull(app.get("title"));
		}
		assertEquals(Integer.parseInt(activity.getString(R.string.promote_num)), links.size());
		assertEquals(links.size(), list.getCount());

		// Reads row 1's link before the click. The click must then log a promote event with that
		// link and start a market intent for it.
		Object link = ((Map<String, Object>) list.getItemAtPosition(1)).get("link");
		list.performItemClick(null, 1, 1);
		assertTrue(analytics().contains("onEvent promote " + link));
		assertEquals("market://details?id=" + link, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void feedbackLogsEachCheckedChoiceThenThanks() throws Exception {
		MainActivity activity = launch();
		String[] logged = activity.getResources().getStringArray(R.array.def_feedback);
		String thanks = activity.getString(R.string.thankfeedback);
		shadowOf(activity).clickMenuItem(R.id.about);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checks items 0 and 2 and leaves 1 unchecked, so the neutral button must log a like event
		// for the checked labels only.
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(2);
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Idles the main looper so anything the click posted, such as the thanks toast, runs
		// before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(analytics().containsAll(List.of("onEvent like " + logged[0], "onEvent like " + logged[2])));
		assertFalse(analytics().contains("onEvent like " + logged[1]));
		assertEquals(thanks, ShadowToast.getTextOfLatestToast());

		// A second dialog with nothing checked must log nothing yet still thank the user, which
		// shows that checks do not carry over from the first dialog.
		ShadowLog.clear();
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.about);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(analytics().isEmpty());
		assertEquals(thanks, ShadowToast.getTextOfLatestToast());

		shadowOf(activity).clickMenuItem(R.id.about);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only closes the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	@SuppressWarnings("removal")
	public void exitRatesCancelsOrEndsTheProcess() throws Exception {
		MainActivity activity = launch();
		String myPackage = activity.getString(R.string.mypackage);
		shadowOf(activity).clickMenuItem(R.id.exit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 rates this app by logging a rate event and opening its market page. Item 1 just
		// dismisses the dialog.
		shadowOf(dialog).clickOnItem(0);
		assertTrue(analytics().contains("onEvent rate " + myPackage));
		assertEquals("market://details?id=" + myPackage, shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(dialog).clickOnItem(1);
		assertFalse(dialog.isShowing());

		// Installs a security manager that allows everything except exit, which it turns into a
		// SecurityException naming the status. This lets the exit choice be observed without
		// ending the test JVM. The previous manager is restored in finally.
		SecurityManager host = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			shadowOf(dialog).clickOnItem(2);
			fail("exitExit did not end the process");
		} catch (SecurityException exit) {
			// The exit item must end the process with status 0.
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(host);
		}
	}
}
