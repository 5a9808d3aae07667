/*
 * Checks that action code 33, handled on the transfer-authentication page, opens the OTP
 * card-change page with that page's card. ActionDispatcher.register must run first so that code 33
 * is known. Channel 3 opens the transfer page, which loads card b7 from M3019. Only after that
 * card is stored does the test dispatch code 33 through a ResponseHandler on the host.
 */
package com.garrira.android.authentication;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.action.ActionDispatcher;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.http.GarriraJsonObject;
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

/** Action code 33 on the transfer-authentication page opens the card change by OTP with that page's card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ChangeBankCardOTPFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void actionCode33OpensTheChangeCardOtpPage() throws Exception {
        // The app registers its action codes at start-up.
        ActionDispatcher.register();
        // The M3019 answer nests the card id b7 and the display data that the transfer page shows.
        local.answer("M3019", "{\"resultId\":\"00\",\"bankCard\":{\"userOverview\":{\"mobileNo\":\"138****0000\"},\"card\":{\"bankAccountId\":\"b7\","
                + "\"destinationAccount\":{\"companyName\":\"C\",\"bankName\":\"B\",\"bankAccountDisplay\":\"1234\"}}}}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Advice channel 3 routes to TransferAuthenticationController, as the router test also
        // checks.
        AuthenticationRouter.navigateByAdviceChannel(top, null, new GarriraJsonObject().put("adviceChannel", 3)
                .put("bankCode", "102").put("bankAccount", "6222").put("cardPurposeList", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        final RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        // Dispatching before the card is loaded would pass no bankAccountId, so the test waits
        // until the page's bank info holds b7.
        assertTrue("card not answered", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof TransferAuthenticationController) return "b7".equals(((TransferAuthenticationController) f).getBankInfo().getString("bankAccountId"));
            }
            return false;
        }));

        // open returns true only when the code is handled.
        assertTrue(ResponseHandler.create(host, 1).open("33"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("change page not opened", started);
        String extras = String.valueOf(started.getExtras());
        // Bundle text lists its entries as key=value, so "bankAccountId=b7" shows that the card
        // was passed on.
        assertTrue(extras, extras.contains(ChangeBankCardOTPFragment.class.getName()) && extras.contains("bankAccountId=b7"));
        // Opening the change page also finishes the transfer host.
        assertTrue("transfer page stays", host.isFinishing());
    }
}
