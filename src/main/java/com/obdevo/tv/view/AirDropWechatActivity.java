package com.obdevo.tv.view;

import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.http.LocalServerManager;

/**
 * The wechat tile: files are sent from WeChat's own browser through the same upload page, so this
 * screen tells the address to open there.
 */
public class AirDropWechatActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_air_drop_wechat;
	}

	@Override
	protected void initViews() {
		setTopTitle(R.string.wechat_title);
		LocalServerManager.getInstance().start2();
		((TextView) findViewById(R.id.wechat_tip)).setText(
				getString(R.string.wechat_tip, LocalServerManager.getInstance().getLanUrl()));
	}
}
