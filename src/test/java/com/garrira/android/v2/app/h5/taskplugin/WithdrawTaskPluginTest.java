/*
 * Opens the withdraw page by posting MyAccountFacade/goWithdraw on the event bus, then sends a
 * before_schema task with no module key. After that task, onViewAppear must evaluate
 * window.onViewAppear() in the web view. A second onViewAppear must not evaluate it again, which
 * shows as another script remaining the last one evaluated.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/** The withdraw page's plugin has no module key: its tasks reach it by their name alone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class WithdrawTaskPluginTest {

    @Test
    public void beforeSchemaWithoutModuleMakesThePageCallOnViewAppearOnce() {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MyAccountFacade facade = new MyAccountFacade();
        EventBus2.getInstance().registerTarget(facade);
        try {
            // The facade starts the withdraw activity from caller. The 1 reaches the started
            // intent as its ChargeType extra, as RootControllerPluginsTest checks.
            EventBus2.getInstance().post("MyAccountFacade/goWithdraw", caller, 1);
        } finally {
            EventBus2.getInstance().unregister(facade);
        }
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());

        // There is no module field, so the task is matched by its name alone.
        page.jvWebViewDidCallFromJS("{\"task\":\"before_schema\"}");
        shadowOf(Looper.getMainLooper()).idle();
        page.onViewAppear();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.onViewAppear()", shadowOf(page.getJvWebView()).getLastEvaluatedJavascript());

        // Evaluating other() marks the last script. If the second onViewAppear evaluated
        // window.onViewAppear() again, it would replace other() and the final check would fail.
        page.getJvWebView().evaluateJavascript("other()", null);
        page.onViewAppear();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("other()", shadowOf(page.getJvWebView()).getLastEvaluatedJavascript());
    }
}
