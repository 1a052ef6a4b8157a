/*
 * Focusable tab label with two custom drawable states, select and leave, that a state-list
 * drawable can style; the select flag also sets the text and background colours directly.
 */
package com.obdevo.tv.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obdevo.tv.R;

public class TabItemView extends TextView {
    private boolean selected;
    private boolean leaving;

    private static final int[] SELECTED_STATE = {R.attr.state_select};

    private static final int[] LEAVE_STATE = {R.attr.state_leave};

    public TabItemView(Context context) {
        super(context, null);
        initView();
    }

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TabItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setTextColor(0xff96c8ff);
        setBackgroundColor(0x00000000);
        setFocusable(true);
    }

    public void setStateSelect(boolean select) {
        selected = select;
        if (select) {
            setTextColor(0xffffffff);
            setBackgroundColor(0xff087eff);
        } else {
            setTextColor(0xff96c8ff);
            setBackgroundColor(0x00000000);
        }
        // Rebuilds the drawable state through onCreateDrawableState, so the select flag also
        // reaches state-based drawables.
        refreshDrawableState();
    }

    public void setStateLeave(boolean leave) {
        leaving = leave;
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are reserved for the custom states, and each state is merged in only
        // when its flag is set.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);

        if (leaving) {
            mergeDrawableStates(drawableState, LEAVE_STATE);
        }

        if (selected) {
            mergeDrawableStates(drawableState, SELECTED_STATE);
        }

        return drawableState;
    }
}
