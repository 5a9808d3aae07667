package com.zalderel.quote;

import android.os.Looper;

import com.alibaba.fastjson.JSON;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * A quote server on loopback for one test, set as the quote SDK's server URL: it opens each encrypted
 * request as QuoteCoreTest's server does and answers its SERVICE_ID with the rows given.
 */
public class QuoteServer extends ExternalResource {

    public final MockWebServer server = new MockWebServer();
    /** The plain text of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private final Map<String, String> rows = new ConcurrentHashMap<String, String>();
    public volatile String msgCode = "0";

    @Override
    protected void before() throws Throwable {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String plain = ReflectionHelpers.callStaticMethod(QuoteCoreTest.class, "decrypt",
                            ReflectionHelpers.ClassParameter.from(String.class, request.getBody().readUtf8()));
                    requests.add(plain);
                    String id = JSON.parseObject(plain).getJSONArray("REQUESTS").getJSONObject(0)
                            .getJSONObject("REQ_MSG_HDR").getString("SERVICE_ID");
                    String data = rows.containsKey(id) ? rows.get(id) : "[]";
                    return new MockResponse().setBody("{\"ANSWERS\":[{\"ANS_MSG_HDR\":{\"MSG_CODE\":\"" + msgCode
                            + "\",\"MSG_TEXT\":\"\"},\"ANS_COMM_DATA\":" + data + "}]}");
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        AppInitializer.setServerUrls(server.url("/kesb_req").toString(), "http://127.0.0.1:1/hot", "http://127.0.0.1:1/zx");
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** Answers the service with these ANS_COMM_DATA rows (a JSON array). */
    public void answer(String serviceId, String jsonRows) {
        rows.put(serviceId, jsonRows);
    }

    /** The first request that holds text, waiting for it at most ~5 s. */
    public String request(final String text) throws Exception {
        await(() -> find(text) != null);
        return find(text);
    }

    private String find(String text) {
        for (String r : requests) {
            if (r.contains(text)) {
                return r;
            }
        }
        return null;
    }

    /** Idles the main looper until done holds (at most ~5 s); returns done's last answer. */
    public static boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return done.call();
    }
}
