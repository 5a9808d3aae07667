/*
 * Exercises FinanceAppFacade from a BaseActivity2 host that setUp builds, with an empty
 * GarriraBaseFragmentV2 added as the list fragment. List clicks go through the static
 * financeListItemClick. The bus tests register a facade instance on EventBus2 only for their body
 * and post named calls to it. Each check reads the next intent the host's shadow recorded, where
 * the fragment to show travels in the fragment_instace extra; a test that expects no launch checks
 * for null.
 */
package com.garrira.android.v2.app.finance.bridge;

import com.garrira.android.common.component.CoreTestApp;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.finance.R;
import com.garrira.android.finanace.FinanceProductDetailControllerV2;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.finance.ui.fragment.DeprecatedFinanceDetailFragment;
import com.garrira.android.v2.app.finance.util.ProductRegistry;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.fund.FundSearchControllerV2;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import garrira.android.fragment.GarriraBaseFragmentV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The finance facade: a list row with a schema link opens that link through the router, one
 * without opens the detail (an unsupported product only gets the alert); the bus call
 * goInvestDetailFragment opens a registered category's H5 detail and any other the legacy page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FinanceAppFacadeTest {

    private BaseActivity2 host;
    private GarriraBaseFragmentV2 list;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        list = new GarriraBaseFragmentV2();
        // commitNow attaches the fragment synchronously, so it has its activity before any click
        // is made.
        host.getSupportFragmentManager().beginTransaction().add(list, "list").commitNow();
        // The host is also made the global top activity, which matches the shadow that the started
        // intents are read from.
        GlobalApp.topActivity = host;
    }

    @Test
    public void rowWithSchemaLinkOpensTheLinkElseTheDetailCheck() {
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        Product linked = new Product();
        linked.schemaLink = "garrira://fundsearch?x=1";
        FinanceAppFacade.financeListItemClick(list, linked, "dingqi", false, 0, "list", "", true);
        // The row's schema link takes precedence: the started intent names FundSearchControllerV2
        // as its fragment.
        assertEquals(FundSearchControllerV2.class.getName(), shadowOf(host).getNextStartedActivity().getStringExtra("fragment_instace"));

        // This row has no schema link, and category 999 is not registered in this test, so nothing
        // starts and only the alert dialog shows.
        ProductInfo unsupported = new ProductInfo();
        unsupported.productCategory = "999";
        FinanceAppFacade.financeListItemClick(list, unsupported, "dingqi", false, 0, "list", "", true);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Posts the goInvestDetailFragment bus call with an InvestItem JSON for product 5 in the given
     * category, and returns the intent the host started, or null if none started.
     */
    private Intent goInvestDetail(String category) {
        Bundle bundle = new Bundle();
        bundle.putString("InvestItem", "{\"product_id\":\"5\",\"productCategory\":\"" + category + "\"}");
        EventBus2.getInstance().post("FinanceAppFacade/goInvestDetailFragment", host, bundle);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void goInvestDetailOpensTheRegisteredH5DetailElseTheLegacyPage() {
        FinanceAppFacade facade = new FinanceAppFacade();
        EventBus2.getInstance().registerTarget(facade);
        try {
            // Registering key 806 with an H5 URL as its subtitle is what sends category 806 down
            // the H5 detail path below.
            ProductRegistry.newProduct().setKey("806").setSubTitle("http://h5/806").register();

            Intent detail = goInvestDetail("806");
            assertEquals(FinanceProductDetailControllerV2.class.getName(), detail.getStringExtra("fragment_instace"));
            // productId is carried over from the JSON's product_id of 5.
            assertEquals("5", detail.getStringExtra("productId"));

            // Category 998 is not registered, so the legacy detail fragment opens inside
            // CommonActivity.
            Intent legacy = goInvestDetail("998");
            assertEquals(CommonActivity.class.getName(), legacy.getComponent().getClassName());
            assertEquals(DeprecatedFinanceDetailFragment.class.getName(), legacy.getStringExtra("fragment_instace"));
        } finally {
            EventBus2.getInstance().unregister(facade);
        }
    }

    @Test
    public void twoStepPasswordPopupWithOnlyAReviewAmountShowsItThenThePassword() {
        FinanceAppFacade facade = new FinanceAppFacade();
        EventBus2.getInstance().registerTarget(facade);
        try {
            // The two-step flag is set and only the review amount "Pay 100.00" is given. The popup
            // shows that amount first, and clicking confirm must reveal the password layout while
            // the amount text stays.
            PopupWindow popup = RouteFacade.showInvestPwdPopWindow(host.getWindow().getDecorView(), host, "Pay", null, null,
                    "Password", "OK", "", null, true, "Pay 100.00");
            View content = popup.getContentView();
            content.findViewById(R.id.confirmButton).performClick();
            assertEquals(View.VISIBLE, content.findViewById(R.id.pwd_layout).getVisibility());
            assertEquals("Pay 100.00", ((TextView) content.findViewById(R.id.amountName)).getText().toString());
        } finally {
            EventBus2.getInstance().unregister(facade);
        }
    }
}
