/*
 * Follows the lumihome in-app route to the club page. It sends a right_button task with no module
 * key and checks that the page's default plugin sets the title bar's right text to the task's text
 * field.
 */
package com.garrira.android.v2.app.h5.taskplugin.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/** Route "lumihome": the club page, whose default plugin answers the title's right button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LumiClubH5PluginV2Test {

    @Test
    public void rightButtonTaskSetsTheTitlesRightText() {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        // Routes are registered first so that the lumihome link can be resolved when jump is
        // called.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.getInstance().jump("garrira://lumihome", JumpHandler.JumpType.JUMP_TYPE_INNER);
        // Carries out the requested jump. The idle that follows lets the started intent be
        // recorded on top.
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        // The recorded intent is built into a live host, since Robolectric does not launch started
        // activities by itself.
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());

        // Only task and text are sent, so the default plugin must answer by task name.
        page.jvWebViewDidCallFromJS("{\"task\":\"right_button\",\"text\":\"x\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The right text view must show exactly the text value x.
        assertEquals("x", page.titleView.getRightTv().getText().toString());
    }
}
