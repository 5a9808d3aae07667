/*
 * Clicks the banner through the helper with a logged-in, name-verified user and a LocalServer
 * answer for the status request, then waits for either a started activity or a toast. Each test
 * varies only the status reply. An opened account leads to the H5 login page with the reply's
 * login URL, an unopened one leads to the step container, and an is2ndGenID of "0" gives a toast
 * with the reply's message and starts no page. tearDown resets the static user to logged out.
 */
package com.garrira.android.finanace.saxo.helper;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finanace.saxo.page.SaxoOpenAccountStepContainer;
import com.garrira.android.v2.app.finance.model.BannerModel;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap on the overseas-account banner of the finance list by a logged-in, real-name user: the account status (GET
 * /m-saxo/service/account/status) sends an opened account to the broker login page, an unopened
 * one to the open-account steps, and a user without a second-generation ID card gets a toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class SaxoFlowHelperTest {

    @Rule
    public LocalServer local = new LocalServer();

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
    }

    private FragmentActivity tapBanner(String status) throws Exception {
        GlobalApp.user.setLoginState(true);
        AccountInfo verified = new AccountInfo();
        // "1" marks the account as name-verified, which the flow requires before it asks for the
        // status.
        verified.setNameAuthentication("1");
        GlobalApp.user.setAccountInfo(verified);
        local.answer("/m-saxo/service/account/status", status);
        final FragmentActivity list = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SaxoFlowHelper.onBannerClick(new ListView(list), new BannerModel.BannerEntry("saxo", "", ""));
        // Confirms that the status endpoint was requested before waiting for its effect.
        assertTrue(local.request("/m-saxo/service/account/status") != null);
        // The result of await is not asserted here; each test then checks the page or the toast
        // itself.
        LocalServer.await(() -> shadowOf(list).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return list;
    }

    @Test
    public void openedAccountGoesToTheBrokerLogin() throws Exception {
        FragmentActivity list = tapBanner("{\"status\":\"OPEN_SUCCESS\",\"saxoLoginUrl\":\"https://broker/login\",\"is2ndGenID\":\"1\"}");
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(ThirdH5Fragment.class.getName(), login.getStringExtra("fragment_instace"));
        assertEquals("https://broker/login", login.getStringExtra(ThirdH5Fragment.URL_KEY));
    }

    @Test
    public void unopenedAccountGoesToTheOpenAccountSteps() throws Exception {
        FragmentActivity list = tapBanner("{\"status\":\"UN_OPEN\",\"is2ndGenID\":\"1\"}");
        assertEquals(SaxoOpenAccountStepContainer.class.getName(), shadowOf(list).getNextStartedActivity().getStringExtra("fragment_instace"));
    }

    @Test
    public void withoutSecondGenerationIdOnlyAToastIsShown() throws Exception {
        FragmentActivity list = tapBanner("{\"status\":\"UN_OPEN\",\"is2ndGenID\":\"0\",\"not2ndGenIDMessage\":\"ID card needed\"}");
        Toast toast = ShadowToast.getLatestToast();
        // With no custom view the toast text is read through the shadow; otherwise it comes from
        // the message TextView inside the toast's view.
        String text = toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) toast.getView().findViewById(com.garrira.android.R.id.message)).getText().toString();
        assertEquals("ID card needed", text);
        // The toast is the only result: no activity was queued.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }
}
