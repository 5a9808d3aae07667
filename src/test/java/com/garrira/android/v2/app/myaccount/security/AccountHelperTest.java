/*
 * Tests the bus post MyAccountFacade/cancelAssetLimit against a LocalServer rule that answers
 * M8120 with a canned nationality and channel list. The helper opened() posts the event, waits
 * until a started intent or a non-loading fragment appears, and returns a text description. The
 * two tests search that text. One channel of upgradeType 3 must lead to UploadDocForHKFragment
 * with AccountHelper.fromQuickBind among its arguments, and two channels must lead to
 * QuickBindSelectFragment.
 */
package com.garrira.android.v2.app.myaccount.security;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.app.myaccount.ui.fragment.QuickBindSelectFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard.UploadDocForHKFragment;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.ui.widget.FullScreenLoadingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cancelling the asset limit (bus cancelAssetLimit): M8120 names the ways to raise it; a lone
 * upgrade-type-3 way opens the document upload page for the nationality, several ways the chooser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AccountHelperTest {

    @Rule
    public final LocalServer local = new LocalServer();
    private final MyAccountFacade facade = new MyAccountFacade();

    @Before
    public void setUp() {
        // The flow is driven with a logged-in user; tearDown sets the shared login state back to
        // false.
        GlobalApp.user.setLoginState(true);
        EventBus2.getInstance().registerTarget(facade);
    }

    @After
    public void tearDown() {
        EventBus2.getInstance().unregister(facade);
        GlobalApp.user.setLoginState(false);
    }

    /** What the bus post opened: the started intent's extras, or the fragment shown in place. */
    private String opened(String channels) throws Exception {
        // The answer is registered before the post, and the channel JSON is spliced in raw. For
        // example, [{"upgradeType":"3"}] yields a list with one channel.
        local.answer("M8120", "{\"nationality\":\"01\",\"aviableChannelList\":" + channels + "}");
        final FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EventBus2.getInstance().post("MyAccountFacade/cancelAssetLimit", top);
        // This check runs straight after the post, so the M8120 request must already be recorded
        // by then. The message lists all recorded requests for diagnosis.
        assertNotNull(String.valueOf(local.requests), local.request("M8120"));
        // A one-element array lets the lambda write a result, since captured locals must be
        // effectively final.
        final String[] found = new String[1];
        // The lambda returns true once something was found, and await is given it to stop on that.
        LocalServer.await(() -> {
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null) found[0] = String.valueOf(next.getExtras());
            // FullScreenLoadingFragment is skipped as a non-result. A fragment found overwrites an
            // intent found in the same pass, and the last matching fragment wins.
            for (Fragment f : top.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof FullScreenLoadingFragment)) found[0] = f.getClass().getName() + " " + f.getArguments();
            }
            return found[0] != null;
        });
        assertNotNull("nothing opened", found[0]);
        return found[0];
    }

    @Test
    public void oneUpgradeWayOpensTheUploadPageForTheNationality() throws Exception {
        String page = opened("[{\"upgradeType\":\"3\"}]");
        // Both the fragment class name and the fromQuickBind value must appear in the same
        // description string.
        assertTrue(page, page.contains(UploadDocForHKFragment.class.getName()) && page.contains(AccountHelper.fromQuickBind));
    }

    @Test
    public void severalWaysOpenTheChooser() throws Exception {
        String page = opened("[{\"upgradeType\":\"3\"},{\"upgradeType\":\"1\"}]");
        assertTrue(page, page.contains(QuickBindSelectFragment.class.getName()));
    }
}
