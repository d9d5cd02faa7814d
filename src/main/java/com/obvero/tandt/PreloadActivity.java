/*
 * Builds a splash link from the saved location and language, loads it in an off-screen WebView,
 * and loads the weekly special page once the splash finishes at the site's base URL. When the
 * special page finishes, injected script passes its HTML to getHTML, which stores it in recHtml. A
 * worker thread then cuts the image path out of recHtml and queues that image with
 * DownloadManager. A completion receiver then records the result in shared preferences. loadPrefs
 * must run before buildUrls, and the WebView must exist before setJavaScriptWebView configures it.
 */
package com.obvero.tandt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;

public class PreloadActivity extends Activity {

    /**
     * The activity itself, kept so anonymous WebView, thread and receiver classes can reach it.
     */
    private Activity act = this;
    private WebView webView;
    private String fullSplashLink;
    private String fullSpecialPopupLink;
    private String fullSplashReturnUrl;
    /**
     * The last HTML pushed by getHTML and read by parseImageUrl; it stays empty until the special
     * page reports its HTML.
     */
    private String recHtml = "";
    private SharedPreferences sp;
    private String locationId;
    private String languageId;
    private String imageUrl;
    /**
     * Id returned by DownloadManager.enqueue; the completion receiver looks up this id's status
     * row.
     */
    private long enqueue = 0;
    private String fullSpecialLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preload);
        Log.i(getClass().getName(), "service start");

        // app preferences
        sp = getSharedPreferences(Constant.prefFileName,
                Context.MODE_PRIVATE);

        // load saved location and language
        loadPrefs();
        // Built in code rather than taken from the layout, so it is never shown.
        webView = new WebView(this);
        setJavaScriptWebView();
        buildUrls();

        // behavior of webview after load finishing
        webView.setWebViewClient(new WebViewClient() {
            // keep the webview, and so HtmlViewer, on the grocer's site
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading a URL, so only URLs under the base
                // prefix load here; every other URL is refused.
                return !url.startsWith("http://www.grocer-site.example/");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Toast.makeText(act, "Oh no! " + description, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // check if splash screen has finished loading
                Debug.waitForDebugger();
                // The splash is judged finished when a page finishes at exactly the base URL,
                // compared by string equality.
                if (url.equals(fullSplashReturnUrl)) {
                    // load today's special image
                    webView.loadUrl(fullSpecialLink);
                    Log.i("app", "firstpageload");

                }
                // The injected script sends the whole html element's innerHTML, wrapped in head
                // tags, to the bridge registered as HtmlViewer.
                if (url.equals(fullSpecialLink)) {
                    // pass the page html to the javascript interface
                    view.loadUrl("javascript:window.HtmlViewer.getHTML"
                            + "('<head>'+document.getElementsByTagName"
                            + "('html')[0].innerHTML+'</head>');");

                    // new thread for html parsing and image downloading
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                // loadUrl returns before the injected script runs, so the pause
                                // gives getHTML time to fill recHtml before it is parsed.
                                sleep(1000);
                                imageUrl = parseImageUrl();
                                // Any parsing or download error ends in the catch below and is
                                // only printed.
                                downloadPDF(act, imageUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    thread.start();
                }

            }
        });

        // load the splash screen url
        Log.i("PreloadService", fullSplashLink);
        webView.loadUrl(fullSplashLink);

        finish();
        return;
    }

    // load app preferences
    private void loadPrefs() {
        // With nothing saved, location "1" and language "en" are used, the same defaults
        // SettingFragment uses.
        locationId = sp.getString(Constant.PREFS_LOCATION, "1");
        languageId = sp.getString(Constant.PREFS_LANGUAGE, "en");
    }

    // download the preload image
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void downloadPDF(Context context, String url) {
        // This is the same Downloads path the request below writes to, so the previous image is
        // removed first; delete just returns false when no file exists.
        File oldfile = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separator
                + Environment.DIRECTORY_DOWNLOADS
                + File.separator + Constant.PreLoadJPGName);
        oldfile.delete();
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));
        String fileName = Constant.PreLoadJPGName;

        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setDescription("Grocer weekly special");
        // The download may run over mobile data or Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);

        final DownloadManager dm = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        // create a download complete broadcast receiver
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {
                // The receiver removes itself on its first broadcast, so it handles only one
                // completion.
                ctxt.unregisterReceiver(this);
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    // The status row is looked up by the stored enqueue id.
                    query.setFilterById(enqueue);
                    Cursor c = dm.query(query);
                    if (c.moveToFirst()) {
                        int columnIndex = c
                                .getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c
                                .getInt(columnIndex)) {

                            String link = c
                                    .getString(c
                                            .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            Log.i("downloadedlocation", link);
                            SharedPreferences.Editor spEditor = sp.edit();
                            // On success it stores true, the coming Thursday from Util.effectDate
                            // in milliseconds, and the location and language saved at that moment.
                            // These record which week and settings the image was fetched for.
                            spEditor.putBoolean(Constant.PREFS_PRELOAD_STATUS,
                                    true);
                            spEditor.putLong(Constant.PREFS_PRELOAD_EFFECT_DATE, Util
                                    .effectDate().getTimeInMillis());
                            spEditor.putString(Constant.PREFS_PRELOAD_LOCATION,
                                    sp.getString(Constant.PREFS_LOCATION, ""));
                            spEditor.putString(Constant.PREFS_PRELOAD_LANGUAGE,
                                    sp.getString(Constant.PREFS_LANGUAGE, ""));
                            spEditor.commit();
                        } else {
                            Log.i("downloadedlocation", "failed download");
                            SharedPreferences.Editor spEditor = sp.edit();
                            // On failure only the status flag changes; the date, location and
                            // language from an earlier success stay as they were.
                            spEditor.putBoolean(Constant.PREFS_PRELOAD_STATUS,
                                    false);
                            spEditor.commit();
                        }
                        // The reason column is logged for both outcomes.
                        int reason = c
                                .getColumnIndex(DownloadManager.COLUMN_REASON);
                        Log.e("download", c.getString(reason));

                    }
                    // The cursor is closed whether or not a row was found.
                    c.close();
                }
            }
        };
        // register the broadcast receiver
        context.getApplicationContext().registerReceiver(onComplete, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Registering before enqueue means the receiver already exists when the completion
        // broadcast arrives; using the application context keeps it apart from this activity's
        // lifetime.
        enqueue = dm.enqueue(request);

    }

    // build the splash and weekly special links
    // for the chosen location and language
    protected void buildUrls() {
        // With location "1" and language "en" this gives the base URL plus
        // "splash_handler.php?location_id=1&language_pick=en".
        fullSplashLink = "http://www.grocer-site.example/splash_handler.php?location_id=" + locationId
                + "&language_pick=" + languageId;
        // The special page is the language code followed by the path in Constant.specialphp, under
        // the base URL.
        fullSpecialLink = "http://www.grocer-site.example/" + languageId
                + Constant.specialphp;
        fullSplashReturnUrl = "http://www.grocer-site.example/";
    }

    // configure the webview settings and add the html viewer
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void setJavaScriptWebView() {
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // No cache, so each run fetches the current special page instead of a stored copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // The name "HtmlViewer" must match the object name used by the script injected in
        // onPageFinished.
        webView.addJavascriptInterface(new MyJavaScriptInterface(act),
                "HtmlViewer");
    }


    /**
     * Receives HTML dump from the source webview: getHTML keeps it for
     * parseImageUrl; showHTML shows it in an alert dialog, on the UI thread and
     * only while the activity is not finishing.
     */
    class MyJavaScriptInterface {

        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        public void showHTML(final String html) {
            act.runOnUiThread(new Runnable() {
                public void run() {
                    if (!act.isFinishing())
                        new AlertDialog.Builder(ctx).setTitle("HTML")
                                .setMessage(html)
                                .setPositiveButton(android.R.string.ok, null)
                                .setCancelable(false).create().show();
                }
            });
        }

        @JavascriptInterface
        public void getHTML(String html) {
            // Bridge methods run on a WebView background thread, not the UI thread; the worker
            // thread in onPageFinished reads this value.
            recHtml = html;
        }
    }

    // parse html to find filepath of preload image
    public String parseImageUrl() {
        // The path starts IMAGE_URL_OFFSET characters past the header, and the tail is searched
        // for from there. For example, a header at index 100 with an offset of 10 gives a path
        // running from index 110 up to the tail's index. That path is appended to the base URL.
        int startPosition = recHtml
                .indexOf(Constant.IMAGE_URL_HEADER);
        int endPosition = recHtml.indexOf(Constant.IMAGE_URL_TAIL,
                startPosition + Constant.IMAGE_URL_OFFSET);
        String url = "http://www.grocer-site.example/"
                + recHtml.substring(startPosition
                        + Constant.IMAGE_URL_OFFSET, endPosition);
        Log.i(getClass().getName(), url);
        return url;
    }
}
