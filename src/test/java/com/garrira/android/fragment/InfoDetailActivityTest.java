/*
 * Walks from the account facade to a risk-estimate page that hosts a DeprecatedH5Fragment, and
 * sends it a news_detail task. It checks that InfoDetailActivity opens the given URL in its
 * refresh view and shows the count from the M2007 answer. It then reports a WeChat share and
 * expects an M2101 request at the LocalServer. Each activity is built from the intent its caller
 * recorded, and the main looper is drained after each step so posted work runs.
 */
package com.garrira.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.ui.pullableview.PullToRefreshWebView;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.base.net.LocalServer;

import garrira.android.view.riskestimate.RiskEstimateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** news_detail from a legacy H5 page opens the news detail with its stats header; a share is reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class InfoDetailActivityTest {
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void newsDetailTaskOpensThePageWithItsCountAndReportsAShare() throws Exception {
        // AppContextHelper is initialised with the test application before any page is built.
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        // The count of 5 answered for M2007 is what the detail header shows; the text is only
        // checked to start with 5.
        local.answer("M2007", "{\"count\":5}");
        Activity account = Robolectric.buildActivity(Activity.class).setup().get();
        // go2RiskEstimateB serves only to reach a page hosting a DeprecatedH5Fragment, which the
        // task is sent from.
        MyAccountFacade.go2RiskEstimateB(account);
        RiskEstimateActivity legacy = Robolectric.buildActivity(RiskEstimateActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        idle();
        DeprecatedH5Fragment page = find(legacy, DeprecatedH5Fragment.class);
        // The news URL points at the LocalServer, so the test knows the exact address the detail
        // page should load.
        String url = local.server.url("/news/7").toString();
        // SkipInto takes the task as a JSON string with id, url, title and abstract set and an
        // empty icon.
        page.SkipInto("{\"task\":\"news_detail\",\"id\":\"7\",\"url\":\"" + url + "\",\"title\":\"T\",\"icon\":\"\",\"abstract\":\"A\"}");
        idle();
        Intent started = shadowOf(legacy).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), started.getComponent().getClassName());

        final InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class, started).setup().get();
        idle();
        final InfoDetailFragment fragment = find(detail, InfoDetailFragment.class);
        // The task's URL must be the last one loaded in the refresh view's inner WebView.
        assertEquals(url, shadowOf(((PullToRefreshWebView) fragment.getView().findViewById(R.id.refreshView)).getRefreshableView()).getLastLoadedUrl());
        // The count view is awaited before it is read, since it may appear only after the M2007
        // answer arrives.
        assertTrue(LocalServer.await(() -> fragment.getView().findViewById(R.id.tv_info_detail_num) != null));
        String count = ((TextView) fragment.getView().findViewById(R.id.tv_info_detail_num)).getText().toString();
        assertTrue(count, count.startsWith("5"));

        // afterShareSuccess is called directly with a WeChat platform, so no share screen runs;
        // the report it sends must reach the server as M2101.
        detail.afterShareSuccess(new Wechat(detail));
        assertNotNull("the share was not reported", local.request("M2101"));
    }

    /**
     * Returns the first fragment of the given type in the host's support fragment manager, or null
     * when there is none.
     */
    private static <T extends Fragment> T find(android.support.v4.app.FragmentActivity host, Class<T> type) {
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Runs the tasks queued on the main looper, so work posted by the step just taken finishes
     * before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
