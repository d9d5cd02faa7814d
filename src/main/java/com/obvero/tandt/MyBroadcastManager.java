/*
 * Schedules and cancels a weekly RTC_WAKEUP alarm that broadcasts to AlarmReceiver. Both methods
 * build the same PendingIntent (request code 0, same receiver), so cancelAlarm targets the one
 * setAlarm registered. setAlarm relies on the static MainActivity.am being set first.
 */
package com.obvero.tandt;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import java.util.Calendar;

public class MyBroadcastManager {

	/**
	 * Sets the first trigger for the coming Thursday at 22:17 on the local clock, then repeats
	 * every week. The seconds and milliseconds are left as they were when it was called.
	 */
	public static void setAlarm(Activity ac, String time) {
		Calendar calendar = Calendar.getInstance();
		
		// start weekly alarm trigger at Thursday 10.17PM
		calendar.set(Calendar.HOUR_OF_DAY, 22);
		calendar.set(Calendar.MINUTE, 17);

		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		// Calendar numbers Thursday as 5. For Monday (2) this gives 3 days ahead. For Saturday (7)
		// it gives -2, which Java's % leaves negative, so the next step makes it 5. On Thursday it
		// gives 0, meaning today, or next week once today's 22:17 has passed.
		int triggerdate = (Calendar.THURSDAY - dayOfWeek) % 7;
		if (triggerdate < 0) {
			triggerdate = triggerdate + 7;
		}
		
		calendar.add(Calendar.DATE, triggerdate);
		if (calendar.before(Calendar.getInstance())) {
			calendar.add(Calendar.DATE, 7);
		}

		Intent startIntent = new Intent(ac, AlarmReceiver.class);
				
		PendingIntent startSender = PendingIntent.getBroadcast(ac, 0,
				startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, one week, and it still fits in an int.
		MainActivity.am.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), (7 * 24 * 60 * 60 * 1000),
				startSender);
	}

	/**
	 * Rebuilds the same broadcast PendingIntent and cancels it, so the repeating alarm set with it
	 * can no longer deliver.
	 */
	public static void cancelAlarm(Activity ac, String time) {
		Intent intent = new Intent(ac, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(ac, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		sender.cancel();
	}
}
