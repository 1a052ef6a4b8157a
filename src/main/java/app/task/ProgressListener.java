package app.task;

/**
 * Follows a long copy: told of each block written, asked whether to stop.
 */
public interface ProgressListener {
    boolean isCancelled();

    void onProgress(int bytes);
}
