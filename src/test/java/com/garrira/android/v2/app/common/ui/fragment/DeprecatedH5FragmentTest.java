/*
 * Opens the legacy H5 page the way DeprecatedH5Launcher does and drives its JavaScript bridge
 * directly. open starts a plain caller activity, launches the page, then builds CommonActivity
 * from the intent the launcher started and returns the DeprecatedH5Fragment inside it. The tests
 * send bridge tasks as JSON through SkipInto and call invokeCallback. They idle the main looper
 * before checking toasts, loaded URLs, started activities and the bottom button. They cover URL
 * loading, hint toasts, callback data escaping, app-scheme links sent to the router, a screenshot
 * task without text, and a bottom bar that is hidden and shown again.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.activity.LoginActivity;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.base.h5.H5CallbackModel;

import garrira.android.fragment.H5PageData;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The legacy H5 host as DeprecatedH5Launcher opens it, and its "Android" bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class DeprecatedH5FragmentTest {

    static DeprecatedH5Fragment open(H5PageData data) {
        // The helper is given the application before the launch, which comes after it.
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DeprecatedH5Launcher.create(caller).setPageData(data).launch();
        shadowOf(Looper.getMainLooper()).idle();
        // The host is built from the exact intent the launcher started, so it sees the same extras
        // a real launch would.
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The page is found by type among the host's fragments, and the test fails with a clear
        // error when none is there.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeprecatedH5Fragment) {
                return (DeprecatedH5Fragment) fragment;
            }
        }
        throw new AssertionError("no DeprecatedH5Fragment in its host");
    }

    @Test
    public void pageOfItsUrlLoadsAndAHintTaskShowsItsText() {
        H5PageData data = new H5PageData();
        data.url = "http://127.0.0.1:8080/page.html";
        data.navTitleDesc = "t";
        DeprecatedH5Fragment page = open(data);
        assertEquals("http://127.0.0.1:8080/page.html", shadowOf(page.webView).getLastLoadedUrl());

        // A "hint" task shows its msg as a toast, which reaches the screen only after the main
        // looper idles.
        page.SkipInto("{\"task\":\"hint\",\"msg\":\"x\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The toast uses a custom view, so the text is read from its R.id.message TextView.
        TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals("x", message.getText().toString());
    }

    @Test
    public void aCallbackHandsItsDataWholeToThePage() throws Exception {
        H5PageData data = new H5PageData();
        data.url = "http://127.0.0.1:8080/page.html";
        data.navTitleDesc = "t";
        DeprecatedH5Fragment page = open(data);

        String json = "{\"title\":\"Investor's guide\"}";
        page.invokeCallback(new H5CallbackModel("onData", json, new JSONObject()));
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(page.webView).getLastLoadedUrl();
        String call = "javascript:window.onData(";
        assertTrue(js, js.startsWith(call) && js.endsWith(")"));
        // The argument parses as a JSON string equal to json, so the data reaches window.onData as
        // one quoted string literal, with its inner quotes and the apostrophe in "Investor's"
        // escaped.
        assertEquals(json, new JSONTokener(js.substring(call.length(), js.length() - 1)).nextValue());
    }

    @Test
    public void appSchemeLinkGoesToTheRouterAndAScreenshotWithoutTextShowsNothing() {
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        H5PageData data = new H5PageData();
        data.url = "http://127.0.0.1:8080/page.html";
        data.navTitleDesc = "t";
        DeprecatedH5Fragment page = open(data);

        // Calls the page's WebViewClient directly, as the WebView would when it starts loading the
        // app-scheme link.
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, "garrira://register", null);
        // The link leaves a pending jump, which tryJumpDefault carries out, and it resolves to
        // LoginActivity.
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(page.getActivity()).getNextStartedActivity().getComponent().getClassName());

        page.SkipInto("{\"task\":\"sys_screen_shot\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // With no text, the screenshot task shows no toast at all, so the latest toast stays null.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void bottomBarThatThePageHidesComesBackWhenItIsShownAgain() {
        H5PageData data = new H5PageData();
        data.url = "http://127.0.0.1:8080/page.html";
        DeprecatedH5Fragment page = open(data);
        // Shared prefix of a bottom_view task; each call adds "1" to show the bar or "0" to hide
        // it.
        String bar = "{\"task\":\"bottom_view\",\"type\":\"EXCHANGE\",\"exchangeText\":\"Pay\",\"viewEnable\":";
        page.SkipInto(bar + "\"1\"}");
        page.SkipInto(bar + "\"0\"}");
        page.SkipInto(bar + "\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // After show, hide and show again, the action button is visible.
        assertTrue(page.getView().findViewById(R.id.btnAction).isShown());
    }
}
