/*
 * Opens the first step of the name authentication by the gatnameauth route, fills in name, issuing
 * region, sex and birth date, and presses next. LocalServer answers M3202 with a step id. The test
 * checks that the request holds the name and step 1, and that GATPassportAuthentication then shows
 * with regionCode HK from the chosen region.
 */
package com.garrira.android.myaccount.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.util.Gender;
import com.garrira.android.myaccount.util.RegionCode;
import com.garrira.android.ui.CustomEditItem;
import com.garrira.android.ui.LeftGravityTextItem;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Route gatnameauth: the filled first step is sent as M3202 step 1 and the answer leads to the passport step. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class GATNameAuthenticationTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Returns the first fragment of the given type whose view has been created, or null. A
     * fragment that is added but has no view yet is skipped, so the page's views can be read from
     * the result.
     */
    private static <T extends Fragment> T find(FragmentActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    @Test
    public void filledFirstStepLeadsToThePassportStep() throws Exception {
        local.answer("M3202", "{\"stepId\":\"s1\",\"currentDate\":\"2024-05-01\"}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://gatnameauth");
        assertNotNull("route opened nothing", started);
        final FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(FragmentActivity.class), started).setup().get();
        // The first step's fragment may be added after setup, so the test waits for it before
        // touching its fields.
        assertTrue(LocalServer.await(() -> find(host, GATNameAuthentication.class) != null));
        View page = find(host, GATNameAuthentication.class).getView();
        ((CustomEditItem) page.findViewById(R.id.name)).getEditText().setText("Chan Tai Man");
        ((LeftGravityTextItem) page.findViewById(R.id.cert_from)).setRightText(RegionCode.HK.getDisplayName());
        ((LeftGravityTextItem) page.findViewById(R.id.sex)).setRightText(Gender.MALE.getDisplayName());
        ((LeftGravityTextItem) page.findViewById(R.id.birth_date)).setRightText("1980-01-01");
        // The form check is run by hand after the fields are set, so btn_next's enabled state
        // reflects them before the click.
        find(host, GATNameAuthentication.class).onFormChanged();
        View next = page.findViewById(R.id.btn_next);
        assertTrue("next stays disabled", next.isEnabled());
        next.performClick();

        String request = local.request("M3202");
        assertNotNull("no auth request", request);
        // Both the name typed above and step "1" must appear in the M3202 request text.
        assertTrue(request, request.contains("Chan Tai Man") && request.contains("\"step\":\"1\""));
        assertTrue("passport step not shown", LocalServer.await(() -> find(host, GATPassportAuthentication.class) != null));
        // HK matches RegionCode.HK, the region chosen in cert_from, and it reaches the passport
        // step as an argument.
        assertEquals("HK", find(host, GATPassportAuthentication.class).getArguments().getString("regionCode"));
    }
}
