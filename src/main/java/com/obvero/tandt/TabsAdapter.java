/*
 * Pairs each action-bar tab with a fragment class and its arguments, and keeps the selected tab
 * and the pager's page in step both ways. addTab appends to two parallel lists that getCount and
 * getItem read by position, so a tab's position is its page's index as long as every tab comes
 * through addTab. Reselecting the first tab casts the activity to TabsAdapterCallBack, so the
 * activity must implement it.
 */
package com.obvero.tandt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import java.util.ArrayList;

/**
 * Keeps the action bar's tabs and the pager's pages together: a tapped tab turns the pager and a
 * swiped page selects its tab. Tapping the shown specials tab again refreshes it quietly.
 */
public class TabsAdapter extends FragmentPagerAdapter implements
		ActionBar.TabListener, ViewPager.OnPageChangeListener {

	private final ActionBarActivity mActivity;
	private final ActionBar mActionBar;
	private final MyViewPager mViewPager;
	private final ArrayList<Class<?>> mClasses = new ArrayList<Class<?>>();
	private final ArrayList<Bundle> mArgs = new ArrayList<Bundle>();

	public TabsAdapter(ActionBarActivity activity, MyViewPager pager) {
		super(activity.getSupportFragmentManager());
		mActivity = activity;
		mActionBar = activity.getSupportActionBar();
		mViewPager = pager;
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
		tab.setTabListener(this);
		// The lists grow before the bar adds the tab. The bar selects its first tab on adding, and
		// onTabSelected then turns the pager to that position, so getCount must already count it.
		mClasses.add(clss);
		mArgs.add(args);
		mActionBar.addTab(tab);
		notifyDataSetChanged();
	}

	/**
	 * The tag FragmentPagerAdapter gives the fragment at this position in the pager R.id.pager.
	 */
	public static String makeFragmentName(int position) {
		return "android:switcher:" + R.id.pager + ":" + position;
	}

	@Override
	public int getCount() {
		return mClasses.size();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment is stored under the position's
		// tag, so a page's fragment is built once and then reused.
		return Fragment.instantiate(mActivity, mClasses.get(position).getName(),
				mArgs.get(position));
	}

	@Override
	public void onPageSelected(int position) {
		mActionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (tab.getPosition() == 0) {
			((TabsAdapterCallBack) mActivity).updateImage();
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
