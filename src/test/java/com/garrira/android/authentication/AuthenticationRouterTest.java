/*
 * Checks AuthenticationRouter in two ways. navigateByAdviceChannel must start a page chosen by the
 * advice channel and bank code. verifyBankCard must send M3008 and then run its success callback.
 * The opened helper builds a fresh activity for each case and returns the started intent's extras
 * as text, so the chosen page class is matched by name within that text.
 */
package com.garrira.android.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bank-card authentication routing: the advised channel (and bank code) picks the page that opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AuthenticationRouterTest {

    @Rule
    public final LocalServer local = new LocalServer();

    /**
     * A fresh activity per call keeps each case's started intent apart. The looper is idled so the
     * navigation has run before getNextStartedActivity is read.
     */
    private static String opened(int adviceChannel, String bankCode) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GarriraJsonObject model = new GarriraJsonObject().put("adviceChannel", adviceChannel).put("bankCode", bankCode);
        AuthenticationRouter.navigateByAdviceChannel(activity, null, model);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing opened for channel " + adviceChannel, started);
        return String.valueOf(started.getExtras());
    }

    @Test
    public void adviceChannelPicksTheAuthenticationPage() {
        // Channel 1 with bank 307 opens the bind page, channel 1 with bank 102 opens direct
        // authentication, and channel 3 opens transfer authentication.
        assertTrue(opened(1, "307").contains(BindBankCardFragment.class.getName()));
        assertTrue(opened(1, "102").contains(DirectAuthenticationController.class.getName()));
        assertTrue(opened(3, "102").contains(TransferAuthenticationController.class.getName()));
    }

    @Test
    public void verifiedCardCallsBack() throws Exception {
        // The card is verified from the pages that start it (FragmentActivity hosts): the loading shows over them.
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final AtomicBoolean verified = new AtomicBoolean();
        // Auth channel "2" must appear in the M3008 body. The lambda is the success callback,
        // which only sets the flag.
        AuthenticationRouter.verifyBankCard(null, "2", "", activity, () -> verified.set(true), null);
        String request = local.request("M3008");
        // The request text must begin with the private service path and carry the auth channel as
        // a JSON string.
        assertTrue(request, request.startsWith("/mapp/service/private") && request.contains("\"authChannel\":\"2\""));
        assertTrue("no callback", LocalServer.await(verified::get));
    }
}
