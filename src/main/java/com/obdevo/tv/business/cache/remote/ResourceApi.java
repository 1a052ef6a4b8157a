/*
 * Fetches resource configuration lists and key-value configuration over HTTP as JSON, returning
 * null instead of throwing when a request fails.
 */
package com.obdevo.tv.business.cache.remote;

import android.text.TextUtils;

import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.http.JsonHttpClient;
import com.obdevo.tv.bean.cddata.CdKeyBean;
import com.obdevo.tv.bean.cddata.ResBean;
import com.obdevo.tv.business.cache.CdDataBusiness;

import java.util.List;

public class ResourceApi {
    /**
     * Uses a fixed endpoint and an empty OpenFileQuery. Any exception is logged and null is
     * returned.
     */
    public List<ResBean> fetchResources(){
        List<ResBean> resBeanList = null;
        try {
            JsonHttpClient<List<ResBean>> client = new JsonHttpClient<List<ResBean>>();
            String url = "http://appstore.example:9082/appstore/appstore/getResConfig.action";
            resBeanList = client.request(url, new OpenFileQuery(), new ResBeanListType(this).getType());           
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        
        return resBeanList;
    }
    
    /**
     * 拉取key value配置
     */
    public CdKeyBean fetchKeyValues(){
        CdKeyBean cdKeyBean = null;
        CdDataBusiness cdBusiness = CdDataBusiness.getInstance();
        // The "res_kv" URL from CdDataBusiness takes precedence. The fixed endpoint is used only
        // when that lookup is empty, so a missing entry still produces a request.
        String url = cdBusiness.getResUrl("res_kv");        
        if(TextUtils.isEmpty(url)){
            url = "http://appstore.example:9082/appstore/appstore/getResKv.action"; 
        }
        
        try {
            JsonHttpClient<CdKeyBean> client = new JsonHttpClient<CdKeyBean>();
            cdKeyBean = client.request(url, new OpenFileQuery(), CdKeyBean.class);           
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        
        return cdKeyBean;
    }
}
