/*
 * Each post runs on its own new thread. It resolves the URL against baseUrl, sends the body with
 * the JSON media type and reads the status and text. It then posts the outcome to the main looper,
 * where a status from 200 to 299 calls onSuccess and anything else calls onFailure. The singleton
 * owns the shared OkHttpClient and the main-thread handler.
 */
package com.brirovo.trade.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts JSON bodies to the trade service off the main thread and answers on it. setBaseUrl points
 * every request at another host (scheme, host and port are replaced, path and query kept).
 */
public class HttpClient2 {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static HttpClient2 instance;
    private static String baseUrl;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpClient2 getInstance() {
        if (instance == null) {
            instance = new HttpClient2();
        }
        return instance;
    }

    /** null sends requests to the hosts the callers name. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    static String resolve(String url) {
        // With no base URL set, or no URL given, the URL passes through unchanged.
        if (baseUrl == null || url == null) return url;
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        // Only the scheme and authority (host and port) come from the base; the target's path and
        // query stay, and any path in baseUrl is ignored.
        return target.buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority()).build().toString();
    }

    public void post(Context context, final String url, final String body, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // code stays -1 when the request throws, so the outcome falls outside 200 to 299
                // and reaches onFailure with the exception's message as its text.
                int code = -1;
                String text = null;
                try {
                    Request request = new Request.Builder().url(resolve(url)).post(RequestBody.create(JSON_TYPE, body)).build();
                    Response response = client.newCall(request).execute();
                    code = response.code();
                    text = response.body().string();
                    response.close();
                } catch (IOException | RuntimeException e) {
                    text = e.getMessage();
                }
                final int resultCode = code;
                final String resultText = text;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback still sends the request; only the answer is dropped.
                        if (callback == null) return;
                        // Statuses such as 404 or 500 go to onFailure together with the server's
                        // body text.
                        if (resultCode >= 200 && resultCode < 300) {
                            callback.onSuccess(resultText);
                        } else {
                            callback.onFailure(resultCode, resultText);
                        }
                    }
                });
            }
        }).start();
    }
}
