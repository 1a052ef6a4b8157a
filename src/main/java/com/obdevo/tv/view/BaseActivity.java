package com.obdevo.tv.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.event.EventPoster;
import com.obdevo.tv.view.component.TimeBar;
import com.obdevo.tv.view.component.WifiSignal;

/**
 * Base of the screens: the top bar (title, network icon, clock) above the layout of
 * getLayoutId(). The clock and network timers run while the screen is resumed. The activity is on
 * the event bus from onCreate to onDestroy, so its @Subscribe handlers get the posted events.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected TextView topTitle;
    protected TimeBar timeBar;
    protected WifiSignal wifiSignal;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        getLayoutInflater().inflate(R.layout.top_bar, root, true);
        View content = getLayoutInflater().inflate(getLayoutId(), root, false);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        topTitle = (TextView) findViewById(R.id.top_title);
        timeBar = (TimeBar) findViewById(R.id.time_bar);
        wifiSignal = (WifiSignal) findViewById(R.id.wifi_signal);
        EventPoster.register(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        timeBar.startTimer();
        wifiSignal.startScan();
    }

    @Override
    protected void onPause() {
        timeBar.stopTimer();
        wifiSignal.stopScan();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // also when the screen finished before it was ever resumed (TimeBar starts on creation)
        timeBar.stopTimer();
        EventPoster.unregister(this);
        super.onDestroy();
    }

    public void setTopTitle(int resId) {
        topTitle.setText(resId);
    }

    /** Shows the current time and network state at once (the timers restart from now). */
    public void refreshTopBar() {
        timeBar.stopTimer();
        timeBar.startTimer();
        wifiSignal.startScan();
    }
}
