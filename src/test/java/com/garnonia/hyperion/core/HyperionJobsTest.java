/*
 * Robolectric tests of the core's runtime services: share selection, the HFMessage dispatcher,
 * HFStatistics forwarding, EventBus thread delivery and the hybrid JS bridge. Messages, bus events
 * and view callbacks are delivered through the main looper, so each test idles it before
 * asserting. The HFMessage registry, the EventBus default instance and the statistics instance are
 * process-wide, so tests unregister or reset what they set. The bridge test ties these together: a
 * page prompt reaches a static method, and a later bus event makes the web view load the page's
 * callback.
 */
package com.garnonia.hyperion.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfhybird.HFHybridEvent;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.garnonia.hyperion.core.hfhybird.HFNativeFunManager;
import com.garnonia.hyperion.core.hfhybird.HFWebView;
import com.garnonia.hyperion.core.hfmessage.HFHandler;
import com.garnonia.hyperion.core.hfmessage.HFMessage;
import com.garnonia.hyperion.core.hfshare.ShareImplFactory;
import com.garnonia.hyperion.core.hfshare.ShareToOther;
import com.garnonia.hyperion.core.hfshare.WeixinShare;
import com.garnonia.hyperion.core.hfshare.model.ShareEntity;
import com.garnonia.hyperion.core.hfstatistics.HFStatistics;
import com.garnonia.hyperion.core.hfstatistics.HFUmengInstance;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HyperionJobsTest {

    @Test
    public void weixinFriendShareReachesTheClientAndType5HasNone() {
        // Installs the client package at version 600 in the shadow package manager, so the share
        // code finds it installed.
        PackageInfo client = new PackageInfo();
        client.packageName = "com.tencent.mm";
        client.versionCode = 600;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ShareToOther share = ShareImplFactory.getShareImpl(activity, "wx-app", ShareImplFactory.SHARE_OBJECT_WEIXIN_FRIEND);
        assertTrue(share instanceof WeixinShare);
        Bundle bundle = new Bundle();
        // ShareEntity reads its fields from the bundle, with the message type given as a numeric
        // string.
        bundle.putString("messageType", String.valueOf(ShareEntity.SHARE_MSG_TYPE_TEXT));
        bundle.putString("title", "T");
        bundle.putString("content", "hello");
        share.shareContent(new ShareEntity(bundle));
        // The share starts its intent through the application rather than the activity, so the
        // application's shadow records it.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("hello"));

        // The PA_WETALK share type yields no implementation here.
        assertNull(ShareImplFactory.getShareImpl(activity, "wx-app", ShareImplFactory.SHARE_OBJECT_PA_WETALK));
    }

    @Test
    public void messagesReachTheHandlersThatObserveThem() {
        final List<int[]> got = new ArrayList<int[]>();
        // careAbout declares the message codes this handler observes; only 0x2001 is listed.
        HFHandler handler = new HFHandler(Looper.getMainLooper()) {
            @Override
            public void careAbout() {
                observe(new int[] { 0x2001 });
            }

            @Override
            public void handleMessage(Message msg) {
                got.add(new int[] { msg.what, msg.arg1, msg.arg2 });
            }
        };
        HFMessage.registerMessageHandler(handler);
        try {
            // got records what, arg1 and arg2, so the asserts below check code 0x2001 and arg2 =
            // 2.
            HFMessage.postMessage(0x2001, 1, 2, 0);
            // 0x2002 is not observed, so got should end up with exactly one entry.
            HFMessage.postMessage(0x2002, 1, 2, 0);
            // Delivery is queued on the main looper; nothing reaches handleMessage until it is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The registry is static, so the handler is removed even when posting throws.
            HFMessage.unRegisterMessageHandler(handler);
        }
        assertEquals(1, got.size());
        assertEquals(0x2001, got.get(0)[0]);
        assertEquals(2, got.get(0)[2]);
    }

    @Test
    public void statisticsEventsReachTheBackend() {
        HFStatistics.setStatisticsInstance(new HFUmengInstance());
        HFStatistics.onEvent(RuntimeEnvironment.getApplication(), "open_plugin");
        // Clears the static instance so later tests do not forward events to this backend.
        HFStatistics.setStatisticsInstance(null);
        boolean found = false;
        // The backend's output is detected by its log lines under this tag containing the event
        // id.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            found |= item.msg.contains("open_plugin");
        }
        assertTrue(found);
    }

    /**
     * EventBus finds onEventMainThread by its name; the method records whether it ran on the main
     * looper.
     */
    public static class Receiver {
        final List<String> onMain = new ArrayList<String>();
        boolean mainThread;

        public void onEventMainThread(String event) {
            mainThread = Looper.myLooper() == Looper.getMainLooper();
            onMain.add(event);
        }
    }

    @Test
    public void eventBusDeliversOnTheMainThreadUntilUnregistered() throws Exception {
        Receiver receiver = new Receiver();
        EventBus.getDefault().register(receiver);
        // Posts from a background thread; after join, the event waits on the main looper until
        // idle delivers it.
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post("x");
            }
        });
        poster.start();
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, receiver.onMain.size());
        assertTrue(receiver.mainThread);
        // After unregistering, the post of "y" must not arrive, so the count stays at 1.
        EventBus.getDefault().unregister(receiver);
        EventBus.getDefault().post("y");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, receiver.onMain.size());
    }

    /**
     * initNativeFun registers this class's static methods by name; echo keeps the callback param
     * and the JSON argument it receives, and its return value becomes the prompt's answer.
     */
    public static class Bridge {
        static String lastArg;
        static HFJsCallbackParam lastParam;

        public static String echo(HFJsCallbackParam param, String json) {
            lastParam = param;
            lastArg = json;
            return "done";
        }
    }

    @Test
    public void pageCallIsAnsweredInItsSuccessCallback() {
        HFNativeFunManager.initNativeFun(Bridge.class);
        // HFWebView installs a chrome client whose onJsPrompt handles bridge calls.
        HFWebView view = new HFWebView(RuntimeEnvironment.getApplication());
        final String[] confirmed = new String[1];
        // Captures the string the prompt is confirmed with.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                confirmed[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        // The args are the success callback "ok", the failure callback "ko" and an object; echo
        // receives the object as the JSON text {"a":1}.
        String call = "{\"method\":\"echo\",\"types\":[\"string\",\"string\",\"object\"],\"args\":[\"ok\",\"ko\",{\"a\":1}]}";
        assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, "https://page", call, "", result));
        assertEquals("done", confirmed[0]);
        assertEquals("{\"a\":1}", Bridge.lastArg);

        // An event carrying the param that this view handed to echo makes the view load
        // javascript: + success callback + result, which is javascript:ok('ok').
        EventBus.getDefault().post(new HFHybridEvent(Bridge.lastParam, 1001, "('ok')"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:ok('ok')", shadowOf((WebView) view).getLastLoadedUrl());

        // An event with a separately created param leaves the loaded URL unchanged.
        EventBus.getDefault().post(new HFHybridEvent(new HFJsCallbackParam("other", "x"), 1001, "()"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:ok('ok')", shadowOf((WebView) view).getLastLoadedUrl());
        // destroy also removes the view from the EventBus.
        view.destroy();
        assertFalse(EventBus.getDefault().isRegistered(view));
    }
}
