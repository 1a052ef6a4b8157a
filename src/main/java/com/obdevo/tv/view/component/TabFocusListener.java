/*
 * Keeps tab selection, the pager page and the focus lock in step as focus enters the indicator's
 * tabs, moves between them or leaves them. When focus comes from outside (focusPending true), it
 * is sent to the last selected tab instead of the one that received it. Inside the row, the
 * focused tab becomes the selected one and the pager follows it. When no tab keeps focus, the lock
 * is released and focusPending is set for the next entry. Errors are only logged.
 */
package com.obdevo.tv.view.component;

import android.view.View;

import com.obdevo.tv.util.LogUtils;

class TabFocusListener implements View.OnFocusChangeListener {

    final ViewPagerIndicator indicator;
    final int tabIndex;

    TabFocusListener(ViewPagerIndicator indicator, int tabIndex) {
        this.indicator = indicator;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        try {
            int oldIndex = indicator.selectedIndex;

            if (hasFocus) {
                // Blocks focus from moving into the lock group while a tab holds focus.
                indicator.lockFocus();

                if (!indicator.focusPending) {
                    indicator.selectedIndex = tabIndex;

                    if (indicator.listener != null) {
                        indicator.listener.onTabFocusChanged(v, hasFocus);
                    }
                } else if (indicator.selectedIndex > -1
                        && indicator.selectedIndex < indicator.getChildCount()) {
                    View tab = indicator.getChildAt(indicator.selectedIndex);
                    if (tab != null) {
                        tab.requestFocus();

                        if (indicator.listener != null) {
                            indicator.listener.onTabFocusChanged(tab, hasFocus);
                        }
                    }
                }

                indicator.focusPending = false;

                if (indicator.viewPager != null && indicator.selectedIndex > -1
                        && indicator.selectedIndex < indicator.viewPager.getAdapter().getCount()) {
                    indicator.viewPager.setCurrentItem(indicator.selectedIndex);
                }

                // Both the old tab and the new tab are restyled, so the previously selected tab
                // loses its selected look.
                indicator.updateTabState(oldIndex);
                indicator.updateTabState(indicator.selectedIndex);
            } else {
                indicator.updateTabState(tabIndex);

                // 统计焦点之前未获得焦点的子控件数
                int count = 0;
                // The count reaches the child count only when no tab is focused, which means focus
                // has left the row; for example, with three tabs and the second one focused, the
                // count stops at 1.
                for (int i = 0; i < indicator.getChildCount(); i++) {
                    View child = indicator.getChildAt(i);
                    if (!child.isFocused()) {
                        count++;
                    } else {
                        break;
                    }
                }

                if (count == indicator.getChildCount()) {
                    indicator.unlockFocus();
                    indicator.focusPending = true;
                }

                if (indicator.listener != null) {
                    indicator.listener.onTabFocusChanged(v, hasFocus);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
