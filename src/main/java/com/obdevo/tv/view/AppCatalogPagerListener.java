/*
 * Forwards pager indicator events to AppCatalogActivity. Selecting a page loads the catalog for
 * that position, tab focus changes go to the activity's focus handler, and scroll events are
 * ignored.
 */
package com.obdevo.tv.view;

import android.view.View;

import com.obdevo.tv.view.component.ViewPagerIndicator;

class AppCatalogPagerListener implements ViewPagerIndicator.PagerTabListener {

	final AppCatalogActivity activity;

	AppCatalogPagerListener(AppCatalogActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.loadCatalog(position);
	}

	@Override
	public void onTabFocusChanged(View tab, boolean hasFocus) {
		activity.onFocusChange(tab, hasFocus);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
