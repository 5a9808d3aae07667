/*
 * Builds InvestPrepareActivityV2 for a logged-in user and checks three steps in order. First, its
 * WebView loaded the certification page bundled in the app's assets. Next, an alert_view task
 * passed to prepareFragment.SkipInto shows a toast. Last, the finishself broadcast finishes the
 * activity. The main looper is idled after each step, because the load, the toast and the receiver
 * all run through it.
 */
package com.garrira.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The certification page before investing, started as InvestPrepareActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class InvestPrepareActivityV2Test {

    @Test
    public void localPageLoadsItsAlertShowsAndTheFinishBroadcastCloses() {
        GlobalApp.user.setLoginState(true);
        InvestPrepareActivityV2 activity = Robolectric.buildActivity(InvestPrepareActivityV2.class,
                new Intent(RuntimeEnvironment.getApplication(), InvestPrepareActivityV2.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) activity.findViewById(R.id.wv_single);
        // getLastLoadedUrl is the URL last handed to the WebView to load, so this is a check on
        // the address only, not on the page's content.
        assertEquals("file:///android_asset/webapp/z/user_certification.html", shadowOf(page).getLastLoadedUrl());

        // The task field picks the action. For "a||0|t|check the name", the text after the last
        // '|' is what the toast shows.
        activity.prepareFragment.SkipInto("{\"task\":\"alert_view\",\"alertContent\":\"a||0|t|check the name\"}");
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals("check the name", message.getText().toString());

        // Checked before the broadcast, so the finishing asserted below is caused by it.
        assertFalse(activity.isFinishing());
        // The action string must match the one the activity's receiver listens for; delivery
        // happens on the idle that follows.
        activity.sendBroadcast(new Intent("InvestPrepareActivityV2.finishself"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
