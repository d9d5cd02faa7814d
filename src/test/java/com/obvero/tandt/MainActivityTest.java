/*
 * Drives MainActivity under Robolectric against a local HTTP server. The server is started once
 * for the class, serves the flyers folder and receives the app's downloads through the JVM proxy
 * settings. Tests seed state in the app's shared preferences file and the special.jpg file in the
 * files dir, launch, let the main looper settle, then read back preferences, files, the action
 * bar, dialogs, toasts and started intents. launch runs the app's AsyncTasks inline, so a download
 * is done once the looper is idled, and visit first marks the first visit as over. Static activity
 * flags are cleared before each test, since they outlive the activity that set them.
 */
package com.obvero.tandt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import flyersite.FlyerSite;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * Flyer files are named by a region and language suffix, such as 1_en or 3_big5, and
	 * assertShows decodes them for comparison.
	 */
	static final File FLYERS = new File("stubs/flyers");
	/**
	 * Must equal the app's toast text character for character.
	 */
	static final String OUTDATED = "Special seems to be outdated, refreshing...";
	/**
	 * 86,400,000 ms; the L makes the product a long, so multiples such as 6 * DAY = 518,400,000
	 * stay long.
	 */
	static final long DAY = 24 * 3600 * 1000L;

	@BeforeClass
	public static void startFlyerSite() throws Exception {
		// Starting it also points the JVM's http proxy at it, so the app's downloads are answered
		// from these files.
		FlyerSite.start(FLYERS);
	}

	@Before
	public void clearFlagsThatOutliveAnActivity() {
		// Both flags are static, so a value left by one test's activity would carry into the next
		// test's launch.
		MainActivity.isLoading = false;
		MainActivity.doubleBackToExitPressedOnce = false;
	}

	static ActivityController<MainActivity> launch() {
		// The same intent a launcher sends, so the activity starts as if opened from the home
		// screen.
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** Runs the app's AsyncTasks at once; what they post waits for the main looper. */
	static ActivityController<MainActivity> launch(Intent intent) {
		// doInBackground now runs on the calling thread during setup, while onPostExecute and
		// other posts still wait for the idle calls below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// The first idle runs what creation and resume posted. Focus is then given, and the second
		// idle runs the work that focus starts, such as the outdated-flyer download.
		shadowOf(Looper.getMainLooper()).idle();
		controller.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SharedPreferences prefs() {
		// Must match the file name the app uses, or tests would seed and read a different store.
		return RuntimeEnvironment.getApplication().getSharedPreferences("TNTsupermarket_sharedPrefs",
				Context.MODE_PRIVATE);
	}

	/** A launch after the first visit, once its downloads are done. */
	static MainActivity visit() {
		// commit writes synchronously, so the launch that follows reads first_visit as false.
		prefs().edit().putBoolean("first_visit", false).commit();
		MainActivity activity = launch().get();
		settle();
		return activity;
	}

	static File special() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "special.jpg");
	}

	static SpecialImageFragment specials(MainActivity activity) {
		// Looks up page 0 by the tag FragmentPagerAdapter gave it; the result is null if that page
		// was never created.
		return (SpecialImageFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(TabsAdapter.makeFragmentName(0));
	}

	static Bitmap shown(MainActivity activity) {
		// Throws ClassCastException if the image view holds anything but a BitmapDrawable.
		return ((BitmapDrawable) specials(activity).special.getDrawable()).getBitmap();
	}

	static void assertShows(String flyer, MainActivity activity) {
		// Compares width and height only, so any flyer of the same size as the named one also
		// passes.
		Bitmap served = BitmapFactory.decodeFile(
				new File(FLYERS, "tnt_weekly_flyer_image_" + flyer + ".jpg").getPath());
		assertEquals(served.getWidth(), shown(activity).getWidth());
		assertEquals(served.getHeight(), shown(activity).getHeight());
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app's connectivity check reports offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static long shortcutBroadcasts() {
		// Counts install-shortcut broadcasts sent within this test, across every activity launched
		// in it.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}

	static CharSequence latestAlertTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert exists or the latest one has been dismissed, so an earlier dismissed
		// alert is not counted.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getTitle();
	}

	@Test
	public void launchShowsTabsUnderRegionAndFirstVisitOpensSettings() {
		// The first launch is a first visit: the default region titles the bar and the settings
		// tab, index 1, is selected.
		ActionBar bar = launch().get().getSupportActionBar();
		assertEquals("Greater Vancouver", bar.getTitle());
		assertEquals("Specials", bar.getTabAt(0).getText());
		assertEquals("Settings", bar.getTabAt(1).getText());
		assertEquals(1, bar.getSelectedNavigationIndex());
		assertEquals(1, shortcutBroadcasts());

		bar = launch().get().getSupportActionBar();
		// The second launch counts as a later visit, opens on the specials tab and sends no
		// further shortcut request.
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertEquals(1, shortcutBroadcasts());
	}

	@Test
	public void tabsAndPagesStayTogetherAndSurviveRecreation() {
		ActivityController<MainActivity> controller = launch();
		MyViewPager pager = controller.get().findViewById(R.id.pager);
		ActionBar bar = controller.get().getSupportActionBar();
		// Tab to page and page to tab, each checked in turn.
		bar.getTabAt(0).select();
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, bar.getSelectedNavigationIndex());

		// The selected tab survives the activity's recreation.
		controller.recreate();
		assertEquals(1, controller.get().getSupportActionBar().getSelectedNavigationIndex());

		// the same settings fragment gets a new view: its spinners' first selections change nothing
		FragmentManager fm = controller.get().getSupportFragmentManager();
		Fragment settings = fm.findFragmentByTag(TabsAdapter.makeFragmentName(1));
		fm.beginTransaction().detach(settings).commit();
		// Runs the detach before the attach is committed, so the attach builds the fragment's view
		// afresh.
		fm.executePendingTransactions();
		fm.beginTransaction().attach(settings).commit();
		settle();
		// A language change finishes the activity, so isFinishing stays false only if the new
		// view's first spinner selections were ignored.
		assertFalse(controller.get().isFinishing());
		assertEquals(1, controller.get().getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void focusAfterFirstVisitShowsCachedFlyerThenDownloadsTheCurrentOne() throws Exception {
		special().getParentFile().mkdirs();
		// Seeds the cache with the region 3 flyer, so the later check proves that it was replaced.
		Files.copy(new File(FLYERS, "tnt_weekly_flyer_image_3_en.jpg").toPath(), special().toPath());
		prefs().edit().putBoolean("first_visit", false)
				.putLong("lastupdatetime", System.currentTimeMillis() - 6 * DAY).commit();
		MainActivity activity = launch().get();
		assertEquals(OUTDATED, ShadowToast.getTextOfLatestToast());
		// The default region's English flyer, 1_en, replaced the seeded one after the toast.
		assertShows("1_en", activity);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// A progress dialog was created for the download and was dismissed once it finished.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The update time is reset to within a minute of now.
		assertTrue(System.currentTimeMillis() - prefs().getLong("lastupdatetime", 0) < 60000);
	}

	@Test
	public void downloadsEnglishForSimplifiedChineseAndKeepsTheImageTheSiteLacks() {
		prefs().edit().putString("TNT_prefs_language", "gb").commit();
		MainActivity activity = visit();
		// With language gb, the flyer shown is the English one.
		assertShows("1_en", activity);

		prefs().edit().putString("TNT_prefs_location", "6").commit();
		// After switching to region 6 and refreshing, the image shown is still the 1_en flyer.
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		settle();
		assertShows("1_en", activity);
	}

	@Test
	public void staleFlyerOnlyAfterFiveDays() {
		prefs().edit().putLong("lastupdatetime", System.currentTimeMillis() - 4 * DAY).commit();
		// Clears toasts from earlier launches, so only this visit's toasts count.
		ShadowToast.reset();
		visit();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshDownloadsAgainAndOfflineAlerts() {
		MainActivity activity = visit();
		// Deleting the cached file makes its reappearance prove a new download.
		special().delete();
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		settle();
		assertTrue(special().exists());

		// Offline, a refresh shows the network alert and writes no file.
		offline();
		special().delete();
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		settle();
		assertEquals("Network Connection Problem", latestAlertTitle());
		assertFalse(special().exists());
	}

	@Test
	public void reselectedSpecialsTabRefreshesQuietly() {
		MainActivity activity = visit();
		special().delete();
		// Tab 0 is already selected after a visit, so this select counts as a reselect, which
		// refreshes the flyer.
		activity.getSupportActionBar().getTabAt(0).select();
		settle();
		assertTrue(special().exists());

		offline();
		activity.getSupportActionBar().getTabAt(0).select();
		settle();
		// Offline, the reselect refresh shows no alert, unlike the menu refresh.
		assertNull(latestAlertTitle());
	}

	/** A plain stand-in for the device's media store: it takes the insert and the image bytes. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Every insert gets id 1 appended to the uri it was given.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Every uri opens the same cache file, media.jpg, which the test later decodes as the
			// bytes the app sent.
			return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media.jpg"),
					ParcelFileDescriptor.parseMode(mode));
		}
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return "image/jpeg"; }
	}

	@Test
	public void shareSendsTheShownFlyerToAChooser() {
		// Registers the provider under the media store's authority, "media", so the app's inserts
		// and writes reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		MainActivity activity = visit();
		shadowOf(activity).clickMenuItem(R.id.action_share);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("media", stream.getAuthority());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sent from TandT Special App."));
		Bitmap sent = BitmapFactory.decodeFile(
				new File(activity.getCacheDir(), "media.jpg").getPath());
		// The sent image has the shown flyer's width.
		assertEquals(shown(activity).getWidth(), sent.getWidth());
	}

	/** A quick finger dragged leftwards across the pager from (x, y), in moves past its paging slop. */
	static void dragLeft(View pager, float x, float y, float distance) {
		// Down at t, then three moves 20 ms apart, each a third of the way, then up at t + 80.
		// From x 200 over 150 px, the moves reach 150, 100 and 50.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 3; step++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE,
					x - distance * step / 3, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x - distance, y, 0));
		settle();
	}

	@Test
	public void tapZoomsTheFlyerAndADragScrollsItInsteadOfTurningThePage() {
		MainActivity activity = visit();
		View pager = activity.findViewById(R.id.pager);
		int width = shown(activity).getWidth();
		dragLeft(pager, 200, 200, 150);
		// A left drag over the unzoomed flyer does not turn to the settings page.
		assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());

		specials(activity).special.performClick();
		// A tap zooms to one and a half times the width in integer math: 800 becomes 1200, and 801
		// becomes 1201.
		assertEquals(width * 3 / 2, shown(activity).getWidth());
		// Settling first puts the zoomed layout in place before the drag measures scrolling.
		settle();
		dragLeft(pager, 200, 200, 150);
		// This time the drag scrolls the horizontal view and still leaves the tab alone.
		assertTrue(specials(activity).horizontalScrollView.getScrollX() > 0);
		assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());

		specials(activity).special.performClick();
		// A second tap returns the flyer to its original width.
		assertEquals(width, shown(activity).getWidth());
	}

	@Test
	public void sharePromptAfterAVisitEpochUntilShared() {
		// One visit past the first visit epoch, as if counted by earlier launches.
		prefs().edit().putInt("prefs_visit_time", Constant.VISIT_EPOCHS[0] + 1).commit();
		MainActivity activity = visit();
		assertEquals("Share", latestAlertTitle());
		// Here the negative button is the one that shares: it opens a chooser for plain text and
		// records app_shared.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		assertTrue(prefs().getBoolean("app_shared", false));

		ShadowAlertDialog.reset();
		prefs().edit().putInt("prefs_visit_time", Constant.VISIT_EPOCHS[0] + 1).commit();
		visit();
		// Once shared, the same visit count no longer prompts.
		assertNull(latestAlertTitle());
	}

	@Test
	public void choosingARegionSavesItAndDownloadsItsFlyer() {
		MainActivity activity = visit();
		// The region is chosen from the settings tab, so switching back to specials is observable.
		activity.getSupportActionBar().getTabAt(1).select();
		settle();
		((Spinner) activity.findViewById(R.id.locselector)).setSelection(3);
		settle();
		// Spinner position 3 is saved as "3", titles the bar Calgary and shows its 3_en flyer.
		assertEquals("3", prefs().getString("TNT_prefs_location", ""));
		assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals("Calgary", activity.getSupportActionBar().getTitle());
		assertShows("3_en", activity);
	}

	@Test
	public void choosingALanguageRestartsInItAndDownloadsIt() {
		MainActivity activity = visit();
		((Spinner) activity.findViewById(R.id.lanselector)).setSelection(1);
		settle();
		// Position 1 of the language spinner is saved as big5, and the activity finishes to
		// restart.
		assertEquals("big5", prefs().getString("TNT_prefs_language", ""));
		assertTrue(activity.isFinishing());

		Intent restart = shadowOf(activity).getNextStartedActivity();
		// Relaunching with the intent the activity started shows tab text and spinner items in the
		// chosen language and the big5 flyer.
		activity = launch(restart).get();
		assertEquals("特價", activity.getSupportActionBar().getTabAt(0).getText());
		assertEquals("大溫哥華", ((Spinner) activity.findViewById(R.id.locselector)).getSelectedItem());
		assertEquals("繁體中文", ((Spinner) activity.findViewById(R.id.lanselector)).getSelectedItem());
		assertShows("1_big5", activity);
	}

	@Test
	public void chooseVersionNamesRegionAndLanguageOnceWhileLoading() {
		MainActivity activity = visit();
		activity.chooseVersion();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message names the saved region and language, one per line.
		assertEquals("Your region is Greater Vancouver.\nYour language is English.",
				shadowOf(dialog).getMessage().toString());
		activity.chooseVersion();
		// ProgressDialog extends AlertDialog, so it is excluded; only one alert was shown despite
		// the second call.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& !(d instanceof ProgressDialog)).count());

		special().delete();
		// The negative button downloads again, proven by special.jpg reappearing.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(special().exists());

		activity.chooseVersion();
		// The positive button opens the settings tab.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void chooseVersionLeavesTheMessageEmptyForAnUnlistedRegion() {
		prefs().edit().putString("TNT_prefs_location", "99").commit();
		MainActivity activity = visit();
		activity.chooseVersion();
		// An unknown region code gives an empty message, not an error.
		assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	static Location fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Stamps the fix with the current time.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void findLocationSavesTheNearestRegionFromGpsElseNetworkElseOpensSettings() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		MainActivity activity = visit();

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		activity.findLocation();
		// A GPS fix at 43.7, -79.4 is saved as region 5, titled Greater Toronto, and its flyer is
		// downloaded.
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 43.7, -79.4));
		settle();
		assertEquals("5", prefs().getString("TNT_prefs_location", ""));
		assertEquals("Greater Toronto", activity.getSupportActionBar().getTitle());
		assertShows("5_en", activity);

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		activity.findLocation();
		// With GPS off, a network fix at 51.0, -114.1 is saved as region 3.
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 51.0, -114.1));
		settle();
		assertEquals("3", prefs().getString("TNT_prefs_location", ""));
		assertShows("3_en", activity);

		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With neither provider on, the settings tab opens instead.
		activity.findLocation();
		settle();
		assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());

		// no fix comes before the user leaves: the screen's end stops the GPS request
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<MainActivity> controller = launch();
		controller.get().findLocation();
		controller.pause().stop().destroy();
		// Pausing, stopping and destroying the activity leaves the location manager with no
		// listener.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void flyerPdfOpensOnlyInAnInstalledViewer() throws Exception {
		MainActivity activity = visit();
		activity.choosePDF();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// No app yet handles the PDF view, so nothing starts.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		ComponentName viewer = new ComponentName("pdf.viewer", "pdf.viewer.View");
		IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
		pdf.addCategory(Intent.CATEGORY_DEFAULT);
		pdf.addDataScheme("file");
		// A filter for viewing file-scheme PDFs in the default category, the kind of intent
		// checked below.
		pdf.addDataType("application/pdf");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
		activity.choosePDF();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The intent points at flyer.pdf in the files dir.
		assertEquals(new File(activity.getFilesDir(), "flyer.pdf"), new File(view.getData().getPath()));

		Util.openPDF(activity, view.getData());
		// openPDF, handed the same uri, starts an activity for it directly.
		assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void secondBackWithinTwoSecondsExits() {
		MainActivity activity = visit();
		activity.onBackPressed();
		// The first back press only shows a toast.
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// 2100 ms passes the two-second window, so the next back press counts as a first press
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// Two presses within the window finish the activity.
		assertTrue(activity.isFinishing());
	}
}
