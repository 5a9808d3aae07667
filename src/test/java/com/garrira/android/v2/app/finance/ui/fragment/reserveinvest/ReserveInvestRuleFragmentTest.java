/*
 * Checks that turning a rule switch on the booking rules page stores the choice for the current
 * user and plan type. The test builds a model with one rule and hands it, with plan type "2", to
 * JumpRouter from a bare host activity. It then starts the activity the router asked for and
 * clicks the switch in the first list row.
 */
package com.garrira.android.v2.app.finance.ui.fragment.reserveinvest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.ReserveDetailJsonDataModel;
import com.garrira.android.v2.app.finance.util.InvestOption;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.storage.DefaultStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Booking rules, opened as the booking page opens them (JumpRouter with its model and plan type): a switch
 * that the user turns keeps its choice for the booking page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ReserveInvestRuleFragmentTest {

    @Test
    public void turningTheInsuranceSwitchOnKeepsTheChoice() throws Exception {
        // A single rule of the insurance type with its switch enabled, so the first list row is
        // the one under test.
        ReserveDetailJsonDataModel.Rules insurance = new ReserveDetailJsonDataModel.Rules();
        insurance.name = "Insurance";
        insurance.type = InvestOption.BUY_INSURANCE.getCode();
        insurance.isSwitchEnable = true;
        ReserveDetailJsonDataModel model = new ReserveDetailJsonDataModel();
        model.rules = new ArrayList<>();
        model.rules.add(insurance);
        Bundle bundle = new Bundle();
        // The page reads the keys "model" and "bookingPlanType"; the plan type also ends the
        // storage key checked below.
        bundle.putSerializable("model", model);
        bundle.putString("bookingPlanType", "2");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.of(top).withBundle(bundle).jump(ReserveInvestRuleFragment.class);
        // Under Robolectric the router's start request is only recorded, so the recorded Intent is
        // replayed by hand into a RootControllerActivity that hosts the fragment.
        Intent started = shadowOf(top).getNextStartedActivity();
        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();

        ListView list = (ListView) page.findViewById(R.id.list_view);
        // The click is expected to turn the switch from off to on, so the stored value must become
        // true.
        list.getChildAt(0).findViewById(R.id.rule_switch).performClick();
        // The key joins the fixed prefix, the user id and the plan type with no separator: for
        // user id 7 it is isBuyInsurance72.
        assertTrue(DefaultStorage.getInstance2().getBoolean("isBuyInsurance" + GlobalApp.user.getUserId() + "2"));
    }
}
