/*
 * Passes each change from a cleaning task to its CleaningPhase by calling forwardTask.
 */
package com.obdevo.tv.business.clean;

import com.obdevo.tv.business.clean.group.CleanTask;

/**
 * 清理阶段子任务回调
 */
class CleaningPhaseCallback implements CleanTask.ChildListener
{
    final CleaningPhase phase;

    CleaningPhaseCallback(CleaningPhase phase) {
        this.phase = phase;
    }

    @Override
    public void onChildChanged(CleanTask task) {
        phase.forwardTask(task);
    }
}
