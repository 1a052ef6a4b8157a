package com.obdevo.tv.view.model;

import android.graphics.drawable.Drawable;

/**
 * One row of a popup menu: an icon, a title and the action it stands for.
 */
public class PopupMenuItem {
    public final int action;
    private final Drawable icon;
    private final CharSequence title;

    public PopupMenuItem(int action, Drawable icon, CharSequence title) {
        this.action = action;
        this.icon = icon;
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public CharSequence getTitle() {
        return title;
    }
}
