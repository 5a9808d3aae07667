/*
 * Checks which page the transfer password step opens, depending on the authentication-type answer.
 * open() answers "get-authentication-type" with the given status and posts the facade event with a
 * "LastPageData" bundle. It then builds the CommonActivity that was started and asserts that the
 * request carried channel=transfer. With OTP off, the test expects the confirm page URL and, once
 * the page finishes, a render call holding the status and page data. With OTP type 2 and no stored
 * token, it expects the confirm button and no password field.
 */
package com.garrira.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.garrira.android.R;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Transfer confirmation: the OTP status for "transfer" picks the page; with OTP off the confirm page renders the status and the page data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class TransferPswdFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void otpOffLoadsTheConfirmPageAndRendersTheStatusWithThePageData() throws Exception {
        // The whole status string is expected back verbatim as the first argument of the render
        // call.
        String status = "{\"code\":\"0000\",\"otpSwitchFlag\":\"0\"}";
        final CommonActivity page = open(status);
        // The WebView appears only after the answer is handled, so the test polls for it.
        assertTrue(LocalServer.await(() -> page.findViewById(R.id.wv_single) != null));
        WebView web = (WebView) page.findViewById(R.id.wv_single);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/app/z/transfer_confirm.html"));
        // Robolectric's WebView never finishes loading by itself, so onPageFinished is called by
        // hand to trigger the render script.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // For this status the expected URL is
        // javascript:render({"code":"0000","otpSwitchFlag":"0"},{"p":1}).
        assertEquals("javascript:render(" + status + ",{\"p\":1})", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void otpPasswordWithNoStoredTokenShowsTheTokenInvalidConfirmWithoutAPasswordInput() throws Exception {
        final CommonActivity page = open("{\"code\":\"0000\",\"otpSwitchFlag\":\"1\",\"otpType\":\"2\"}");
        assertTrue(LocalServer.await(() -> page.findViewById(R.id.wv_rsawebview) != null));
        assertNotNull(page.findViewById(R.id.btn_confim));
        // A missing et_tradepwd shows that the token-invalid layout was chosen rather than the
        // password form.
        assertNull(page.findViewById(R.id.et_tradepwd));
    }

    private CommonActivity open(String status) throws Exception {
        local.answer("get-authentication-type", status);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("LastPageData", "{\"p\":1}");
        MyAccountFacade facade = new MyAccountFacade();
        // The facade is registered only around the post; the finally block removes it even if the
        // post throws, so the shared EventBus2 instance keeps no stray target.
        EventBus2.getInstance().registerTarget(facade);
        try {
            EventBus2.getInstance().post("MyAccountFacade/goTransferPswdFragment", caller, bundle);
        } finally {
            EventBus2.getInstance().unregister(facade);
        }
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), started.getComponent().getClassName());
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, started).setup().get();
        // The request is checked after setup because the page sends it while it is being built.
        assertTrue(local.request("get-authentication-type").contains("channel=transfer"));
        return page;
    }
}
