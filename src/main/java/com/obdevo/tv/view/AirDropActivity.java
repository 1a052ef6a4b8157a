/*
 * Shows a menu screen of three focusable entries, each of which opens another activity when
 * clicked. One FocusHandler draws a highlight on whichever entry gains focus and hides it when
 * focus leaves. initViews wires the click and focus listeners and then gives the upload entry
 * focus. An Otto-delivered EmptyEvent redraws the top bar.
 */
package com.obdevo.tv.view;

import android.content.Intent;
import android.view.View;

import com.obdevo.tv.R;
import com.obdevo.tv.business.event.EmptyEvent;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.view.fileop.FocusHandler;

public class AirDropActivity extends BaseActivity implements View.OnFocusChangeListener {

	private View uploadView;
	private View wechatView;
	private View downloadView;
	private FocusHandler focusHandler = new FocusHandler(this);

	@Override
	protected int getLayoutId() {
		return R.layout.activity_air_drop;
	}

	@Override
	protected void initViews() {
		// init top bar
		setTopTitle(R.string.wx_category);
		
		refreshTopBar();

		uploadView = findViewById(R.id.upload);
		wechatView = findViewById(R.id.wechat);
		downloadView = findViewById(R.id.download);
		uploadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivityOfClass(AirDropUploadActivity.class);
			}
		});
		wechatView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivityOfClass(AirDropWechatActivity.class);
			}
		});
		downloadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivityOfClass(AriaDownActivity.class);
			}
		});
		uploadView.setOnFocusChangeListener(this);
		wechatView.setOnFocusChangeListener(this);
		downloadView.setOnFocusChangeListener(this);
		// Focus is requested after the focus listeners are attached, so onFocusChange draws the
		// highlight on the starting entry.
		uploadView.requestFocus();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus) {
			focusHandler.showFocus(v);
		}else {
			focusHandler.hideFocus();
		}
	}
	/**
	 * A launch failure, such as an unresolvable activity, is logged instead of ending the screen.
	 */
	private void startActivityOfClass(Class<?> cls){
		try {
			startActivity(new Intent(AirDropActivity.this, cls));
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	/**
	 * Called through an Otto subscription for each EmptyEvent; any error while redrawing the top
	 * bar is only logged.
	 */
	@com.squareup.otto.Subscribe
	public void onEvent(EmptyEvent e) {
		try {
			refreshTopBar();
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}

}
