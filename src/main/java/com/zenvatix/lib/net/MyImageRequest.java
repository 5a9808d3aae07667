/*
 * Volley image request that sends extra headers. The constructor copies the caller's header map
 * once, and getHeaders returns that copy. A null map leaves the copy empty, and later changes to
 * the caller's map do not reach the request.
 */
package com.zenvatix.lib.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley image request that sends the given headers.
 */
public class MyImageRequest extends ImageRequest {

    private final Map<String, String> mHeaders = new HashMap<String, String>();

    public MyImageRequest(Context context, String url, Map<String, String> headers, Response.Listener<Bitmap> listener,
                          int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
        if (headers != null) {
            mHeaders.putAll(headers);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The same map is returned on every call, so anything that mutates it changes the headers
        // sent.
        return mHeaders;
    }
}
