/*
 * Forwards events from the ViewPager to the indicator's PagerTabListener, if one is set. On a page
 * change it also moves focus to the tab at the same position, which TabFocusListener then makes
 * the selected tab.
 */
package com.obdevo.tv.view.component;

import android.support.v4.view.ViewPager;

class TabPageListener implements ViewPager.OnPageChangeListener {

    final ViewPagerIndicator indicator;

    TabPageListener(ViewPagerIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onPageSelected(int position) {
        // Positions with no matching tab are skipped, so a pager with more pages than tabs still
        // reports the change.
        if (position > -1 && position < indicator.getChildCount()) {
            indicator.getChildAt(position).requestFocus();
        }

        if (indicator.listener != null) {
            indicator.listener.onPageSelected(position);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator.listener != null) {
            indicator.listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                  int positionOffsetPixels) {
        if (indicator.listener != null) {
            indicator.listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }
}
