package com.garrira.android.v2.base.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.rules.ExternalResource;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * A mockwebserver on loopback that the app's own host setting points at, for one test.
 */
public class LocalServer extends ExternalResource {

    public final MockWebServer server = new MockWebServer();
    /** Every request as "path body" (the form body URL-decoded), in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    /** How long each answer's body is held back, for pages that must lay out before it comes. */
    public volatile long delayMillis;

    @Override
    protected void before() throws Throwable {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String text;
                try {
                    text = request.getPath() + " " + URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
                } catch (Exception e) {
                    text = request.getPath();
                }
                requests.add(text);
                String result = "{}";
                for (Map.Entry<String, String> answer : answers.entrySet()) {
                    if (text.contains(answer.getKey())) {
                        result = answer.getValue();
                    }
                }
                return new MockResponse().setBodyDelay(delayMillis, TimeUnit.MILLISECONDS).setBody(result.startsWith("{\"code\"") ? result
                        : "{\"code\":\"0000\",\"message\":\"\",\"result\":" + result + "}");
            }
        });
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
        NetworkSync.garriraHost = null;
        DebugConfig.httpsEnabled = true;
        NetworkSync.sync();
    }

    /**
     * Answers each request whose path or body holds key (a request code such as M11004) with a mapp
     * reply of code 0000 and this result JSON (or with the whole reply when it starts with "code").
     */
    public void answer(String key, String result) {
        answers.put(key, result);
    }

    /** Waits for the first request that holds key and returns it, or null. */
    public String request(final String key) throws Exception {
        await(() -> find(key) != null);
        return find(key);
    }

    public String find(String key) {
        for (String request : requests) {
            if (request.contains(key)) {
                return request;
            }
        }
        return null;
    }

    /**
     * Opens the URL through the app's URL router with the pages of RouteTable registered; returns the
     * intent the top activity started.
     */
    public static Intent route(Activity top, String url) {
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        com.garrira.android.v2.base.component.jump.JumpRouter.open(top, url);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(top).getNextStartedActivity();
    }

    /** Idles the main looper until done holds (at most ~15 s, for slow machines); returns done's last answer. */
    public static boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.call();
    }
}
