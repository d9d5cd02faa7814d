/*
 * Shared constants: site URLs and page paths, share text, the preference file name and keys,
 * markers for finding flyer links in page HTML, notification sizing factors, and the visit counts
 * used for asking.
 */
package com.obvero.tandt;

public class Constant
{
public static final String baseTNTLink = "http://www.tnt-supermarket.com/";
public static final String specialphp = "/weekly_special.php";
public static final String popupphp = "/weekly_special_popup.php";
/**
 * Ends in "?" so query parameters can be appended directly.
 */
public static final String baseSplashLink = baseTNTLink + "splash_handler.php?";
public static final String baseSplashReturnUrl = baseTNTLink;
public static final String SHARE_MESSAGE = "Sent from TandT Special App. ";
public static final String SHARE_URL = "http://goo.gl/DKOvJj";

// last update time key + default preference file name
public static final String LAST_UPDATE_TIME = "lastupdatetime";
public static final String prefFileName = "TNTsupermarket_sharedPrefs";

public static final String PAGE_TITLE = "/data/weekly_flyers/";
/**
 * Marks the start of a flyer link inside fetched HTML; IMAGE_URL_TAIL is the closing quote that
 * ends it.
 */
public static final String IMAGE_URL_HEADER = "a href=\"/data/weekly_flyers/";
public static final String IMAGE_URL_TAIL = "\"";
/**
 * Equals the length of the a href=\" prefix, 8, so adding it to the index where IMAGE_URL_HEADER
 * matches points at the /data/weekly_flyers/ path.
 */
public static final int IMAGE_URL_OFFSET = "a href=\"".length();
public static final String IMAGE_FILE_NAME = "tnt_preload_image";
public static final String PDF_MIME_TYPE = "application/pdf";

// repeat time for fixed interval setting
public static final int REPEAT_TIME = 5;

// notification ID
public static final int notificationId = 19870520;
public static final float scaleNotificationIcon = 0.15f;
public static final float scaleImageNotification = 0.7f;
public static final float scaleImageFactor = 2.5f;

// Branch related (key should not be changed!)
public static final String PREFS_FIRST_VISIT = "first_visit";
public static final String PREFS_RATED = "app_rated";
public static final String PREFS_VISIT_TIME = "prefs_visit_time";
public static final String PREFS_LOCATION = "TNT_prefs_location";// location 
public static final String PREFS_LANGUAGE = "TNT_prefs_language";// language 
public static final String PREFS_SHORTCUT = "TNT_shortcut";// shortcut installation
public static final String PREFS_SHARED = "app_shared";
public static final String PREFS_PRELOADURL = "prefs_TNT_preload_url";
public static final String PreLoadJPGName = "TNT_preload_image";// jpg preload
public static final String PreLoadPDFName = "TNT_preload_pdf";// pdf preload
public static final String PREFS_PRELOAD_LANGUAGE = "TNT_prefs_preload_language";// preload language        
public static final String PREFS_PRELOAD_LOCATION = "TNT_prefs_preload_location";// preload location 
public static final String PREFS_PRELOAD_STATUS = "TNT_prefs_preload_status";// preload status
public static final String PREFS_PRELOAD_EFFECT_DATE = "TNT_prefs_effect_date";// preload future effect date

public static final String normalSize = "normal_size"; // box size id
/**
 * Location id strings are not in numeric order, so a list position and the id it holds differ; for
 * example, position 1 holds "7".
 */
public static final String[] locIds = { "1", "7", "2", "3", "4", "5", "6" };
public static final String[] languageIds = { "en", "big5", "gb" };

// Branch visiting ask time, mostly Fibonacci numbers
public static final int VISIT_OFFSET = 1;
/**
 * Ascending visit thresholds; from 144 on they are Fibonacci numbers, while 10 and 25 are not.
 */
public static final int[] VISIT_EPOCHS = { 10, 25, 144, 377, 610, 987, 1597, 2584 };

// Intent Extra Bitmap
public static final String BITMAP_INTENT = "bitmap_intent";

}
