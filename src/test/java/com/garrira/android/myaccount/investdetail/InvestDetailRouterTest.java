/*
 * Robolectric tests of BusFacade.goAccountInvestDetail, expected to send an M4100 request for the
 * holding's product and route by the category in the reply. Each test builds a holding with fixed
 * ids through holding, queues the M4100 answer on the LocalServer, and calls the facade. It then
 * waits for either a started activity or a toast. The facade is registered on EventBus2 around
 * each test, since the bus is shared.
 */
package com.garrira.android.myaccount.investdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.api.entity.myaccount.AccountInvestListBusinessModel;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.model.LaunchConfig;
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
import org.robolectric.shadows.ShadowToast;

import service.garrira.common.RootControllerActivity;

/** Bus goAccountInvestDetail: the product's M4100 detail picks the H5 detail page by its launch config. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class InvestDetailRouterTest {

    @Rule
    public final LocalServer local = new LocalServer();
    private final MyAccountFacade facade = new MyAccountFacade();
    private Activity top;

    @Before
    public void setUp() {
        EventBus2.getInstance().registerTarget(facade);
        top = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        EventBus2.getInstance().unregister(facade);
    }

    /**
     * Builds a holding with investmentId 5 and productId 12; the category passed in is the
     * client-side value, which the first test sets apart from the answered one.
     */
    private static AccountInvestListBusinessModel.DataEntityItem holding(String category) {
        AccountInvestListBusinessModel.DataEntityItem item = new AccountInvestListBusinessModel.DataEntityItem();
        item.investmentId = 5;
        item.productInfo = new AccountInvestListBusinessModel.ProductInfoEntity();
        item.productInfo.productId = 12;
        item.productInfo.productCategory = category;
        return item;
    }

    /**
     * Depth-first search for any TextView in the tree whose text contains the given text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void serverCategoryPicksTheConfiguredH5DetailPage() throws Exception {
        new LaunchConfig().setKey("901").setDescription("http://h5/detail").register();
        local.answer("M4100", "{\"productCategory\":\"901\"}");
        // The holding says 100 but the server answers 901, and the asserts expect the 901 page, so
        // the answered category decides.
        BusFacade.goAccountInvestDetail(top, 0, holding("100"));

        // The holding's productId 12 must appear in the request as a JSON number.
        assertTrue(local.request("M4100").contains("\"productId\":12"));
        // await is needed because the page opens after the asynchronous reply, and peek leaves the
        // intent in place for the next line.
        assertTrue(LocalServer.await(() -> shadowOf(top).peekNextStartedActivity() != null));
        Intent page = shadowOf(top).getNextStartedActivity();
        assertEquals(RootControllerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("901", page.getStringExtra("productCategory"));
        // Expects the configured URL followed by the holding's investmentId 5 and the answered
        // category 901 as query parameters.
        assertTrue(page.getStringExtra("LAST_PAGE_DATA"), page.getStringExtra("LAST_PAGE_DATA")
                .contains("detail?investmentId=5&productCategory=901&"));
    }

    @Test
    public void categoryWithoutConfigOnlyTellsTheUserToUseTheWebsite() throws Exception {
        // Nothing in this test registers a launch config for 777.
        local.answer("M4100", "{\"productCategory\":\"777\"}");
        BusFacade.goAccountInvestDetail(top, 0, holding("777"));

        assertNotNull(local.request("M4100"));
        assertTrue(LocalServer.await(() -> ShadowToast.getLatestToast() != null));
        // The toast's message is found by searching its view tree for the expected text.
        assertTrue(hasText(ShadowToast.getLatestToast().getView(), "请登录星河理财网站查看"));
        // Null confirms that no page was started alongside the toast.
        assertNull(shadowOf(top).getNextStartedActivity());
    }
}
