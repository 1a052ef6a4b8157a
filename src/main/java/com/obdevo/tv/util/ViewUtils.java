/*
 * Computes one factor and walks the view tree recursively, multiplying each view's positive layout
 * sizes, margins, paddings and text size by it. A factor within 0.01 of 1 leaves the tree
 * untouched. Views are changed in place, so a tree passed to setupView twice is scaled twice.
 */
package com.obdevo.tv.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * TV layout scaling: layouts are laid out for a screen 1280 dp wide; setupView scales a newly
 * inflated view tree (sizes, margins, paddings, text) to the actual screen width in dp.
 */
public final class ViewUtils {
    static final int DESIGN_WIDTH = 1280;

    private ViewUtils() {
    }

    static float scale(View view) {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        // The longer side keeps the factor the same in either orientation: 1920 px at density 1.5
        // is 1280 dp, factor 1 (skipped); at density 2 it is 960 dp, factor 0.75.
        return Math.max(dm.widthPixels, dm.heightPixels) / dm.density / DESIGN_WIDTH;
    }

    public static void setupView(View view) {
        if (view == null) {
            return;
        }
        float f = scale(view);
        if (Math.abs(f - 1f) > 0.01f) {
            apply(view, f);
        }
    }

    private static int px(int v, float f) {
        // Only positive values scale, so MATCH_PARENT (-1), WRAP_CONTENT (-2) and zero pass
        // unchanged.
        return v > 0 ? Math.round(v * f) : v;
    }

    private static void apply(View v, float f) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null) {
            lp.width = px(lp.width, f);
            lp.height = px(lp.height, f);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                m.setMargins(px(m.leftMargin, f), px(m.topMargin, f), px(m.rightMargin, f), px(m.bottomMargin, f));
            }
            v.setLayoutParams(lp);
        }
        v.setPadding(px(v.getPaddingLeft(), f), px(v.getPaddingTop(), f), px(v.getPaddingRight(), f), px(v.getPaddingBottom(), f));
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * f);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                apply(g.getChildAt(i), f);
            }
        }
    }
}
