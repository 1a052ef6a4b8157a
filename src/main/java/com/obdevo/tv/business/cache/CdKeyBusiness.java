/*
 * Holds a key-value configuration bean fetched from the server, saves it as JSON in the private
 * file res_kv, and applies its switches to AppConfig. loadKeys runs a CdKeyTask in the background.
 * CdKeyCallback then stores the result, applies the flags again and saves it, all under lock.
 * getUrl looks up a URL by key and falls back to a default the caller supplies.
 */
package com.obdevo.tv.business.cache;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obdevo.tv.AppConfig;
import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.bean.cddata.CdKeyBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.cache.remote.ResourceApi;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * 云表KEY-VALUE业务
 */
public class CdKeyBusiness extends TaskManager {

    private static CdKeyBusiness instance = new CdKeyBusiness();

    private CdKeyBusiness() {
        loadFromFile();
    }

    public static CdKeyBusiness getInstance() {
        return instance;
    }

    public void loadKeys() {
        ResourceApi fetcher = new ResourceApi();
        CdKeyTask task = new CdKeyTask(this, fetcher);
        CdKeyCallback callback = new CdKeyCallback(this);
        enqueue(task, callback, 1, true);
    }

    /**
     * Starts as an empty bean and is replaced by the copy read from file at construction or by a
     * fetched copy.
     */
    CdKeyBean keyBean = new CdKeyBean();
    Object lock = new Object();

    final void saveToFile() {
        try {
            FileOutputStream writer = GlobalApplication.context.openFileOutput("res_kv", Context.MODE_PRIVATE);
            String text = new Gson().toJson(keyBean);
            writer.write(text.getBytes());
            writer.close();
        } catch (Exception exc) {
            LogUtils.logException(exc);
        }
    }

    private void loadFromFile() {
        try (FileInputStream reader = GlobalApplication.context.openFileInput("res_kv")) {
            // If the file is missing or unreadable, the exception is swallowed, the empty bean
            // stays, and the flags are not applied here.
            keyBean = new Gson().fromJson(new InputStreamReader(reader), CdKeyBean.class);
            applyConfigFlags();
        } catch (Exception exc) {

        }
    }

    public final void applyConfigFlags() {
        // Defaults are restored first, so each flag ends up true only if both the default and the
        // bean allow it. A remote value can switch a feature off but not on.
        AppConfig.loadDefaults();
        AppConfig.weixinEnabled = (keyBean.isWeixin && AppConfig.weixinEnabled);
        AppConfig.resEssEnabled = (keyBean.isResEss && AppConfig.resEssEnabled);
        AppConfig.resVideoEnabled = (keyBean.isResVideo && AppConfig.resVideoEnabled);
    }

    /**
     * 查询网址。
     *
     * @param key    要查询的KEY
     * @param defVal 默认地址
     */
    public String getUrl(String key, String defVal) {
        // Returns defVal when the bean or its list is null, the key is empty, or no key matches.
        // The first matching pair wins.
        if (keyBean != null && keyBean.urls != null && !TextUtils.isEmpty(key)) {
            for (CdKeyBean.KeyValuePair pair : keyBean.urls) {
                if (key.equals(pair.key)) {
                    return pair.value;
                }
            }
        }
        return defVal;
    }
}
