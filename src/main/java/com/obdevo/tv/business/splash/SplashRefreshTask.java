package com.obdevo.tv.business.splash;

import android.text.TextUtils;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.bean.splash.SplashPageBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.cache.CdDataBusiness;
import com.obdevo.tv.business.cache.remote.OpenFileQuery;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.http.JsonHttpClient;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.net.URL;

/**
 * Reads the splash page from the res_splash URL, downloads its image into the app's files and
 * stores the page. A server that is down leaves the stored page.
 */
class SplashRefreshTask implements TaskManager.Task {
	final SplashBusiness owner;

	SplashRefreshTask(SplashBusiness owner) {
		this.owner = owner;
	}

	@Override
	public Object call() {
		try {
			String url = CdDataBusiness.getInstance().getResUrl("res_splash");
			if (TextUtils.isEmpty(url)) {
				return null;
			}
			SplashPageBean page = new JsonHttpClient<SplashPageBean>().request(url, new OpenFileQuery(), SplashPageBean.class);
			if (page == null || TextUtils.isEmpty(page.getImageUrl())) {
				owner.saveSplashPage(null);
				return null;
			}
			File image = new File(GlobalApplication.instance.getFilesDir(), "splash_image");
			FileUtils.copyURLToFile(new URL(page.getImageUrl()), image, 15000, 15000);
			page.setLocalPath(image.getAbsolutePath());
			owner.saveSplashPage(page);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return null;
	}
}
