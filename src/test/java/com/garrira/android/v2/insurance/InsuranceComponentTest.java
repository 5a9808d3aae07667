package com.garrira.android.v2.insurance;

import android.support.v4.app.Fragment;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.base.component.lifecycle.ComponentInitializer;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The insurance component started as the application starts it: route financedetail of an
 * insurance product (M4100 category "E…") goes through the component's action chain to the
 * insurance pages, car insurance to its own landing page, other insurance to the detail path
 * (M7019); isInsuranceUrl tells insurance categories apart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class InsuranceComponentTest {

    @Rule
    public LocalServer local = new LocalServer();

    private CommonActivity openDetail(String category) throws Exception {
        ComponentInitializer.register(new InsuranceComponent());
        ComponentInitializer.initAll(RuntimeEnvironment.getApplication());
        local.answer("M4100", "{\"productCategory\":\"" + category + "\",\"productStatus\":\"ONLINE\"}");
        CommonActivity top = Robolectric.buildActivity(CommonActivity.class).setup().get();
        GlobalApp.topActivity = top;
        LocalServer.route(top, "garrira://financedetail?productid=9");
        assertTrue(local.request("requestCode=M4100") != null);
        return top;
    }

    /** The page data of the H5 page the host shows over its own, once it holds the car landing page. */
    private static String carPage(CommonActivity host) {
        for (Fragment page : host.getSupportFragmentManager().getFragments()) {
            String data = page.getArguments() == null ? null : page.getArguments().getString("LAST_PAGE_DATA");
            if (data != null && data.contains("car-insurance-lp")) {
                return data;
            }
        }
        return null;
    }

    @Test
    public void carInsuranceOpensItsLandingPage() throws Exception {
        final CommonActivity top = openDetail("E02");
        assertTrue(LocalServer.await(() -> carPage(top) != null));
        assertTrue(new JSONObject(carPage(top)).getString("webUrl").endsWith("/car-insurance-lp"));
    }

    @Test
    public void otherInsuranceAsksForItsDetailPath() throws Exception {
        openDetail("E11");
        assertTrue(local.request("requestCode=M7019").contains("\"productCategory\":\"E11\""));
    }

    @Test
    public void insuranceUrlsAreTheInsuranceCategories() {
        assertTrue(InsuranceComponent.isInsuranceUrl("E02"));
        assertTrue(InsuranceComponent.isInsuranceUrl("E11"));
        assertFalse(InsuranceComponent.isInsuranceUrl("802"));
    }
}
