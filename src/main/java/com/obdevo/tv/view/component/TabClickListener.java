package com.obdevo.tv.view.component;

import android.view.View;

import com.obdevo.tv.util.LogUtils;

class TabClickListener implements View.OnClickListener {
    final ViewPagerIndicator indicator;
    final int tabIndex;

    TabClickListener(ViewPagerIndicator indicator, int tabIndex){
        this.indicator = indicator;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onClick(View v) {
        try {
            // Bounds are checked against the pager's page count; any exception, including an
            // unset viewPager, is only logged.
            if (tabIndex < 0 || tabIndex >= indicator.viewPager.getAdapter().getCount()) {
                return;
            }
            indicator.viewPager.setCurrentItem(tabIndex);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
