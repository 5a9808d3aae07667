/*
 * Lazily creates one Volley RequestQueue that all callers share, built from the Context that
 * HttpUtils holds.
 */
package com.zenvatix.lib.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueManager {

    public static final String TAG = "VolleyPatterns";
    private static RequestQueueManager sInstance;
    private RequestQueue mRequestQueue;

    public static synchronized RequestQueueManager getInstance() {
        if (null == sInstance) {
            sInstance = new RequestQueueManager();
        }
        return sInstance;
    }

    /**
     * The context argument is used only on the first call, and only if HttpUtils holds no live
     * Context; later calls return the same queue.
     */
    public synchronized RequestQueue getRequestQueue(Context context) {
        if (null == mRequestQueue) {
            if (null == HttpUtils.getInstance().getContext()) {
                HttpUtils.getInstance().init(context);
            }
            mRequestQueue = Volley.newRequestQueue(HttpUtils.getInstance().getContext());
        }
        return mRequestQueue;
    }

    /**
     * Does nothing before the first getRequestQueue call.
     */
    public void cancelPendingRequests(Object tag) {
        if (null != mRequestQueue) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
