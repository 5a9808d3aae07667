/*
 * Drives the trade-password path through the event bus to the security channel list, and from
 * there into the OTP page. setUp logs in, sets the safe-verify switch in AppStateCache and
 * registers a MyAccountFacade on EventBus2 so the posted path can reach it. tearDown undoes all
 * three, because the bus, the cache and the user are process-wide. The test answers the channel
 * query, posts the bus path from a plain Activity, checks the request and builds the activity that
 * was started. It then inspects the rows the fragment built from the answer, and clicking the
 * first row must add the OTP fragment to the same host.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.LineArrowView;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;
import com.google.image.ImageDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Setting the trade password as bus MyAccountFacade/gotoSetTradingPwd starts it with the safe-verify switch on: the
 * answered channels are listed, and the OTP channel opens the OTP page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AssetControlSecSelectFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();
    /**
     * The same instance is registered in setUp and unregistered in tearDown, so both calls refer
     * to one object.
     */
    private final MyAccountFacade facade = new MyAccountFacade();

    @Before
    public void setUp() {
        // Image loading is initialized against the test application before any page is built.
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        GlobalApp.user.setLoginState(true);
        // As the login leaves it when the server turns safe verification on.
        AppStateCache.getInstance().put(AppStateCache.AppKey.safeVerifySwitch, true);
        // Registration lets the bus path posted in the test reach this facade.
        EventBus2.getInstance().registerTarget(facade);
    }

    @After
    public void tearDown() {
        // Unregistering first keeps the facade from receiving posts sent by later tests.
        EventBus2.getInstance().unregister(facade);
        AppStateCache.getInstance().put(AppStateCache.AppKey.safeVerifySwitch, false);
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Returns the first fragment of the given type in the host, or null if none is attached.
     */
    private static <T extends Fragment> T find(FragmentActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void answeredChannelsAreListedAndTheOtpChannelOpensTheOtpPage() throws Exception {
        // Two channels, 1 and 4, are answered, each with a description, and the flowId comes with
        // the list.
        local.answer("getSecurityChannels", "{\"flowId\":\"f1\",\"channelList\":["
                + "{\"channel\":\"1\",\"channelDesc\":\"手机OTP\"},{\"channel\":\"4\",\"channelDesc\":\"卡密\"}]}");
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // The post is made with top as the starting activity, so top's shadow records whatever is
        // started.
        EventBus2.getInstance().post("MyAccountFacade/gotoSetTradingPwd", top, false);
        String sent = local.request("getSecurityChannels");
        assertNotNull("no channel request", sent);
        // The query must be sent with type 1; if it is not, the body is the failure message.
        assertTrue(sent, sent.contains("\"type\":\"1\""));
        // The start follows the answer asynchronously; peek waits for it without consuming the
        // intent that the next line takes.
        assertTrue(LocalServer.await(() -> shadowOf(top).peekNextStartedActivity() != null));
        Intent started = shadowOf(top).getNextStartedActivity();
        // Robolectric records the start but does not run it, so the named class is built with the
        // intent.
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), started).setup().get();
        // Idles so pending fragment transactions commit before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AssetControlSecSelectFragment select = find(host, AssetControlSecSelectFragment.class);
        assertNotNull("channels page not shown", select);

        // Each answered channel becomes one LineArrowView child of this layout, in answer order.
        ViewGroup rows = (ViewGroup) select.getView().findViewById(R.id.select_item_layout);
        // Two channels were answered, so there must be exactly two rows; a missing or extra row
        // fails here.
        assertEquals(2, rows.getChildCount());
        LineArrowView otp = (LineArrowView) rows.getChildAt(0);
        assertEquals("手机OTP", otp.getTopTextView().getText().toString());
        assertEquals("卡密", ((LineArrowView) rows.getChildAt(1)).getTopTextView().getText().toString());

        // The first row is the channel 1 entry, so clicking it must lead to the OTP page.
        otp.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("OTP page not shown", find(host, AssetControlSecOtpFragment.class));
    }
}
