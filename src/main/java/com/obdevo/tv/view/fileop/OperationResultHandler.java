/*
 * Receives a task's result and routes it by the fragment's static clipboard operation type. For
 * copy or cut it stores the returned items in the shared clipboard and shows a toast; for delete
 * it hands the list to the fragment. A non-null result must be a FileInfo list.
 */
package com.obdevo.tv.view.fileop;

import com.obdevo.tv.R;
import com.obdevo.tv.util.ToastUtil;
import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;
import com.obdevo.tv.business.category.FileInfo;

import java.util.List;

import com.obdevo.tv.business.TaskManager;

class OperationResultHandler implements TaskManager.Callback {
    final FileOperateFragment owner;

    OperationResultHandler(FileOperateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object resultObject) {
        if (resultObject == null) {
            return;
        }
        // Items are appended to clipboardItems without clearing it first, so earlier contents
        // stay; types other than copy or cut get no toast.
        if (FileOperateFragment.clipboardOpType != OpType.DELETE) {
            List<FileInfo> results = (List<FileInfo>) resultObject;
            if (results != null) {
                for (FileInfo item : results) {
                    FileOperateFragment.clipboardItems.add(item);
                }
            }
            if (FileOperateFragment.clipboardOpType == OpType.COPY) {
                ToastUtil.show(R.string.tip_copy_success);
            } else if (FileOperateFragment.clipboardOpType == OpType.CUT) {
                ToastUtil.show(R.string.tip_cut_success);
            }
            return;
        }
        List<FileInfo> results = (List<FileInfo>) resultObject;
        owner.onDeleteResult(results);
        return;
    }
}
