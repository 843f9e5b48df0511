package com.brivano;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The start (not a test): the shop server, then the manifest's launcher activity as Android would
 * launch it; lets the splash run its course, prints the screen reached and its texts, and writes
 * target/start.png. Run with `mvn -B test -Pstart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Shop.server();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Shop.open(launch);
		for (Intent next; (next = waitForNext()) != null;) {
			screen = Shop.open(next);
		}
		View root = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== Screen reached: " + screen.getClass().getName());
		System.out.println("== Title: " + screen.getTitle());
		System.out.println("== Visible texts:\n" + Shop.texts(root));
		System.out.println("== Picture: " + png.getAbsolutePath());
	}

	/** Lets up to 5 s pass, as the splash's animations and the server's replies need. */
	private static Intent waitForNext() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(100);
			Intent next = Shop.nextStarted();
			if (next != null) {
				return next;
			}
		}
		return null;
	}
}
