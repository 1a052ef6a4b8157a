package com.obdevo.tv.business.cache;

import com.google.gson.reflect.TypeToken;
import com.obdevo.tv.bean.cddata.OpenFileBean;

/**
 * Gives Gson the full OpenFileBean type, which erasure hides at runtime.
 */
class LocalOpenFileType extends TypeToken<OpenFileBean> {

	final OpenFileBusiness owner;

	LocalOpenFileType(OpenFileBusiness owner) {
		this.owner = owner;
	}
}
