/*
 * Shows a loading dialog for a silent update download, feeds it progress and closes it when the
 * download ends.
 */
package com.obdevo.tv.view.fileop;

import com.umeng.update.UmengDownloadListener;
import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;
import com.obdevo.tv.view.dialog.LoadingDialog;

/**
 * 静默更新监听器,使用自定义的下载提示框
 *
 */
public class SilentDownloadListener implements UmengDownloadListener {
	private LoadingDialog progressDialog;

	@Override
	public void OnDownloadStart() {
		// Repeated start events reuse the open dialog instead of stacking a second one.
		if (progressDialog == null) {
			progressDialog = LoadingDialog.showDialog(GlobalApplication.context, String.format(GlobalApplication.context.getString(R.string.silent_down_tip),GlobalApplication.context.getString(R.string.app_name)));
		}
	}

	@Override
	public void OnDownloadUpdate(int progress) {
		if (progressDialog != null) {
			progressDialog.updateProgress(progress);
		}
	}

	@Override
	public void OnDownloadEnd(int result, String file) {
		if (progressDialog != null) {
			progressDialog.close();
			// Nulling the field lets the next download start create a fresh dialog; the result
			// code and file are not used.
			progressDialog = null;
		}
	}
}
