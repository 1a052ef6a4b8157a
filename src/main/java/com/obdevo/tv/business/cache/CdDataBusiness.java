/*
 * Keeps a list of remote resources and saves it as JSON in the private file resList2. Each
 * resource has a name, a URL, a refresh period in seconds and the time it was last requested.
 * loadResList fetches a new list in the background, and ResListCallback then calls updateResList
 * and checkExpired under lock. checkExpired calls the refresh method of the business tied to each
 * expired name and saves the new request times. getResUrl looks up a URL by resource name and
 * returns null until a list is loaded.
 */
package com.obdevo.tv.business.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.bean.cddata.ResBean;
import com.obdevo.tv.bean.cddata.ResSaveBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.app.AppManager;
import com.obdevo.tv.business.cache.remote.ResourceApi;
import com.obdevo.tv.business.splash.SplashBusiness;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 云表解析和持久化
 */
public class CdDataBusiness extends TaskManager {

    /**
     * Created eagerly; the constructor restores the saved list from file before any lookup can
     * happen.
     */
    private static CdDataBusiness instance = new CdDataBusiness();

    private CdDataBusiness() {
        loadFromFile();
    }

    public static CdDataBusiness getInstance() {
        return instance;
    }

    ResourceApi fetcher = new ResourceApi();

    public void loadResList() {
        ResListTask task = new ResListTask(this);
        ResListCallback callback = new ResListCallback(this);
        enqueue(task, callback, 1, true);
    }

    /**
     * Guards resList for getResUrl, checkExpired and the callback's update; updateResList takes no
     * lock itself.
     */
    Object lock = new Object();

    /**
     * 扫描已缓存的名称,遇到过期的自动刷新。
     */
    public void checkExpired() {
        synchronized (lock) {
            if (resList != null) {
                boolean saved = false;
                for (ResSaveBean res : resList) {
                    // Example: resTime 600 and a last request 700 s ago give diff 700 > 600, so
                    // the resource is refreshed. A lastRequestTime of 0 makes any entry count as
                    // expired. Math.abs counts the gap even if the clock moved backwards.
                    long now = System.currentTimeMillis();
                    long diff = Math.abs(now - res.lastRequestTime) / 1000;
                    if (diff > res.resTime) {
                        requestResource(res);
                        // Marks that a lastRequestTime changed and has to be written back to the
                        // file.
                        saved = true;
                    }
                }
                if (saved)
                    saveToFile();
            }
        }
    }

    private List<ResSaveBean> resList;

    /**
     * 获取网址
     *
     * @param resName key
     * @return 返回网址,如果网址不存在或者没有缓存就返回null。
     */
    public String getResUrl(String resName) {
        synchronized (lock) {
            if (resList != null) {
                for (ResSaveBean res : resList) {
                    if (res.resName.equals(resName)) {
                        return res.resUrl;
                    }
                }
            }
            return null;
        }
    }

    /**
     * 触发网络请求
     */
    private void requestResource(ResSaveBean res) {
        try {
            Log.e("CdDataBusiness", "请求资源" + res.resName + ":" + res.resUrl);
            // The time is stamped before the refresh is dispatched, so a failed refresh still
            // waits a full period before the next try.
            res.lastRequestTime = System.currentTimeMillis();
            // Each known name starts one business refresh. Other names only get their time
            // stamped.
            switch (res.resName) {
                case "res_video":
                    VideoBusiness.getInstance().refreshVideoList();
                    break;
                case "res_apk_v2":
                    AppManager.getInstance().queryCatalogs();
                    break;
                case "res_kv":
                    CdKeyBusiness.getInstance().loadKeys();
                    break;
                case "res_splash":
                    SplashBusiness.getInstance().refresh();
                    break;
                case "res_open_file":
                    OpenFileBusiness.getInstance().refresh();
                default:
                    break;
            }
        } catch (Exception exc) {
            LogUtils.logException(exc);
        }
    }

    void updateResList(List<ResBean> resBeans) {
        try {
            if (resBeans != null) {
                List<ResSaveBean> resSaveBeans = new ArrayList<ResSaveBean>();
                for (ResBean resBean : resBeans) {
                    // Entries with a period under 300 seconds are dropped, for example resTime 120
                    // is skipped with a log. Entries without a URL or a name are also dropped.
                    if (resBean.resTime < 300) {
                        Log.e("CdDataBusiness", "更新周期太短 : " + resBean.resName);
                        continue;
                    }
                    if (!TextUtils.isEmpty(resBean.resUrl)
                            && !TextUtils.isEmpty(resBean.resName)) {
                        // toSaveBean keeps the lastRequestTime from the old list for a matching
                        // name, so replacing the list does not reset refresh timers.
                        ResSaveBean resSaveBean = toSaveBean(resBean);
                        resSaveBeans.add(resSaveBean);
                    } else
                        Log.e("CdDataBusiness", "资源信息不能为空");

                }
                // The whole list is replaced, and names missing from the new reply are forgotten.
                this.resList = resSaveBeans;
                saveToFile();
            }
        } catch (Exception exc) {
            LogUtils.logException(exc);
        }
    }

    private void saveToFile() {
        try {
            FileOutputStream writer = GlobalApplication.context.openFileOutput("resList2", Context.MODE_PRIVATE);
            writer.write(new Gson().toJson(resList).getBytes());
            writer.close();

        } catch (Exception exc) {
            LogUtils.logException(exc);
        }
    }

    private ResSaveBean toSaveBean(ResBean resBean) {
        ResSaveBean resSaveBean = new ResSaveBean();
        resSaveBean.resName = resBean.resName;
        resSaveBean.resUrl = resBean.resUrl;
        resSaveBean.resTime = resBean.resTime;
        resSaveBean.lastRequestTime = getLastRequestTime(resBean.resName);
        return resSaveBean;
    }

    /**
     * Returns 0 for a name not seen before, which makes it expire on the next checkExpired.
     */
    private long getLastRequestTime(String resName) {
        if (resList != null) {
            for (ResSaveBean res : resList) {
                if (res.resName.equals(resName)) {
                    return res.lastRequestTime;
                }
            }
        }

        return 0;
    }

    private void loadFromFile() {
        // A missing or unreadable file leaves resList null. getResUrl then returns null and
        // checkExpired does nothing until a list arrives.
        try (FileInputStream fis = GlobalApplication.context.openFileInput("resList2")) {

            this.resList = new Gson().fromJson(new InputStreamReader(fis),
                    new ResSaveListType(this).getType());
        } catch (Exception exc) {

        }
    }
}
