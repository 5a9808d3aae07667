/*
 * Opens the optional-fund page from its route in a RootControllerActivity and sends it the
 * optionalFundEdit bridge call. The test then checks that the title bar's edit button shows the
 * given text, and that tapping it calls back into the web view and shows the finish button.
 */
package com.garrira.android.v2.fund.uiplugin;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fund.R;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My optional funds (route optionalfund): optionalFundEdit shows the edit button, whose tap tells the page edit mode began. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class OptionalFundH5UiPluginTest {

    @After
    public void logOut() {
        // Login state is static on GlobalApp, so it is reset here to keep it from leaking into
        // other tests.
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void optionalFundEditShowsTheEditButtonThatStartsEditMode() throws Exception {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        GlobalApp.user.setLoginState(true);
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlobalApp.topActivity = top;
        // The routed intent is built into the host activity, and the looper is idled so its page
        // is attached before the bridge call.
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class,
                LocalServer.route(top, "garrira://optionalfund")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());

        // showEditButton true makes the button visible, editText sets its label, and callbackId
        // onEdit names the JS function a tap calls.
        page.jvWebViewDidCallFromJS("{\"module\":\"OptionalFund\",\"task\":\"optionalFundEdit\",\"showEditButton\":true,"
                + "\"callbackId\":\"onEdit\",\"editText\":\"Edit\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Button edit = (Button) host.findViewById(R.id.title_bar_edit_btn);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("Edit", edit.getText().toString());
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(page.getJvWebView()).getLastEvaluatedJavascript();
        // js is null if no script was evaluated, so that case is checked before looking for onEdit
        // with true, the value that reports edit mode as on.
        assertTrue(String.valueOf(js), js != null && js.contains("onEdit") && js.contains("true"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.title_bar_edit_finish_btn).getVisibility());
    }
}
