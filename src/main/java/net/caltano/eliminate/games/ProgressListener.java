/*
 * Callback for named download progress; progress is the percentage computed by
 * DownloadProgressBar.
 */
package net.caltano.eliminate.games;

public interface ProgressListener {
    void onDownloadProgress(String name, int progress);
}
