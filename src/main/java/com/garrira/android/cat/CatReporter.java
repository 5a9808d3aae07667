/*
 * Queues reports about whitelisted service calls and uploads them in batches as gzipped JSON.
 * addItem normalises and filters each item, appends it to a shared queue capped near 16 entries
 * and schedules uploadTask on the main looper. That task starts an UploadThread, which drains the
 * queue, posts the batch and, on failure, puts the items back at the front and may schedule
 * another try. Every change to the queue happens while holding the lock on the list itself.
 */
package com.garrira.android.cat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.cat.bean.CatData;
import com.garrira.android.cat.bean.CatDataItem;
import com.garrira.android.util.Logger;
import com.garrira.android.util.ServerTimeUtil;
import com.garrira.android.v2.app.common.analytics.util.GzipUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CatReporter {

    private static final String TAG = CatReporter.class.getSimpleName();

    /**
     * The holder class delays building the single instance until the first call, and class loading
     * guards its initialization.
     */
    public static final CatReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CatReporter() {}

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final LinkedList<CatDataItem> items = new LinkedList<CatDataItem>();

    public void addItem(CatDataItem item) {
        if (!CatConfig.catSwitch) return;

        if (item == null || TextUtils.isEmpty(item.url)) return;

        String url = extractUrl(item.url);

        if (TextUtils.isEmpty(url)) return;

        if (!CatConfig.isWhitelisted(url)) return;

        // The item keeps the normalised path and code, not the raw url with its trailing number.
        item.url = url;

        // size is the queue length before this item was added
        int size;
        synchronized (items) {
            size = items.size();
            // Drops the oldest items until at most 16 remain, so after the add the queue holds at
            // most 17.
            while (size > 16) {
                items.removeFirst();
                --size;
            }
            items.addLast(item);
        }

        Logger.debug(TAG, "addCatDataItem size=" + size);

        // The first item in an empty queue opens a 15-second window for more items to arrive. A
        // full queue, 16 items before this add, uploads at once. Sizes 1 to 15 rely on the task
        // that is already scheduled.
        if (size == 0) {
            handler.removeCallbacks(uploadTask);
            handler.postDelayed(uploadTask, 15000);
        }
        else if (size >= 16) {
            handler.removeCallbacks(uploadTask);
            handler.post(uploadTask);
        }
    }

    private class UploadThread extends Thread {

        @Override
        public void run() {
            if (!items.isEmpty()) {
                boolean success = false;
                final CatData data = new CatData();
                // Moves every queued item into this batch and empties the queue in one locked
                // step, so items added later start a new batch.
                synchronized (items) {
                    if (items.size() > 0) {
                        data.addCatDataItems(items);
                        items.clear();
                    }
                }

                if (data.hasCatDataItem()) {

                    int code = 0;
                    URL url = null;
                    try {
                        url = new URL( "https://mcat.example/pharos/a/network");
                        HttpURLConnection con = (HttpURLConnection)NBSInstrumentation.openConnection(url.openConnection());
                        con.addRequestProperty("Accept-Encoding", "gzip");
                        con.addRequestProperty("Content-Encoding", "gzip");
                        con.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        con.setReadTimeout(15*1000);
                        con.setDoOutput(true);
                        con.setDoInput(true);
                        if (CatConfig.proxyEnabled) {
                            con.setRequestProperty("X-Forwarded-For", "203.0.113.6");
                            con.setRequestProperty("HTTP_X_FORWARDED_FOR", "203.0.113.6");
                            con.setRequestProperty("HTTP_CLIENT_IP", "203.0.113.6");
                            con.setRequestProperty("REMOTE_ADDR", "203.0.113.6");
                        }
                        con.setRequestMethod("POST");

                        final String jsonStr = data.toString();

                        byte[] requestBody = GzipUtils.compress(jsonStr);
                        con.getOutputStream().write(requestBody);
                        con.getOutputStream().flush();

                        code = con.getResponseCode();

                        con.disconnect();

                        if (CatConfig.proxyEnabled && CatConfig.debugLog) {
                            Log.i(TAG, "host:" + url.getHost() + "  ResponseCode:" + code + "    " + jsonStr);
                        }
                        else {
                            Logger.debug(TAG, "host:" + url.getHost() + "  ResponseCode:" + code + "    " + jsonStr);
                        }

                        // Only a 2xx code counts as success. Any other code, or an exception
                        // before this line, leaves success false and triggers the retry below.
                        if (code / 100 == 2) success = true;

                        if (success) {
                            AnalyticsTracker.sendEvent(TAG, "上传成功", "", 0l);
                        }
                        else {
                            AnalyticsTracker.sendEvent(TAG, "上传失败", "code", (long)code);
                        }
                    }
                    catch (Exception e) {
                        Logger.debug(TAG, "upload cat failed: " + e.getMessage());
                    }

                    if (!success) {
                        boolean notify;
                        synchronized (items) {
                            // An empty queue here means no addItem has scheduled an upload since
                            // the drain, so this thread must reschedule. Otherwise the task that
                            // addItem scheduled will carry the re-queued items.
                            notify = items.isEmpty();
                            final LinkedList<CatDataItem> localItems = data.getCatDataItems();
                            if (localItems != null && !localItems.isEmpty()) {
                                while (localItems.size() > 0 && items.size() < 16) {
                                    // Taking from the batch's end and pushing onto the queue's
                                    // front keeps the original order ahead of newer items. The
                                    // loop stops once the queue holds 16, which drops the batch's
                                    // oldest leftovers.
                                    items.addFirst(localItems.removeLast());
                                }
                            }
                        }

                        if (notify) {
                            // Aims for a retry 15 s after the batch's ut time, clamped to between
                            // 3 and 15 s. If 5000 ms have passed the delay is 10000; if 20000 ms
                            // have passed it comes out as -5000 and becomes 3000.
                            long delay = 15000 - (ServerTimeUtil.getServerTime() - data.ut);
                            if (delay > 15000) delay = 15000;
                            if (delay < 3000) {
                                delay = 3000;
                            }
                            handler.removeCallbacks(uploadTask);
                            handler.postDelayed(uploadTask, delay);
                        }
                    }
                }
            }
        }
    }

    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            // The handler runs on the main thread, so each run moves the network work onto a fresh
            // thread.
            new UploadThread().start();
        }
    };

    private String extractUrl(String url) {
        String result = null;
        try {
            Matcher matcher = urlPattern.matcher(url);
            // Keeps the service path and the code after "?" and drops the trailing "&_" and five
            // digits. For example, "/shop/service/v2/list?A12345&_67890" becomes
            // "/shop/service/v2/list/A12345". No match, or any exception, returns null, and
            // addItem then drops the item.
            if (matcher.find()) result = matcher.group(1) + "/" + matcher.group(3);
        } catch (Exception e) { }
        return result;
    }

    private final Pattern urlPattern = Pattern.compile("(/[-\\w]+/service(/v\\d)?/\\w+)\\?([A-Z][0-9]{4,})&_\\d{5}$");

    private static class InstanceHolder {
        private static final CatReporter INSTANCE = new CatReporter();
    }
}
