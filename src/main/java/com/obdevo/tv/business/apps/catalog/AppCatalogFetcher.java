/*
 * Fetches the categorized app list from the server. The URL is the one CdDataBusiness has cached
 * under res_apk_v2, or a built-in address when none is cached. The request is sent through
 * JsonHttpClient and the reply is parsed as a list of AppCatalogBean.
 */
package com.obdevo.tv.business.apps.catalog;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.obdevo.tv.util.http.JsonHttpClient;
import com.obdevo.tv.util.http.api.request.CatalogRequest;
import com.obdevo.tv.bean.app.AppCatalogBean;
import com.obdevo.tv.business.cache.CdDataBusiness;

import java.util.List;

import org.apache.http.HttpException;

/**
 * 负责从服务器获得分类应用
 */
public class AppCatalogFetcher {

    private static final String TAG = AppCatalogFetcher.class.getSimpleName();

    /**
     * Returns null for a null request, and on an HttpException, which is logged. Other exceptions
     * reach the caller.
     */
    public List<AppCatalogBean> getAppCatalog(CatalogRequest request) {
        try {
            if (request == null) {
                return null;
            }
            JsonHttpClient<List<AppCatalogBean>> client = new JsonHttpClient<List<AppCatalogBean>>();
            String url = CdDataBusiness.getInstance().getResUrl("res_apk_v2");
            if (TextUtils.isEmpty(url)) {
                // 默认地址
                url = "http://appstore.example:9082/appstore/appCata/getAppList.action";
            }
            return client.request(url, request, new TypeToken<List<AppCatalogBean>>() {
            }.getType());
        } catch (HttpException e) {
            Log.e(TAG, "获取分类应用异常!", e);
        }
        return null;
    }

}
