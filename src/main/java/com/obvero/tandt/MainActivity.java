/*
 * Runs the app's single screen: a tab pager with a specials image tab and a settings tab, plus the
 * dialogs, sharing, PDF viewing, location lookup and locale switching around them. Location,
 * language and visit state live in one private SharedPreferences file that most methods reread
 * through loadPrefs before acting. A fetch starts in fetchImage, which shows a progress dialog and
 * runs a GetImageTask with this activity as its callback. updateDate, setting validation and the
 * location listener all lead back into fetchImage or updateUI. Static flags such as isLoading and
 * pDialog are shared with other classes and outlive any one activity instance.
 */
package com.obvero.tandt;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class MainActivity extends ActionBarActivity implements
		ActionBar.TabListener, GetImageCallBack, SettingCallBack,
		TabsAdapterCallBack {

	public Activity activity = this;

	public static ProgressDialog pDialog;
	/**
	 * Set true only at the end of onCreate, once the pager, tabs and preferences are ready.
	 */
	public static boolean isLaunched = false;
	public static boolean doubleBackToExitPressedOnce = false;
	/**
	 * Guards chooseVersion against opening a second dialog while a fetch runs; chooseVersion sets
	 * it and updateDate, or fetchImage when offline, clears it.
	 */
	public static boolean isLoading = false;
	/**
	 * Taken from the BY_CLICK launch extra; false when the launching intent carries no extras.
	 */
	public static boolean byClick = false;
	private ShareActionProvider mShareActionProvider;

	private MyViewPager mViewPager;
	/**
	 * Static so other classes can reach the adapter; it is replaced on every onCreate.
	 */
	public static TabsAdapter mTabsAdapter;
	public SharedPreferences sp;
	private SharedPreferences.Editor spEditor;

	public static AlarmManager am;
	private ActionBar bar;
	private LocationListener tnLoc;

	public Bitmap bm;

	public int tmp = 1;

	// Preferences
	private String[] locNames;
	private String[] languageNames;

	// whether the initial fetch is still pending
	public boolean initialFetchImage = true;

	/**
	 * Filled by loadPrefs with defaults "1" and "en", so these stay non-empty once any load has
	 * run.
	 */
	private String locationId = "";
	private String languageId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// restore shared preference value
		sp = getSharedPreferences(Constant.prefFileName, MODE_PRIVATE);
		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Preferences must be loaded and the locale applied before the string arrays below are
		// read, so the location and language names come in the chosen language.
		loadPrefs();
		setLocale();

		// get string name array for location and language from strings.xml
		locNames = getResources().getStringArray(R.array.locations);
		languageNames = getResources().getStringArray(R.array.languages);

		// install Icon in first launch
		if (!iconShortcut) {
			// Runs only while the TNT_shortcut flag is false, so the shortcut broadcast goes out
			// once per install.
			InstallIcon();
			// remember that the shortcut is installed
			spEditor = sp.edit();
			spEditor.putBoolean(Constant.PREFS_SHORTCUT, true);
			spEditor.commit();
		}

		// set action bar and viewpager
		mViewPager = new MyViewPager(this);
		// Tells the pager which child view id to treat specially.
		mViewPager.childId = R.id.horizontalscrollview;
		mViewPager.setId(R.id.pager);
		setContentView(mViewPager);
		setbar();

		// tabAdapter
		mTabsAdapter = new TabsAdapter(this, mViewPager);

		// Tabs
		String tab1 = getString((R.string.specials));
		String tab2 = getString((R.string.settings));

		ActionBar.Tab tabA = bar.newTab().setText(tab1);

		// Tab order matters: index 0 is the specials fragment and index 1 is settings, and
		// setCurrentItem(1), setSelectedNavigationItem(0) and makeFragmentName(0) elsewhere depend
		// on it.
		mTabsAdapter.addTab(tabA, SpecialImageFragment.class, null);
		mTabsAdapter.addTab(bar.newTab().setText(tab2),
				SettingFragment.class, null);

		// use tab navigation
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Restores the tab saved in onSaveInstanceState; a fresh start keeps the first tab.
		if (savedInstanceState != null) {
			bar.setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
		}

		// read launch extras
		Bundle bundle = getIntent().getExtras();
		byClick = false;
		if (bundle != null) {
			byClick = getIntent().getExtras().getBoolean("BY_CLICK", false);
		}

		isLaunched = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (hasFocus) {
			// On the very first focus after install, the user is sent to the settings tab and no
			// fetch happens; the flag is then cleared for later launches.
			if (sp.getBoolean(Constant.PREFS_FIRST_VISIT, true)) { // App_first_launched
				mViewPager.setCurrentItem(1);
				spEditor = sp.edit();
				spEditor.putBoolean(Constant.PREFS_FIRST_VISIT, false);
				spEditor.commit();
			} else {
				try {
					// Makes the first-focus refresh run once per activity instance, even though
					// focus returns after every dialog. Any exception, such as the specials
					// fragment not being found yet, is only logged.
					if (initialFetchImage) {
						initialFetchImage = false;
						updateUI();
						fetchImage(true, "windowFocusChanged");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		// Saves the selected tab index under "tab" so onCreate can reselect it after recreation.
		out.putInt("tab",
				getSupportActionBar().getSelectedNavigationIndex());
	}

	/**
	 * Counts visits in prefs_visit_time and shows the share prompt on the visit right after one
	 * listed in Constant.VISIT_EPOCHS. For example, if 3 were an epoch, a stored count of 4
	 * matches visitTime - 1 and the prompt appears unless app_shared is set. The counter is then
	 * stored one higher.
	 */
	private void AnalyzeVisitTime() {

		int visitTime;
		boolean rated;
		boolean shared;

		visitTime = sp.getInt(Constant.PREFS_VISIT_TIME, 0);

		shared = sp.getBoolean(Constant.PREFS_SHARED, false);

		rated = sp.getBoolean(Constant.PREFS_RATED, false);

		Log.i("visitTime", Integer.toString(visitTime));

		List<Integer> taglist = new ArrayList<Integer>(0);

		for (int i : Constant.VISIT_EPOCHS) {
			taglist.add(i);
		}

		if (taglist.indexOf(visitTime) >= 0) {
			if (!rated) {
			}
		}
		if (taglist.indexOf(visitTime - Constant.VISIT_OFFSET) >= 0) {

			if (!shared) {
				showShareDialog();
			}
		}
		// The count is incremented on every call whether or not a dialog appeared.
		spEditor = sp.edit();
		spEditor.putInt(Constant.PREFS_VISIT_TIME, visitTime + 1);
		spEditor.commit();
	}

	/**
	 * Shows a non-cancelable prompt. The negative button, labelled YES, opens a web link and sets
	 * app_rated; the positive button, labelled NO, does nothing, so the prompt can appear again.
	 */
	private void showRateDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Rate Us!");

		alertDialogBuilder
				.setMessage("If you like this app, please award us a five star rating.")
				.setCancelable(false)
				.setPositiveButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setNegativeButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(Constant.SHARE_URL));
								startActivity(i);

								spEditor = sp.edit();
								spEditor.putBoolean(Constant.PREFS_RATED, true);
								spEditor.commit();
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Same layout as the rate prompt: the YES (negative) button opens a chooser with a plain-text
	 * share message and sets app_shared, which stops AnalyzeVisitTime from showing the prompt
	 * again.
	 */
	private void showShareDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Share");

		alertDialogBuilder
				.setMessage("Some of your friends may want to hear this app!")
				.setCancelable(false)
				.setPositiveButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setNegativeButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent shareIntent = new Intent(
										Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent
										.putExtra(
												Intent.EXTRA_TEXT,
												Constant.SHARE_MESSAGE + Constant.SHARE_URL);
								startActivity(Intent.createChooser(shareIntent,
										"share..."));
								

								spEditor = sp.edit();

								spEditor.putBoolean(Constant.PREFS_SHARED, true);
								spEditor.commit();
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * The only button finishes the activity, so the app closes after this alert.
	 */
	protected void showServerErrorAlertDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);

		alertDialogBuilder.setTitle("T&T server is unavailable");

		alertDialogBuilder
				.setMessage("Please try later.")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Opens an indeterminate dialog and keeps it in the static pDialog, which fetchImage checks so
	 * it does not open a second one.
	 */
	public void showProgressDialog() {
		pDialog = ProgressDialog.show(activity, getString(R.string.loading),
				getString(R.string.patient), true);
	}

	private boolean iconShortcut;

	/**
	 * Rereads location, language and the shortcut flag on each call, so changes saved by the
	 * settings tab are picked up without recreating the activity.
	 */
	private void loadPrefs() {
		locationId = sp.getString(Constant.PREFS_LOCATION, "1");
		languageId = sp.getString(Constant.PREFS_LANGUAGE, "en");

		iconShortcut = sp.getBoolean(Constant.PREFS_SHORTCUT, false);
	}

	/**
	 * Sends the launcher's install-shortcut broadcast for an intent that starts this activity; the
	 * "duplicate" extra set to false asks the launcher not to add a second copy.
	 */
	private void InstallIcon() {
		// create android home screen shortcut
		Intent shortcutIntent = new Intent(MainActivity.this, MainActivity.class);
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra("duplicate", false);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(MainActivity.this, R.drawable.ic_launcher));
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendBroadcast(intent);
		spEditor = sp.edit();
		spEditor.putBoolean(Constant.PREFS_SHORTCUT, true);
		spEditor.commit();
	}

	@Override
	public void onResume() {

		super.onResume();

		Long lastDate = sp.getLong(Constant.LAST_UPDATE_TIME, 0);

		Date date = new Date();

		long current = date.getTime();

		if (current - lastDate > 60000) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// a location request that no fix has ended stops with the screen
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tnLoc != null) {
			((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(tnLoc);
		}
	}

	
	/**
	 * Confirms the current location and language with the user. The positive button moves to the
	 * settings tab and the negative button fetches with the current settings.
	 */
	public void chooseVersion() {
		if (!isLoading) {
			isLoading = true;

			loadPrefs();
			Spanned location = Html.fromHtml("");

			try {

				// The message is built by looking up each stored id's position in Constant.locIds
				// or Constant.languageIds and using the name at that position. An unknown id gives
				// index -1, which throws; the exception is caught and the message stays empty.
				location = Html.fromHtml(getResources().getString(
						R.string.versiondialogmessage)
						+ " <u><b>"
						+ locNames[Arrays.asList(Constant.locIds).indexOf(
								locationId)]
						+ "</u></b>."
						+ "<br>"
						+ getResources().getString(
								R.string.versiondialogmessage2)
						+ " <u><b>"
						+ languageNames[Arrays.asList(Constant.languageIds)
								.indexOf(languageId)] + "</u></b>.");
			} catch (Exception e) {
				e.printStackTrace();
			}

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);

			alertDialogBuilder
					.setTitle(getResources().getString(R.string.versiondialogtitle));

			alertDialogBuilder
					.setMessage(location)
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(
									R.string.versiondialogpositive),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									mViewPager.setCurrentItem(1);
									bar = getSupportActionBar();
									bar.setSelectedNavigationItem(1);

								}
							})
					.setNegativeButton(
							getResources().getString(
									R.string.versiondialognegative),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									fetchImage(true, "chooseversion");
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
		}
	}

	/**
	 * True only when a preload is flagged, its effect date has not yet passed, and it was made for
	 * the current location and language; any mismatch means the preloaded data must not be used.
	 */
	private boolean checkPreload() {

		if (sp.getBoolean(Constant.PREFS_PRELOAD_STATUS, false)
				&& sp.getLong(Constant.PREFS_PRELOAD_EFFECT_DATE, 0) >= Calendar
						.getInstance().getTimeInMillis()
				&& sp.getString(Constant.PREFS_PRELOAD_LOCATION, "").equals(
						locationId)
				&& sp.getString(Constant.PREFS_PRELOAD_LANGUAGE, "").equals(
						languageId)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Only informs the user; OK closes the dialog and nothing is retried.
	 */
	private void showNetworkAlertDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Network Connection Problem");

		alertDialogBuilder
				.setMessage("Please turn on network.")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	@Override
	public void onTabReselected(android.support.v7.app.ActionBar.Tab tab,
			FragmentTransaction ft) {
		
	}

	@Override
	public void onTabSelected(android.support.v7.app.ActionBar.Tab tab,
			FragmentTransaction ft) {
	
	}

	@Override
	public void onTabUnselected(android.support.v7.app.ActionBar.Tab tab,
			FragmentTransaction ft) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Inserts the current bitmap bm into the media store and shares the URI it returns as an image
	 * with a text extra. Any failure, such as the insert returning nothing, is logged and no
	 * chooser appears.
	 */
	private void shareImage() {
		Log.i("shareImage", "start");
		final Intent intent = new Intent(Intent.ACTION_SEND);

		try {

			intent.putExtra(Intent.EXTRA_TEXT,
					Constant.SHARE_MESSAGE + Constant.SHARE_URL);

			intent.putExtra(
					Intent.EXTRA_STREAM,
					Uri.parse(MediaStore.Images.Media.insertImage(
							getContentResolver(), bm, "TandTWeekly",
							"Sharing Weekly special of TandT supermarket")));

			intent.setType("image/*");

			startActivity(Intent.createChooser(intent, "Share Image"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Builds a share intent for the saved special image
	private Intent getDefaultIntent() {
		// Copies the private special.jpg to the root of external storage, then attaches a file URI
		// for the private file with a wildcard type. If an exception occurs it is logged and the
		// intent is returned without a stream.
		final Intent intent = new Intent(Intent.ACTION_SEND);

		try {

			File image = new File(this.getFilesDir(), "special.jpg");

			File copy = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "special.jpg");

			copyFile(image, copy);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));

			intent.setType("*/*");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return intent;
	}

	/**
	 * Does nothing when the source is missing; otherwise it overwrites the destination with the
	 * whole source through one channel transfer of src.size() bytes.
	 */
	private void copyFile(File sourceFile, File destFile) throws IOException {

		if (sourceFile.exists()) {
			FileChannel src = new FileInputStream(sourceFile).getChannel();
			FileChannel dst = new FileOutputStream(destFile).getChannel();

			if (dst != null && src != null) {
				dst.transferFrom(src, 0, src.size());
			}
			if (src != null) {
				src.close();
			}
			if (dst != null) {
				dst.close();
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		switch (item.getItemId()) {
		case R.id.action_refresh:
			fetchImage(true, "action_refresh");
			break;

		case R.id.action_share:

			shareImage();
			break;

		default:
			break;
		}
		// Returns true for every item, including ones not handled above.
		return true;

	}

	/**
	 * Rereads preferences and refreshes the action bar title, then starts a GetImageTask with the
	 * location and language ids as its two parameters. When offline, it alerts only if showInfo is
	 * set, so background calls such as updateImage fail silently.
	 */
	public void fetchImage(boolean showInfo, String source) {
		Log.i("fetchImage activated", source);
		loadPrefs();
		final String[] s = { locationId, languageId };
		setbar();
		if (Util.networkCheck(activity)) {
			// network is available, load the special

			File special = new File(this.getFilesDir(), "special.jpg");

			// A progress dialog is always shown when no special.jpg is cached, even for a
			// background fetch. With a cached image, it is shown only when showInfo is set and no
			// dialog is already visible.
			if (!special.exists()) {
				// no special saved yet
				showProgressDialog();
			} else if (showInfo
					&& (pDialog == null || !pDialog.isShowing())) {
				// indicate the progress bar in current fragment

				showProgressDialog();
			}

			// The task reports back through callBack, which is this activity.
			GetImageTask gi = new GetImageTask(activity);
			gi.callBack = this;
			gi.execute(s);

		} else {
			// no task runs, so no updateDate clears the flag
			isLoading = false;
			if (showInfo) {
				// if network is not active and user activate refresh option
				// alert dialog
				showNetworkAlertDialog();
			}
		}
	}

	/**
	 * Reloads the image in the specials fragment, then warns when the last stored update time is
	 * more than five days old.
	 */
	public void updateUI() {
		Log.i("MainActivity UpdateUI","true");
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is found by the tag the adapter gives position 0; findFragmentByTag returns
		// null if it is not attached yet.
		SpecialImageFragment imgFrag = (SpecialImageFragment) fm
				.findFragmentByTag(TabsAdapter.makeFragmentName(0));
		imgFrag.updateImage();

		Long time = sp.getLong(Constant.LAST_UPDATE_TIME, 0);
		Date date = new Date();
		long now = date.getTime();

		// if special is 5 days stale
		if (now - time > 5 * 24 * 3600 * 1000) {
			Toast.makeText(activity,
					"Special seems to be outdated, refreshing...",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void updateDate() {
		spEditor = sp.edit();
		Date date = new Date();
		spEditor.putLong(Constant.LAST_UPDATE_TIME, date.getTime());
		spEditor.commit();
		isLoading = false;

		AnalyzeVisitTime();
		updateUI();
	}

	
	@Override
	public void Validsettings() {
		mViewPager.setCurrentItem(0);
		bar = getSupportActionBar();
		bar.setSelectedNavigationItem(0);

		fetchImage(true, "valid");
		
	}

	/**
	 * Opens flyer.pdf from the app's files directory, but only if checkPDF finds an activity that
	 * handles PDFs. Otherwise nothing happens.
	 */
	public void openPDF() {
		File file;

		String fileName = "flyer.pdf";
		file = new File(getApplicationContext().getFilesDir(), fileName);
		// The URI is the file's file: URI, the same way checkPDF builds it, so the check and the
		// launch use the same data.
		Uri uri = Uri.fromFile(file);
		boolean intentok = checkPDF();
		if (intentok == true) {

			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			// Needed because the intent is started from the application context rather than from
			// this activity.
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			browserIntent.setDataAndType(uri, Constant.PDF_MIME_TYPE);

			getApplicationContext().startActivity(browserIntent);

		}

	}

	/**
	 * Asks the package manager for activities that can view this URI as application/pdf with
	 * MATCH_DEFAULT_ONLY; the result is true when at least one is found.
	 */
	private boolean checkPDF() {
		File file;
		boolean intentok;
		Uri uri;

		String fileName = "flyer.pdf";
		file = new File(getApplicationContext().getFilesDir(), fileName);
		uri = Uri.fromFile(file);

		PackageManager packageManager = getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setDataAndType(uri, Constant.PDF_MIME_TYPE);
		List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
			intentok = true;
		} else {
			intentok = false;
		}

		return intentok;
	}

	/**
	 * Maps the stored language code to a locale: "big5" to traditional Chinese, "gb" to simplified
	 * Chinese, and "en" or any other value to Canada. It then applies that locale to the resources
	 * configuration.
	 */
	public void setLocale() {

		String lang = sp.getString(Constant.PREFS_LANGUAGE, "en");
		Locale locale = Locale.CANADA;

		if (lang.equals("en"))
			locale = Locale.CANADA;
		if (lang.equals("big5"))
			locale = Locale.TRADITIONAL_CHINESE;
		if (lang.equals("gb"))
			locale = Locale.SIMPLIFIED_CHINESE;

		Resources res = getResources();

		DisplayMetrics dm = res.getDisplayMetrics();

		Configuration conf = res.getConfiguration();
		conf.locale = locale;
		res.updateConfiguration(conf, dm);

	}

	@Override
	public void updateImage() {
		fetchImage(false, "updateImage");
	}
	
	/**
	 * Exits only when BACK is pressed twice within 2000 ms; the first press shows a toast and sets
	 * the flag.
	 */
	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
		} else {
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "Please click BACK again to exit",
					Toast.LENGTH_SHORT).show();
			// Clears the flag after 2000 ms, so a later single press only shows the toast again.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

	/**
	 * Asks whether to open the flyer PDF; yes calls openPDF and no only closes the dialog.
	 */
	public void choosePDF() {

		Spanned s = Html.fromHtml("");

		try {
			s = Html.fromHtml(getResources()
					.getString(R.string.pdfopen));
		} catch (Exception e) {
			e.printStackTrace();
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);

		alertDialogBuilder.setTitle("");

		alertDialogBuilder
				.setMessage(s)
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.pdfyes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								openPDF();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.pdfno),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Uses the stored location id as the action bar title through a fixed id-to-name map; an id
	 * missing from the map yields a null title.
	 */
	public void setbar() {
		bar = getSupportActionBar();
		HashMap<String, String> loc = new HashMap<String, String>();
		loc.put("1", "Greater Vancouver");
		loc.put("7", "North Shore");
		loc.put("2", "Surrey");
		loc.put("3", "Calgary");
		loc.put("4", "Edmonton");
		loc.put("5", "Greater Toronto");
		loc.put("6", "Ottawa");
		// equal to switch case
		String location = loc.get(sp.getString(Constant.PREFS_LOCATION, "1"));
		bar.setTitle(location);
		bar.setBackgroundDrawable(new ColorDrawable(0xFF33B5E5));
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowTitleEnabled(true);
	}

	/**
	 * Asks for one location fix, preferring GPS over the network provider. If neither is enabled,
	 * or the provider is later disabled, the user is sent to the settings tab to pick a location
	 * by hand.
	 */
	public void findLocation() {

		// create a location manager
		@SuppressWarnings("static-access")
		final LocationManager locManager = (LocationManager) getSystemService(activity.LOCATION_SERVICE);

		// trigger locationlistener when locationchanged
		tnLoc = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				compareLocation(location);
				fetchImage(true, "locationService");
				// The listener removes itself after the first fix, so only one update saves a
				// location and starts a fetch.
				locManager.removeUpdates(this);
			}

			@Override
			public void onProviderDisabled(String provider) {
				mViewPager.setCurrentItem(1);
				bar = getSupportActionBar();
				bar.setSelectedNavigationItem(1);
			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

		};
		// Zero minimum time and distance request updates as fast as the provider gives them; only
		// the first one is used.
		if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Use the GPS_Provider first
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
					0, tnLoc);
		} else if (locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

			// User The NETWORK_PROVIDER if no gps
			locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					0, 0, tnLoc);

		} else {

			mViewPager.setCurrentItem(1);
			bar = getSupportActionBar();
			bar.setSelectedNavigationItem(1);

		}

	}

	/**
	 * Saves as TNT_prefs_location the id of whichever of seven fixed reference points is nearest
	 * to the given location, by straight-line distance.
	 */
	public void compareLocation(Location location) {
		// create hashmap storing the city center locations
		// location , location id
		HashMap<Location, String> cityList = new HashMap<Location, String>();
		Location vancouver = new Location("vancouver");
		vancouver.setLongitude(-123.120738);
		vancouver.setLatitude(49.282729);
		cityList.put(vancouver, "1");

		Location northshore = new Location("northshore");
		northshore.setLongitude(-123.255615);
		northshore.setLatitude(49.469463);
		cityList.put(northshore, "7");

		Location surrey = new Location("surrey");
		surrey.setLongitude(-122.827148);
		surrey.setLatitude(49.190231);
		cityList.put(surrey, "2");

		Location calgary = new Location("calgary");
		calgary.setLongitude(-114.070846);
		calgary.setLatitude(51.048615);
		cityList.put(calgary, "3");

		Location edmonton = new Location("edmonton");
		edmonton.setLongitude(-113.490927);
		edmonton.setLatitude(53.544389);
		cityList.put(edmonton, "4");

		Location toronto = new Location("toronto");
		toronto.setLongitude(-79.383184);
		toronto.setLatitude(43.653226);
		cityList.put(toronto, "5");

		Location ottawa = new Location("ottawa");
		ottawa.setLongitude(-75.697193);
		ottawa.setLatitude(45.421530);
		cityList.put(ottawa, "6");

		// compare distance
		String nearLocationID= "1";
		float leastDistance = Float.MAX_VALUE;

		// Starting from Float.MAX_VALUE, the first point always wins, so the "1" default is only
		// the starting value. Equal distances keep whichever point came first in the map's order.
		for (Location l : cityList.keySet()) {
			if (l.distanceTo(location) < leastDistance) {
				nearLocationID = cityList.get(l);
				leastDistance = l.distanceTo(location);
			}
		}
		spEditor = sp.edit();
		spEditor.putString(Constant.PREFS_LOCATION, nearLocationID);
		spEditor.commit();

	}

}
