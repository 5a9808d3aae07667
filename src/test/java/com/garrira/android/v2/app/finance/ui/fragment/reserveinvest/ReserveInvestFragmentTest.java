package com.garrira.android.v2.app.finance.ui.fragment.reserveinvest;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Route reserveinvest: the booking page is opened in the root controller with the URL's plan, type,
 * risk level and product. It goes no further: ReserveInvestFragment.onCreateView:176 colours the
 * title's right text with Color.parseColor(""), a hidden empty literal of the first commit, so the
 * page's view is never made and M6125 is never asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ReserveInvestFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void routeOpensTheBookingPageUntilItsEmptyTitleColour() throws Exception {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://reserveinvest?planworkid=PW1&bookingplantype=2&productid=77");

        assertEquals(RootControllerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ReserveInvestFragment.class.getName(), started.getStringExtra("fragment_instace"));
        String args = String.valueOf(started.getExtras());
        assertTrue(args, args.contains("PW1") && args.contains("77"));

        Throwable stop = null;
        try {
            Robolectric.buildActivity(RootControllerActivity.class, started).setup();
        } catch (RuntimeException e) {
            stop = e;
        }
        while (stop != null && !(stop instanceof StringIndexOutOfBoundsException)) {
            stop = stop.getCause();
        }
        boolean inCreateView = false;
        for (StackTraceElement frame : stop.getStackTrace()) {
            inCreateView |= frame.getClassName().equals(ReserveInvestFragment.class.getName())
                    && frame.getMethodName().equals("onCreateView") && frame.getLineNumber() == 176;
        }
        assertTrue("stopped elsewhere", inCreateView);
        assertNull(local.find("M6125"));
    }
}
