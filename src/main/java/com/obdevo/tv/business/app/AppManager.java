/*
 * Singleton that holds the app catalog list and serves it through background tasks queued on
 * TaskManager. A network query (task id 2) ends in CatalogsCallback, which stores the result with
 * setCatalogs; that also writes a cache, and getCatalogs reads the cache when the field is still
 * null. Read tasks (id 1) run the loaders of this package, which call back into getCatalogs,
 * toCatalogItem and flattenApps. Downloads are requested from DownloadService by intents, and
 * their state is read from DownloadStatusManager. App lookups and lists skip catalogs whose
 * getIsShow is false.
 */
package com.obdevo.tv.business.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.obdevo.tv.AppConfig;
import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.db.DatabaseHelper;
import com.obdevo.tv.util.AppUtils;
import com.obdevo.tv.util.CleanLog;
import com.obdevo.tv.util.HashUtils;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.bean.app.AppCatalogBean;
import com.obdevo.tv.bean.app.AppCatalogItem;
import com.obdevo.tv.bean.app.AppInfoBean;
import com.obdevo.tv.bean.app.AppItem;
import com.obdevo.tv.bean.app.RelateInfoBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.apps.catalog.AppCatalogFetcher;
import com.obdevo.tv.util.http.api.request.CatalogRequest;
import com.obdevo.tv.business.download.DownloadService;
import com.obdevo.tv.business.download.DownloadState;
import com.obdevo.tv.business.download.DownloadStatusManager;
import com.obdevo.tv.business.download.DownloadTask;
import com.obdevo.tv.business.event.EventPoster;
import com.obdevo.tv.business.event.PackageChangeEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用管理类
 */
public class AppManager extends TaskManager {

	private static final String TAG = AppManager.class.getSimpleName();
	/**
	 * Created eagerly, so the constructor registers this object with EventPoster as soon as the
	 * class is loaded, and onEvent can receive package changes from then on.
	 */
	private static AppManager instance = new AppManager();
	
	/**
	 * Null until getCatalogs loads the cache or setCatalogs stores a query result. Several lookups
	 * below read this field directly and do not fall back to the cache.
	 */
	private ArrayList<AppCatalogBean> catalogs;
	/**
	 * Package-private so that CatalogQueryLoader can call it.
	 */
	AppCatalogFetcher fetcher = new AppCatalogFetcher();
	
	public static AppManager getInstance() {
		return instance;
	}
	
	private AppManager() {
		EventPoster.register(this);
	}
	
	/**
	 * All catalog loaders share task id 1, which cancelQueries and cancelDownload cancel. When
	 * AppConfig.resEssEnabled is false nothing is enqueued and the callback is never called from here.
	 */
	public void loadAllApps(Callback<List<AppItem>> callback) {
		if (AppConfig.resEssEnabled) {
			enqueue(new AllAppsLoader(this), callback, 1, true);
		}
	}
	
	public void loadUninstalledApps(Callback<List<AppItem>> callback) {
		if (AppConfig.resEssEnabled) {
			enqueue(new UninstalledAppsLoader(this), callback, 1, true);
		}
	}
	
	public void loadCatalogNames(Callback<List<String>> callback) {
		if (AppConfig.resEssEnabled) {
			enqueue(new CatalogNamesLoader(this), callback, 1, true);
		}
	}
	
	public void loadCatalog(String catalogName, Callback<AppCatalogItem> callback) {
		// Unlike the other loaders, a name lookup is dropped while any id 1 task is running, and
		// its callback is then never called.
		if (AppConfig.resEssEnabled && !isRunning(1)) {
			enqueue(new CatalogByNameLoader(this, catalogName), callback, 1, true);
		}
	}
	
