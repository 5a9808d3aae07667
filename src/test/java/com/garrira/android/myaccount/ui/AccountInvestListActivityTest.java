/*
 * Drives the invest list two ways: by posting goMyAccountInvestList on EventBus2, which
 * MyAccountFacade handles by starting AccountInvestListActivity, and by the myinvestlist route.
 * LocalServer's M6059 answers fill the list, and the tests read rows through the ListView's
 * adapter, where position 3 is the first holding. The facade must be registered on the bus before
 * a post and unregistered after each test, since EventBus2 is a shared instance. The user id and
 * login state are set in setUp the same way.
 */
package com.garrira.android.myaccount.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pa.pavideosign.plugin.VideoSignUiPlugin;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;
import com.google.image.ImageDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

/**
 * Bus goMyAccountInvestList opens the invest list; the answered M6059 holdings show as rows under the three headers.
 * A row's video interview, from the myinvestlist route, opens the face-sign page with the get-token answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AccountInvestListActivityTest {

    @Rule
    public final LocalServer local = new LocalServer();
    /**
     * The bus target whose goMyAccountInvestList handler the posts below reach; it receives them
     * only while it is registered in setUp.
     */
    private final MyAccountFacade facade = new MyAccountFacade();

    @Before
    public void setUp() {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        EventBus2.getInstance().registerTarget(facade);
        GlobalApp.user.setUserId("u1");
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this test's facade off the shared bus for later tests.
        EventBus2.getInstance().unregister(facade);
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Depth-first search for any TextView under view whose text contains text. A row passes if any
     * nested label matches, for example a product name inside a child layout.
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
    public void busOpensTheListAndShowsTheAnsweredHoldings() throws Exception {
        local.answer("M6059", "{\"data\":{\"paginationGson\":{\"currentPage\":1,\"totalPage\":1,\"data\":["
                + "{\"investmentId\":5,\"statusDesc\":\"持有中\",\"product\":[{\"title\":\"投资金额\",\"value\":\"1000\"}],\"productInfo\":{\"productName\":\"稳盈一号\",\"productId\":12}}]}}}");
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("requestType", "ONGOING");
        // The Bundle's requestType travels with the post; the test later finds it as
        // "requestType":"ONGOING" in the M6059 request body.
        EventBus2.getInstance().post("MyAccountFacade/goMyAccountInvestList", top, extras);
        // Runs pending main-looper work so that the activity start caused by the post is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("bus opened nothing", started);
        assertEquals(AccountInvestListActivity.class.getName(), started.getComponent().getClassName());

        AccountInvestListActivity host = Robolectric.buildActivity(AccountInvestListActivity.class, started).setup().get();
        assertTrue(local.request("M6059").contains("\"requestType\":\"ONGOING\""));
        // A one-slot array lets the polling lambda hand the found ListView back out, since a
        // lambda can only capture effectively final locals.
        final ListView[] list = new ListView[1];
        assertTrue("no rows shown", LocalServer.await(() -> {
            list[0] = findList(host.getWindow().getDecorView());
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 3;
        }));
        // Three headers (amount, tabs, quota) sit above the first holding.
        View row = list[0].getAdapter().getView(3, null, list[0]);
        assertTrue(hasText(row, "稳盈一号"));
        assertTrue(hasText(row, "1000"));
    }

    @Test
    public void summaryReplyWithoutDataStillShowsTheFilter() throws Exception {
        // This answer has a filterName list but no data field, so no holding rows can appear; only
        // the filter head is checked.
        local.answer("M6059", "{\"filterName\":[{\"code\":\"ALL\",\"value\":\"全部\"},{\"code\":\"PLEDGE\",\"value\":\"可质押\"}]}");
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("requestType", "APPLY");
        EventBus2.getInstance().post("MyAccountFacade/goMyAccountInvestList", top, extras);
        shadowOf(Looper.getMainLooper()).idle();
        AccountInvestListActivity host = Robolectric.buildActivity(AccountInvestListActivity.class,
                shadowOf(top).getNextStartedActivity()).setup().get();
        assertTrue("filter not shown", LocalServer.await(() -> host.findViewById(R.id.myaccount_invest_head_filter_layout).isShown()));
    }

    @Test
    public void videoInterviewOfARowOpensTheFaceSignPageWithItsToken() throws Exception {
        // One holding whose button has type SPMQ and is enabled, so its row shows the action
        // button that is clicked below.
        local.answer("M6059", "{\"data\":{\"paginationGson\":{\"currentPage\":1,\"totalPage\":1,\"data\":[{\"trxId\":\"T9\","
                + "\"productInfo\":{\"productName\":\"稳盈一号\",\"productCategory\":\"901\"},"
                + "\"button\":{\"buttonDesc\":\"视频面签\",\"type\":\"SPMQ\",\"isAble\":true}}]}}}");
        // The get-token answer carries the token tk1, which must reappear in the sign page's
        // LAST_PAGE_DATA extra.
        local.answer("get-token", "{\"functionSwitch\":true,\"channelSwitch\":\"SDK\",\"token\":\"tk1\"}");
        Intent started = LocalServer.route(Robolectric.buildActivity(Activity.class).setup().get(),
                "garrira://myinvestlist?status=1&typename=ALL");
        AccountInvestListActivity host = Robolectric.buildActivity(AccountInvestListActivity.class, started).setup().get();
        final ListView[] list = new ListView[1];
        assertTrue("no rows shown", LocalServer.await(() -> {
            list[0] = findList(host.getWindow().getDecorView());
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 3;
        }));
        // Position 3 is the holding row after the three headers; clicking its action button sends
        // the get-token request.
        list[0].getAdapter().getView(3, null, list[0]).findViewById(R.id.item_action_btn).performClick();
        String token = local.request("get-token");
        // The token request carries the row's trxId and productCategory as key=value pairs, both
        // taken from the M6059 answer.
        assertTrue(token, token.contains("trxId=T9") && token.contains("productCategory=901"));
        final Intent[] sign = new Intent[1];
        // getNextStartedActivity removes the Intent it returns. The first non-null one is
        // therefore kept in sign[0], and later polls short-circuit instead of draining the queue.
        assertTrue("no sign page", LocalServer.await(() -> sign[0] != null || (sign[0] = shadowOf(host).getNextStartedActivity()) != null));
        assertEquals(RootControllerActivity.class.getName(), sign[0].getComponent().getClassName());
        assertEquals(VideoSignUiPlugin.class, sign[0].getSerializableExtra("key_ui_plugin"));
        assertTrue(sign[0].getStringExtra("LAST_PAGE_DATA").contains("tk1"));
    }

    /**
     * Depth-first search that returns the first ListView under view, or null when there is none
     * yet; the awaits above treat null as not ready.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
