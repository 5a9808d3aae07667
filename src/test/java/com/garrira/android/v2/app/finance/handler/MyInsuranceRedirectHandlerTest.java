/*
 * Checks that an insurance-order redirect handler claims HTTP code 701 only when it was built with
 * an activity. When it claims the code, it must start an activity whose jump extra selects the
 * account tab and carries an inner link that targets myinsurancelist. An AppFacade is registered
 * on the shared EventBus2 singleton for the length of the test. It is unregistered in a finally
 * block, so the bus does not keep it after a failed assertion.
 */
package com.garrira.android.v2.app.finance.handler;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.jump.UrlParser;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.HomeJumpModel;
import com.garrira.android.v2.base.component.jump.NaviTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HTTP 701 of an insurance order sends the user home to the account tab and on to my policies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyInsuranceRedirectHandlerTest {

    @Test
    public void code701OpensMyPoliciesAndOtherCodesAreLeft() {
        AppFacade facade = new AppFacade();
        EventBus2.getInstance().registerTarget(facade);
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            MyInsuranceRedirectHandler handler = new MyInsuranceRedirectHandler(activity);

            // A neighbouring code, 700, is declined even with an activity present.
            assertFalse(handler.onPreHandleHttpCode(700, null));
            // A handler built without an activity declines even 701, so claiming the code depends
            // on the activity as well as on the code value.
            assertFalse(new MyInsuranceRedirectHandler().onPreHandleHttpCode(701, null));
            assertTrue(handler.onPreHandleHttpCode(701, null));

            // Robolectric records the intent passed to startActivity; this returns null if nothing
            // was started, and the next line would then fail.
            Intent home = shadowOf(activity).getNextStartedActivity();
            HomeJumpModel jump = home.getParcelableExtra("KEY_JUMP");
            assertEquals(NaviTab.NAVI_ACCOUNT, jump.tab);
            // The inner jump is a URL string, so it is parsed with the app's UrlParser and only
            // its target is compared, not its exact text.
            assertEquals("myinsurancelist", UrlParser.getInstance().parseUrl(jump.innerJump).getTarget());
        } finally {
            EventBus2.getInstance().unregister(facade);
        }
    }
}
