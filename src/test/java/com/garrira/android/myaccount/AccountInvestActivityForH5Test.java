/*
 * Robolectric test of the MyAccountFacade bus route to the H5 invest list, and on from there to
 * its detail page. The facade is registered on the EventBus2 singleton and the user logged in
 * before the test, and both are undone afterwards because the bus and GlobalApp.user are shared.
 * The test posts the bus message from a plain activity, builds the started list activity, and
 * finds its AccountInvestFragmentForH5. It then feeds that fragment a JS bridge message and checks
 * the intent the host starts.
 */
package com.garrira.android.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import garrira.android.fragment.H5PageData;
import service.garrira.common.RootControllerActivity;

/** Bus goAccountInvestActivityForH5: the H5 invest list opens on the asked status; its invest_detail action opens the detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AccountInvestActivityForH5Test {

    private final MyAccountFacade facade = new MyAccountFacade();

    @Before
    public void setUp() {
        EventBus2.getInstance().registerTarget(facade);
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        EventBus2.getInstance().unregister(facade);
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void busOpensTheListOnTheAskedStatusAndItsDetailAction() throws Exception {
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // After the path come the caller activity, 1, null, "P2P" and a title; the asserts expect
        // the 1 to yield invest_status request and the label 申请中.
        EventBus2.getInstance().post("MyAccountFacade/goAccountInvestActivityForH5", top, 1, null, "P2P", "我的投资");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("bus opened nothing", started);
        assertEquals(AccountInvestActivityForH5.class.getName(), started.getComponent().getClassName());
        assertEquals("request", started.getStringExtra("invest_status"));

        AccountInvestActivityForH5 host = Robolectric.buildActivity(AccountInvestActivityForH5.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AccountInvestFragmentForH5 page = null;
        // Keeps the last matching fragment if there are several, and null if there are none, which
        // the next assert reports.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AccountInvestFragmentForH5) page = (AccountInvestFragmentForH5) fragment;
        }
        assertNotNull("list not shown", page);
        assertEquals("申请中", ((TextView) page.getView().findViewById(R.id.project_status_desc)).getText().toString());

        // The invest_detail task with a relative webUrl is expected to open RootControllerActivity
        // hosting DeprecatedH5Fragment.
        page.jvWebViewDidCallFromJS("{\"task\":\"invest_detail\",\"webUrl\":\"/detail.html\",\"navTitleDesc\":\"详情\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // Read from host, not top, because the list activity is the one that starts the detail
        // page.
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertNotNull("detail not opened", detail);
        assertEquals(RootControllerActivity.class.getName(), detail.getComponent().getClassName());
        // The extra key is spelled fragment_instace and must match exactly as written.
        assertEquals(DeprecatedH5Fragment.class.getName(), detail.getStringExtra("fragment_instace"));
        assertTrue(((H5PageData) detail.getSerializableExtra("LAST_PAGE_DATA")).webUrl.endsWith("/detail.html"));
    }
}
