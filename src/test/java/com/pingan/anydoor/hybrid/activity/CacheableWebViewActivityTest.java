/*
 * Drives the plugin page, CacheableWebViewActivity, the way the panel opens it: openPlugin records
 * a start intent, the test builds the activity from that intent, and it idles the main looper so
 * posted setup work runs. Each test then checks one behaviour through the page's views, its
 * WebViewClient, or the H5 bridges ADH5IfCommon, ADH5IfShare and ADH5IfApp. The bridges answer
 * through HFHybridEvent posts on the default bus. setUp starts the SDK with a fresh host activity
 * before every test. The ad test starts a local server and shuts it down in a finally block; the
 * certificate test changes the global environment setting and restores it the same way.
 */
package com.pingan.anydoor.hybrid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfhybird.HFHybridEvent;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.hybrid.bridge.ADH5IfApp;
import com.pingan.anydoor.hybrid.bridge.ADH5IfCommon;
import com.pingan.anydoor.hybrid.bridge.ADH5IfShare;
import com.pingan.anydoor.module.plugin.PluginManager2;
import com.pingan.anydoor.module.plugin.model.PluginInfo;
import com.pingan.anydoor.module.pluginad.PluginAdManager;
import com.pingan.anydoor.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Plugin page: a clicked plugin opens its page (URL, title, the plugin's ad), its share menu, and the page serves its H5 (QR scan). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheableWebViewActivityTest {

    /**
     * Records every HFHybridEvent (the answers to H5 callbacks) in arrival order; tests register
     * it only around the call they check.
     */
    public static class Answers {
        final List<HFHybridEvent> events = new ArrayList<HFHybridEvent>();

        public void onEvent(HFHybridEvent event) {
            events.add(event);
        }
    }

    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(host);
    }

    /** The page of a plugin, opened as a click on the plugin opens it. */
    private static CacheableWebViewActivity openPage(String uid, String title) {
        PluginInfo plugin = new PluginInfo();
        plugin.pluginUid = uid;
        plugin.title = title;
        plugin.url = "https://anydoor.example/" + uid + ".html";
        plugin.needLogin = "N";
        PluginManager2.getInstance().openPlugin(plugin, false, true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CacheableWebViewActivity page = Robolectric.buildActivity(CacheableWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void pluginPageLoadsItsUrlUnderItsTitle() {
        CacheableWebViewActivity page = openPage("P_CARD", "Card");
        WebView web = (WebView) page.findViewById(R.id.webview_webview);
        assertNotNull(web);
        assertEquals("https://anydoor.example/P_CARD.html", shadowOf(web).getLastLoadedUrl());
        // The title text view lives inside the included title bar, so it is looked up in two
        // steps.
        TextView title = (TextView) page.findViewById(R.id.webview_title).findViewById(R.id.rym_title_textview);
        assertEquals("Card", title.getText().toString());
    }

    @Test
    public void adOfThePluginShowsAboveItsPage() throws Exception {
        // The banner's pluginId matches the uid of the page opened below, and its position is
        // plugin_up, the ad container above the page.
        AnydoorTestServer server = new AnydoorTestServer().answer("getBannerListByAppId.do",
                "{\"code\":\"0\",\"body\":{\"data\":[{\"pluginId\":\"P_AD\",\"type\":\"text\",\"position\":\"plugin_up\","
                        + "\"context\":\"Half price today\",\"url\":[\"https://anydoor.example/sale.html\"]}]}}");
        try {
            // As the panel does when it comes back to its centre screen.
            PluginAdManager.getInstance().checkAndRequestPluginAd();
            // Waiting for the request before shutdown lets the ad list load before the page opens;
            // shutdown runs even if the wait fails.
            assertNotNull(server.awaitRequest("getBannerListByAppId.do"));
        } finally {
            server.shutdown();
        }
        CacheableWebViewActivity page = openPage("P_AD", "Sale");
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_ad_container).getVisibility());
        assertEquals("Half price today", ((TextView) page.findViewById(R.id.cache_webview_txt_ad)).getText().toString());
    }

    @Test
    public void scannedCodeGoesBackToThePage() {
        CacheableWebViewActivity page = openPage("P_SCAN", "Scan");
        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        // The empty string is the call's parameter text; idling afterwards runs the posted work,
        // so the page starts the scanner for a result.
        ADH5IfCommon.scanQRCode(new HFJsCallbackParam("ok", "fail"), "");
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Returning the code in the "result" extra must yield exactly one success answer whose
        // text contains it; the listener is unregistered only after the result is delivered.
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "abc"));
        EventBus.getDefault().unregister(answers);

        assertEquals(1, answers.events.size());
        assertEquals(HFHybridEvent.CODE_SUCCESS, answers.events.get(0).getCode());
        assertTrue(answers.events.get(0).getResult().contains("abc"));
    }

    @Test
    public void shareMenuCopiesThePageUrl() {
        CacheableWebViewActivity page = openPage("P_SHARE", "Share");
        page.findViewById(R.id.rym_kitchen_right_menu_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        GridView operations = (GridView) popup.getContentView().findViewById(R.id.rym_web_operation_gridview);
        // performItemClick takes the position and id directly, so no item view needs to be passed.
        operations.performItemClick(null, 1, 1); // 0 refresh, 1 copy URL
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://anydoor.example/P_SHARE.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pageShareDataGetsAButtonWhosePopupCopiesTheSharedUrl() {
        CacheableWebViewActivity page = openPage("P_H5SHARE", "Deals");
        // messageType "4" with a url makes the page add a share button; that url, not the page's
        // own, is what the copy action must put on the clipboard.
        ADH5IfShare.shareMessage(new HFJsCallbackParam("ok", "fail"), "{\"messageType\":\"4\",\"title\":\"Deal\","
                + "\"content\":\"Half price\",\"url\":\"https://anydoor.example/deal.html\",\"imageUrl\":\"\","
                + "\"shareThumbImage\":\"\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
        View button = null;
        // The button is found by its content description, which equals the plugin uid; if several
        // children match, the last one wins.
        for (int i = 0; i < content.getChildCount(); i++) {
            if ("P_H5SHARE".equals(content.getChildAt(i).getContentDescription())) {
                button = content.getChildAt(i);
            }
        }
        assertNotNull(button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView operations = (GridView) popup.getContentView().findViewById(R.id.rym_web_operation_gridview);
        operations.performItemClick(null, 1, 1); // copy URL
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://anydoor.example/deal.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void phoneLinkOnADeviceWithoutDialerKeepsThePage() {
        CacheableWebViewActivity page = openPage("P_TEL", "Call");
        // With activity checking on, starting an intent that no installed activity handles throws,
        // as on a device without a dialer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView web = (WebView) page.findViewById(R.id.webview_webview);
        // The client must report the tel link as handled, and the page must stay open rather than
        // crash or close.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:95511"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void certificateErrorOutsideProductionStopsThePage() {
        CacheableWebViewActivity page = openPage("P_SSL", "Bills");
        WebView web = (WebView) page.findViewById(R.id.webview_webview);
        final List<String> answers = new ArrayList<String>();
        // Switches the environment away from "prd" for this call only; the finally block puts
        // "prd" back, so later tests are unaffected even if the callback throws.
        ADConfigManager.getInstance().init("stg1", "close");
        try {
            // The handler records which of its two methods the client calls; the test expects
            // cancel alone and never proceed.
            shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
                @Override
                public void proceed() {
                    answers.add("proceed");
                }

                @Override
                public void cancel() {
                    answers.add("cancel");
                }
            }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://anydoor.example/P_SSL.html"));
        } finally {
            ADConfigManager.getInstance().init("prd", "close");
        }
        assertEquals("[cancel]", answers.toString());
    }

    @Test
    public void pageOpensAnInstalledAppWithAnEmptyExtra() {
        openPage("P_APP", "Wallet");
        // The installed version 2.0 is above the androidVersion 1.0 that the request asks for, so
        // the app counts as present.
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.example.wallet";
        wallet.versionName = "2.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        // The uri ends in an empty extra= parameter, and opening must still give exactly one
        // success answer.
        ADH5IfApp.openApp(new HFJsCallbackParam("ok", "fail"), "{\"package\":\"com.example.wallet\",\"androidVersion\":\"1.0\","
                + "\"uri\":\"wallet://open?a=1&url=https://anydoor.example/w.html&extra=\"}", "{\"returnType\":\"Json\"}");
        EventBus.getDefault().unregister(answers);
        assertEquals(1, answers.events.size());
        assertEquals(HFHybridEvent.CODE_SUCCESS, answers.events.get(0).getCode());
    }
}
