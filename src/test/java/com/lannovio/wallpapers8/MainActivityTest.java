package com.lannovio.wallpapers8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	static String shownPicture(MainActivity activity) {
		ImageView picture = activity.findViewById(R.id.girlpic);
		return activity.getResources().getResourceEntryName(
				shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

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
		assertTrue(activity.girlID >= 0 && activity.girlID < 116);
		assertEquals("pic_" + activity.girlID, shownPicture(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.saveButton).getVisibility());
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.message)));
		controller.pause();
		assertEquals(List.of("onResume " + MainActivity.class.getName(), "onPause " + MainActivity.class.getName()),
				analytics());
		controller.resume();
	}

	@Test
	public void nextShowsFollowingPictureAndWrapsFromLastToFirst() throws Exception {
		MainActivity activity = launch();
		activity.girlID = 114;
		activity.findViewById(R.id.frontButton).performClick();
		assertEquals("pic_115", shownPicture(activity));
		activity.findViewById(R.id.frontButton).performClick();
		assertEquals("pic_0", shownPicture(activity));
	}

	@Test
	public void previousShowsPrecedingPictureAndWrapsFromFirstToLast() throws Exception {
		MainActivity activity = launch();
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
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertTrue(picture(activity, activity.girlID).sameAs(wallpaper));
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.message3)));
	}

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
		activity.findViewById(R.id.adView).performClick();
		activity.findViewById(R.id.saveButton).performClick();
		assertEquals(activity.getString(R.string.message4), ShadowToast.getTextOfLatestToast());
		String done = activity.getString(R.string.message2);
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
			assertTrue(file.getName(), bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8);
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
		while (new Date().getSeconds() % 15 == 0 || new Date().getSeconds() % 15 >= 10) {
			Thread.sleep(100);
		}
		MainActivity activity = launch();
		String reminder = activity.getString(R.string.message);
		ShadowToast.reset();
		idleAtReminderSecond();
		assertTrue(ShadowToast.showedToast(reminder));

		close();
		activity = launch();
		activity.findViewById(R.id.adView).performClick();
		ShadowToast.reset();
		idleAtReminderSecond();
		assertFalse(ShadowToast.showedToast(reminder));
	}
}
