/*
 * Builds HomeActivity on CoreTestApp against the LocalServer rule. setUp initialises the image
 * displayer, registers AppFacade and UserFacade on EventBus2 and logs the user out. The tab helper
 * finds an added fragment by type. homeJump is how every test switches tabs: it launches a
 * HomeJumpBuilder jump, checks that it targets HomeActivity and hands it back through newIntent.
 * The tests cover the four tabs, the logged-out account tab, the back hint and a home tab left
 * while loading. They also cover the volume-down diagnosis entry, the retry after a failed M6003
 * reply and the update dialog.
 */
package com.garrira.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.myaccount.ui.MyAccountFragment;
import com.garrira.android.networkdiag.DiagHosts;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.discovery.ui.fragment.DiscoveryFragment;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceHomeFragment;
import com.garrira.android.v2.app.other.ui.fragment.HomeFragment;
import com.garrira.android.v2.app.user.UserFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.ui.widget.FullScreenLoadingFragment;
import com.google.image.ImageDisplayer;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import service.garrira.common.RootControllerActivity;

/**
 * The four-tab home: its tabs, a tab switch by a home jump, the exit hint, the home page's network error, the
 * update check when it shows, and the network diagnosis entry that volume-down opens on the discovery tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class HomeActivityTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        // As the app's start does before any screen shows pictures.
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        EventBus2.getInstance().registerTarget(new AppFacade());
        EventBus2.getInstance().registerTarget(new UserFacade());
        // Every test starts logged out, which is why the account tab starts FastRegisterActivity
        // instead of showing MyAccountFragment.
        GlobalApp.user.setLoginState(false);
    }

    @After
    public void tearDown() {
        // Only the update test sets these, but clearing them after each test keeps its proxy from
        // reaching any later test in the JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Returns the first added fragment of that type, or null. A tab that was never opened is
     * absent rather than hidden, as the null check for FinanceHomeFragment shows.
     */
    private static <T extends Fragment> T tab(HomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Runs the home jump as the app does: HomeActivity gets it as a new intent. */
    private static void homeJump(ActivityController<HomeActivity> controller, NaviTab tab) {
        HomeActivity home = controller.get();
        // launch() only starts an activity; Robolectric records that start instead of delivering
        // it, so the intent is taken from the shadow and handed back by hand.
        HomeJumpBuilder.create(home).setTab(tab).launch();
        Intent jump = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), jump.getComponent().getClassName());
        // newIntent reaches the running activity's onNewIntent. The pause and resume and the idle
        // that follow run the work the switch posts, before the caller asserts.
        controller.newIntent(jump);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsFourTabsAndAHomeJumpSwitchesThem() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Idling runs the fragment transactions committed during setup, so the tab fragments exist
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ((ViewGroup) home.findViewById(R.id.bottombar)).getChildCount());
        assertTrue(tab(home, HomeFragment.class).isVisible());
        // The invest tab is created only on its first visit.
        assertEquals(null, tab(home, FinanceHomeFragment.class));

        homeJump(controller, NaviTab.NAVI_INVEST);
        assertTrue(tab(home, FinanceHomeFragment.class).isVisible());
        // The earlier tab is hidden, not removed, so it stays in the fragment manager.
        assertTrue(tab(home, HomeFragment.class).isHidden());

        // The account tab asks a logged-out user to log in first and stays where it was.
        homeJump(controller, NaviTab.NAVI_ACCOUNT);
        // homeJump already took its own jump intent from the shadow, so the next started activity
        // here is the login page the account tab asked for.
        assertEquals(FastRegisterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tab(home, FinanceHomeFragment.class).isVisible());
        assertFalse(tab(home, MyAccountFragment.class).isVisible());

        // Back on the home page first only hints that a second back exits.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The hint is a toast with its own view, so its text is read from R.id.message and
        // compared in full.
        assertEquals("再按一次退出示例应用", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        assertFalse(home.isFinishing());
    }

    @Test
    public void leavingTheHomeTabBeforeItsReplyStillEndsItsLoading() throws Exception {
        // The 1500 ms delay on answers keeps the home tab waiting on its reply while the test
        // checks the loading fragment and jumps away. It goes back to 0 once the M6003 request has
        // been seen.
        local.delayMillis = 1500;
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertNotNull(local.request("M6003"));
        local.delayMillis = 0;
        // The loading must exist before the jump; otherwise the wait for its removal below would
        // pass at once.
        assertNotNull("no loading", tab(home, FullScreenLoadingFragment.class));

        homeJump(controller, NaviTab.NAVI_INVEST);
        // await polls until the loading fragment is gone from the manager after the switch to the
        // invest tab.
        assertTrue(LocalServer.await(() -> tab(home, FullScreenLoadingFragment.class) == null));
    }

    @Test
    public void volumeDownOnTheDiscoveryTabShowsTheDiagnosisEntryThatOpensTheReport() throws Exception {
        ConfigStorage.putString("isNetDiag", "true");
        for (String[] hosts : new String[][]{DiagHosts.generalHosts, DiagHosts.appHosts, DiagHosts.allHosts}) {
            Arrays.fill(hosts, "127.0.0.1");
        }
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        homeJump(controller, NaviTab.NAVI_DISCOVERY);
        // The keys reach the tab once its loading is gone.
        assertTrue(LocalServer.await(() -> home.getCurrentFragment() instanceof DiscoveryFragment));
        View entry = home.findViewById(R.id.network_diag);
        // The entry is checked as GONE before each of the three presses and as VISIBLE after the
        // third, which pins the count at three.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, entry.getVisibility());
            home.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        }
        assertEquals(View.VISIBLE, entry.getVisibility());

        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click starts the report page. It is built from the intent the shadow recorded, so
        // the page gets the extras the entry put there.
        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView report = (TextView) page.findViewById(R.id.ipcontent);
        // The report is filled while the diagnosis runs, so its text is polled until the address
        // appears.
        assertTrue(LocalServer.await(() -> report.getText().toString().contains("127.0.0.1")));
    }

    @Test
    public void aFailedHomeRequestShowsTheNetworkErrorAndATapAsksAgain() throws Exception {
        // Code "9999" is the failing reply this test gives the home page's M6003 request.
        local.answer("M6003", "{\"code\":\"9999\",\"message\":\"busy\",\"result\":{}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(local.request("M6003"));
        // The result of this wait is not asserted; if the view never appears, the cast and getText
        // below fail instead.
        LocalServer.await(() -> home.findViewById(R.id.icon) != null);
        TextView retry = (TextView) home.findViewById(R.id.icon);
        assertEquals("点击重试", retry.getText().toString());

        // The count is taken before the click, so only requests made after it are searched for the
        // retry.
        int asked = local.requests.size();
        ((View) retry.getParent()).performClick();
        // Other start-up requests may come in between: any later M6003 is the retry.
        assertTrue(LocalServer.await(() -> local.requests.stream().skip(asked)
                .anyMatch(request -> request.contains("M6003"))));
    }

    @Test
    public void theUpdateCheckOnShowOffersTheNewVersion() throws Exception {
        // The check goes to the app's fixed API host; the local server answers it as the HTTP proxy.
        System.setProperty("http.proxyHost", local.server.getHostName());
        // Both properties are needed; they are cleared again in tearDown.
        System.setProperty("http.proxyPort", String.valueOf(local.server.getPort()));
        // The reply is registered before HomeActivity is built, because the check runs as soon as
        // the home shows.
        local.answer("get-update-info", "{\"version\":\"9.1.0\",\"updateType\":1,\"description\":\"new\","
                + "\"downloadUrl\":\"http://127.0.0.1:1/a.apk\"}");
        HybridUpdateManager.getInstance().resetUpdateCheckTime();
        // A phone with storage and its download provider, as the update dialog needs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(provider);

        Robolectric.buildActivity(HomeActivity.class).setup();

        // This await is not asserted either; without a dialog, getLatestDialog stays null and the
        // reads below fail.
        assertNotNull(local.request("get-update-info"));
        LocalServer.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.version_title) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版", ((TextView) update.findViewById(R.id.version_title)).getText().toString());
    }
}
