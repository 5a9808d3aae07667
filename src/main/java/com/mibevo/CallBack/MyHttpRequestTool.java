/*
 * Each request runs on a new thread, which builds a form string from the map, sends it, reads a
 * 2xx body and hands the outcome to post. post turns a null content into onFailed and anything
 * else into parseData followed by onSucess. So every failure path passes null.
 */
package com.mibevo.CallBack;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the video service's requests: the parameters go form-encoded, in the query for GET (the
 * default) or in the body otherwise. On a 2xx answer the callback gets the body in parseData, then
 * the Location header (or the URL answered) in onSucess; else onFailed. Callbacks run on the main
 * thread.
 */
public class MyHttpRequestTool implements MyRequestInterface {

    /**
     * Created when the class loads; getInstance always returns this object.
     */
    private static final MyHttpRequestTool INSTANCE = new MyHttpRequestTool();

    /**
     * A main-looper handler lets the worker threads deliver callbacks without a looper of their
     * own.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MyHttpRequestTool getInstance() {
        return INSTANCE;
    }

    @Override
    public void startRequest(String url, HashMap<String, String> map, MyRequestToolCallback callback) {
        startRequest(url, map, callback, "GET");
    }

    @Override
    public void startRequest(final String url, final HashMap<String, String> map, final MyRequestToolCallback callback, final String httpMethod) {
        // Each call starts its own thread, so parallel requests may finish, and call back, in any
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(url, map, callback, httpMethod);
            }
        }, "MyHttpRequestTool").start();
    }

    private void request(String url, HashMap<String, String> map, final MyRequestToolCallback callback, String httpMethod) {
        try {
            StringBuilder form = new StringBuilder();
            if (map != null) {
                for (Map.Entry<String, String> e : map.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    // A null value is sent as empty, for example key=. HashMap iteration decides
                    // the parameter order, which is not fixed.
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            }
            boolean get = "GET".equalsIgnoreCase(httpMethod);
            // For GET, a url ending in p?a=1 with {b: "x y"} becomes one ending in p?a=1&b=x+y. An
            // empty map leaves the url unchanged.
            String target = get && form.length() > 0 ? url + (url.contains("?") ? "&" : "?") + form : url;
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            // "get" in any case counts as GET, and other names are upper-cased, so "post" is sent
            // as POST. A null method throws here and ends in onFailed.
            conn.setRequestMethod(get ? "GET" : httpMethod.toUpperCase());
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (!get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            final int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                conn.disconnect();
                post(callback, null, null);
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            in.close();
            String location = conn.getHeaderField("Location");
            // Any 2xx body, even an empty one, is non-null and so counts as success; it is decoded
            // as UTF-8 whatever charset the server names. Without a Location header, getURL gives
            // the URL the connection ended at.
            post(callback, body.toString("UTF-8"), location != null ? location : conn.getURL().toString());
            conn.disconnect();
        } catch (Exception e) {
            // Network, encoding and stream errors all end in onFailed.
            post(callback, null, null);
        }
    }

    private void post(final MyRequestToolCallback callback, final String content, final String location) {
        // With no callback the request still runs; only the result is dropped.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (content == null) {
                    callback.onFailed();
                } else {
                    callback.parseData(content);
                    callback.onSucess(location);
                }
            }
        });
    }
}
