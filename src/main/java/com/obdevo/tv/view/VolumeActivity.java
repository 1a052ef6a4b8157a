/*
 * Builds the home screen: a row of tiles for storage volumes, and a row of entry tiles for the
 * parts of the app. Both rows are made by newTile. Each tile carries a tag (the VolumeItem, a
 * FileCategory, or the helper app's tag) and a click listener, and every route ends in setCategory
 * or a listener class. On each resume the volume list is reloaded through the shared volumeTasks,
 * and the helper entry is rechecked when app catalogs exist.
 */
package com.obdevo.tv.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.tv.AppConfig;
import com.obdevo.tv.R;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.app.AppManager;
import com.obdevo.tv.business.event.AppListEvent;
import com.obdevo.tv.business.relate.RelateAppManager;
import com.obdevo.tv.util.CleanLog;
import com.obdevo.tv.view.component.RoundProgressBar;
import com.obdevo.tv.view.file.Files;
import com.obdevo.tv.view.fileop.FileOperateActivity;
import com.obdevo.tv.view.model.FileCategory;
import com.obdevo.tv.view.model.VolumeItem;

import java.util.List;

/**
 * The home: the mounted storage volumes (and the LAN entry) on top, an entry for each part of the
 * app below. Choosing one opens its part through setCategory.
 */
public class VolumeActivity extends BaseActivity {
	/** A FileCategory name: the part to open right away (e.g. AriaDown after a splash download). */
	public static final String EXTRA_CATEGORY = "category";

	/**
	 * This TaskManager is static, so every instance of the activity shares it.
	 */
	private static final TaskManager volumeTasks = new TaskManager() {
	};

