package com.obdevo.tv.view.component;

import android.view.KeyEvent;
import android.view.View;

/**
 * DPAD_DOWN on a tab releases the focus lock, so the focus search that follows can enter the
 * page below the tabs. The key itself is left to that search.
 */
class TabKeyListener implements View.OnKeyListener {
    final ViewPagerIndicator indicator;

    TabKeyListener(ViewPagerIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            indicator.unlockFocus();
        }
        return false;
    }
}
