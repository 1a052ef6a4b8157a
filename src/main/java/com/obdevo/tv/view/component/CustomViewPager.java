package com.obdevo.tv.view.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The catalog's pager, the one type ViewPagerIndicator binds to. It takes no focus itself: the
 * focus goes to the tabs and to the items of its pages.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
    }
}
