/*
 * Opens PushGuideActivity with a serialized PushNotifyData, as a tapped notification would, and
 * follows the opened report it hands to GarriraPushService. The network layer points at a local
 * MockWebServer, a client id is stored under push_cid, and the JUMPAGE routes are registered so
 * the push's action URL can be handled. The service is built from the started intent and run. Its
 * one request must go to the M2163 path with the task id, an isOpen of 1 and the client id.
 */
package com.garrira.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.DebugConfig;
import com.garrira.android.activity.PushGuideActivity;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.push.notification.PushAction;
import com.garrira.android.push.notification.PushNotifyData;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A tapped push notification is reported as opened, with its task id, through the push service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PushOpenedReportTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        // isAppLaunched is a static the test sets, so it is reset to keep it from reaching other
        // tests in the same process.
        GlobalApp.isAppLaunched = false;
        server.shutdown();
    }

    @Test
    public void tappedPushIsReportedOpenedWithItsTaskId() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\"}"));
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        // The client id stored here is expected back in the report body.
        SharedPrefsHelper.getInstance().saveString("push_cid", "cid-1");
        // Registers the JUMPAGE routes from the route table so the push's action URL has a page to
        // resolve to.
        com.garrira.android.common.jump.JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PushNotifyData push = new PushNotifyData();
        push.action = new PushAction();
        push.action.url = "garrira://calendar";
        push.taskId = "task-7";
        // Marks the app as already running before the guide activity is created.
        GlobalApp.isAppLaunched = true;
        Robolectric.buildActivity(PushGuideActivity.class, new Intent().putExtra("basicNotifyData", push)).create();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no opened report started", opened);
        assertEquals(GarriraPushService.class.getName(), opened.getComponent().getClassName());
        // Unlike the arrival report, the opened report is checked after only idling the main
        // looper, with no fake time added.
        Robolectric.buildService(GarriraPushService.class, opened).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        RecordedRequest report = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(report);
        assertTrue(report.getPath(), report.getPath().contains("M2163"));
        String body = URLDecoder.decode(report.getBody().readUtf8(), "UTF-8");
        // The body arrives URL-encoded, so it is decoded before the three values are matched.
        assertTrue(body, body.contains("\"taskId\":\"task-7\"") && body.contains("\"isOpen\":\"1\"") && body.contains("cid-1"));
    }
}
