package com.garrira.android.authentication;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bind-card page (advice channel 2): it asks M3009 for the card's channels, and the SMS button sends the code by M3010. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class BindBankCardFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void pageAsksChannelsAndSendsTheSmsCode() throws Exception {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GarriraJsonObject model = new GarriraJsonObject().put("adviceChannel", 2).put("bankCode", "102")
                .put("bankAccount", "6222").put("cardPurposeList", "1");
        AuthenticationRouter.navigateByAdviceChannel(top, null, model);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("bind page not opened", started);
        final RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        String channels = local.request("M3009");
        assertTrue(String.valueOf(local.requests), channels != null && channels.startsWith("/mapp/service/private")
                && channels.contains("\"bankCode\":\"102\"") && channels.contains("\"bankAccount\":\"6222\"") && channels.contains("\"terminal\":\"2\""));

        final BindBankCardFragment[] page = new BindBankCardFragment[1];
        assertTrue("page not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof BindBankCardFragment && f.getView() != null) page[0] = (BindBankCardFragment) f;
            }
            return page[0] != null && page[0].getView().findViewById(R.id.countdown_btn) != null;
        }));
        ((BasicEditItem) page[0].getView().findViewById(R.id.phone)).getEditText().setText("13800000000");
        page[0].getView().findViewById(R.id.countdown_btn).performClick();
        String sms = local.request("M3010");
        assertTrue(String.valueOf(local.requests), sms != null && sms.contains("\"mobileNo\":\"13800000000\"")
                && sms.contains("\"actionCode\":\"9\"") && sms.contains("\"bankAccount\":\"6222\""));
    }
}
