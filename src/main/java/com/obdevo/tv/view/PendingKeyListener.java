/*
 * Forwards each key event on its view to the activity's onMenuKey and returns that answer as the
 * consumed flag.
 */
package com.obdevo.tv.view;

import android.view.KeyEvent;
import android.view.View;

class PendingKeyListener implements View.OnKeyListener {
    final AriaDownActivity activity;
    
    PendingKeyListener(AriaDownActivity a) {
        activity = a;
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return activity.onMenuKey(keyCode, event);
    }

}
