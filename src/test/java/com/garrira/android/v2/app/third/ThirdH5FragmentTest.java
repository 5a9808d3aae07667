/*
 * Opens ThirdH5Fragment the way the app does, through JumpRouter into a CommonActivity host, and
 * checks the fragment's WebView. open captures the intent the source activity started and builds
 * the host from it. Opening twice from one activity checks that the second fragment loads its own
 * URL and that the app's user-agent tag appears exactly once.
 */
package com.garrira.android.v2.app.third;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.garrira.android.common.component.CoreTestApp;
import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ThirdH5FragmentTest {

    /**
     * Returns the first ThirdH5Fragment in the new host; the started intent carries the URL under
     * URL_KEY together with the fragment class. If the host added no such fragment, an
     * AssertionError is thrown.
     */
    private ThirdH5Fragment open(Activity from, String url) {
        Bundle args = new Bundle();
        args.putString(ThirdH5Fragment.URL_KEY, url);
        JumpRouter.from(from).withBundle(args).withFragment(ThirdH5Fragment.class).startActivity(CommonActivity.class);
        Intent started = shadowOf(from).getNextStartedActivity();
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, started).setup().get();
        for (android.support.v4.app.Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ThirdH5Fragment) {
                return (ThirdH5Fragment) fragment;
            }
        }
        throw new AssertionError("no ThirdH5Fragment in its host");
    }

    @Test
    public void thePageOfItsUrlLoadsWithTheAppTagInTheUserAgentOnce() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        open(from, "http://127.0.0.1:8080/first.html");
        ThirdH5Fragment second = open(from, "http://127.0.0.1:8080/second.html");

        // The URL passed under URL_KEY loads unchanged.
        assertEquals("http://127.0.0.1:8080/second.html", shadowOf(second.webView).getLastLoadedUrl());
        String agent = second.webView.getSettings().getUserAgentString();
        // Equal first and last indexes mean the tag occurs at most once; the next assertion rules
        // out zero.
        assertEquals(agent.indexOf("garrira/"), agent.lastIndexOf("garrira/"));
        assertEquals(true, agent.contains("garrira/"));
    }
}
