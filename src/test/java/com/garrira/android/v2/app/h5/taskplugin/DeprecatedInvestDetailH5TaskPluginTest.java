/*
 * Opens the legacy invest detail page through AppFacade.goToDeprecatedInvestDetail and checks that
 * its "push_product_detail" task starts exactly one detail screen. The bundle carries an
 * H5PageData under "LAST_PAGE_DATA". The Intent the facade starts becomes a
 * RootControllerActivity, whose fragments are scanned for the DeprecatedH5Fragment. The task
 * string goes in through SkipInto, and the Intent it starts is read back from the host's shadow.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.finance.ui.fragment.DeprecatedFinanceDetailFragment;
import com.garrira.android.v2.app.h5.uiplugin.DeprecatedInvestDetailH5UiPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import garrira.android.fragment.H5PageData;
import service.garrira.common.RootControllerActivity;

/** The legacy invest detail page as AppFacade/goToDeprecatedInvestDetail opens it; its own plugin answers "push_product_detail". */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class DeprecatedInvestDetailH5TaskPluginTest {

    @Test
    public void pushProductDetailIsAnsweredOnceByThePagePlugin() {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        H5PageData data = new H5PageData();
        data.url = "http://127.0.0.1:1/detail.html";
        Bundle bundle = new Bundle();
        bundle.putSerializable("LAST_PAGE_DATA", data);
        // The facade starts the page from caller; the next idle lets that start complete before
        // its Intent is read.
        AppFacade.goToDeprecatedInvestDetail(caller, bundle);
        idle();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        idle();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, intent).setup().get();
        idle();
        // Keeps the last DeprecatedH5Fragment found; if the host holds none, page stays null and
        // the next line throws instead of failing an assertion.
        DeprecatedH5Fragment page = null;
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeprecatedH5Fragment) {
                page = (DeprecatedH5Fragment) fragment;
            }
        }
        assertTrue(page.getUiPlugin() instanceof DeprecatedInvestDetailH5UiPlugin);

        // productId is sent as the string "9", and the "InvestItem" extra is expected to carry it
        // in the same quoted JSON form.
        page.SkipInto("{\"task\":\"push_product_detail\",\"productId\":\"9\"}");
        idle();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is CommonActivity, with the fragment class named under the key
        // "fragment_instace", spelled as the code reads it.
        assertEquals(DeprecatedFinanceDetailFragment.class.getName(), detail.getStringExtra("fragment_instace"));
        assertTrue(detail.getStringExtra("InvestItem").contains("\"productId\":\"9\""));
        // A second read returning null shows that the task started only one activity, so it was
        // not answered twice.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
