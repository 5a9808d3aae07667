/*
 * Opens the bank e-account page through an in-app route whose url parameter is percent-encoded,
 * and checks which URL its web view loads. The web view client must claim in-app scheme links: it
 * returns true and hands the link to the router, and the web view keeps its previous URL. The
 * router's jump for the register link ends in LoginActivity. A link with no title parameter must
 * still open its page.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.garrira.android.R;
import com.garrira.android.activity.LoginActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Route "openpinganbank": the bank's e-account page; the app's own links leave the page for the router. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PinganBankEAccountUiPluginTest {

    @Test
    public void appLinkGoesToTheRouterAndIsNotLoaded() {
        // The url parameter is percent-encoded in the link and must arrive decoded as the address
        // the web view loads.
        CommonActivity host = openBankPage("garrira://openpinganbank?url=http%3A%2F%2F127.0.0.1%3A8080%2Fbank.html&title=bank");
        WebView webView = (WebView) host.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:8080/bank.html", shadowOf(webView).getLastLoadedUrl());

        // By the WebViewClient contract, a true result means the web view does not load the link
        // itself.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "garrira://register"));
        // tryJumpDefault carries out the jump the client handed to the router. The activity
        // started for the register link must be LoginActivity.
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // The loaded URL is still the bank page, so the in-app link never reached the web view.
        assertEquals("http://127.0.0.1:8080/bank.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linkWithoutTitleOpensItsPage() {
        CommonActivity host = openBankPage("garrira://openpinganbank?url=http%3A%2F%2F127.0.0.1%3A8080%2Fcard.html");
        // Without a title parameter, the decoded url is still loaded.
        assertEquals("http://127.0.0.1:8080/card.html", shadowOf((WebView) host.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Registers routes, jumps from a bare FragmentActivity, and builds CommonActivity from the
     * intent that the jump started.
     */
    private static CommonActivity openBankPage(String link) {
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.getInstance().jump(link, JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }
}
