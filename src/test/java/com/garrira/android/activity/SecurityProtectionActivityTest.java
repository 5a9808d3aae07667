/*
 * Reaches SecurityProtectionActivity through the EventBus2 key that MyAccountFacade handles, then
 * talks to its modify page the way the page's web bridge would. setUp marks the user as logged in,
 * points the HTTP proxy at LocalServer and registers the facade. tearDown undoes each of these,
 * because the bus, the proxy properties and GlobalApp.user outlive a single test. The started
 * intent is captured from a plain host activity and built again by hand, because Robolectric
 * records activity starts but does not perform them.
 */
package com.garrira.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.garrira.android.activity.fragments.SecurityQuestionListFragment;
import com.garrira.android.activity.fragments.SecurityQuestionModConfirmFragment;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Security questions as bus MyAccountFacade/goSecurityProtectionActivity opens them with SkipIntoIndex 1: the modify
 * page's bridge sends the answer to the question service and pushes the question list with the step id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class SecurityProtectionActivityTest {

    @Rule
    public final LocalServer local = new LocalServer();
    /**
     * Kept in a field so that the same instance registered in setUp is the one unregistered in
     * tearDown.
     */
    private final MyAccountFacade facade = new MyAccountFacade();

    @Before
    public void setUp() {
        GlobalApp.user.setLoginState(true);
        // The question service sits on the app's fixed API host: the local server answers it as the proxy.
        System.setProperty("http.proxyHost", local.server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(local.server.getPort()));
        EventBus2.getInstance().registerTarget(facade);
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        EventBus2.getInstance().unregister(facade);
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Returns the first fragment of the given type in the activity's fragment manager, or null if
     * there is none. Hidden fragments are included, which the last check needs.
     */
    private static <T extends Fragment> T find(SecurityProtectionActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void modifyPageSendsTheAnswerAndPushesTheQuestionList() throws Exception {
        // A plain activity is used only as the context that the bus post starts the page from.
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putInt("SkipIntoIndex", 1);
        EventBus2.getInstance().post("MyAccountFacade/goSecurityProtectionActivity", top, extras, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("bus key opened nothing", started);
        // Builds the page from the captured intent, so the extras that carry SkipIntoIndex 1 are
        // the ones the facade put in.
        SecurityProtectionActivity host = Robolectric.buildActivity(SecurityProtectionActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SecurityQuestionModConfirmFragment confirm = find(host, SecurityQuestionModConfirmFragment.class);
        assertNotNull("SkipIntoIndex 1 did not show the modify page", confirm);

        // What the page's bridge hands on.
        confirm.SkipInto("{\"task\":\"http_request\",\"callback\":\"done\",\"postData\":\"{\\\"questionId\\\":\\\"q7\\\",\\\"answer\\\":\\\"blue\\\"}\"}");
        String sent = local.request("check-user-answers");
        assertNotNull("no answer request", sent);
        // The fields of postData must reach the service as form pairs, as questionId=q7 and
        // answer=blue.
        assertTrue(sent, sent.contains("answer=blue") && sent.contains("questionId=q7"));

        // A push_view task whose lastPageData carries stepId s42 is expected to open the question
        // list with that id as an argument.
        confirm.SkipInto("{\"task\":\"push_view\",\"lastPageData\":\"{\\\"stepId\\\":\\\"s42\\\"}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        SecurityQuestionListFragment list = find(host, SecurityQuestionListFragment.class);
        assertNotNull("no question list pushed", list);
        assertEquals("s42", list.getArguments().getString("stepId"));
        // The modify page stays added but hidden under the new list; it is not removed.
        assertTrue(confirm.isHidden());
    }
}
