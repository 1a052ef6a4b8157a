/*
 * Callback that forwards a non-null task result to RelateAppManager.notifyCounts, cast to a map
 * from scan type to count. Null results are dropped.
 */
package com.obdevo.tv.business.relate;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.scan.MediaScanner;

import java.util.Map;

class CountMapCallback implements TaskManager.Callback{

    final RelateAppManager relate;

    CountMapCallback(RelateAppManager relate){
        this.relate = relate;
    }

    @Override
    public void onResult(Object result) {
        if(result != null){
            relate.notifyCounts((Map<MediaScanner.ScanType, Integer>) result);
        }
    }
}
