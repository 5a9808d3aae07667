/*
 * Opens the debug schema page in a CommonActivity the way the test settings do and checks its
 * default scheme text. It then types a key, taps the inner jump button and expects LoginActivity
 * to start. Two routers are used: the common JumpRouter singleton holds the registered page
 * routes, and the v2 JumpRouter, written out in full because its simple name is already imported,
 * starts the fragment.
 */
package com.garrira.android.v2.app.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.activity.LoginActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The debug schema page, as the test settings open it: a typed key goes through the app's router. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class GarriraTestSchemaFragmentTest {

    @Test
    public void innerJumpOpensThePageOfTheTypedKey() {
        // The JUMPAGE routes are registered before anything opens, so the typed key can be
        // resolved to a page.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        com.garrira.android.v2.base.component.jump.JumpRouter.with(settings).startFragment(GarriraTestSchemaFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView scheme = (TextView) host.findViewById(R.id.actv_scheme_text);
        assertEquals("garrira://", scheme.getText().toString());

        scheme.setText("garrira://register");
        host.findViewById(R.id.btn_inner_jump).performClick();
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
