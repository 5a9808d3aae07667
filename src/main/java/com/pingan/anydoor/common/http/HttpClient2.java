/*
 * Sends the panel's HTTP calls through one shared OkHttp client and hands every outcome back on
 * the main thread. POST and GET build a request whose URL first passes through resolve, which
 * swaps in the scheme, host and port set by setBaseUrl. Both then go to enqueue, which reads the
 * whole body on OkHttp's thread and posts onSuccess or onFailure. Downloads stream the body into
 * the file the HFRequestParam names, posting progress for each chunk and then onSuccess or onFail.
 * A URL that cannot be built never throws to the caller; it comes back as a failure callback.
 */
package com.pingan.anydoor.common.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garnonia.hyperion.core.hfasynchttp.http.HFProgressCallback;
import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The panel's HTTP client: form POSTs and GETs answered as text, and downloads into the file that
 * the request's HFRequestParam names. Callbacks run on the main thread.
 */
public class HttpClient2 {

    /**
     * Content type of every POST body; the body text is sent as UTF-8.
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * Sole instance; the constructor is private, so every caller shares the client and handler
     * below.
     */
    private static final HttpClient2 INSTANCE = new HttpClient2();

    /** When set, every request goes to this scheme, host and port instead of the URL's own. */
    private static String baseUrl;

    /**
     * One OkHttp client for all calls, so connections and threads are pooled across requests.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Bound to the main looper; every callback of this class runs through it, so callers may touch
     * views inside them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpClient2() {
    }

    public static HttpClient2 getInstance() {
        return INSTANCE;
    }

    /**
     * Static, so it changes where later requests of every caller go; an empty or null value turns
     * the rewrite off.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    private static String resolve(String url) {
        // Without a base URL the given URL goes out unchanged.
        if (TextUtils.isEmpty(baseUrl)) {
            return url;
        }
        HttpUrl given = HttpUrl.parse(url);
        HttpUrl base = HttpUrl.parse(baseUrl);
        // If either text does not parse as an HTTP or HTTPS URL, the given URL is kept as is and
        // the request builder judges it later.
        if (given == null || base == null) {
            return url;
        }
        // Only scheme, host and port come from the base; path, query and fragment stay those of
        // the given URL. For example, a URL on port 80 with a base on port 8443 goes out on 8443
        // with the same path.
        return given.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    /** Form POST of params to url. */
    public void request(String url, HFRequestParam params, final HttpCallback callback) {
        // A null params sends an empty body; otherwise the body is params.toString() exactly as it
        // stands.
        String body = params == null ? "" : params.toString();
        Request request;
        // Request.Builder throws a RuntimeException on a URL OkHttp cannot parse. That exception
        // is turned into onFailure on the main thread, so the caller sees a single error path.
        try {
            request = new Request.Builder().url(resolve(url)).post(RequestBody.create(FORM, body)).build();
        } catch (RuntimeException e) {
            fail(callback, e);
            return;
        }
        enqueue(request, callback);
    }

    /**
     * sendRequest, post and postRequest all make the same form POST as request.
     */
    public void sendRequest(String url, HFRequestParam params, HttpCallback callback) {
        request(url, params, callback);
    }

    public void post(String url, HFRequestParam params, HttpCallback callback) {
        request(url, params, callback);
    }

    public void postRequest(String url, HFRequestParam params, HttpCallback callback) {
        request(url, params, callback);
    }

    /** GET of url with params as its query. */
    public void get(String url, HFRequestParam params, HttpCallback callback) {
        String query = params == null ? "" : params.toString();
        // The query joins with '&' when the URL already holds a '?'; for example, "list?a=1" with
        // "b=2" gives "list?a=1&b=2". An empty query, including the null-params case, leaves the
        // URL untouched.
        String full = TextUtils.isEmpty(query) ? url : url + (url.contains("?") ? "&" : "?") + query;
        Request request;
        try {
            request = new Request.Builder().url(resolve(full)).get().build();
        } catch (RuntimeException e) {
            fail(callback, e);
            return;
        }
        enqueue(request, callback);
    }

