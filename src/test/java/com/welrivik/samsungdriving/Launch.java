/*
 * Runs the app from its launcher entry under Robolectric with native graphics and waits past the
 * splash. It then prints the texts of the activity that TestApp.next() returns and renders that
 * activity's decor view into a PNG under target. The run asserts nothing; its results are the
 * printed lines and the screenshot file.
 */
package com.welrivik.samsungdriving;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host (README): launches the launcher activity with the campaign server
 * replacement, runs past the splash, prints the screen then shown and writes its screenshot.
 * Only `mvn -q test -Dtest=Launch` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		TestApp.fresh();
		System.out.println("Campaign server replacement: " + System.getProperty("eotr.base.url"));
		TestApp.launchFromLauncher();
		// The 2500 ms of idle time lets scheduled work, such as a splash delay, run before the
		// next activity is read.
		TestApp.idle(2500);
		Activity shown = TestApp.next();
		System.out.println("Shown: " + shown.getClass().getName());
		for (String text : TestApp.texts(shown)) {
			System.out.println("  " + text);
		}
		View decor = shown.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the whole window is captured.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target/screenshot-" + shown.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