	/**
	 * Returns false only when the URL belongs to an app in a shown catalog and the file at the
	 * task path either cannot be read as an archive or carries a different package name. A null
	 * task, or a URL not found in the catalogs, gives true.
	 */
	public boolean isTaskInstalled(DownloadTask task) {
		if (task == null) {
			return true;
		}
		final AppInfoBean app = findByDownloadUrl(task.getUrl());
		if (app != null) {
			PackageInfo info = AppUtils.getArchivePackageInfo(task.getPath());
			if (info == null) {
				return false;
			}else if (!app.getPackageName().equals(info.packageName)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Linear scan that returns the first match. It reads only the in-memory field, so it finds
	 * nothing before the catalogs have been loaded.
	 */
	private AppInfoBean findByDownloadUrl (String downloadUrl) {
        if (catalogs != null && !TextUtils.isEmpty(downloadUrl)) {
        	for (AppCatalogBean catalog : catalogs) {
        		if (catalog.getIsShow()) {
        			List<AppInfoBean> apps = catalog.getApps();
        			if (apps != null && apps.size() > 0) {
        				for (AppInfoBean app : apps) {
        					if (app.getDownloadUrl().equals(downloadUrl)) {
        						return app;
        					}
        				}
        			}
        		}
        	}
        }
        return null;
    }
	
	/**
	 * Also loads the cached catalogs into the field as a side effect. This lets the field-only
	 * lookups work after the call.
	 */
	public boolean hasCatalogs() {
		if (!AppConfig.resEssEnabled) {
			return false;
		}
		if (catalogs == null) {
			catalogs = getCatalogs();
		}
		return catalogs != null && catalogs.size() > 0;
	}

	/**
	 * Uses the in-memory field only, so it is false for every package until catalogs have been
	 * loaded or set.
	 */
	public boolean containsPackage(String packageName) {
		return findByPackageName(packageName) != null;
	}
	
	private AppInfoBean findByPackageName (String packageName) {
        if (catalogs != null && !TextUtils.isEmpty(packageName)) {
        	for (AppCatalogBean catalog : catalogs) {
        		if (catalog.getIsShow()) {
        			List<AppInfoBean> apps = catalog.getApps();
        			if (apps != null && apps.size() > 0) {
        				for (AppInfoBean app : apps) {
        					if (app.getPackageName().equals(packageName)) {
        						return app;
        					}
        				}
        			}
        		}
        	}
        }
        return null;
    }

	/**
	 * True as soon as any app in a shown catalog has a download task in the Running or Pending
	 * state. Apps without a task are skipped.
	 */
	public boolean hasActiveDownload() {
		if (catalogs != null) {
        	for (AppCatalogBean catalog : catalogs) {
        		if (catalog.getIsShow()) {
        			List<AppInfoBean> apps = catalog.getApps();
        			if (apps != null && apps.size() > 0) {
        				for (AppInfoBean app : apps) {
        					DownloadTask task = DownloadStatusManager.getInstance().getTask(app.getDownloadUrl());
        					if (task != null) {
        						if (task.getState() == DownloadState.Running || task.getState() == DownloadState.Pending) {
    		    					return true;
    		    				}
        					}
        				}
        			}
        		}
        	}
        }
		return false;
	}
	
	private String buildDownloadPath(String url) {
    	// The file goes under an "ess" subfolder of the download directory and is named from a
    	// hash of the URL plus ".apk", so the URL alone decides the target path.
    	return PathUtils.join(PathUtils.join(DownloadStatusManager.getInstance().getDownloadDir(), "ess"), HashUtils.hash(url) + ".apk");
    }
	
	/**
	 * A true result only means the service start was requested without an exception. The download
	 * itself runs in DownloadService.
	 */
	public boolean startDownload(String url) {
		try {
			String path = buildDownloadPath(url);
			Intent intent = new Intent(GlobalApplication.context, DownloadService.class);
			intent.putExtra("down_action", 2);
			intent.putExtra("down_url", url);
			intent.putExtra("down_path", path);
			GlobalApplication.context.startService(intent);
			return true;
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return false;
	}
	
	public void cancelDownload(String url) {
		// Cancels every task id 1 query before asking the service to stop the download, so a
		// pending catalog or app list load is dropped as well.
		cancel(1);
		try {
			Intent intent = new Intent(GlobalApplication.context, DownloadService.class);
			intent.putExtra("down_action", 3);
			intent.putExtra("down_url", url);
			GlobalApplication.context.startService(intent);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	public void cancelQueries() {
		cancel(1);
	}
	
	/**
	 * An empty string here, and -1 from getTaskProgress, mean there is no task for this URL.
	 */
	public String getTaskPath(String url) {
		DownloadTask task = DownloadStatusManager.getInstance().getTask(url);
		return task == null ? "" : task.getPath();
	}
	
	public int getTaskProgress(String url) {
		DownloadTask task = DownloadStatusManager.getInstance().getTask(url);
		return task == null ? -1 : task.getProgress();
	}
	
	public void queryCatalogs() {
		// Only one catalog query can be queued at a time. A call made while task 2 is running is
		// logged and ignored.
		if (isRunning(2)) {
			Log.e(TAG, "has query task!");
			return;
		}
		CatalogRequest query = new CatalogRequest();
		query.setType(1);
		query.setLimit(-1);
		query.setOffset(0);
		query.setChannel(CleanLog.getChannel());
		// The fetched list is handed to CatalogsCallback, which stores it, caches it and posts the
		// flattened apps.
		enqueue(new CatalogQueryLoader(this, query), new CatalogsCallback(this), 2, true);
	}
	
	/**
	 * Builds a new AppItem from the first shown catalog entry whose package name matches. Returns
	 * null if none matches or no catalogs are loaded or cached.
	 */
	public AppItem findAppItem(final String packageName) {
        // Unlike findByPackageName, this goes through getCatalogs and so falls back to the cache.
        List<AppCatalogBean> catalogList = getCatalogs();
        if (catalogList == null) {
            return null;
        }
        for (AppCatalogBean catalog : catalogList) {
            if (catalog.getIsShow()) {
                List<AppInfoBean> apps = catalog.getApps();
                if (apps != null && apps.size() > 0) {
                    for (AppInfoBean appInfo : apps) {
                        if (appInfo.getPackageName().equals(packageName)) {
                            AppItem appItem = new AppItem(appInfo.getAppName(), appInfo.getIcon(), appInfo.getIsTop(), appInfo.getDownloadUrl(), appInfo.getPosterWide(), appInfo.getPoster());
                            appItem.genAppInfo(appInfo);
                            return appItem;
                        }
                    }
                }
            }
        }
        return null;
    }
	
	void setCatalogs (ArrayList<AppCatalogBean> catalogs) {
		this.catalogs = catalogs;
		// Written under the same "category_app" key that getCatalogs reads, so a later start can
		// use the last fetched list.
		PathUtils.saveCache(catalogs, "category_app");
	}
	
	@SuppressWarnings("unchecked")
	final ArrayList<AppCatalogBean> getCatalogs() {
		if (catalogs != null) {
			return catalogs;
		}
		// If the cache yields null, the field stays null and the next call tries the cache again.
		catalogs = (ArrayList<AppCatalogBean>) PathUtils.loadCache("category_app", new CatalogListType(this).getType());
		return catalogs;
	}
	
	/**
	 * Returns null for a null, hidden or app-less catalog. Top apps and ordinary apps are counted
	 * separately in list order. Only the first 3 of each kind of top app and the first 70 ordinary
	 * apps are kept. For example, 5 top and 100 ordinary apps give 3 + 70 = 73 items.
	 */
	AppCatalogItem toCatalogItem(AppCatalogBean catalog) {
		if (catalog != null 
				&& catalog.getIsShow() 
				&& catalog.getApps() != null 
				&& catalog.getApps().size() != 0) {
			// The same limits, 3 and 70, are passed to the item, next to the counts used in the
			// loop below.
			AppCatalogItem appCatalog = new AppCatalogItem(catalog.getCataTypeName(), 3, 70);
			List<AppInfoBean> apps = catalog.getApps();
			if (apps != null && apps.size() > 0) {
				int countTop = 0;
				int countOrdinary = 0;
				for (AppInfoBean app : apps) {
					boolean doAdd = false;
					if (app.getIsTop()) {
						countTop ++;
						// The counter keeps rising past the limit, so each later top app is still
						// counted but not added.
						if (countTop <= 3) {
							doAdd = true;
						}
					} else {
						countOrdinary ++;
						if (countOrdinary <= 70) {
							doAdd = true;
						}
					}
					if (doAdd) {
						AppItem appItem = new AppItem(app.getAppName(), app.getIcon(), app.getIsTop(), app.getDownloadUrl(), app.getPosterWide(), app.getPoster());
						appItem.genAppInfo(app);
						appCatalog.add(appItem);
					}
				}
			}
			return appCatalog;
		}
		return null;
	}
	
	/**
	 * Returns every app of every shown catalog, with no cap and no removal of duplicates. No
	 * catalogs (none loaded or cached yet) give an empty list.
	 */
	List<AppItem> flattenApps(List<AppCatalogBean> catalogs) {
		List<AppItem> apps = new ArrayList<AppItem>();
		if (catalogs == null) {
			return apps;
		}
		for(AppCatalogBean catalog : catalogs) {
			if(catalog.getIsShow()) {
				List<AppInfoBean> appBeans = catalog.getApps();
				if(appBeans != null && appBeans.size() > 0) {
					for(AppInfoBean bean : appBeans) {
						AppItem item = new AppItem(bean.getAppName(), bean.getIcon(), bean.getIsTop(), 
								bean.getDownloadUrl(), bean.getPosterWide(), bean.getPoster());
						item.genAppInfo(bean);
						apps.add(item);
					}
				}
			}
		}
		return apps;
	}
	
	/**
	 * Removes every RelateInfoBean row whose PACKAGE_NAME equals the package. A database error is
	 * logged and not rethrown.
	 */
	private void deleteRelateInfo(String packageName) {
		try {
			DatabaseHelper helper = DatabaseHelper.getInstance();
			DeleteBuilder builder = helper.getDao(RelateInfoBean.class).deleteBuilder();
			builder.where().eq("PACKAGE_NAME", packageName);
			builder.delete();
		}catch(SQLException e) {
			LogUtils.logException(e);
		}	
	}
	
	@com.squareup.otto.Subscribe
	public void onEvent(PackageChangeEvent event) {
		// Only packages found in the in-memory catalogs are handled. An install is logged as an
		// event and an uninstall deletes the related rows. Other change types do nothing.
		if(containsPackage(event.packageName)) {
			if(event.action == PackageChangeEvent.ChangeType.Install) {
				CleanLog.logEvent("essential", "installed", event.packageName);
			}else if(event.action == PackageChangeEvent.ChangeType.UnInstall) {
				deleteRelateInfo(event.packageName);
			}
		}
	}
}
