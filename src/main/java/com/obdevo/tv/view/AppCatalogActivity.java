/*
 * Shows an app catalog as ViewPager pages, one per catalog name, each holding rows of app tiles
 * that CatalogRows builds through a RowCallback. Catalog names load first through AppManager with
 * a TabListCallback, and page contents then load asynchronously through item callbacks. Each
 * tile's tag is an AppItem whose type decides both how the tile is drawn and what a click does.
 * While a download runs, a 500 ms timer redraws the current page's tiles; onPause stops the timer
 * and cancels pending queries. Otto events for downloads and package changes trigger redraws or
 * reloads.
 */
package com.obdevo.tv.view;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obdevo.tv.R;
import com.obdevo.tv.bean.app.AppCatalogItem;
import com.obdevo.tv.bean.app.AppItem;
import com.obdevo.tv.business.app.AppManager;
import com.obdevo.tv.business.category.FileOpener;
import com.obdevo.tv.business.event.DownloadEvent;
import com.obdevo.tv.business.event.PackageChangeEvent;
import com.obdevo.tv.util.CleanLog;
import com.obdevo.tv.util.LinkUtil;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.ToastUtil;
import com.obdevo.tv.view.component.ViewPagerIndicator;
import com.obdevo.tv.view.dialog.ConfirmDialog;
import com.obdevo.tv.view.fileop.FocusHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppCatalogActivity extends BaseActivity implements View.OnFocusChangeListener {

	final static String TAG = AppCatalogActivity.class.toString();

	LayoutInflater layoutInflater;
	ViewPager viewPager;
	ViewPagerIndicator pageIndicator;
	CatalogPagerAdapter pagerAdapter;

	private ViewGroup lockView;
	private FocusHandler focusHandler = new FocusHandler(this);

	/**
	 * Indexed by page position. A slot stays null until fillRow builds that page, and the progress
	 * timer skips null slots.
	 */
	CatalogRows[] rowGroups;
	/**
	 * The same list object is handed to CatalogPagerAdapter, so the pages it shows are exactly
	 * these containers.
	 */
	List<ViewGroup> rowContainers = new ArrayList<ViewGroup>();

	/**
	 * One slot per page. loadCatalog treats a null slot as a page whose catalog has not loaded
	 * yet.
	 */
	AppCatalogItem[] catalogItems;
	/**
	 * Catalog names in page order. loadCatalog and loadCurrentCatalog use the pager index directly
	 * as an index into this list.
	 */
	List<String> catalogNames = new ArrayList<String>();
	Timer refreshTimer;

	//RowCallback主要是列表页面中不同行的生成类
	private RowCallback rowCallback = new AppCatalogAdapterFactory(this);

	/**
	 * Both option sets show their placeholder drawable while loading, for an empty URI and on
	 * failure, and cache images in memory and on disk. The first set is for top tiles and the
	 * second for normal tiles.
	 */
	com.nostra13.universalimageloader.core.DisplayImageOptions topImageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).showImageOnLoading(R.drawable.top_apk)
			.showImageForEmptyUri(R.drawable.top_apk).showImageOnFail(R.drawable.top_apk).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	com.nostra13.universalimageloader.core.DisplayImageOptions catalogImageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).showImageOnLoading(R.drawable.catalog_apk)
			.showImageForEmptyUri(R.drawable.catalog_apk).showImageOnFail(R.drawable.catalog_apk).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_catalog;
	}

	@Override
	protected void initViews() {
		setTopTitle(R.string.essential_category);
		layoutInflater = getLayoutInflater();
		viewPager = (ViewPager) this.findViewById(R.id.maingpage_vp);
		pageIndicator = (ViewPagerIndicator) this.findViewById(R.id.mainpage_indicator);
		pageIndicator.setOnPageChangeListener(new AppCatalogPagerListener(this));
		lockView = (ViewGroup) findViewById(R.id.maingpage_lock);
		pagerAdapter = new CatalogPagerAdapter(rowContainers);
		pageIndicator.setFocusLock(lockView);
		viewPager.setAdapter(pagerAdapter);
		//最开始加载tab列表
		AppManager.getInstance().loadCatalogNames(new TabListCallback(this));
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if(hasFocus) {
			focusHandler.showFocus(view);
		}else{
			focusHandler.hideFocus();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting defers the work until the pager has run its pending work. The pager then jumps
		// to page 0 without animation, and that page reloads on every resume.
		final ViewPager tabs = viewPager;
		tabs.post(new Runnable() {
			@Override
			public void run() {
				tabs.setCurrentItem(0,false);
				loadCurrentCatalog();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the timer here means no progress ticks run while the screen is paused.
		// Cancelling queries drops pending catalog loads.
		stopProgressTimer();
		AppManager.getInstance().cancelQueries();
	}

	/**
	 * Requests page item's catalog only while its slot is still null, and passes the result to an
	 * ItemLoadCallback bound to that index. A null slot whose index is outside catalogNames loads
	 * nothing. An index at or past catalogItems.length, or one already loaded, reloads the current
	 * page instead.
	 */
	void loadCatalog(final int item) {
		if (item < catalogItems.length && catalogItems[item] == null) {
			if (item > -1 && item < catalogNames.size()) {
				AppManager.getInstance().loadCatalog(catalogNames.get(item), new ItemLoadCallback(this, item));
			}
		} else loadCurrentCatalog();
	}

	/**
	 * Rebuilds one page: it clears its row_container, lays the catalog out with 7 normal tiles per
	 * row, and stores the new CatalogRows in rowGroups. An out-of-range position, a null item or a
	 * null rowGroups leaves everything unchanged.
	 */
	void fillRow(AppCatalogItem item, int position) {
		if (position >= 0 && position < rowContainers.size() &&
				item != null && rowGroups != null && position < rowGroups.length) {
			ViewGroup  container = (ViewGroup)rowContainers.get(position).findViewById(R.id.row_container);
			container.removeAllViews();
			CatalogRows group = new CatalogRows(item, rowCallback, container, 7);
			rowGroups[position] = group;
		}
	}

	/**
	 * Reloads whichever page is showing. The result goes to an ItemUpdateCallback that is not
	 * bound to an index.
	 */
	final void loadCurrentCatalog() {
		final int item = viewPager.getCurrentItem();
		if (item > -1 && item < catalogNames.size()) {
			//根据引导页名称加载列表
			AppManager.getInstance().loadCatalog(catalogNames.get(item), new ItemUpdateCallback(this));
		}
	}

	void updateRows(List<ViewGroup> rows) {
		if (rows != null && rows.size() > 0) {
			for (ViewGroup g : rows) updateRowItems(g);
		}
	}

	/**
	 * Walks a row's children from last to first and redraws each one whose tag is set; children
	 * with a null tag are skipped.
	 */
	private void updateRowItems(ViewGroup row) {
		if (row != null && row.getChildCount() != 0) {
			int count = row.getChildCount();
			while (count > 0) {
				View item = row.getChildAt(--count);
				AppItem tag = (AppItem)item.getTag();
				if (tag != null) updateItemState(item, tag);
			}
		}
	}

	/**
	 * Maps the item's type onto the tile's overlays. Installed and Downloaded show their state
	 * badge, Downloading shows the progress bar filled from getTaskProgress, and Normal shows
	 * neither. The name label is changed only for non-top tiles and is hidden only while
	 * downloading.
	 */
	void updateItemState(View itemView, AppItem item) {
		switch (item.type) {
			case Installed:{
				ImageView view = (ImageView)itemView.findViewById(R.id.essential_image_state);
				view.setBackgroundResource(R.drawable.apk_state_installed);
				view.setVisibility(View.VISIBLE);
				if(!item.isTop){
					itemView.findViewById(R.id.essential_item_name).setVisibility(View.VISIBLE);
				}
				itemView.findViewById(R.id.download_progress).setVisibility(View.GONE);
				break;
			}
			case Downloading:{
				itemView.findViewById(R.id.essential_image_state).setVisibility(View.GONE);
				if(!item.isTop){
					itemView.findViewById(R.id.essential_item_name).setVisibility(View.GONE);
				}
				ProgressBar progressBar = (ProgressBar)itemView.findViewById(R.id.download_progress);
				progressBar.setVisibility(View.VISIBLE);
				int progress = AppManager.getInstance().getTaskProgress(item.downloadUrl);
				progressBar.setProgress(progress);
				break;
			}
			case Downloaded:{
				ImageView view = (ImageView)itemView.findViewById(R.id.essential_image_state);
				view.setBackgroundResource(R.drawable.apk_state_downloaded);
				view.setVisibility(View.VISIBLE);
				if(!item.isTop){
					itemView.findViewById(R.id.essential_item_name).setVisibility(View.VISIBLE);
				}
				itemView.findViewById(R.id.download_progress).setVisibility(View.GONE);
				break;
			}
			case Normal:{
				itemView.findViewById(R.id.essential_image_state).setVisibility(View.GONE);
				if(!item.isTop){
					itemView.findViewById(R.id.essential_item_name).setVisibility(View.VISIBLE);
				}
				itemView.findViewById(R.id.download_progress).setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Supplies the views CatalogRows arranges: a container for the top row and for each normal
	 * row, plus one item view per app. Items arrive as Object, and CatalogRows passes AppItem
	 * values.
	 */
	public interface RowCallback {
		ViewGroup createTopRowView(ViewGroup parent);
		ViewGroup createNormalRowView(ViewGroup parent);
		View createTopItemView(ViewGroup row, Object item);
		View createNormalItemView(ViewGroup row, Object item);
	}

	/**
	 * Only the start_activity action does anything. It opens the class named in the link, resolved
	 * against this app's package, and logs any launch failure. Other actions, or an empty class
	 * name, are ignored.
	 */
	private void handleLink(String url) {
		LinkUtil.LinkInfo li = LinkUtil.parseLink(url);
		if (li.action.equals("start_activity")) {
			Intent i = new Intent();
			if (!TextUtils.isEmpty(li.className)) {
				i.setComponent(new ComponentName(this,li.className));
				try {
					startActivity(i);
				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}
		}
	}

	/**
	 * A link stored in downloadUrl takes priority over the tile's download state.
	 */
	void onItemClick(View item) {
		AppItem tag = (AppItem)item.getTag();
		if (tag != null) {
			//先判断是否有link字段
			if(LinkUtil.isLink(tag.downloadUrl)){
				handleLink(tag.downloadUrl);
			}else{
				// Installed asks whether to run the app, Downloading asks before stopping,
				// Downloaded installs the file at the task's path, and Normal reports the package
				// and starts a download.
				switch (tag.type) {
					case Installed:{
						showRunDialog(tag);
						break;
					}
					case Downloading:{
						showStopDownDialog(new DownloadStopRunnable(this,tag,item));
						break;
					}
					case Downloaded:{
						FileOpener.installApk(AppManager.getInstance().getTaskPath(tag.downloadUrl));
						break;
					}
					case Normal:{
						reportPackage(tag.packageName);
						// Only when AppManager accepts the download is the tile switched to
						// Downloading locally. Its progress resets to 0 and the timer starts, so
						// later ticks move the bar. A refused start shows an error toast and
						// leaves the tile unchanged.
						if (AppManager.getInstance().startDownload(tag.downloadUrl)) {
							startProgressTimer();
							tag.type = AppItem.StatusType.Downloading;
							if(!tag.isTop){
								item.findViewById(R.id.essential_item_name).setVisibility(View.GONE);
							}
							ProgressBar progressBar = (ProgressBar)item.findViewById(R.id.download_progress);
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(0);
						} else {
							ToastUtil.show(R.string.tip_download_error);
						}
						break;
					}
				}			
			}
		}
	}

	/**
	 * Cancels any running timer before creating a new one, so at most one timer exists. It first
	 * fires after 500 ms and then every 500 ms. Each tick posts to the pager because Android views
	 * may only be touched on the UI thread.
	 */
	final void startProgressTimer() {
		if (refreshTimer != null) refreshTimer.cancel();
		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (viewPager != null) {
					viewPager.post(new Runnable() {
						@Override
						public void run() {
							// The current pager index picks the rowGroups slot, and a page whose
							// rows are not built yet is skipped.
							CatalogRows rows = rowGroups[viewPager.getCurrentItem()];
							if (rows != null) updateRows(rows.getGroups());
						}						
					});
				}
			}
		}, 500, 500);
	}

	/**
	 * The confirm button gets focus. The stop action runs only on confirm, before the dialog
	 * closes; cancelling just closes the dialog.
	 */
	private void showStopDownDialog(final Runnable stopCallback) {
		final ConfirmDialog dialog = new ConfirmDialog(this,
				getResources().getString(R.string.dialog_stop_down_title),
				getResources().getString(R.string.cancel), getResources()
				.getString(R.string.confirm));
		dialog.show();
		Button btnConfirm = dialog.getConfirmButton();
		btnConfirm.requestFocus();
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopCallback.run();
				dialog.dismiss();
			}
		});

	}

	/**
	 * Can be called when no timer exists. Clearing the field drops the cancelled timer, so a later
	 * start makes a fresh one.
	 */
	final void stopProgressTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/**
	 * Logs an essential event with the tapped package name as its value.
	 */
	private void reportPackage(String packageName) {
		CleanLog.logEvent("essential", "package_name", packageName);
	}

	/**
	 * The dialog gets no cancel label, and its confirm click goes to an AppCatalogRunClickListener
	 * bound to this item.
	 */
	private void showRunDialog(AppItem item) {
		final ConfirmDialog dialog = new ConfirmDialog(this,
				getResources().getString(R.string.run_tip) + item.appName + "?",
				null,getResources().getString(R.string.run));
		dialog.getConfirmButton().requestFocus();
		dialog.getConfirmButton().setOnClickListener(new AppCatalogRunClickListener(this,dialog,item));
		dialog.show();
	}

	/**
	 * Posting to the pager runs the refresh task on the UI thread, whichever thread posted the
	 * download event.
	 */
	@com.squareup.otto.Subscribe
	public void onEvent(DownloadEvent e) {
		viewPager.post(new AppCatalogRefreshTask(this));
	}

	/**
	 * The handled flag on the event lets only the first subscriber that sees it reload; later
	 * deliveries skip it.
	 */
	@com.squareup.otto.Subscribe
	public void onEvent(PackageChangeEvent e) {
		if (!e.isHandled()) {
			e.markHandled();
			loadCurrentCatalog();
		}
	}

	/**
	 * Each page is the row container itself, so isViewFromObject compares by identity.
	 */
	static class CatalogPagerAdapter extends PagerAdapter {

		private List<ViewGroup> rows;

		public CatalogPagerAdapter (List<ViewGroup> rows) {
			this.rows = rows;
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		/**
		 * A container still attached to an earlier parent is detached first, because a view can
		 * have only one parent. Errors are logged, and the container is returned either way.
		 */
		public View addRow(ViewGroup container, int position) {
			try{
				if(rows.get(position).getParent() == null){
					container.addView(rows.get(position), 0);
				}else{
					((ViewGroup)rows.get(position).getParent()).removeView(rows.get(position));
					container.addView(rows.get(position), 0);
				}
			}catch(Exception e){
				LogUtils.logException(e);
			}
			return rows.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return addRow(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View)view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Lays one catalog out inside a container. An optional top row holds every top app, followed
	 * by normal rows that each hold up to normalImgCount apps. groups keeps the row views with the
	 * top row first. views keeps the item views in top-list then normal-list order, which
	 * refreshItems depends on.
	 */
	static class CatalogRows {
		private List<View> views = new ArrayList<View>(20);
		private List<ViewGroup> groups;
		private List<ViewGroup> normalRows;
		private ViewGroup topRow;
		private ViewGroup container;

		public CatalogRows(AppCatalogItem item, RowCallback rowCreator, ViewGroup container, int normalImgCount) {
			// A count below 1 is rejected along with null arguments, since the row arithmetic
			// below divides by it.
			if (item == null || rowCreator == null || container == null || normalImgCount < 1)
				throw new IllegalArgumentException();
			this.container = container;
			this.container.setTag(item);
			groups = new ArrayList<ViewGroup>(3);
			normalRows = new ArrayList<ViewGroup>(2);
			List<AppItem> topList = item.getTopList();
			List<AppItem> normalList = item.getNormalList();
			if (topList.size() > 0) {
				topRow = rowCreator.createTopRowView(this.container);
				for (AppItem appitem : topList) {
					View view = rowCreator.createTopItemView(topRow, appitem);
					topRow.addView(view);
					views.add(view);
				}
				this.container.addView(topRow);
				groups.add(topRow);
			}
			if (normalList.size() > 0) {
				// This is ceiling division: 15 apps at 7 per row gives 2 + 1 = 3 rows, while 14
				// apps gives exactly 2.
				int rowCount = normalList.size() / normalImgCount + (normalList.size() % normalImgCount > 0 ? 1 : 0);
				ViewGroup row;
				for (int i = 0; i < rowCount; ++i) {
					row = rowCreator.createNormalRowView(this.container);
					normalRows.add(row);
					groups.add(row);
					this.container.addView(row);
				}
				// Item i goes into row i / normalImgCount. At 7 per row, items 0 to 6 fill row 0
				// and items 7 to 13 fill row 1.
				for (int i = 0; i < normalList.size(); ++i) {
					row = normalRows.get(i / normalImgCount);
					View view = rowCreator.createNormalItemView(row,normalList.get(i));
					row.addView(view);
					views.add(view);
				}
			}
		}

		public List<ViewGroup> getGroups() {
			return groups;
		}

		/**
		 * Rebinds new AppItem data onto the existing item views without rebuilding them, and
		 * returns how many views were retagged. It returns 0 and leaves item tags untouched for a
		 * null item, for a top count that differs from the top row's children, or for an
		 * item.size() that differs from the number of views.
		 */
		public int refreshItems(AppCatalogItem item) {
			if (item == null) return 0;
			container.setTag(item);
			List<AppItem> topList = item.getTopList();
			List<AppItem> normalList = item.getNormalList();
			if (topRow != null && topList.size() != topRow.getChildCount()
					|| topRow == null && topList.size() != 0) {
				return 0;
			}
			if (item.size() != views.size()) {
				return 0;
			}
			container.setTag(item);
			// Joining the top list and then the normal list reproduces the order the views were
			// built in, so index i pairs each view with its own app.
			List<AppItem> tempList = new ArrayList<AppItem>();
			if (topList.size() > 0) tempList.addAll(topList);
			if (normalList.size() > 0) tempList.addAll(normalList);
			for (int i = 0; i < views.size(); i++) {
				views.get(i).setTag(tempList.get(i));
			}
			return views.size();
		}

	}
}
