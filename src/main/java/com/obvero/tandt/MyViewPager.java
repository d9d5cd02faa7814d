package com.obvero.tandt;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A ViewPager that leaves a horizontal drag to the child view whose id is childId, so the flyer
 * scrolls instead of the page turning.
 */
public class MyViewPager extends ViewPager {

	public int childId;

	public MyViewPager(Context context) {
		super(context);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v.getId() == childId) {
			return true;
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
