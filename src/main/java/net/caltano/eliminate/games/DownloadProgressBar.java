/*
 * Reports download progress as named percentages. Each positive setProgress value is added to a
 * running total. The total is divided by the largest max seen, and the result goes to the
 * ProgressListener.
 */
package net.caltano.eliminate.games;

import android.content.Context;
import android.widget.ProgressBar;

public final class DownloadProgressBar extends ProgressBar {

    private int max = 100;
    private int downloaded;
    private String name;
    private ProgressListener listener;

    public DownloadProgressBar(Context context, String name, ProgressListener listener) {
        super(context);
        this.name = name;
        this.listener = listener;
    }

    @Override
    public synchronized int getMax() {
        return max;
    }

    @Override
    public void setMax(int max) {
        // max only grows, so a later, smaller value never shrinks the divisor. If every call
        // passes less than 100, the initial 100 stays.
        if (max > this.max) {
            this.max = max;
        }
    }

    @Override
    public void setVisibility(int visibility) {

    }

    @Override
    public void setProgress(final int progress) {
        if (progress > 0) {
            // progress is an increment, not a position. With max 200, calls of 30 then 20 give
            // 30*100/200 = 15, then 50*100/200 = 25. The 100L keeps the product in long.
            downloaded += progress;
            int percent = (int) (downloaded * 100L / max);
            if (listener != null) {
                listener.onDownloadProgress(name, percent);
            }
        }
    }
}
