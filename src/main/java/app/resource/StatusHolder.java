package app.resource;

public class StatusHolder extends ScanCache {

    public enum Status {
        SUCCESS,
        FAIL
    }

    /**
     * Null until assigned; otherwise SUCCESS or FAIL.
     */
    public Status status;
}
