package com.obdevo.tv.business.cache;

import com.google.gson.reflect.TypeToken;
import com.obdevo.tv.bean.cddata.ResSaveBean;

import java.util.List;

/**
 * Gives Gson the full List<ResSaveBean> type, which erasure hides at runtime.
 */
class ResSaveListType extends TypeToken<List<ResSaveBean>> {

	final CdDataBusiness owner;

	ResSaveListType(CdDataBusiness owner) {
		this.owner = owner;
	}
}
