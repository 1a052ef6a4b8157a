/*
 * Runs after a file operation ends. It closes the progress dialog, refreshes the fragment, decides
 * whether to clear the clipboard and selection, reports the outcome for each operation type and
 * sets which item should be selected next. It reads the type, task state, target path and source
 * path from the fragment's shared operation manager, so it depends on that manager still holding
 * the finished operation.
 */
package com.obdevo.tv.view.fileop;

import android.text.TextUtils;

import com.obdevo.tv.R;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.util.ToastUtil;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ErrorCode;
import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;
import com.obdevo.tv.business.file.operation.FileOperationManager;
import com.obdevo.tv.business.file.operation.TaskState;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.view.dialog.ConfirmDialog;

class OperationFinishedRunnable implements Runnable {
    final FileOperateFragment owner;

    OperationFinishedRunnable(FileOperateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dismissProgressDialog();
        owner.refresh();
        FileOperationManager foManager = owner.getOperationManager();
        OpType opType = foManager.getType();
        TaskState ts = foManager.getTask();
        // The clipboard and selection are reset unless the operation is a copy that failed or has no
        // task state.
        if (opType != OpType.COPY || (ts != null && ts.isSucceeded())) {
            // Reached, for example, by a cancelled delete, which is reset here before the early
            // return below, but not by a copy whose task state is null.
            owner.resetAfterOperation(null);
        }

        // With no task state, or after a cancel, the run ends with no toast and no fallback
        // selection.
        if (ts == null || ts.getError() == ErrorCode.CANCEL) {
            return;
        }

        switch (opType) {
            case COPY: {
                ToastUtil.show(!ts.isSucceeded() ? R.string.tip_paste_failure
                        : R.string.tip_paste_success);
            }
            break;
            case CUT: {
                ToastUtil.show(!ts.isSucceeded() ? R.string.tip_paste_failure
                        : R.string.tip_paste_success);
            }
            break;
            case DELETE: {
                ToastUtil.show(ts.isSucceeded() ? R.string.tip_delete_success
                        : R.string.tip_delete_failure);
            }
            break;
            case RENAME: {
                ToastUtil.show(ts.isSucceeded() ? R.string.tip_rename_success
                        : R.string.tip_rename_failure);
                // Because this sets a name, the source-name fallback at the end is not used for a
                // failed rename unless nothing was focused.
                if (!ts.isSucceeded()) {
                    // Refused: the item that was selected stays selected, not the name asked for.
                    FileInfo selected = owner.getFocusedItem();
                    owner.pendingSelectName = selected != null ? selected.name : null;
                }
            }
            break;
            case ZIP: {
                if (ts.isSucceeded()) {
                    // The target path is passed to the confirm button's listener so the dialog can
                    // open that folder.
                    final String unZipPath = foManager.getTargetPath();
                    final ConfirmDialog dialog = new ConfirmDialog(owner.listController.getContext(), owner.listController.getContext().getResources().getString(R.string.open_zip_folder), owner.listController.getContext().getResources().getString(R.string.no), owner.listController.getContext().getResources().getString(R.string.yes));
                    dialog.getConfirmButton().setOnClickListener(new OpenZipFolderClickListener(this, dialog, unZipPath));
                    dialog.show();
                    // Focus goes to the confirm button after show, so it is the default choice.
                    dialog.getConfirmButton().requestFocus();
                } else {
                    ToastUtil.show(R.string.unZip_error);
                }
            }
            break;
            default:
                break;
        }
        // When no case set a selection, the source's file name is chosen; deletes get no fallback
        // selection.
        if (TextUtils.isEmpty(owner.pendingSelectName) && opType != OpType.DELETE) {
            String srcPath = foManager.getSourcePath();
            if (!TextUtils.isEmpty(srcPath)) {
                owner.pendingSelectName = PathUtils.getFileName(srcPath);
            }
        }
    }
}