    /**
     * Runs the call on OkHttp's threads. Transport errors go to fail; any HTTP status has its body
     * read before the main thread is told.
     */
    private void enqueue(Request request, final HttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String content;
                try {
                    // The body is read in full here, off the main thread; a read error closes the
                    // response and reports failure instead.
                    content = response.body().string();
                } catch (IOException e) {
                    response.close();
                    fail(callback, e);
                    return;
                }
                final int code = response.code();
                // Closed after reading so the connection can be reused; only the text and the code
                // cross to the main thread.
                response.close();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only 2xx counts as success; for example, a 404 calls onFailure with an
                        // IOException "HTTP 404" and the body text as content.
                        if (code >= 200 && code < 300) {
                            callback.onSuccess(content);
                        } else {
                            callback.onFailure(new IOException("HTTP " + code), content);
                        }
                    }
                });
            }
        });
    }

    private void fail(final HttpCallback callback, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The exception's message doubles as content, so content may be null.
                callback.onFailure(error, error.getMessage());
            }
        });
    }

    /**
     * Sends no cookie header; downloadFile is the same call with a cookie.
     */
    public void download(String url, HFRequestParam param, HFProgressCallback callback) {
        download(url, param, null, callback);
    }

    public void downloadFile(String url, HFRequestParam param, String cookie, HFProgressCallback callback) {
        download(url, param, cookie, callback);
    }

    /** GET of url, saved to param's download file; onSuccess and onFail get the URL. */
    public void download(final String url, final HFRequestParam param, String cookie, final HFProgressCallback callback) {
        // A URL that cannot be built is reported through onFail with no headers and code 0, just
        // like a transport error.
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(resolve(url)).get();
        } catch (RuntimeException e) {
            downloadFailed(callback, url, null, 0);
            return;
        }
        // An empty or null cookie sends no Cookie header.
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadFailed(callback, url, null, 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Headers and status are taken before the body, so every later onFail or onSuccess
                // can carry them.
                final Map<String, List<String>> headers = response.headers().toMultimap();
                final int code = response.code();
                File file = param == null ? null : param.getDownloadFile();
                // A non-2xx status or a missing target file ends the call with onFail and the
                // status; nothing is written.
                if (!response.isSuccessful() || file == null) {
                    response.close();
                    downloadFailed(callback, url, headers, code);
                    return;
                }
                // OkHttp gives -1 when the server sends no length, and onProgress then receives -1
                // as the total.
                long total = response.body().contentLength();
                InputStream in = response.body().byteStream();
                OutputStream out = null;
                try {
                    File dir = file.getParentFile();
                    // Missing parent folders are created before the file is opened.
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    // Opening the stream replaces any file already at that path.
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        // Copies for the posted Runnable, which needs final values; for example,
                        // after three full chunks done is 24576.
                        final long done = current;
                        final long all = total;
                        // One progress post per chunk read, delivered in order on the main thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(done, all);
                            }
                        });
                    }
                } catch (IOException e) {
                    // A read or write error reports onFail with the status already received; the
                    // finally block still closes the file and the response.
                    downloadFailed(callback, url, headers, code);
                    return;
                } finally {
                    if (out != null) {
                        out.close();
                    }
                    // Runs on every exit from the copy, whether it succeeded or failed.
                    response.close();
                }
                // Posted after all progress posts, so onSuccess arrives after the last onProgress.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(url, headers, code);
                    }
                });
            }
        });
    }

    /**
     * Fails on the main thread with whatever headers and status are known: none and 0 before any
     * response arrived.
     */
    private void downloadFailed(final HFProgressCallback callback, final String url,
                                final Map<String, List<String>> headers, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(url, headers, code);
            }
        });
    }
}
