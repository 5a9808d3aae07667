/*
 * Tests FundFacade through EventBus2 posts. setUp registers one facade on the shared bus and
 * builds a top activity; tearDown unregisters it, so the singleton bus keeps no facade between
 * tests. The first two tests post an event with top and its arguments, take the started intent,
 * and host it to check the list tabs or the redemption timeline. The third stores a flowSwitch
 * config with fundAPISwitch false, posts the config-complete event, and checks the path of a
 * FundApi2 call.
 */
package com.garrira.android.v2.fund.bridge;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.fund.R;
import com.garrira.android.v2.app.api.entity.fund.MyFundJsonModel;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.fund.FundProductListController;
import com.garrira.android.v2.fund.api.FundApi2;
import com.garrira.android.v2.fund.fragment.FundRedeemSuccessFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fund facade on the bus, registered as FundModuleInit does: the fund list page and the
 * redemption result page it opens, and the legacy service that "fundAPISwitch" off picks on
 * "Facade/garrira_config_complete".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FundFacadeTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * JUnit creates a new test object for each test, so each test registers and unregisters its
     * own facade.
     */
    private final FundFacade facade = new FundFacade();
    private FragmentActivity top;

    @Before
    public void setUp() {
        EventBus2.getInstance().registerTarget(facade);
        top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        EventBus2.getInstance().unregister(facade);
    }

    @Test
    public void gotoFundListOpensTheFundListWithTheTwoTabsOfItsPage() throws Exception {
        // The arguments after the activity are the fund type and month type. They come back inside
        // LAST_PAGE_DATA.
        EventBus2.getInstance().post("FundFacade/gotoFundList", top, "gupiao", "3");

        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(RootControllerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(FundProductListController.class.getName(), started.getStringExtra("fragment_instace"));
        // LAST_PAGE_DATA is JSON whose lastPageData field is itself a JSON string, so it is parsed
        // twice.
        JSONObject lastPage = new JSONObject(new JSONObject(started.getStringExtra("LAST_PAGE_DATA")).getString("lastPageData"));
        assertEquals("gupiao", lastPage.getString("fundType"));
        assertEquals("3", lastPage.getString("monthType"));

        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FundProductListController list = (FundProductListController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        // Simulates the H5 page sending showHeadView with two fund types, Stock as default and
        // Bond. params is a JSON string inside the JSON, hence the escaped quotes.
        list.getTabModel().getControllers().get(0).jvWebViewDidCallFromJS("{\"task\":\"showHeadView\",\"callback\":\"onTabs\",\"params\":"
                + "\"{\\\"fundTypeList\\\":[{\\\"name\\\":\\\"Stock\\\",\\\"code\\\":\\\"gupiao\\\",\\\"isDefault\\\":\\\"true\\\"},"
                + "{\\\"name\\\":\\\"Bond\\\",\\\"code\\\":\\\"zhaiquan\\\"}]}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) host.findViewById(R.id.pager_content);
        // There is one pager page per fundTypeList entry, Stock at 0 and Bond at 1, and the top
        // tab row must become visible.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Bond", pager.getAdapter().getPageTitle(1));
        assertEquals(View.VISIBLE, host.findViewById(R.id.lay_top_tabs).getVisibility());
    }

    @Test
    public void redeemSuccessShowsTheTwoStepTimeline() throws Exception {
        EventBus2.getInstance().post("FundFacade/gotoFundRedeemSuccess", top, new JSONObject(
                "{\"redeemType\":\"1\",\"fundName\":\"Alpha\",\"fundCode\":\"000001\",\"amount\":\"100\","
                        + "\"applyTime\":\"01-02\",\"estimateTime\":\"01-05\"}"));

        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(FundRedeemSuccessFragment.class.getName(), started.getStringExtra("fragment_instace"));
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, started).setup().get();
        ListView timeline = (ListView) page.findViewById(R.id.time_line_listview);
        // Header and footer views are part of the adapter count, so they are subtracted to leave
        // only the two timeline steps.
        assertEquals(2, timeline.getAdapter().getCount() - timeline.getHeaderViewsCount() - timeline.getFooterViewsCount());
        // The info text must show the fund name and code joined by a space, Alpha 000001.
        assertTrue(((TextView) page.findViewById(R.id.invest_info)).getText().toString().contains("Alpha 000001"));
    }

    @Test
    public void fundApiSwitchOffSendsFundRequestsToTheLegacyService() throws Exception {
        // The callback does nothing, because only the request path is checked.
        ResponseCallback<MyFundJsonModel> ignored = new ResponseCallback<MyFundJsonModel>(top) {
            @Override
            public void onMappSuccess(MyFundJsonModel model, ResponseInfo info) {
            }

            @Override
            public void onMappFailure(MyFundJsonModel model, ResponseInfo info) {
            }
        };
        // The switch is stored before the config-complete post, because the facade picks the
        // service on that event.
        ConfigStorage.putString("flowSwitch", "{\"fundAPISwitch\":false}");
        // The (Object) cast passes null as one argument of the varargs post instead of as a null
        // array.
        EventBus2.getInstance().post("Facade/garrira_config_complete", (Object) null);
        FundApi2.queryMyFund(new HashMap<String, String>(), ignored);
        // The legacy prefix /mapp/service/ replaces the /mapp-jijin/service/private path seen in
        // MyFundInvestFragmentTest.
        assertTrue(local.request("M11004").startsWith("/mapp/service/"));
    }
}
