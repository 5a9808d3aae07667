/*
 * Registers the app's routes, opens a FragmentActivity, and sends a packagedetail link whose
 * packageid contains a double quote. After JumpManager runs it, the started intent's
 * "LAST_PAGE_DATA" extra must parse as JSON and give back that id unchanged under
 * lastPageData.packageId.
 */
package com.garrira.android.common.jump.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Route "packagedetail" opens the combo detail H5 page with the link's package id as its page data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class GroupInvestDetailJumpHandlerTest {

    @Test
    public void thePackageIdReachesThePageDataIntact() throws Exception {
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // The raw quote in P"1 would break the JSON below unless it is escaped when the page data
        // is built.
        JumpRouter.getInstance().jump("garrira://packagedetail?packageid=P\"1", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(top).getNextStartedActivity();
        // The extra is a JSON string, and the id sits in its nested "lastPageData" object.
        JSONObject page = new JSONObject(started.getStringExtra("LAST_PAGE_DATA"));
        assertEquals("P\"1", page.getJSONObject("lastPageData").getString("packageId"));
    }
}
