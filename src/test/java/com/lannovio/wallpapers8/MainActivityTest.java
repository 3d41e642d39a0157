package com.lannovio.wallpapers8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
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
}