	ViewGroup listContainer;
	View progressView;
	List<VolumeItem> items;
	private View emptyView;
	/**
	 * RelateEntryCallback adds the helper app's tile to this container and removes it from it.
	 */
	ViewGroup entryContainer;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_volume;
	}

	@Override
	protected void initViews() {
		setTopTitle(R.string.app_name);
		listContainer = (ViewGroup) findViewById(R.id.volume_list);
		progressView = findViewById(R.id.volume_loading);
		emptyView = findViewById(R.id.volume_empty);
		entryContainer = (ViewGroup) findViewById(R.id.entry_list);
		// One entry per part in the build; each opens through setCategory.
		addEntry(FileCategory.Video, R.string.file_title_video);
		addEntry(FileCategory.Audio, R.string.file_title_audio);
		addEntry(FileCategory.Image, R.string.file_title_image);
		addEntry(FileCategory.Apk, R.string.file_title_apk);
		addEntry(FileCategory.AirDrop, R.string.wx_category);
		addEntry(FileCategory.AriaDown, R.string.download_category);
		addEntry(FileCategory.Clean, R.string.clean_title);
		if (AppConfig.resEssEnabled) {
			addEntry(FileCategory.Essential, R.string.essential_category);
		}
		addEntry(FileCategory.UnInstall, R.string.uninstall_category);
		addEntry(FileCategory.Setting, R.string.setting_category);
		String category = getIntent().getStringExtra(EXTRA_CATEGORY);
		if (!TextUtils.isEmpty(category)) {
			// valueOf needs the exact name of a FileCategory constant; any other name throws
			// IllegalArgumentException.
			setCategory(FileCategory.valueOf(category));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The volume list is rebuilt on every resume, so volumes mounted or removed while away
		// show up on return.
		volumeTasks.execute(new VolumeListTask(), new VolumeListCallback(this));
		RelateAppManager.getInstance().setListener(new EntryCountListener(this));
		if (AppManager.getInstance().hasCatalogs()) {
			// The helper entry is rechecked only when the app manager has catalogs.
			AppManager.getInstance().loadAllApps(new RelateEntryCallback(this));
		}
	}

	/** A new catalog may offer the helper app. */
	@com.squareup.otto.Subscribe
	public void onEvent(AppListEvent e) {
		// This applies the same add-or-remove rule as a load started from onResume.
		new RelateEntryCallback(this).onResult(e.apps);
	}

	/** Opens the part of the app for category. */
	void setCategory(FileCategory category) {
		switch (category) {
		// File and Remote open at the root path returned by Files.getRoot; the media categories
		// below pass null instead of a path.
		case File:
		case Remote:
			FileOperateActivity.start(this, category, Files.getRoot().getPath());
			break;
		case Video:
		case Audio:
		case Image:
		case Apk:
			FileOperateActivity.start(this, category, null);
			break;
		case Lan:
			startActivityOf(LanActivity.class);
			break;
		case AirDrop:
			startActivityOf(AirDropActivity.class);
			break;
		case AriaDown:
			startActivityOf(AriaDownActivity.class);
			break;
		case Clean:
			startActivityOf(CleanActivity.class);
			break;
		case Essential:
			startActivityOf(AppCatalogActivity.class);
			break;
		case UnInstall:
			startActivityOf(UnInstallActivity.class);
			break;
		case Setting:
			startActivityOf(SettingActivity.class);
			break;
		default:
			// Any other category leaves the screen as it is.
			break;
		}
	}

	/** Records which part the user opens next. */
	void markCategory(FileCategory category) {
		// The event value is the upper-cased constant name, so AriaDown is logged as "ARIADOWN".
		CleanLog.logEvent("category_index", "index", category.name().toUpperCase());
	}

	void updateEmptyState(boolean empty) {
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		listContainer.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	boolean isSameItems(List<VolumeItem> a, List<VolumeItem> b) {
		// Null lists count as different, so a first load with nothing to compare against is never
		// treated as unchanged.
		if (a == null || b == null || a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			VolumeItem x = a.get(i);
			VolumeItem y = b.get(i);
			// Items are compared in order, by name, path and sizes only; percent and removable are
			// not compared.
			if (!TextUtils.equals(x.name, y.name) || !TextUtils.equals(x.path, y.path)
					|| !TextUtils.equals(x.usedSize, y.usedSize) || !TextUtils.equals(x.totalSize, y.totalSize)) {
				return false;
			}
		}
		return true;
	}

	/** A volume tile: the LAN tile and the device's own storage open as files, removable volumes as remote. */
	void addVolumeItemView(VolumeActivity activity, VolumeItem item) {
		View view = newTile(listContainer, item.name);
		view.setTag(item);
		// A null used size means no size text and no ring; the tile shows only its name.
		if (item.usedSize != null) {
			TextView size = (TextView) view.findViewById(R.id.volume_size);
			size.setText(getString(R.string.volume_size, item.usedSize, item.totalSize));
			size.setVisibility(View.VISIBLE);
			RoundProgressBar ring = (RoundProgressBar) view.findViewById(R.id.volume_progress);
			ring.setProgress(item.percent);
			ring.setVisibility(View.VISIBLE);
		}
		// Removable volumes get the remote listener, which is given no item. Every other volume
		// opens through its own VolumeItem.
		if (item.removable) {
			view.setOnClickListener(new VolumeRemoteItemClickListener(activity));
		} else {
			view.setOnClickListener(new VolumeCategoryClickListener(activity, item));
		}
	}

	/** An entry for a part of the app, titled by titleRes. */
	void addEntry(final FileCategory category, int titleRes) {
		View view = newTile(entryContainer, getString(titleRes));
		// The category tag lets a tile be found again with findViewWithTag.
		view.setTag(category);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice is logged before the part opens.
				markCategory(category);
				setCategory(category);
			}
		});
	}

	View newTile(ViewGroup parent, String title) {
		// The view is inflated without attaching it, then added once with addView. The tile is
		// returned so that callers can tag it and set its click listener.
		View view = getLayoutInflater().inflate(R.layout.volume_item, parent, false);
		((TextView) view.findViewById(R.id.volume_name)).setText(title);
		view.setOnFocusChangeListener(new VolumeFocusChangeListener(this));
		view.setOnTouchListener(new VolumeTouchListener(this));
		parent.addView(view);
		return view;
	}

	void startActivityOf(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
