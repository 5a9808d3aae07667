/*
 * Opens face checks through two bus keys on MyAccountFacade. Type "3" is opened by
 * gotoQuickBindFacePage and type "4" by gotoAssetControlFacePage. The open helper posts the key,
 * builds the activity that the bus started from its intent, and waits for the
 * FaceCheckUIFragment's view. The page's presenter field shows whether the preview has started. It
 * stays null after a refused M7316 start. onPreHandleHttpCode(16) leaves it null and returns
 * false, while onPreHandleHttpCode(15) returns true and sets it.
 */
package com.garrira.android.v2.app.user.ui.fragment.facecheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Face checks of types "3" (bank limit upgrade) and "4" (asset control), as the bus opens them: the
 * page's helper asks M7316 to start the check and the preview starts on its success; status 15
 * restarts the preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FaceCheckUIFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();
    /**
     * Registered in setUp and unregistered in tearDown, so both bus keys reach a facade only
     * during these tests.
     */
    private final MyAccountFacade facade = new MyAccountFacade();

    @Before
    public void setUp() {
        EventBus2.getInstance().registerTarget(facade);
        GlobalApp.user.setUserName("abc");
    }

    @After
    public void tearDown() {
        EventBus2.getInstance().unregister(facade);
    }

    /**
     * The class name comes from the started intent at run time, so the cast to FragmentActivity
     * cannot be checked by the compiler.
     */
    @SuppressWarnings("unchecked")
    private FaceCheckUIFragment open(String busKey) throws Exception {
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // Posts an empty Bundle and the top activity with three false flags. The bus must then
        // start an activity, or the helper fails.
        EventBus2.getInstance().post(busKey, new Bundle(), top, false, false, false);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("bus opened nothing", started);
        final FragmentActivity host = Robolectric.buildActivity(
                (Class<FragmentActivity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
        final FaceCheckUIFragment[] page = new FaceCheckUIFragment[1];
        // Waits for the page's view, because the start request and the preview both depend on the
        // fragment being created.
        LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof FaceCheckUIFragment && f.getView() != null) page[0] = (FaceCheckUIFragment) f;
            }
            return page[0] != null;
        });
        assertNotNull("face check page not shown", page[0]);
        return page[0];
    }

    @Test
    public void bankUpgradeCheckStartsThePreviewOnceTheServerAgrees() throws Exception {
        FaceCheckUIFragment page = open("MyAccountFacade/gotoQuickBindFacePage");
        String start = local.request("M7316");
        // The quick-bind key must produce a BANK_UPGRADE start. A non-null presenter means the
        // preview began after the server's default success.
        assertTrue(String.valueOf(local.requests), start != null && start.contains("\"type\":\"BANK_UPGRADE\""));
        assertTrue("preview not started", LocalServer.await(() -> page.presenter != null));
    }

    @Test
    public void assetControlCheckRefusedKeepsThePreviewOffUntilStatus15() throws Exception {
        // A full envelope with code "1001" makes the M7316 start fail, so the preview must not
        // start.
        local.answer("M7316", "{\"code\":\"1001\",\"message\":\"no\",\"result\":{}}");
        FaceCheckUIFragment page = open("MyAccountFacade/gotoAssetControlFacePage");
        String start = local.request("M7316");
        assertTrue(String.valueOf(local.requests), start != null && start.contains("\"type\":\"NEWSECURITY\""));
        // Idling lets the refusal be handled before the presenter is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.presenter);

        // Status 16 is not handled (false) and starts nothing. Only status 15 is handled (true)
        // and restarts the preview, which sets the presenter.
        assertFalse(page.onPreHandleHttpCode(16, null));
        assertNull(page.presenter);
        assertTrue(page.onPreHandleHttpCode(15, null));
        assertNotNull("status 15 did not restart the preview", page.presenter);
    }
}
