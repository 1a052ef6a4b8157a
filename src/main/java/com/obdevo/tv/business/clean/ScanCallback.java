/*
 * Listener for the scan; since ScanPhase is not a CleaningPhase, the end of the scan takes the
 * Scanned branch of onPhaseFinished, and task changes go to onChildChanged.
 */
package com.obdevo.tv.business.clean;

import com.obdevo.tv.business.clean.group.CleanTask;

/**
 * 扫描阶段回调
 */
class ScanCallback implements CleanTaskManager.TaskListener {
    final CleanController controller;

    ScanCallback(CleanController controller) {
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
