/*
 * Replaces ResponseContext's static dispatcher with one that records each call, and builds a
 * ResponseHandler whose listener also records and then either takes or declines each action code.
 * The calls list then shows the exact order: popup, listener pre-hook, dispatcher step, listener
 * after-hook. tearDown puts the dispatcher back to null so the static setting does not reach other
 * tests.
 */
package com.garrira.android.common.action;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResponseHandlerTest {

    /**
     * A new list for each test instance, and calls.clear() resets it between the two handlers of
     * one test.
     */
    private final List<String> calls = new ArrayList<String>();

    @After
    public void tearDown() {
        ResponseContext.setDispatcher(null);
    }

    private ResponseHandler handler(final boolean listenerTakesIt) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResponseContext.setDispatcher(new ResponseContext.Dispatcher() {
            @Override
            public boolean runPopupAction(ResponseContext ctx, String[] action) {
                // The dispatcher gets the message split on '|'. For "1|取消,确定|-1,c3||确定放弃吗？",
                // action[0] is "1" and action[4] is the text after the empty fourth field.
                calls.add("popup " + action[0] + " " + action[4]);
                // Picks the second button: action[2] "-1,c3" gives "c3" and action[1] "取消,确定"
                // gives "确定", so ctx.start("c3", "确定") runs. The expected log shows that this
                // becomes code 3 marked custom.
                return ctx.start(action[2].split(",")[1], action[1].split(",")[1]);
            }

            @Override
            public boolean runNavigationAction(int code, ResponseContext ctx) {
                calls.add("navigate " + code);
                return true;
            }

            @Override
            public boolean callAlertCallback(int code, Activity page) {
                calls.add("page script " + code);
                return true;
            }
        });
        return ResponseHandler.create(activity, 1).setListener(new ResponseHandler.ResponseListener() {
            @Override
            public boolean onPreHandleHttpCode(int code, ResponseContext context) {
                calls.add("pre " + code + (context.isCustom() ? " custom" : ""));
                // Returning true lets the listener take the code over, so the dispatcher is not
                // asked to navigate.
                return listenerTakesIt;
            }

            @Override
            public void onAfterHandleHttpCode(int code, ResponseContext context, boolean handled) {
                calls.add("after " + code + " " + handled);
            }
        });
    }

    @Test
    public void actionMessageRunsItsPopupAndTheChosenCode() {
        assertTrue(handler(false).handle("1|取消,确定|-1,c3||确定放弃吗？"));
        // The popup comes first. The custom code 3 then goes through pre-hook, page script and
        // after-hook, in that order.
        assertEquals("[popup 1 确定放弃吗？, pre 3 custom, page script 3, after 3 true]", calls.toString());
    }

    @Test
    public void listenerMayTakeAnActionCodeOver() {
        // When the listener takes code 15, no "navigate" entry appears, yet the after-hook still
        // reports it handled.
        assertTrue(handler(true).open("15"));
        assertEquals("[pre 15, after 15 true]", calls.toString());

        calls.clear();
        assertTrue(handler(false).open("15"));
        // When the listener declines, the dispatcher navigates between the two hooks.
        assertEquals("[pre 15, navigate 15, after 15 true]", calls.toString());
    }
}
