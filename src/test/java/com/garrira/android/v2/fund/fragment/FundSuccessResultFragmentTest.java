/*
 * Checks that the fundaccountamountdealsuccess route picks FundSuccessResultFragment and that the
 * page reads its result from PrefsManagerV2 under fundAccountAmountDealSuccess. The test seeds
 * that key, builds a CommonActivity from the routed intent and collects every text on screen with
 * texts. It then expects the key to read back as an empty string.
 */
package com.garrira.android.v2.fund.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.cache2.PrefsManagerV2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Route fundaccountamountdealsuccess: the stored result of a money-fund switch is shown once, with
 * its title and steps, and then cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FundSuccessResultFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Depth-first walk that appends each TextView's text to into in layout order. Views that are
     * neither TextView nor ViewGroup add nothing.
     */
    private static void texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void routeShowsTheStoredResultOnce() throws Exception {
        // The stored result must be in place before the activity is built. Its step list holds two
        // entries, and the first message is the one checked below.
        PrefsManagerV2.getInstance().setString("fundAccountAmountDealSuccess", "{\"fundName\":\"Alpha\",\"fundCode\":\"000001\","
                + "\"amount\":\"100\",\"productId\":\"7\",\"step\":[{\"time\":\"01-02\",\"msg\":\"submitted\"},{\"time\":\"01-05\",\"msg\":\"switched\"}]}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // route only resolves the URL to an intent without starting it. Its fragment_instace extra
        // names the fragment that CommonActivity will host.
        Intent started = LocalServer.route(top, "garrira://fundaccountamountdealsuccess?resultfromtype=4");
        assertEquals(FundSuccessResultFragment.class.getName(), started.getStringExtra("fragment_instace"));

        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, started).setup().get();

        List<String> shown = new ArrayList<String>();
        texts(page.getWindow().getDecorView(), shown);
        // The shown name joins a fixed prefix to the stored fundName Alpha.
        assertTrue(shown.toString(), shown.contains("货基宝-Alpha"));
        assertTrue(shown.toString(), shown.contains("转购申请已提交") && shown.contains("submitted"));
        // Reading back an empty string means the stored result was cleared, so it is not shown a
        // second time.
        assertEquals("", PrefsManagerV2.getInstance().getString("fundAccountAmountDealSuccess"));
    }
}
