/*
 * Starts the SDK with answers for the push config and the app-version check. It then checks that
 * notification 1001 is posted with the version's short description as its title. It also delivers
 * the notification's click by hand to the receiver the package manager resolves, and checks that
 * this starts a VIEW of simpleURL.
 */
package com.pingan.anydoor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.BroadcastReceiver;
import android.content.pm.ResolveInfo;

import com.pingan.anydoor.AnydoorTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Push notice: the push config switches it on, the version server gives the text, a click opens the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushMessageGpConfigTest {

    private AnydoorTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new AnydoorTestServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void pushConfigShowsTheNoticeAndItsClickOpensThePage() throws Exception {
        // pushSwitch "Y" turns the notice on; from the version answer, simpleVersionDesc becomes
        // the title and simpleURL becomes the page that opens.
        server.answer("command=sdkPushMsgConfig", "{\"code\":\"0\",\"body\":{\"pushSwitch\":\"Y\",\"cycleTime\":24}}")
                .answer("getSimpleAppVersion", "{\"appVersion\":\"2.0\",\"downloadAddress\":\"https://dl.example/a.apk\","
                        + "\"needUpdateVersion\":\"Y\",\"simpleURL\":\"https://dl.example/app\","
                        + "\"simpleVersionDesc\":\"New app\",\"versionDescription\":\"Get the new version\"}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(activity);
        assertNotNull(server.awaitRequest("getSimpleAppVersion"));

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice is posted under id 1001.
        Notification notice = shadowOf(manager).getNotification(1001);
        assertNotNull(notice);
        assertEquals("New app", shadowOf(notice).getContentTitle().toString());

        // The click's broadcast reaches the receiver that the manifest names for it.
        Intent click = shadowOf(notice.contentIntent).getSavedIntent();
        // The first matching receiver is taken, built by reflection, and called directly with the
        // saved intent.
        ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(click, 0).get(0);
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, click);
        // The started activity is recorded on the application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The click opens simpleURL, not downloadAddress.
        assertEquals("https://dl.example/app", opened.getDataString());
    }
}
