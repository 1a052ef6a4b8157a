/*
 * Extends ScanCache with a public status field that records success or failure.
 */
package app.resource;

import com.obdevo.tv.business.category.ScanCache;

public class StatusHolder extends ScanCache {

    public enum Status {
        SUCCESS,
        FAIL
    }

    public Status status;
}
