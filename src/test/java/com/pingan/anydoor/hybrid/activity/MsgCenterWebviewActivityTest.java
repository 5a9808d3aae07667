/*
 * Checks that the message-centre page opens the URL delivered by the initial config and closes
 * when the message centre asks it to. A local server answers the initialConfig request with the
 * switch on and the page URL. Once that request is seen, the server is shut down. MsgCenterManager
 * then starts the page, which the test builds from the recorded intent and idles so its setup
 * runs.
 */
package com.pingan.anydoor.hybrid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.R;
import com.pingan.anydoor.module.msgcenter.MsgCenterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Message-centre page: it opens the URL that the initial config names, and the message centre closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsgCenterWebviewActivityTest {

    @Test
    public void messageCentrePageLoadsTheConfiguredUrlAndClosesOnRequest() throws Exception {
        AnydoorTestServer server = new AnydoorTestServer().answer("command=initialConfig",
                "{\"code\":\"0\",\"body\":{\"msgCenterSwitch\":\"Y\",\"msgCenterUrl\":\"https://anydoor.example/msgcenter.html\"}}");
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            AnydoorTestServer.startSdk(host);
            // The request must arrive before shutdown so that the URL is known when the page
            // opens; shutdown runs even if the wait fails.
            assertNotNull(server.awaitRequest("command=initialConfig"));
        } finally {
            server.shutdown();
        }
        MsgCenterManager.openMsgCenterWebview();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Opening the centre must record a start intent aimed at MsgCenterWebviewActivity, and
        // that intent is reused to build the page.
        assertEquals(MsgCenterWebviewActivity.class.getName(), intent.getComponent().getClassName());

        MsgCenterWebviewActivity page = Robolectric.buildActivity(MsgCenterWebviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) page.findViewById(R.id.webview_webview);
        assertEquals("https://anydoor.example/msgcenter.html", shadowOf(web).getLastLoadedUrl());
        // Closing through the manager must finish the page that is open.
        MsgCenterManager.getInstance().closeMsgCenter();
        assertTrue(page.isFinishing());
    }
}
