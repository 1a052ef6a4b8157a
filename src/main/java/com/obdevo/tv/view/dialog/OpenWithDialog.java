package com.obdevo.tv.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.j256.ormlite.dao.Dao;
import com.obdevo.tv.R;
import com.obdevo.tv.bean.app.RelateInfoBean;
import com.obdevo.tv.bean.cddata.OpenFileBean;
import com.obdevo.tv.business.app.AppManager;
import com.obdevo.tv.business.app.InstalledApp;
import com.obdevo.tv.business.cache.OpenFileBusiness;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.category.FileOpener;
import com.obdevo.tv.db.DatabaseHelper;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.view.adapter.AppSelectAdapter;

import java.util.List;

/**
 * "Open with": the apps that handle the file's intent, and the open-file table's recommended app for
 * its type. The chosen app opens the file and is remembered for the intent's MIME type and scheme,
 * so the next file of that kind opens directly; a recommended app that is missing is downloaded.
 */
public class OpenWithDialog extends Dialog implements AdapterView.OnItemClickListener {
    final Activity activity;
    final Intent intent;
    final List<InstalledApp> apps;
    final FileInfo fileInfo;

    public OpenWithDialog(Activity activity, Intent intent, List<InstalledApp> apps, FileInfo fileInfo) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        this.apps = apps;
        this.fileInfo = fileInfo;
        InstalledApp recommended = recommendedApp();
        if (recommended != null) {
            apps.add(recommended);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_open_with);
        GridView grid = (GridView) findViewById(R.id.open_with_grid);
        AppSelectAdapter adapter = new AppSelectAdapter(activity);
        adapter.setItems(apps);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        if (apps == null || apps.isEmpty()) {
            findViewById(R.id.open_with_empty).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        InstalledApp app = apps.get(position);
        if (!app.installed) {
            // A recommended app that is missing is downloaded the way the catalog's apps are.
            AppManager.getInstance().startDownload(app.downloadUrl);
            return;
        }
        Intent query = new Intent(intent);
        query.setPackage(app.packageName);
        ResolveInfo info = activity.getPackageManager().resolveActivity(query, 0);
        if (info == null || info.activityInfo == null) {
            return;
        }
        String className = info.activityInfo.name;
        try {
            Dao<RelateInfoBean, ?> dao = DatabaseHelper.getInstance().getDao(RelateInfoBean.class);
            dao.create(new RelateInfoBean(intent.getType(), intent.getScheme(), app.packageName, className));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        FileOpener.startActivityFor(activity, intent, app.packageName, className);
    }

    /** The open-file table's recommended app for the file's type, unless a handler is that package. */
    private InstalledApp recommendedApp() {
        OpenFileBean.RecommendAppBean rec = OpenFileBusiness.getInstance().findRecommendApp(PathUtils.getExtension(fileInfo.name));
        if (rec == null) {
            return null;
        }
        for (InstalledApp app : apps) {
            if (app.packageName.equals(rec.packageName)) {
                return null;
            }
        }
        InstalledApp app = new InstalledApp(rec.title, rec.packageName, rec.iconUrl, rec.packageUrl);
        app.refreshState();
        return app;
    }
}
