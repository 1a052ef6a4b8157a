/*
 * Listener given to CleaningPhase.start for the deep clean; it passes the end of the phase to
 * onPhaseFinished and each task change to onChildChanged on the controller.
 */
package com.obdevo.tv.business.clean;

import com.obdevo.tv.business.clean.group.CleanTask;

/**
 * 专注清理阶段回调
 */
class DeeplyCleanCallback implements CleanTaskManager.TaskListener
{
    final CleanController controller;

    DeeplyCleanCallback(CleanController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onManagerFinished(CleanTaskManager phase) {
        controller.onPhaseFinished(phase);
    }

    @Override
    public void onChildChanged(CleanTask task) {
        controller.onChildChanged(task);
    }
}
