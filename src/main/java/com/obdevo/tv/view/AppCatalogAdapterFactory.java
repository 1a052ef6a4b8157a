/*
 * Builds the row and item views for the app catalog screen on behalf of AppCatalogActivity, using
 * the activity's layout inflater and image options. Rows come in a top kind and a normal kind.
 * Each item view shows one AppItem: the top kind loads its wide poster, and the normal kind loads
 * its icon and name. Each item view holds its AppItem as the view tag and gets a new click
 * listener and a new focus listener built from this factory. ViewUtils.setupView runs last on
 * every view built here.
 */
package com.obdevo.tv.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.bean.app.AppItem;
import com.obdevo.tv.util.ImageLoadUtils;
import com.obdevo.tv.util.ViewUtils;

class AppCatalogAdapterFactory implements AppCatalogActivity.RowCallback {

	/**
	 * The listeners created below are handed this factory, so they reach the activity's inflater,
	 * image options and state updates through this field.
	 */
	final AppCatalogActivity activity;

	AppCatalogAdapterFactory(AppCatalogActivity activity) {

		this.activity = activity;
	}

	@Override
	public ViewGroup createTopRowView(final ViewGroup parent) {
		final ViewGroup view = (ViewGroup) activity.layoutInflater.inflate(R.layout.layout_catalog_top_row, parent, false);
		ViewUtils.setupView(view);
		return view;
	}

	@Override
	public ViewGroup createNormalRowView(final ViewGroup parent) {
		final ViewGroup view = (ViewGroup) activity.layoutInflater.inflate(R.layout.layout_catalog_normal_row, parent, false);
		ViewUtils.setupView(view);
		return view;
	}

	@Override
	public View createTopItemView(final ViewGroup parent, final Object item) {
		// The cast throws ClassCastException if a row is fed anything but an AppItem.
		final AppItem appItem = (AppItem) item;
		final View view = activity.layoutInflater.inflate(R.layout.layout_catalog_top_item, parent, false);
		final ImageView icon = (ImageView) view.findViewById(R.id.essential_item_poster_apk);
		ImageLoadUtils.displayImage(appItem.posterWide, icon, activity.topImageOptions);
		activity.updateItemState(view, appItem);
		view.setTag(appItem);
		view.setOnClickListener(new AppCatalogTopClickListener(this));
		view.setOnFocusChangeListener(new AppCatalogTopFocusListener(this));
		ViewUtils.setupView(view);
		return view;
	}

	@Override
	public View createNormalItemView(final ViewGroup parent, final Object item) {
		final AppItem appItem = (AppItem) item;
		final View view = activity.layoutInflater.inflate(R.layout.layout_catalog_normal_item, parent, false);
		final ImageView icon = (ImageView) view.findViewById(R.id.essential_item_apk);
		final TextView nameView = (TextView) view.findViewById(R.id.essential_item_name);
		ImageLoadUtils.displayImage(appItem.appIcon, icon, activity.catalogImageOptions);
		activity.updateItemState(view, appItem);
		nameView.setText(appItem.appName);
		view.setTag(appItem);
		view.setOnClickListener(new AppCatalogNormalClickListener(this));
		view.setOnFocusChangeListener(new AppCatalogNormalFocusListener(this));
		ViewUtils.setupView(view);
		return view;
	}

}
