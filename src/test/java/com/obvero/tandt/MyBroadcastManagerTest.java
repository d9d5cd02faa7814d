/*
 * Checks that setAlarm schedules a wakeup alarm repeating weekly, first firing on the coming
 * Thursday at 22:17 local time. It also checks that its pending intent resolves to AlarmReceiver
 * and that cancelAlarm cancels that same pending intent.
 */
package com.obvero.tandt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MyBroadcastManagerTest {

	@Test
	public void weeklyAlarmOnThursdayAt2217ReachesAlarmReceiverUntilCancelled() {
		MainActivity activity = MainActivityTest.launch().get();
		MyBroadcastManager.setAlarm(activity, "");

		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// One week in milliseconds, 604,800,000.
		assertEquals(7 * 24 * 3600 * 1000L, alarm.getIntervalMs());
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(Calendar.THURSDAY, first.get(Calendar.DAY_OF_WEEK));
		assertEquals(22, first.get(Calendar.HOUR_OF_DAY));
		assertEquals(17, first.get(Calendar.MINUTE));
		long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
		// The first trigger lies after now and no more than a week ahead.
		assertTrue(ahead > 0 && ahead <= 7 * 24 * 3600 * 1000L);

		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		// Resolves the saved intent through the package manager, so this holds only if the
		// manifest declares AlarmReceiver for it.
		assertEquals(AlarmReceiver.class.getName(), activity.getPackageManager()
				.queryBroadcastReceivers(fired, 0).get(0).activityInfo.name);

		MyBroadcastManager.cancelAlarm(activity, "");
		assertTrue(shadowOf(alarm.operation).isCanceled());
	}
}
