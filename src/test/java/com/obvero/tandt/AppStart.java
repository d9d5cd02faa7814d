package com.obvero.tandt;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import flyersite.FlyerSite;

/**
 * The app's start on this machine (see README): Robolectric stands in for the device, the
 * stand-in in stubs/ for the flyer site. This does the launcher's part twice, the first visit and
 * the next, and saves a screenshot of the window to target/ each time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		FlyerSite.start(MainActivityTest.FLYERS);
		open("target/first-visit.png");
		open("target/specials.png");
	}

	private void open(String screenshot) throws Exception {
		MainActivity activity = MainActivityTest.launch().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(screenshot)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ActionBar bar = activity.getSupportActionBar();
		System.out.println("Title: " + bar.getTitle() + "; tabs: " + bar.getTabAt(0).getText() + ", "
				+ bar.getTabAt(1).getText() + "; selected: " + bar.getSelectedTab().getText()
				+ "; screenshot: " + screenshot);
	}
}
