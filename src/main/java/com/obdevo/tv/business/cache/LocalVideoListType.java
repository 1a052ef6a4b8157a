package com.obdevo.tv.business.cache;

import com.google.gson.reflect.TypeToken;
import com.obdevo.tv.bean.cddata.VideoDataBean;

import java.util.List;

/**
 * Gives Gson the full List<VideoDataBean> type, which erasure hides at runtime.
 */
class LocalVideoListType extends TypeToken<List<VideoDataBean>> {

	final VideoBusiness owner;

	LocalVideoListType(VideoBusiness owner) {
		this.owner = owner;
	}
}
