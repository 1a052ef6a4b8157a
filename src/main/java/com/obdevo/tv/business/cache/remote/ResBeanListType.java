package com.obdevo.tv.business.cache.remote;

import com.google.gson.reflect.TypeToken;
import com.obdevo.tv.bean.cddata.ResBean;

import java.util.List;

/**
 * Gives Gson the full List<ResBean> type, which erasure hides at runtime.
 */
class ResBeanListType extends TypeToken<List<ResBean>> {

	final ResourceApi owner;

	ResBeanListType(ResourceApi owner) {
		this.owner = owner;
	}
}
