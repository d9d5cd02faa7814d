package com.obvero.tandt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static ActivityController<MainActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		controller.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static long shortcutBroadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}

	@Test
	public void launchShowsTabsUnderRegionAndFirstVisitOpensSettings() {
		ActionBar bar = launch().get().getSupportActionBar();
		assertEquals("Greater Vancouver", bar.getTitle());
		assertEquals("Specials", bar.getTabAt(0).getText());
		assertEquals("Settings", bar.getTabAt(1).getText());
		assertEquals(1, bar.getSelectedNavigationIndex());
		assertEquals(1, shortcutBroadcasts());

		bar = launch().get().getSupportActionBar();
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertEquals(1, shortcutBroadcasts());
	}

	@Test
	public void tabsAndPagesStayTogetherAndSurviveRecreation() {
		ActivityController<MainActivity> controller = launch();
		MyViewPager pager = controller.get().findViewById(R.id.pager);
		ActionBar bar = controller.get().getSupportActionBar();
		bar.getTabAt(0).select();
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, bar.getSelectedNavigationIndex());

		controller.recreate();
		assertEquals(1, controller.get().getSupportActionBar().getSelectedNavigationIndex());
	}
}
