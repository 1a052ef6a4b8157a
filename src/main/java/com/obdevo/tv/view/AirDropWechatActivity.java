package com.obdevo.tv.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdevo.tv.R;
import com.obdevo.tv.bean.cddata.VideoDataBean;
import com.obdevo.tv.bean.weixin.WxIntentData;
import com.obdevo.tv.business.cache.VideoBusiness;
import com.obdevo.tv.business.http.LocalServerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The wechat tile: files are sent from WeChat's own browser through the same upload page, so this
 * screen tells the address to open there. Below it, the recommended videos of the server's video
 * list; choosing one hands its launch to WxIntentManager.
 */
public class AirDropWechatActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private List<VideoDataBean> videos;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_air_drop_wechat;
	}

	@Override
	protected void initViews() {
		setTopTitle(R.string.wechat_title);
		LocalServerManager.getInstance().start();
		((TextView) findViewById(R.id.wechat_tip)).setText(
				getString(R.string.wechat_tip, LocalServerManager.getInstance().getLanUrl()));
		videos = VideoBusiness.getInstance().getVideoList();
		if (videos != null) {
			List<String> names = new ArrayList<String>();
			for (VideoDataBean video : videos) {
				names.add(new Gson().fromJson(video.getData(), WxIntentData.class).packName);
			}
			ListView list = (ListView) findViewById(R.id.wechat_videos);
			list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
			list.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VideoBusiness.getInstance().pushWxIntent(videos.get(position));
	}
}
