/*
 * Sends an "investconfirm" link whose sid holds a double quote, then reads back the M7787 request
 * the LocalServer rule recorded. It checks that the sid arrives whole as the trdSid string of the
 * JSON params.
 */
package com.garrira.android.common.jump.handler;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Route "investconfirm" without an invest type asks the server (M7787) which page the link's sid opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ReserveSchemaJumpHandlerTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void theSidGoesIntoTheRequestAsOneJsonValue() throws Exception {
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        // A started activity is needed for the jump to run, but only the request is checked, so it
        // is not kept.
        Robolectric.buildActivity(FragmentActivity.class).setup();

        // The raw quote in S"1 is the point of the test: it must be escaped inside the JSON, or
        // parsing would fail or the value would be cut short.
        JumpRouter.getInstance().jump("garrira://investconfirm?sid=S\"1", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();

        String request = local.request("M7787");
        // The params value starts 7 characters after the "params=" marker, which is that marker's
        // length. Cutting at the first '}' keeps a single flat JSON object for parsing.
        String params = request.substring(request.indexOf("params=") + 7);
        assertEquals("S\"1", new JSONObject(params.substring(0, params.indexOf('}') + 1)).getString("trdSid"));
    }
}
