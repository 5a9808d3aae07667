/*
 * Runs a "financedetail" link through the app's router while a LocalServer rule answers the
 * product request M4100 with an unauthorized status. It then checks that the request carried the
 * link's product id and that the next screen started from the test's activity is
 * FastRegisterActivity. The route table must be registered and an activity set up before the jump,
 * and tryJumpDefault is the call that runs the queued jump.
 */
package com.garrira.android.common.jump.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.activity.FastRegisterActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Route "financedetail": the product is fetched (M4100) first; a reply for a logged-out user asks for login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ProductDetailJumpHandlerTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void anUnauthorizedProductReplyOpensTheLoginPage() throws Exception {
        // Registering the generated JUMPAGE routes lets JumpRouter map the "financedetail" host to
        // its handler; without it the link has nowhere to go.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        final FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The canned reply must be in place before the jump, since M4100 is sent while the jump
        // runs.
        local.answer("M4100", "{\"productStatus\":\"UNAUTHORIZED\",\"subProductStatus\":\"9997\"}");

        JumpRouter.getInstance().jump("garrira://financedetail?productid=5&from=push", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();

        // The recorded M4100 request must hold productId '5', taken from productid=5 in the link
        // and written with single quotes.
        assertTrue(local.request("M4100").contains("'productId':'5'"));
        final Intent[] next = new Intent[1];
        // The start follows the server reply, so the test waits on LocalServer.await. The
        // short-circuit keeps the first intent found, because getNextStartedActivity removes the
        // intent it returns.
        LocalServer.await(() -> next[0] != null || (next[0] = shadowOf(top).getNextStartedActivity()) != null);
        assertNotNull("the login page opened", next[0]);
        assertEquals(FastRegisterActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
