/*
 * Runs PreloadActivity with the preferences set to region 3 and language big5, plays the WebView's
 * callbacks by hand, and checks the download it asks for and what it records when that download
 * completes. preload leaves the activity and its download id reachable through fields that
 * complete and enqueued read, so each test calls preload first. complete sets the request's status
 * and sends the completion broadcast, then idles the main looper so the activity's receiver writes
 * its preferences before they are read.
 */
package com.obvero.tandt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Calendar;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreloadActivityTest {

	/**
	 * Every URL the activity is expected to load starts with this base.
	 */
	static final String SITE = "http://www.grocer-site.example/";

	PreloadActivity activity;
	DownloadManager dm;

	/**
	 * Starts the preload and plays the WebView's part: the splash page returns, the special page
	 * finishes and its script hands its HTML to HtmlViewer. Returns the download's request.
	 */
	DownloadManager.Request preload() throws Exception {
		// commit is synchronous, so the activity sees region 3 and language big5 when setup builds
		// it.
		RuntimeEnvironment.getApplication().getSharedPreferences("TNTsupermarket_sharedPrefs", Context.MODE_PRIVATE)
				.edit().putString("TNT_prefs_location", "3").putString("TNT_prefs_language", "big5").commit();
		activity = Robolectric.buildActivity(PreloadActivity.class).setup().get();
		WebView webView = ReflectionHelpers.getField(activity, "webView");
		assertEquals(SITE + "splash_handler.php?location_id=3&language_pick=big5",
				shadowOf(webView).getLastLoadedUrl());
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// A link off the site returns true, so the WebView does not follow it, while the site's
		// own root returns false and loads normally.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://elsewhere.example/"));
		assertFalse(client.shouldOverrideUrlLoading(webView, SITE));
		// Finishing the splash page leads to the special page in the chosen language.
		client.onPageFinished(webView, SITE);
		assertEquals(SITE + "big5/weekly_special.php", shadowOf(webView).getLastLoadedUrl());
		client.onPageFinished(webView, SITE + "big5/weekly_special.php");
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.HtmlViewer.getHTML("));
		PreloadActivity.MyJavaScriptInterface htmlViewer =
				(PreloadActivity.MyJavaScriptInterface) shadowOf(webView).getJavascriptInterface("HtmlViewer");
		// The page hands over HTML whose one link names next_3_big5.jpg, which the first test
		// expects as the download's path.
		htmlViewer.getHTML("<head><body><a href=\"/data/weekly_flyers/next_3_big5.jpg\">next</a></body></head>");
		// a script's showHTML comes on the bridge's thread, after the activity has finished
		Executors.newSingleThreadExecutor().submit(() -> htmlViewer.showHTML("<head></head>")).get();
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing the bridge calls did may have opened a dialog.
		assertNull(ShadowDialog.getLatestDialog());

		dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		long end = System.currentTimeMillis() + 10000;
		// Polls every 50 ms for up to 10 s until the download manager holds a request under the
		// activity's id; past the deadline the method returns null.
		while (shadowOf(dm).getRequest(enqueued()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return shadowOf(dm).getRequest(enqueued());
	}

	long enqueued() {
		// The activity's download id, read from its private enqueue field.
		return ReflectionHelpers.<Long>getField(activity, "enqueue");
	}

	SharedPreferences complete(DownloadManager.Request request, int status) {
		((ShadowDownloadManager.ShadowRequest) shadowOf(request)).setStatus(status);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, enqueued()));
		// Idling runs the activity's completion receiver before the preferences are returned.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSharedPreferences("TNTsupermarket_sharedPrefs", Context.MODE_PRIVATE);
	}

	@Test
	public void preloadDownloadsTheLinkedImageAndRecordsItsWeek() throws Exception {
		DownloadManager.Request request = preload();
		ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
		assertEquals("www.grocer-site.example", shadow.getUri().getHost());
		assertTrue(shadow.getUri().getPath().endsWith("/data/weekly_flyers/next_3_big5.jpg"));
		// The download goes to the Download folder under a fixed file name.
		assertTrue(shadow.getDestination().getPath().endsWith("/Download/TNT_preload_image"));

		SharedPreferences sp = complete(request, DownloadManager.STATUS_SUCCESSFUL);
		assertTrue(sp.getBoolean("TNT_prefs_preload_status", false));
		assertEquals("3", sp.getString("TNT_prefs_preload_location", ""));
		assertEquals("big5", sp.getString("TNT_prefs_preload_language", ""));
		Calendar effect = Calendar.getInstance();
		effect.setTimeInMillis(sp.getLong("TNT_prefs_effect_date", 0));
		// The recorded effect date is a Thursday, after now and at most a week ahead.
		assertEquals(Calendar.THURSDAY, effect.get(Calendar.DAY_OF_WEEK));
		long ahead = effect.getTimeInMillis() - System.currentTimeMillis();
		assertTrue(ahead > 0 && ahead <= 7 * 24 * 3600 * 1000L);
	}

	@Test
	public void failedPreloadRecordsStatusFalse() throws Exception {
		SharedPreferences sp = complete(preload(), DownloadManager.STATUS_FAILED);
		// The key must be stored, and stored as false; the default of true makes a missing key
		// fail too.
		assertTrue(sp.contains("TNT_prefs_preload_status"));
		assertFalse(sp.getBoolean("TNT_prefs_preload_status", true));
	}
}
