/*
 * Downloads one url on whatever thread runs it, usually the manager's single worker. run() resumes
 * from the bytes already in the temp file by sending a Range header, appends on a 206 answer or
 * rewrites on a 200, and reports each chunk through progress(). It ends with exactly one finish()
 * call, success or failure, which first runs onFinished on the worker thread and then posts the
 * listener call to the main thread. stop() only sets a flag that run() checks before starting and
 * after each read.
 */
package com.garnonia.hyperion.core.hfdownloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Downloads url into path + "_tmp", going on from what an earlier try left there, and renames it
 * to path when complete.
 */
public class HFDownloadTask implements Runnable {

    /**
     * One handler on the main looper, shared by all tasks, so listener calls run on the main
     * thread whichever thread downloads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String id;
    private final String url;
    private final String path;
    private final HFDownloadListener listener;
    /**
     * Volatile so that a stop() from another thread is seen by the read loop in run().
     */
    private volatile boolean stopped;
    /**
     * Set by the download manager before queueing; it takes the task off the manager's list before
     * the listener hears the result.
     */
    Runnable onFinished;

    public HFDownloadTask(String id, String url, String path, HFDownloadListener listener) {
        this.id = id;
        this.url = url;
        this.path = path;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /** Ends the download at its next chunk; the partial file stays for a later try. */
    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        // A task stopped before its turn ends with no callback at all.
        if (stopped) {
            return;
        }
        File temp = new File(path + "_tmp");
        int status = -1;
        Map<String, List<String>> headers = null;
        HttpURLConnection connection = null;
        try {
            if (temp.getParentFile() != null) {
                temp.getParentFile().mkdirs();
            }
            // Bytes left by an earlier try, 0 when the temp file doesn't exist; with 4096 left the
            // request asks for "bytes=4096-".
            long done = temp.length();
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            status = connection.getResponseCode();
            headers = connection.getHeaderFields();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + status);
            }
            // A 206 means the range was honoured, so writing appends and counting starts at done;
            // a 200 sends the whole body, so the file restarts at byte 0.
            boolean append = status == HttpURLConnection.HTTP_PARTIAL;
            done = append ? done : 0;
            // The content length is what remains to send: 4096 done plus 6000 remaining gives a
            // total of 10096; an unknown length gives -1.
            long total = connection.getContentLength() < 0 ? -1 : done + connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp, append);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Throwing here keeps the partial temp file and reports it through onFailure.
                    if (stopped) {
                        throw new IOException("stopped");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    progress(done, total);
                }
            } finally {
                out.close();
                in.close();
            }
            File file = new File(path);
            file.delete();
            if (!temp.renameTo(file)) {
                throw new IOException("cannot move " + temp + " to " + file);
            }
            finish(status, headers, null, file);
        } catch (IOException e) {
            // The failure hands over the temp file, so a later task for the same path resumes from
            // it.
            finish(status, headers, e, temp);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void progress(final long done, final long total) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(done, total);
            }
        });
    }

    private void finish(final int status, final Map<String, List<String>> headers, final Throwable error, final File file) {
        if (onFinished != null) {
            onFinished.run();
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onSuccess(status, headers, file);
                } else {
                    listener.onFailure(status, headers, error, file);
                }
            }
        });
    }
}
