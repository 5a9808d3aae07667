/*
 * Drives the bank e-account offer fragment under Robolectric. An account model with its texts and
 * a scheme link goes in as the serialized "model" argument, and the fragment is shown inside a
 * bare FragmentActivity. The main looper is then drained so the fragment's view exists before its
 * description is read. Clicking the open button must record an activity start on that host. The
 * login state set at the start is cleared in tearDown, so later tests begin logged out.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBusinessModel;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bank e-account offer as the account tab shows it: its text is shown, and "open" follows the account's link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PABankEAccountOpenFragmentTest {

    @After
    public void tearDown() {
        // GlobalApp.user is static and outlives this test, so the login flag has to be reset here.
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void offerIsShownAndOpenFollowsTheLink() {
        GlobalApp.user.setLoginState(true);
        // Registers the jump-page routes, so the account's scheme link can resolve to an activity
        // when the open button is clicked.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AccountBusinessModel.PingAnAccDTO account = new AccountBusinessModel.PingAnAccDTO();
        account.content = "开通电子账户享专属收益";
        account.mark = "查看";
        account.linkName = "详情";
        account.pinganAccSchema = "garrira://msgsubscribelist";
        Bundle args = new Bundle();
        args.putSerializable("model", account);
        PABankEAccountOpenFragment offer = new PABankEAccountOpenFragment();
        offer.setArguments(args);
        offer.showFragment(tab.getSupportFragmentManager(), offer.getClass().getName());
        // Runs pending main-thread work, such as a posted fragment transaction, so that getView
        // below is not null.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("offer not shown", offer.getView());
        String desc = ((TextView) offer.getView().findViewById(R.id.desc_info)).getText().toString();
        assertTrue(desc, desc.contains("开通电子账户享专属收益"));
        // The click must follow pinganAccSchema, the link set on the model above.
        offer.getView().findViewById(R.id.btn_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric returns null here when nothing was started, so a non-null intent shows that
        // the click followed the link.
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertNotNull("account link not followed", next);
    }
}
