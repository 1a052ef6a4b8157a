package com.obdevo.tv.view;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.obdevo.tv.R;
import com.obdevo.tv.bean.pic.PicOpenBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.pic.FinishedCallback;
import com.obdevo.tv.business.pic.PicOpenManager;
import com.obdevo.tv.business.smb.LanFile;
import com.obdevo.tv.view.component.PhotoFragment;

import java.util.List;

/**
 * The app's own picture viewer (the image entry of "open with"): the opened picture full screen,
 * with the other pictures of its folder in a pager that the remote's left and right keys move
 * through. A tap closes it.
 */
public class PicViewActivity extends FragmentActivity implements FinishedCallback, TaskManager.Callback<PicOpenBean> {
	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_view);
		pager = (ViewPager) findViewById(R.id.pic_pager);
		Uri data = getIntent().getData();
		// A LAN picture arrives as the local server's URL: its SMB path lists its folder.
		String path = "file".equals(data.getScheme()) ? data.getPath() : LanFile.toPath(data.getPath());
		PicOpenManager.getInstance().loadPicOpen(null, path, this);
	}

	@Override
	public void onResult(PicOpenBean bean) {
		if (bean == null) {
			bean = new PicOpenBean();
			bean.paths.add(getIntent().getDataString());
		}
		pager.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager(), bean.paths, this));
		pager.setCurrentItem(bean.index);
		pager.requestFocus();
	}

	@Override
	public void onFinished() {
		finish();
	}

	static class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		final List<String> paths;
		final FinishedCallback callback;

		PhotoPagerAdapter(FragmentManager manager, List<String> paths, FinishedCallback callback) {
			super(manager);
			this.paths = paths;
			this.callback = callback;
		}

		@Override
		public Fragment getItem(int position) {
			return new PhotoFragment(callback, paths.get(position));
		}

		@Override
		public int getCount() {
			return paths.size();
		}
	}
}
