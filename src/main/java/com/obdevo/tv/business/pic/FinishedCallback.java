/*
 * Callback interface with one no-argument method for completion notices.
 */
package com.obdevo.tv.business.pic;

public interface FinishedCallback {

    void onFinished();

}
