/*
 * Starts the app in Robolectric the way the launcher would, through the package's launch intent,
 * and renders the resulting screen to a PNG. MainActivityTest relies on the shared launch to
 * return a resumed activity. The start test also idles the main looper, draws the decor view, and
 * prints the shown picture and the latest toast.
 */
package com.lannovio.wallpapers8;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric, its host here, as the launcher does (mvn test -Dtest=StartApp):
 * prints what the screen shows and draws it into target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/** Launches the activity of the manifest's launcher entry through its launch intent. */
	static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		// Resolves the launcher activity from the manifest instead of naming MainActivity, and
		// fails here if the package declares no launcher entry, since the lookup then yields null.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lannovio.wallpapers8");
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup carries the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(type, intent).setup();
	}

	@Test
	public void start() throws Exception {
		// Sends Robolectric log output, including the analytics lines, to the console.
		ShadowLog.stream = System.out;
		MainActivity activity = (MainActivity) launch().get();
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		// Native graphics mode lets draw write real pixels into this ARGB bitmap sized to the
		// decor view.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing pic_" + activity.girlID + "; toast: " + ShadowToast.getTextOfLatestToast()
				+ "; screen drawn into target/start.png");
	}
}
