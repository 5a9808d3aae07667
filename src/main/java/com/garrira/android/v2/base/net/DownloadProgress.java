package com.garrira.android.v2.base.net;

/**
 * Bytes read so far of a download, its total and whether it has ended.
 */
public class DownloadProgress {

    private long progress;

    private long total;

    private boolean done;

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
