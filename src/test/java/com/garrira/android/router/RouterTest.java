/*
 * Registers CloseActivityHandler under one rule key, adds a rule mapping a URL to that key, and
 * opens URLs from a fragment inside a started activity. A URL that differs from the rule's only in
 * its path must return false and leave the activity running. The exact rule URL must return true
 * and finish the host activity.
 */
package com.garrira.android.router;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.router2.CloseActivityHandler;
import com.garrira.inject.InjectInfo;
import com.garrira.inject.RouteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RouterTest {

    @Test
    public void openRunsTheHandlerOfTheMatchingRule() {
        // The handler is registered under the same key that the rule below maps its URL to, which
        // ties the two together.
        Router.register(Collections.singletonList(new InjectInfo(CloseActivityHandler.class,
                RouteType.ROUTER, "", "car_insurance_gift_ads", 0, "")), true);
        assertTrue(Router.addRule(new RouteRule("https://m.example.com/ins/entry#travel_ins_ads", "car_insurance_gift_ads")));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();

        // Same fragment, different path: no rule matches, so nothing runs.
        assertFalse(Router.open(page, "https://m.example.com/other#travel_ins_ads", null, null));
        assertFalse(activity.isFinishing());
        assertTrue(Router.open(page, "https://m.example.com/ins/entry#travel_ins_ads", "detail", null));
        assertTrue(activity.isFinishing());
    }
}
