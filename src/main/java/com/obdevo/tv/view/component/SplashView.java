/*
 * Startup screen that uses the splash page chosen by SplashBusiness as its background, provided
 * the page's image file exists locally, and counts its seconds down before calling the activity's
 * enterMain. A Timer ticks once a second through SplashCountdownTask into tickCountdown, and
 * stopCountdown cancels it on a click or through stop. A click either queues the page's download
 * url and leaves with enterMainWithDownload, or hands the page to SplashBusiness and leaves with
 * enterMain. The clicked flag makes only the first click count.
 */
package com.obdevo.tv.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.bean.splash.SplashPageBean;
import com.obdevo.tv.business.download.aria.DownloadManager;
import com.obdevo.tv.business.splash.SplashBusiness;
import com.obdevo.tv.view.StartupActivity;

import java.io.File;
import java.util.Timer;

public class SplashView extends RelativeLayout implements
		View.OnClickListener {
	private static String TAG = "SplashView";
	private View background;
	private TextView secondsView;

	private SplashPageBean pageBean;
	private StartupActivity activity;
	private boolean clicked;

    public SplashView(Context context) {
    	super(context);
    	// The context must be a StartupActivity, or the cast throws.
    	activity  = (StartupActivity)context;
    	View view = LayoutInflater.from(context).inflate(R.layout.activity_startup,this);
    	bindViews(view);
    }

	Timer countdownTimer;
	private int remainingSeconds;

	private void startCountdown() {
		// The guard keeps a second call from starting a second timer; the first tick comes one
		// second after starting.
		if (countdownTimer == null) {
			countdownTimer = new Timer();
			countdownTimer.schedule(new SplashCountdownTask(
					SplashView.this), 1000, 1000);
		}
	}

	private void stopCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	/**
	 * With a page of 3 seconds, the display goes 3, 2, 1, 0 over the first three ticks, and the
	 * fourth tick leaves; a value of 0 or less leaves on the first tick.
	 */
	final void tickCountdown() {
		if (remainingSeconds > 0) {
			remainingSeconds--;
			secondsView.setText("" + remainingSeconds);
		} else {
			stopCountdown();
			activity.enterMain();
		}
	}

	private void bindViews(View view) {
		background = view.findViewById(R.id.layout_indexpage_bg);
		secondsView = (TextView) view
				.findViewById(R.id.edit_indexpage_show_seconds);
		secondsView.setVisibility(View.GONE);
		background.requestFocus();

		pageBean = SplashBusiness.getInstance().getSplashPage();
		if (null != pageBean) {
			if (new File(pageBean.getLocalPath()).exists()) {
				Drawable drawable = Drawable.createFromPath(pageBean.getLocalPath());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					background.setBackground(drawable);
				} else {
					background.setBackgroundDrawable(drawable);
				}
				SplashBusiness.getInstance().onSplashShown();

				background.setOnClickListener(SplashView.this);
				// 设置秒数开始倒计时
				remainingSeconds = pageBean.getShowsends();
				secondsView.setText("" + remainingSeconds);
				secondsView.setVisibility(View.VISIBLE);
				startCountdown();
			} else {
				Log.e(TAG, "本地有数据 但是下载的文件不存在");
				// Clearing the page makes isShowingPage false, and no click listener or countdown
				// is set up.
				pageBean = null;
			}
		}
	}

	@Override
	public void onClick(View view) {
		if(!clicked){
			clicked = true;
            // Without an app url the click is only logged, but clicked stays true, so later clicks
            // are ignored and the countdown keeps running.
            if (pageBean != null
                    && !TextUtils.isEmpty(pageBean.getAppUrl())) {
                // 如果是下载地址 就结束倒计时并开始下载
                if (pageBean.getAppUrl().startsWith("xbdown:")) {
                    stopCountdown();
                    openDownloadUrl(pageBean.getAppUrl());
                    activity.enterMainWithDownload();
                } else {
                    stopCountdown();
                    SplashBusiness.getInstance().handleClick(pageBean);
                    activity.enterMain();
                }
            } else {
                Log.e("tag", "初始画面 app url  找不到 ！");
            }
		}
    }

	/** True while a splash page is shown: the page's countdown or a click then leaves the splash. */
	public boolean isShowingPage() {
		return pageBean != null;
	}

	/** Stops the countdown, e.g. when the activity goes away. */
	public void stop() {
		stopCountdown();
	}

    private void openDownloadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
        	// Strips the prefix, so "xbdown:abc" queues "abc".
        	DownloadManager.getInstance().addDownload(url.substring("xbdown:".length()));
        }
    }

}
