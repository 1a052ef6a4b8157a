package com.obdevo.tv.view.model;

import com.obdevo.tv.business.download.DownloadTask;

/**
 * One row of the download screen.
 */
public class AriaDownItem {
	public final DownloadTask task;

	public AriaDownItem(DownloadTask task) {
		this.task = task;
	}
}
