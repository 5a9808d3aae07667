/*
 * Drives the home screen under Robolectric to the account tab with a logged-in user, and checks
 * what the tab shows from replies that the LocalServer rule serves per request path. Each test
 * sets its answers with local.answer before it opens the tab. openAccountTab sets up HomeActivity,
 * idles the main looper, then replays the home jump into the same activity as a new intent, so the
 * account tab is the one selected. Checks that depend on replies poll through LocalServer.await,
 * and accountRequests counts the recorded account requests so a reload can be told apart from the
 * first load. setUp and tearDown switch the shared login state in GlobalApp.user on and off around
 * each test.
 */
package com.garrira.android.myaccount.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.activity.HomeActivity;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.user.UserFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.net.LocalServer;
import com.google.image.ImageDisplayer;

import garrira.android.support.LoginResultNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The account tab of the home screen, logged in: its account request answered, a login result reloading it, and
 * its recommendation strip filled from M6075 or left empty when M6075 is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class MyAccountFragmentTest {

    /**
     * Answers requests with the bodies set by answer and records their text in requests, which
     * accountRequests and the waits read; being a rule, it is set up and torn down around each
     * test.
     */
    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        // The image loader and both facades are registered on the shared event bus before any
        // activity is built.
        EventBus2.getInstance().registerTarget(new AppFacade());
        EventBus2.getInstance().registerTarget(new UserFacade());
        // Logged in as the login flow leaves the session: with its account info.
        GlobalApp.user.setAccountInfo(new AccountInfo());
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        // Only the login flag is reset; the account info from setUp stays on GlobalApp.user until
        // the next setUp replaces it.
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Returns the first MyAccountFragment the support fragment manager holds, or null if the
     * account tab was never added, which the first test asserts against.
     */
    private static MyAccountFragment accountTab(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyAccountFragment) {
                return (MyAccountFragment) f;
            }
        }
        return null;
    }

    /** Home as the app starts it, switched to the account tab by a home jump. */
    private static HomeActivity openAccountTab() {
        // setup() runs the activity through create, start and resume, and idling then runs the
        // work that was posted before the jump.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The jump is launched as a start request, not delivered: it is taken back from the
        // shadow's started-activity queue and handed to the same activity through newIntent.
        HomeJumpBuilder.create(controller.get()).setTab(NaviTab.NAVI_ACCOUNT).launch();
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
        // Pausing and resuming after newIntent follows how a new intent reaches a resumed
        // activity, and the final idle runs what the resume posted.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Counts every recorded request whose text contains account/accountInfo, so a log holding the
     * first load and one reload gives 2.
     */
    private int accountRequests() {
        int n = 0;
        for (String r : local.requests) {
            if (r.contains("account/accountInfo")) n++;
        }
        return n;
    }

    @Test
    public void accountTabShowsTheAnsweredTotalAndALoginReloadsIt() throws Exception {
        // The total's text 1234.5 is expected back as 1,234.50, grouped by thousands with two
        // decimals, and its remark is expected as the label.
        local.answer("account/accountInfo", "{\"userInfo\":{\"userName\":\"abc\"},\"asset\":{\"allIncomeAmount\":{\"text\":\"1234.5\",\"remark\":\"总资产\"},"
                + "\"availableTotalAmount\":{\"text\":\"10\",\"remark\":\"可用余额\"}}}");
        HomeActivity home = openAccountTab();
        MyAccountFragment tab = accountTab(home);
        assertNotNull("no account tab", tab);
        assertTrue(tab.isVisible());
        // The await polls until the view exists and shows the formatted total, because the reply
        // arrives after the tab opens; its result is ignored, so the assertEquals that follows is
        // what reports a mismatch with both values.
        LocalServer.await(() -> tab.getView() != null && "1,234.50".equals(
                ((TextView) tab.getView().findViewById(R.id.current_assets_value_tv)).getText().toString()));
        assertEquals("1,234.50", ((TextView) tab.getView().findViewById(R.id.current_assets_value_tv)).getText().toString());
        assertEquals("总资产", ((TextView) tab.getView().findViewById(R.id.current_assets_label_tv)).getText().toString());

        // Waiting for at least one account request before reading before keeps the first load from
        // being counted as the reload.
        LocalServer.await(() -> accountRequests() >= 1);
        int before = accountRequests();
        // The login screen reports success; home hands the channel message on as it comes back in front.
        LoginResultNotifier.notifyResult(home, true);
        // flush() delivers the queued channel message now, so home does not need a pause and
        // resume for the reload to start.
        home.getChannelHelper().flush();
        LocalServer.await(() -> accountRequests() > before);
        // Exactly one more request: a login result that started two loads fails here, as does one
        // that started none.
        assertEquals(before + 1, accountRequests());
    }

    @Test
    public void retryAfterAFailedLoadKeepsTheHiddenAmountsHidden() throws Exception {
        // An earlier session hid the amounts with the eye.
        String eyeKey = GlobalApp.user.getUserId() + "KEY_ASSETS_EYE";
        PrefsManagerV2.getInstance().setBoolean(eyeKey, false);
        try {
            // A reply with a non-success code makes the tab show the failure layout inside its
            // default layout, which the retry view is taken from.
            local.answer("account/accountInfo", "{\"code\":\"9999\",\"message\":\"busy\"}");
            MyAccountFragment tab = accountTab(openAccountTab());
            View retry = tab.getView().findViewById(R.id.myaccount_default_layout_ll).findViewById(R.id.failed_layout_ll);
            assertTrue("no error layout", LocalServer.await(() -> retry.isShown()));

            // The success answer is set before the retry tap, so the reload that the tap starts
            // gets it.
            local.answer("account/accountInfo", "{\"userInfo\":{\"userName\":\"abc\"},\"asset\":{\"allIncomeAmount\":{\"text\":\"1234.5\",\"remark\":\"总资产\"}}}");
            retry.performClick();
            TextView label = (TextView) tab.getView().findViewById(R.id.current_assets_label_tv);
            assertTrue("reply not shown", LocalServer.await(() -> "总资产".equals(label.getText().toString())));
            // After the retry the value shows the mask string instead of the amount, so the hidden
            // flag read from preferences still holds after the reload.
            assertEquals(tab.getString(R.string.mask_star),
                    ((TextView) tab.getView().findViewById(R.id.current_assets_value_tv)).getText().toString());
        } finally {
            // Restored in finally, so a failed assertion still puts the flag back to shown.
            PrefsManagerV2.getInstance().setBoolean(eyeKey, true);
        }
    }

    /**
     * Sets an account answer with no asset block plus the given M6075 body, then opens the tab;
     * M6075 is matched by name just as the account request is matched by path.
     */
    private MyAccountFragment openAccountTab(String recommend) throws Exception {
        local.answer("account/accountInfo", "{\"userInfo\":{\"userName\":\"abc\",\"isNewUser\":\"0\"}}");
        local.answer("M6075", recommend);
        return accountTab(openAccountTab());
    }

    /**
     * Looked up again on each call, so every check sees the container as it is at that moment.
     */
    private static ViewGroup strip(MyAccountFragment tab) {
        return (ViewGroup) tab.getView().findViewById(R.id.top_promotion_container_ll);
    }

    @Test
    public void recommendationStripShowsTheTwoAnsweredProducts() throws Exception {
        final MyAccountFragment tab = openAccountTab("{\"rcmd\":{\"oldCustomer\":{\"oldCustomerRcmdProducts\":["
                + "{\"productDisplayName\":\"Fund A\",\"ratioValue\":\"5.2%\"},{\"productDisplayName\":\"Loan B\",\"ratioValue\":\"9%~10.5%\"}]}}}");

        // The strip counts as filled once the inflated recommendation list appears in it; its two
        // children must match the two oldCustomerRcmdProducts entries in order.
        assertTrue("strip not filled", LocalServer.await(() -> strip(tab).findViewById(R.id.recommend_linearlayout) != null));
        ViewGroup items = (ViewGroup) strip(tab).findViewById(R.id.recommend_linearlayout);
        assertEquals(2, items.getChildCount());
        assertEquals("Fund A", ((TextView) items.getChildAt(0).findViewById(R.id.txt_product_displayname)).getText().toString());
        assertEquals("Loan B", ((TextView) items.getChildAt(1).findViewById(R.id.txt_product_displayname)).getText().toString());
    }

    @Test
    public void refusedRecommendationLeavesTheStripEmpty() throws Exception {
        MyAccountFragment tab = openAccountTab("{\"code\":\"1001\",\"message\":\"refused\"}");

        // The refusal's message is the sign that M6075 was answered and handled.
        assertTrue("M6075 not answered", LocalServer.await(() -> {
            // Toasts are scanned for one whose message view reads refused, the message field of
            // the refusal reply; toasts with no custom view are skipped by the null check.
            for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                TextView message = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.message);
                if (message != null && "refused".equals(message.getText().toString())) return true;
            }
            return false;
        }));
        // A refusal leaves the container with no children at all, not even an empty list layout.
        assertEquals(0, strip(tab).getChildCount());
    }
}
