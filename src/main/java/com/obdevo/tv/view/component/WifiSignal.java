/*
 * Image view that shows the Wi-Fi signal level. startScan starts a Timer that calls
 * updateSignalIcon every 5 seconds through WifiScanTask. Each call posts a WifiSignalUpdater to
 * the activity's UI thread, and the updater maps the level from getSignal to an icon. getSignal
 * relies on the WifiManager fetched in startScan.
 */
package com.obdevo.tv.view.component;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obdevo.tv.R;
import com.obdevo.tv.util.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WifiSignal extends ImageView{
    private Context context;
    private Timer timer;
    private WifiManager wifiManager;
    /**
     * Indexed by the level from getSignal, 0 to 4.
     */
    static final Integer[] SIGNAL_ICONS = {R.drawable.signal_0, R.drawable.signal_1,
            R.drawable.signal_2, R.drawable.signal_3, R.drawable.signal_4};

    static final Integer WIRED_ICON = R.drawable.title_wired_bg;

    public WifiSignal(Context context) {
        super(context);
        this.context = context;
    }

    public WifiSignal(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void startScan(){
        try {
            // Calling startScan again replaces the running timer instead of adding a second one.
            if(timer != null){
                timer.cancel();
            }
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            timer = new Timer();
            TimerTask timerTask = new WifiScanTask(WifiSignal.this);
            timer.scheduleAtFixedRate(timerTask,0,5000);
        }catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void stopScan(){
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }
    //判断信号强度
    final void updateSignalIcon(){
        ((Activity)getContext()).runOnUiThread(new WifiSignalUpdater(WifiSignal.this));
    }

    final int getSignal() {
            int rssi = wifiManager.getConnectionInfo().getRssi();
            // Maps RSSI in dBm to levels: -45 gives 4, -60 gives 3, -75 gives 2 and -90 gives 1,
            // while anything below -100 or above 0 gives 0.
            if (rssi <= 0 && rssi >= -50) {
                //信号最好
                return 4;
            } else if (rssi < -50 && rssi >= -70) {
                //信号较好
                return 3;
            } else if (rssi < -70 && rssi >= -80) {
                // 信号较差
                return 2;
            } else if (rssi < -80 && rssi >= -100) {
                //信号最差
                return  1;
            } else {
                //没有信号
                return  0;
            }
    }
}
