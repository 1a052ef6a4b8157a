/*
 * Highlights the selected tab on the download screen. Page 0 makes activeTab white and
 * completedTab the color_96c8ff tint, and page 1 does the reverse; the scroll callbacks do
 * nothing.
 */
package com.obdevo.tv.view;

import android.graphics.Color;
import android.support.v4.view.ViewPager;

import com.obdevo.tv.R;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final AriaDownActivity activity;
    
    TabPageChangeListener(AriaDownActivity a) {
        activity = a;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        // Any page other than 0 or 1 leaves both tab colors unchanged.
        if (pos == 0) {
            activity.activeTab.setTextColor(Color.WHITE);
            activity.completedTab.setTextColor(activity.getResources().getColor(R.color.color_96c8ff));
        } else if (pos == 1) {
            activity.activeTab.setTextColor(activity.getResources().getColor(R.color.color_96c8ff));
            activity.completedTab.setTextColor(Color.WHITE);
        }
    }

}
