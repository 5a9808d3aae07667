package com.garrira.android.v2.app.messagecenter.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.v2.app.messagecenter.fragment.MessageCenterDetailFragment;
import com.garrira.android.v2.app.messagecenter.plugin.MessageCenterDetailUiPlugin;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

/** A pushed message-center link, as the app's router resolves it by its key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class MessageCenterListJumpTest {

    @Test
    public void detailKeyOpensTheDetailPageOfThatMessage() {
        // Routes are registered first so the jump below can find the messagecenterdetail page
        // among them.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        // The started intent is later read from this activity's shadow, so the jump is expected to
        // start from it.
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // The jump is issued and then tryJumpDefault is called; both must run before idling for an
        // intent to be recorded.
        JumpRouter.getInstance().jump("garrira://messagecenterdetail?msgid=7&categoryname=c", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(RootControllerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MessageCenterDetailUiPlugin.class, started.getExtras().getSerializable("key_ui_plugin"));
        // Robolectric does not launch started activities, so the host is built from the recorded
        // intent.
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MessageCenterDetailFragment page = (MessageCenterDetailFragment) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        // Worked example: msgid=7 and categoryname=c must give a URL ending in
        // msgId=7&&categoryName=c, double ampersand included. The message shows the actual URL on
        // failure.
        assertTrue(page.getModel().webUrl, page.getModel().webUrl.endsWith("/app/msgcenter/#/msgCenter?msgId=7&&categoryName=c"));
    }
}
