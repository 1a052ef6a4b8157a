package com.obdevo.tv.business.cache;

import com.google.gson.reflect.TypeToken;
import com.obdevo.tv.bean.cddata.VideoDataBean;

import java.util.List;

/**
 * Gives Gson the full List<VideoDataBean> type, which erasure hides at runtime.
 */
class RemoteVideoListType extends TypeToken<List<VideoDataBean>> {

	final VideoBusiness owner;

	RemoteVideoListType(VideoBusiness owner) {
		this.owner = owner;
	}
}
