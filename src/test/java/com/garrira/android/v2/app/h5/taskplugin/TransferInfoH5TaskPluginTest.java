/*
 * Opens the transfer page through AppFacade.goToTransferView, then sends a floatview task that
 * shows an amount-input dialog. Typing into the dialog and pressing confirm must hand the amount
 * back to the page. That happens by loading a javascript URL that calls the given callback with
 * the typed text. The open helper turns the recorded intent into a live CommonActivity and picks
 * the H5 fragment out of it.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.activity.FragmentExchanger;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Launcher;
import com.garrira.android.v2.app.h5.uiplugin.DeprecatedBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.TransferInfoH5UiPlugin;
import com.garrira.android.v2.app.common.AppFacade;
import android.app.Dialog;
import android.widget.EditText;
import com.garrira.android.R;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import garrira.android.fragment.H5PageData;

/** The transfer page as AppFacade/goToTransferView opens it, and its amount input ("floatview"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class TransferInfoH5TaskPluginTest {

    @Test
    public void transferPageTakesAnAmountAndHandsItToThePage() throws Exception {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // webUrl and navTitleDesc are the page data given to the facade. The page that results
        // must carry a TransferInfoH5UiPlugin.
        AppFacade.goToTransferView(caller, new JSONObject("{\"webUrl\":\"/transfer.html\",\"navTitleDesc\":\"T\"}"));
        idle();
        DeprecatedH5Fragment page = open(shadowOf(caller).getNextStartedActivity());
        assertTrue(page.getUiPlugin() instanceof TransferInfoH5UiPlugin);

        // viewType inputAmount selects the amount dialog. The callback amt names the JS function
        // that later receives the typed text.
        page.SkipInto("{\"task\":\"floatview\",\"viewType\":\"inputAmount\",\"edittext\":\"100\",\"buttonText\":\"OK\",\"callback\":\"amt\"}");
        idle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.price_input)).setText("5'0");
        // The typed text 5'0 holds a single quote. The expected URL javascript:amt('5\'0') shows
        // the quote is escaped with a backslash, so it cannot end the quoted argument early.
        input.findViewById(R.id.btn_confirm).performClick();
        assertEquals("javascript:amt('5\\'0')", shadowOf(page.webView).getLastLoadedUrl());
        // Pressing confirm also dismisses the dialog, not only calls the page.
        assertTrue(!input.isShowing());
    }

    /**
     * Builds the intent's CommonActivity, waits for its fragments, and returns the last
     * DeprecatedH5Fragment found, or null if none is attached.
     */
    private static DeprecatedH5Fragment open(Intent intent) {
        // Drains work queued by the caller before the host is created.
        idle();
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        idle();
        DeprecatedH5Fragment page = null;
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeprecatedH5Fragment) {
                page = (DeprecatedH5Fragment) fragment;
            }
        }
        return page;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
