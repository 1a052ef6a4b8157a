/*
 * Passes each change from a scan task to its ScanPhase by calling forwardTask.
 */
package com.obdevo.tv.business.clean;

import com.obdevo.tv.business.clean.group.CleanTask;

/**
 * 扫描阶段子任务回调
 */
class ScanPhaseCallback implements CleanTask.ChildListener {
    final ScanPhase phase;

    ScanPhaseCallback(ScanPhase phase) {
        this.phase = phase;
    }

    @Override
    public void onChildChanged(CleanTask task) {
        phase.forwardTask(task);
    }
}
