package com.pingan.anydoor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.common.model.AnydoorInfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Test helper: the panel's servers on loopback (HttpClient2's base-URL setting points every panel
 * request here) and the host's start of the SDK. Each answer is picked by a text that the
 * request's path or body holds; requests nobody answers get 404.
 */
public final class AnydoorTestServer {

    public final MockWebServer server = new MockWebServer();
    /** "path body" of each request, in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private final Map<String, Object> answers = new ConcurrentHashMap<String, Object>();

    public AnydoorTestServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            @SuppressWarnings("unchecked")
            public MockResponse dispatch(RecordedRequest request) {
                String seen = request.getPath() + " " + request.getBody().readUtf8();
                requests.add(seen);
                for (Map.Entry<String, Object> e : answers.entrySet()) {
                    if (seen.contains(e.getKey())) {
                        Object body = e.getValue();
                        if (body instanceof Function) {
                            body = ((Function<String, String>) body).apply(seen);
                        }
                        return body instanceof byte[] ? new MockResponse().setBody(new Buffer().write((byte[]) body))
                                : new MockResponse().setBody((String) body);
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        HttpClient2.setBaseUrl("http://127.0.0.1:" + server.getPort());
    }

    /** Answers requests holding part with body (a String, the bytes of a file, or a Function of the request's "path body"). */
    public AnydoorTestServer answer(String part, Object body) {
        answers.put(part, body);
        return this;
    }

    /** The host app starts the SDK as its home screen does. */
    public static void startSdk(Activity activity) {
        AnydoorInfo info = new AnydoorInfo();
        info.appId = "TEST_APP";
        info.appVersion = "1.0";
        info.devicedId = "device-1";
        info.isRemoveCookie = "NO";
        info.environment = "prd";
        info.logState = "close";
        PAAnydoor.getInstance().initAnydoorInfo(activity, info);
    }

    /** Idles the main looper until a request holding part has come and been answered (15 s at most, for loaded machines). */
    public String awaitRequest(String part) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (String r : requests) {
                if (r.contains(part)) {
                    settle();
                    return r;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            TimeUnit.MILLISECONDS.sleep(20);
        }
        return null;
    }

    /** Lets answers in flight reach their callbacks on the main looper. */
    public void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            TimeUnit.MILLISECONDS.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first view of the given type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void shutdown() throws IOException {
        HttpClient2.setBaseUrl(null);
        server.shutdown();
    }
}
