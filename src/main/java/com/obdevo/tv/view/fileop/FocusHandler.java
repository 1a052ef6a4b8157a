package com.obdevo.tv.view.fileop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obdevo.tv.R;

/**
 * Draws one focus frame over the focused tile of a screen. The frame is an overlay on the
 * window, added on first use, so the tiles' own layouts stay untouched.
 */
public class FocusHandler {
    private final Activity activity;
    private View frame;
    private View target;

    public FocusHandler(Activity activity) {
        this.activity = activity;
    }

    public void showFocus(final View v) {
        target = v;
        if (v.getWidth() == 0) {
            // Not laid out yet (focus requested while the screen is built): place it after layout.
            v.post(new Runnable() {
                @Override
                public void run() {
                    if (target == v && v.getWidth() > 0) {
                        showFocus(v);
                    }
                }
            });
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (frame == null) {
            frame = new View(activity);
            frame.setBackgroundResource(R.drawable.focus_frame);
            frame.setFocusable(false);
            decor.addView(frame, new FrameLayout.LayoutParams(0, 0));
        }
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        ViewGroup.LayoutParams lp = frame.getLayoutParams();
        lp.width = v.getWidth();
        lp.height = v.getHeight();
        frame.setLayoutParams(lp);
        frame.setX(loc[0]);
        frame.setY(loc[1]);
        frame.setVisibility(View.VISIBLE);
        frame.bringToFront();
    }

    public void hideFocus() {
        target = null;
        if (frame != null) {
            frame.setVisibility(View.INVISIBLE);
        }
    }
}
