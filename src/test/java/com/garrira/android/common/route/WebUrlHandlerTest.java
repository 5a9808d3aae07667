/*
 * Checks that commonweb links sent as BROWSER jumps open only pages on listed hosts, and that
 * WebUrlHandler.isUrlAllowed checks the host list only for BROWSER jumps and lets INNER ones
 * through.
 */
package com.garrira.android.common.route;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class WebUrlHandlerTest {

    private FragmentActivity top;

    @Before
    public void setUp() {
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void commonWebOpensAWhitelistedPageAndNoForeignOne() {
        JumpRouter.getInstance().jump("garrira://commonweb?url=https%3A%2F%2Fm.zeta.example%2Fhelp",
                JumpHandler.JumpType.JUMP_TYPE_BROWSER);
        JumpManager.getInstance().tryJumpDefault();
        // The start is read right after tryJumpDefault with no waiting, so this route must start
        // its page synchronously.
        Intent started = shadowOf(top).getNextStartedActivity();
        assertTrue(started.getExtras().toString().contains("m.zeta.example"));

        JumpRouter.getInstance().jump("garrira://commonweb?url=https%3A%2F%2Fevil.test%2Fhelp",
                JumpHandler.JumpType.JUMP_TYPE_BROWSER);
        JumpManager.getInstance().tryJumpDefault();
        // A host outside the list starts nothing. The queue is empty at this point because the
        // first intent was already taken.
        assertNull(shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void onlyBrowserJumpsAreCheckedAgainstTheHostList() {
        assertFalse(WebUrlHandler.isUrlAllowed("https://evil.test/a", JumpHandler.JumpType.JUMP_TYPE_BROWSER));
        // The same foreign URL passes as an INNER jump, so the host list applies only to BROWSER
        // jumps.
        assertTrue(WebUrlHandler.isUrlAllowed("https://evil.test/a", JumpHandler.JumpType.JUMP_TYPE_INNER));
    }
}
