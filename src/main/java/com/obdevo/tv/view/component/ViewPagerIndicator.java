/*
 * Row of TabItemView tabs that drives a CustomViewPager: each tab gets click, focus and key
 * listeners, and the pager reports page changes back through TabPageListener. selectedIndex names
 * the current tab, and focusPending tells the focus listener that focus is entering from outside.
 * An optional focus lock group is blocked while a tab holds focus and released when focus leaves
 * the row. Events go to a single PagerTabListener.
 */
package com.obdevo.tv.view.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class ViewPagerIndicator extends LinearLayout {

    public CustomViewPager viewPager;

    PagerTabListener listener;

    /**
     * Stays -1 until titles are set, then becomes 0 for the first tab.
     */
    int selectedIndex = -1;
    /**
     * Starts true, so the first focus that enters the row is treated as an entry from outside.
     */
    boolean focusPending = true;
    private ViewGroup focusLock;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabItemTitles(List<String> titles) {
        // A null or empty list leaves the existing tabs in place.
        if (titles != null && titles.size() != 0) {
            removeAllViews();
            for (int i = 0; i < titles.size(); i++) {
                View tab = createTab(titles.get(i));
                tab.setOnClickListener(new TabClickListener(this, i));
                tab.setOnFocusChangeListener(new TabFocusListener(this, i));
                tab.setOnKeyListener(new TabKeyListener(this));
                addView(tab);

                // Marks the first tab as selected once it is added, so the row has a selected tab
                // before anything takes focus.
                if (i == 0) {
                    selectedIndex = 0;
                    updateTabState(selectedIndex);
                }
            }
        }
    }

    public void setOnPageChangeListener(PagerTabListener listener) {
        this.listener = listener;
    }

    /**
     * Binds the indicator to the ViewPager and shows the page at the given index
     */
    public void setupWithViewPager(ViewPager viewPager, int index) {
        // The pager must be a CustomViewPager, or the cast throws.
        this.viewPager = (CustomViewPager) viewPager;
        viewPager.setOnPageChangeListener(new TabPageListener(this));
        // The index is checked against the pager's page count.
        if (index > -1 && index < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Update tab state: selected or lost focus
     */
    void updateTabState(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }

        View view = getChildAt(index);
        if (view == null || !(view instanceof TabItemView)) {
            return;
        }

        TabItemView tab = (TabItemView) view;
        // A focused tab shows select without leave; an unfocused tab shows leave and stays
        // selected only if it sits at selectedIndex, so the selected tab keeps its look after
        // focus moves away.
        if (tab.hasFocus()) {
            tab.setStateLeave(false);
            tab.setStateSelect(true);
        } else {
            tab.setStateLeave(true);
            if (tab == getChildAt(selectedIndex)) {
                tab.setStateSelect(true);
            } else {
                tab.setStateSelect(false);
            }
        }
    }

    private TabItemView createTab(String title) {
        TabItemView tab = new TabItemView(getContext());
        // Sizes are in pixels: each tab is 200 by 64 with 64 of margin on each side, and the text
        // is 36 px.
        LayoutParams params = new LayoutParams(200, 64);
        params.setMargins(64, 0, 64, 0);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
        tab.setLayoutParams(params);
        tab.setText(title);
        tab.setFocusable(true);
        tab.setFocusableInTouchMode(true);
        return tab;
    }

    public void setFocusLock(ViewGroup view) {
        focusLock = view;
    }

    public interface PagerTabListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onTabFocusChanged(View tab, boolean hasFocus);
    }

    final void lockFocus() {
        if(focusLock != null){
            // Blocking keeps the lock group's children from taking focus; FOCUS_AFTER_DESCENDANTS
            // in unlockFocus lets them take it again.
            focusLock.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        }
    }

    final void unlockFocus() {
        if(focusLock != null){
            focusLock.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        }
    }
}
