/*
 * Forwards the operator's start and finish events for an SMB open to the fragment behind the
 * owning SmbOpenRunnable, as onSmbOpenStart and onSmbOpenEnd.
 */
package com.obdevo.tv.view.fileop;

import com.obdevo.tv.business.file.operation.FileOperator;

class SmbOpenCallback implements FileOperator.OperationListener {
    final SmbOpenRunnable owner;

    SmbOpenCallback(SmbOpenRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        owner.owner.onSmbOpenStart();
    }

    @Override
    public void onFinish() {
        owner.owner.onSmbOpenEnd();
    }
}
