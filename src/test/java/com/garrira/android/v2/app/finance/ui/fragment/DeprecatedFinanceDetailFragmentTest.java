/*
 * Robolectric tests that open the legacy finance detail page the way the product list does, then
 * drive its WebView directly. openPage registers a FinanceAppFacade on EventBus2 and posts the
 * goInvestDetailFragment event with a JSON item. It checks that the started intent names
 * DeprecatedFinanceDetailFragment in its "fragment_instace" extra, then builds a CommonActivity
 * from that intent. findWebView walks the decor view to reach the page's WebView. One test calls
 * the "Android" JavaScript interface and expects FastRegisterActivity to start next; the other
 * answers the geolocation prompt through the dialog it shows.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.garrira.android.activity.FastRegisterActivity;
import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.h5.bridge.AndroidBridgeOld;
import com.garrira.android.v2.base.component.bus.EventBus2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The legacy product detail (a category without an H5 detail): its page's "Android".SkipInto login_action opens the login page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class DeprecatedFinanceDetailFragmentTest {

    /**
     * Depth-first search of the view tree that returns the first WebView met in child order, or
     * null if there is none; both tests use the result without a null check, so they assume the
     * page has built one.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The legacy detail page as the product list opens it. */
    private static CommonActivity openPage() {
        BaseActivity2 list = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        // The event is posted with this activity as its source, the started intent is read from
        // its shadow, and it is also set as GlobalApp's top activity before posting.
        GlobalApp.topActivity = list;
        EventBus2.getInstance().registerTarget(new FinanceAppFacade());
        Bundle bundle = new Bundle();
        // The item travels as a JSON string under "InvestItem"; with productCategory 998, the
        // facade is expected to pick the legacy fragment, as the assertion below checks.
        bundle.putString("InvestItem", "{\"product_id\":\"5\",\"productCategory\":\"998\"}");
        EventBus2.getInstance().post("FinanceAppFacade/goInvestDetailFragment", list, bundle);
        Intent legacy = shadowOf(list).getNextStartedActivity();
        assertEquals(DeprecatedFinanceDetailFragment.class.getName(), legacy.getStringExtra("fragment_instace"));
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, legacy).setup().get();
        // Draining the main looper runs the tasks queued during setup, so the fragment's views,
        // including the WebView, exist before the tests search for them.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void skipIntoLoginActionOpensTheLoginPage() {
        CommonActivity page = openPage();
        WebView web = findWebView(page.getWindow().getDecorView());
        ((AndroidBridgeOld) shadowOf(web).getJavascriptInterface("Android")).SkipInto("{\"task\":\"login_action\"}");
        // Draining the looper lets any work the bridge call queued run before the next started
        // activity is read from the page's shadow.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(FastRegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pageGetsTheLocationOnlyWhenTheUserAllows() {
        CommonActivity page = openPage();
        WebView web = findWebView(page.getWindow().getDecorView());
        final List<Boolean> answers = new ArrayList<Boolean>();
        // The callback records each allow flag it receives; nothing is recorded while the prompt
        // is still waiting for an answer, which the empty-list assertion checks.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://m.example",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        answers.add(allow);
                    }
                });
        assertEquals("[]", answers.toString());

        // The prompt is the latest AlertDialog; clicking its positive button acts as the user
        // allowing, so after idling the callback has run exactly once with allow true, which gives
        // "[true]".
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true]", answers.toString());
    }
}
