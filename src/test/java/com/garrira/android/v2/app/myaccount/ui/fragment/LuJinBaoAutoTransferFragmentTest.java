/*
 * Checks the balance auto-transfer page opened through LocalServer.route, with user id u1 set and
 * the introduction flag saved under a key built from that id. The first test answers the contract
 * query with one unnamed contract and checks the agreement text built from the description. The
 * second test opens the page over another RootControllerActivity, checks the box and submits. It
 * then uses the main looper's virtual clock to press back shortly before the delayed return, and
 * checks that the lower activity is still on top of BackStackManager's stack.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import service.garrira.common.RootControllerActivity;

/** The balance auto-transfer page, opened by its key after the introduction was seen: it shows the contact info (M3040) and opens the account (M3041). */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LuJinBaoAutoTransferFragmentTest {

    /**
     * The rule owns the local server; answers are registered by key before the route opens the
     * page.
     */
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void agreementListsTheNamedContractsOnly() throws Exception {
        // One contract comes without a name.
        local.answer("M3040", "{\"contractDesc\":\"Read $$.\",\"contractList\":[{\"name\":\"A\",\"link\":\"a\"},{\"name\":\"\",\"link\":\"b\"},{\"name\":\"C\",\"link\":\"c\"}]}");
        // The flag key joins a fixed prefix with this user id, so the id and the key suffix must
        // match.
        GlobalApp.user.setUserId("u1");
        SharedPrefsHelper.getInstance().saveBoolean("ljb_introduce_key_u1", true);
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // route returns the intent that was started, or null when nothing was started.
        Intent started = LocalServer.route(top, "garrira://balanceintolujinbao");
        assertNotNull("page not opened", started);
        final RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        // The agreement text is filled after the answer arrives, so it is polled before it is
        // read.
        LocalServer.await(() -> ((TextView) host.findViewById(R.id.agreement)).getText().length() > 0);
        // The $$ in the description is replaced by the named contracts, each wrapped in 《》 and
        // joined by 、. A, blank and C therefore give 《A》、《C》, and the contract with the empty name
        // is dropped.
        assertEquals("Read 《A》、《C》.", ((TextView) host.findViewById(R.id.agreement)).getText().toString());
    }

    @Test
    public void backBeforeTheDelayedReturnLeavesThePageBelowInPlace() throws Exception {
        local.answer("M3040", "{\"contractDesc\":\"Read.\"}");
        GlobalApp.user.setUserId("u1");
        SharedPrefsHelper.getInstance().saveBoolean("ljb_introduce_key_u1", true);
        // This activity sits under the page and must still be on top of the back stack at the end.
        RootControllerActivity below = Robolectric.buildActivity(RootControllerActivity.class).setup().get();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, LocalServer.route(below, "garrira://balanceintolujinbao")).setup().get();
        LocalServer.await(() -> ((TextView) host.findViewById(R.id.agreement)).getText().length() > 0);
        ((CheckBox) host.findViewById(R.id.chkEnable)).setChecked(true);
        // A shown toast marks that the submit has been answered before the clock is advanced.
        host.findViewById(R.id.btn_invest).performClick();
        LocalServer.await(() -> ShadowToast.shownToastCount() > 0);
        // The user goes back at 2.9 s; the page is still finishing when the submit's return comes at 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // Back is pressed at 2.9 s of virtual time, before the delayed return due at 3 s.
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A further 600 ms carries the clock past 3 s, so the delayed return runs while the page
        // is already finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The delayed return must not remove the page below from the top of the stack.
        assertSame(below, BackStackManager.getBackStack().peek().get());
    }
}
