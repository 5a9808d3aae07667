package com.brirovo.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Certificate request asked by a trade page: getPKCS10 answers the page's callback with the request body. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KwlInfosecCertTest {

    @Test
    public void pageGetsACertificateRequest() throws Exception {
        CordovaActivity page = Robolectric.buildActivity(CordovaActivity.class).create().get();
        SystemWebView webView = new SystemWebView(page);
        webView.init(page, null);
        webView.exec("WebCordovaPlugin", "getPKCS10", "cb9", "[{\"CN\":\"Zhang\",\"O\":\"Broker\",\"OU\":\"Trade\","
                + "\"alg\":\"2\",\"keyLength\":\"1024\",\"certPin\":\"123456\"}]");
        String js = null;
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            js = shadowOf(webView).getLastLoadedUrl();
            if (js != null && js.contains("\"cb9\"")) {
                break;
            }
            Thread.sleep(10);
        }
        assertTrue(js, js != null && js.contains("callbackFromNative(\"cb9\",true"));
        assertTrue(js, js.replace("\\", "").contains("\"errorCode\":0"));
        assertTrue(js, js.contains("MII"));
    }
}
