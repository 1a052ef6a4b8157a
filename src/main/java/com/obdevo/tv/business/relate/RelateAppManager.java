/*
 * Lazily created singleton that reports media counts to one listener and handles a helper app.
 * When it is created it registers with the event bus. Each time a listener is set, and each time a
 * scan-finished status event arrives, it asks the category loader for apk, video, image and audio
 * counts. The counts come back through CountMapCallback, and each entry is forwarded to the
 * listener. It also shows a confirm dialog that clears cached relation data, decides whether to
 * offer the helper app, and installs or downloads it when it is opened, counting each open in
 * preferences.
 */
package com.obdevo.tv.business.relate;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Button;

import com.obdevo.tv.R;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.Prefs;
import com.obdevo.tv.bean.app.AppItem;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.app.AppManager;
import com.obdevo.tv.business.app.PackageBusiness;
import com.obdevo.tv.business.category.CategoryLoader;
import com.obdevo.tv.business.category.FileOpener;
import com.obdevo.tv.business.scan.MediaScanner;
import com.obdevo.tv.business.download.aria.DownloadManager;
import com.obdevo.tv.business.event.EventPoster;
import com.obdevo.tv.business.event.IntValueEvent;
import com.squareup.otto.Subscribe;
import com.obdevo.tv.view.dialog.ConfirmDialog;

import java.util.List;
import java.util.Map;

public class RelateAppManager extends TaskManager{

    private static RelateAppManager instance;

    /**
     * The first call creates the instance, and the constructor registers that instance with the
     * bus.
     */
    public static RelateAppManager getInstance(){
        if(instance == null){
            instance = new RelateAppManager();
        }
        return instance;
    }

    /**
     * Only one listener is held: setting a new one replaces the old, and null stops notifications.
     */
    private CountListener mListener;

    private RelateAppManager(){
        EventPoster.register(this);
    }

    /**
     * The request covers four scan types, and the results come back through CountMapCallback to
     * notifyCounts.
     */
    private void queryCounts(){
        CategoryLoader.getInstance().loadCategoriesAsync(new MediaScanner.ScanType[] {
                MediaScanner.ScanType.Apk, MediaScanner.ScanType.Video,
                MediaScanner.ScanType.Image, MediaScanner.ScanType.Audio}, new CountMapCallback(this));
    }

    /**
     * The media scanner posts 2 when a scan is over: the counts are queried again for the listener.
     */
    @Subscribe
    public void onScanStatus(IntValueEvent event){
        if(event.getValue() == 2){
            queryCounts();
        }
    }

    /**
     * Triggers a count query right away even when listener is null; in that case notifyCounts
     * returns without doing anything.
     */
    public void setListener(CountListener listener){
        mListener = listener;
        queryCounts();
    }

    void notifyCounts(Map<MediaScanner.ScanType, Integer> map){
        if(mListener == null || map == null){
            return;
        }
        // Makes one callback per map entry, in the map's iteration order. Values must be non-null,
        // because onCountChanged takes an int.
        for(MediaScanner.ScanType type : map.keySet()){
            mListener.onCountChanged(type, map.get(type));
        }
    }

    /**
     * Any failure while building or showing the dialog is logged and swallowed. The confirm button
     * gets focus before the dialog is shown, so the dialog opens with it focused.
     */
    public void showClearDialog(Context context, Resources res) {
        try{
            ConfirmDialog dialog = new ConfirmDialog(context, res.getString(R.string.related_msg), res
                    .getString(R.string.cancel), res.getString(R.string.confirm));
            Button b = dialog.getConfirmButton();
            b.setOnClickListener(new ClearClickListener(this, dialog));
            b.requestFocus();
            dialog.show();
        }catch(Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Returns true only when the list is non-null, the helper package is not installed, the open
     * counter is still 0 and the list contains the helper. For example, a call made after
     * openRelateApp returns false because the counter is then 1.
     */
    public boolean hasRelateApp(List<AppItem> apps) {
        if (apps == null) {
            return false;
        }
        if (PackageBusiness.getInstance().isInstalled("com.wukongtv.wkhelper")) {
            return false;
        }
        // Only offered while the helper has never been opened from here
        if (Prefs.getInt("s_ctrl_o_c", 0) != 0) {
            return false;
        }
        for (AppItem app : apps) {
            if (app.packageName.equals("com.wukongtv.wkhelper")) {
                return true;
            }
        }
        return false;
    }

    public void openRelateApp() {
        // The open counter is raised before the lookup, so hasRelateApp returns false afterwards
        // even when no app item is found.
        Prefs.putInt("s_ctrl_o_c", Prefs.getInt("s_ctrl_o_c", 0) + 1);
        AppItem app = AppManager.getInstance().findAppItem("com.wukongtv.wkhelper");
        if (app != null) {
            // A finished download is installed from its task path; for any other status a download
            // is started under the app's name.
            if (app.type == AppItem.StatusType.Downloaded) {
                FileOpener.installApk(AppManager.getInstance().getTaskPath(app.downloadUrl));
            } else {
                DownloadManager.getInstance().startDownload(app.downloadUrl, app.appName);
            }
        }
    }

    /**
     * Receives one call per scan type, with that type's count.
     */
    public interface CountListener{
        void onCountChanged(MediaScanner.ScanType type, int count);
    }

}
