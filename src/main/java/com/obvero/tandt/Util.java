/*
 * Static helpers for a connectivity check, for opening a URI as a PDF only when some installed
 * activity accepts it, and for the Thursday-based week dates.
 */
package com.obvero.tandt;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.Calendar;
import java.util.List;

public class Util {

	public static boolean networkCheck(Context activity){
		boolean status = false;
		ConnectivityManager conManager = (ConnectivityManager) 
				activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (conManager != null){
			NetworkInfo info = conManager.getActiveNetworkInfo();
			// The result is true only when an active network exists and reports itself connected;
			// a null manager or no active network gives false.
			if (info != null && info.isConnected()) {
				status = true;
			}
		}

		return status;
	}
	
	
	
	public static final void openPDF(Context context, Uri localUri) {
		// When no activity accepts the PDF view intent, nothing is started, so startActivity never
		// gets an unhandled intent.
		boolean testPDF = checkPDF(context, localUri);
		if (testPDF) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(localUri, Constant.PDF_MIME_TYPE);
			context.startActivity(intent);
		}
	}
	
	private static boolean checkPDF(Context context, Uri localUri) {

		PackageManager packageManager = context.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setDataAndType(localUri, Constant.PDF_MIME_TYPE);
        List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
	}
	
	// the next Thursday after today
	public static Calendar effectDate() {
		Calendar effectDate = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, with Thursday 5. Monday gives 5-2=3 days
		// ahead. Thursday gives 0, which becomes 7, the following week. Saturday gives -2 under
		// Java's signed %, which becomes 5.
		int effectWeekDay = (Calendar.THURSDAY - effectDate.get(Calendar.DAY_OF_WEEK)) % 7;
		if (effectWeekDay <= 0) {
			effectWeekDay += 7;
		}
		effectDate.add(Calendar.DATE, effectWeekDay);
		return effectDate;
	}
	
	public static Calendar effectStartDate() {
		// One week before effectDate, so from a Monday this is the Thursday four days earlier.
		Calendar effectStartDate = effectDate();
		effectStartDate.add(Calendar.DATE, -7);
		return effectStartDate;
	}
}
