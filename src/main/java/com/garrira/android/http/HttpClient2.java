package com.garrira.android.http;

import android.os.Handler;
import android.os.Looper;

import com.garrira.android.v2.base.net.ApiClient;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a file as a multipart form (the fields, then the bytes as part "file") on the app's
 * HTTP client, so the session cookies go along. The listener is told on the main thread: debug
 * with the status, URL and body of a 2xx answer, warn otherwise (status -101 when the server was
 * not reached).
 */
public class HttpClient2 {

    private static final HttpClient2 instance = new HttpClient2();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HttpClient2 getInstance() {
        return instance;
    }

    public void upload(final String url, Map<String, String> fields, byte[] data, final LogListener listener) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.addFormDataPart(field.getKey(), field.getValue());
        }
        body.addFormDataPart("file", "file", RequestBody.create(MediaType.parse("application/octet-stream"), data));
        Request request = new Request.Builder().url(url).post(body.build()).build();
        ApiClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, false, -101, url, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                deliver(listener, response.isSuccessful(), response.code(), url, text);
            }
        });
    }

    public void post(String url, Map<String, String> fields, byte[] data, LogListener listener) {
        upload(url, fields, data, listener);
    }

    private void deliver(final LogListener listener, final boolean ok, final int status, final String url, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.debug(status, url, text);
                } else {
                    listener.warn(status, url, text);
                }
            }
        });
    }
}
