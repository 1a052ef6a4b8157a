package com.obdevo.tv.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Spinner;

import com.obdevo.tv.R;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.app.AppManager;
import com.obdevo.tv.business.app.InstalledApp;
import com.obdevo.tv.business.app.PackageBusiness;
import com.obdevo.tv.view.adapter.UninstallGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The user apps in a grid; a click hands one to the system uninstaller and the grid reloads once
 * it is gone. The spinner shows all apps or only those from the app catalog.
 */
public class UnInstallActivity extends BaseActivity {

	UninstallGridAdapter adapter;
	GridView gridView;
	View emptyView;
	boolean catalogOnly;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_uninstall;
	}

	@Override
	protected void initViews() {
		setTopTitle(R.string.uninstall_category);
		adapter = new UninstallGridAdapter(this);
		gridView = (GridView) findViewById(R.id.uninstall_grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new UnInstallItemClickListener(this));
		emptyView = findViewById(R.id.uninstall_empty);
		Spinner spinner = (Spinner) findViewById(R.id.uninstall_spinner);
		spinner.setOnItemSelectedListener(new UnInstallSpinnerSelectListener(this));
		refreshList();
	}

	void refreshList() {
		PackageBusiness.getInstance().getPackageList(new UnInstallListCallback(this));
	}

	/** The second spinner entry keeps only the apps of the app catalog. */
	void onSpinnerSelected(AdapterView<?> parent, View view) {
		boolean only = parent.getSelectedItemPosition() == 1;
		if (only != catalogOnly) {
			catalogOnly = only;
			refreshList();
		}
	}

	List<InstalledApp> filter(List<InstalledApp> apps) {
		if (!catalogOnly || !AppManager.getInstance().hasCatalogs()) {
			return catalogOnly ? new ArrayList<InstalledApp>() : apps;
		}
		List<InstalledApp> result = new ArrayList<InstalledApp>();
		for (InstalledApp app : apps) {
			if (AppManager.getInstance().containsPackage(app.packageName)) {
				result.add(app);
			}
		}
		return result;
	}

	/** The grid reloads once the package is really removed. */
	void uninstall(String packageName) {
		PackageBusiness.getInstance().setUninstallListener(packageName, new TaskManager.Callback<String>() {
			@Override
			public void onResult(String removed) {
				gridView.post(new UnInstallRefreshTask(UnInstallActivity.this));
			}
		});
		startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
	}

	void updateEmptyView(boolean empty) {
		emptyView.setVisibility(empty || adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
