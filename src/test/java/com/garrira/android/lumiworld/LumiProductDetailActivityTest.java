/*
 * Robolectric tests that reach the goods page three ways: through the jump router, by building the
 * activity directly, and through the price alarm receiver. After each step that posts work, such
 * as route dispatch, fragment transactions or bridge callbacks, a test idles the main looper so
 * that work runs before the asserts. Bridge messages go to the hosted DeprecatedH5Fragment as JSON
 * strings through SkipInto. The tests then check the host activity's views, or the intent a
 * notification carries.
 */
package com.garrira.android.lumiworld;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import garrira.android.fragment.H5PageData;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The points goods page: route pointsdetail opens it on the goods H5 page, whose bridge shows its share button, and the price alarm's notification targets it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LumiProductDetailActivityTest {

    @Test
    public void routeOpensTheGoodsPageWithTheProduct() {
        // Registers the JUMPAGE routes so the jump below can resolve the pointsdetail scheme.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        // This set-up activity plays the current top activity, and the test reads the started
        // intent from its shadow.
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.getInstance().jump("garrira://pointsdetail?productcode=A1&tradetype=buy", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        // Idling after tryJumpDefault lets any posted activity start reach the top activity's
        // shadow before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("route opened nothing", started);
        assertEquals(LumiProductDetailActivity.class.getName(), started.getComponent().getClassName());
        // The lower-case query keys arrive as camel-cased JSON keys in the page data's params
        // string, for example productcode=A1 becomes "productCode":"A1".
        H5PageData page = (H5PageData) started.getSerializableExtra("LAST_PAGE_DATA");
        assertTrue(page.url, page.url.endsWith("/app/z/lumi_goods.html"));
        assertTrue(page.params, page.params.contains("\"productCode\":\"A1\"") && page.params.contains("\"tradeType\":\"buy\""));

        // The opened page's bridge shows the share button.
        LumiProductDetailActivity host = Robolectric.buildActivity(LumiProductDetailActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Every fragment is cast to DeprecatedH5Fragment, so any other fragment type in the host
        // would throw ClassCastException.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            ((DeprecatedH5Fragment) f).SkipInto("{\"task\":\"show_share_btn\",\"viewEnable\":1}");
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects viewEnable 1 in show_share_btn to make notitle_rightaction visible.
        assertEquals(View.VISIBLE, host.findViewById(R.id.notitle_rightaction).getVisibility());
    }

    @Test
    public void bottomBarShowsAgainAfterThePageHidesIt() {
        // newArguments builds the page's extras directly, so this test skips routing.
        LumiProductDetailActivity host = Robolectric.buildActivity(LumiProductDetailActivity.class,
                new Intent().putExtras(LumiProductDetailActivity.newArguments("A1", "buy"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DeprecatedH5Fragment page = (DeprecatedH5Fragment) host.getSupportFragmentManager().getFragments().get(0);
        // Sending 1, 0, 1 in turn shows, hides and shows the bar again, and only the final state
        // is checked, so the test proves a hidden bar can return.
        for (String viewEnable : new String[]{"1", "0", "1"}) {
            page.SkipInto("{\"task\":\"lumi_product_bottom\",\"viewEnable\":\"" + viewEnable + "\",\"buttonText\":\"Buy\"}");
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Visibility is read on the parent of bottom_body, which is the view the test treats as
        // the bar.
        View bar = (View) host.findViewById(R.id.bottom_body).getParent();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void priceAlarmNotificationOpensTheGoodsPage() {
        Context app = RuntimeEnvironment.getApplication();
        Intent alarm = new Intent().putExtra("NOTIFY_MSG", "Price drop").putExtras(LumiProductDetailActivity.newArguments("A1", "buy"));
        // onReceive is invoked directly with the alarm's extras, without a broadcast, and exactly
        // one notification is expected right afterwards.
        new PriceTimeAlarm().onReceive(app, alarm);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent, so the
        // target and its isFromNotify flag can be checked without firing it.
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LumiProductDetailActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(target.getBooleanExtra("isFromNotify", false));
    }
}
