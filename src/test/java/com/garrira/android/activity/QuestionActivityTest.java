/*
 * Checks that QuestionActivity's WebView first loads a fixed help page from the assets. Once that
 * page finishes loading, the activity passes its "HTML" extra to the page's render function
 * through a javascript: URL.
 */
package com.garrira.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The certification help screen, started with the served help HTML as InvestPrepareFragment starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class QuestionActivityTest {

    @Test
    public void helpPageLoadsThenRendersTheGivenHtml() {
        // The HTML contains both an apostrophe and double quotes, so its quoting inside the
        // JavaScript call gets exercised.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class).putExtra("HTML", "<p>it's \"x\"</p>");
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.wv_qawebview);
        assertEquals("file:///android_asset/webapp/app/z/myaccount_certification_help.html", shadowOf(webView).getLastLoadedUrl());

        // Robolectric does not load pages itself, so the test calls the registered client's
        // onPageFinished to play the finished load.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        String js = shadowOf(webView).getLastLoadedUrl();
        // Only the frame of the call is checked, a quoted argument inside render( ... ), not how
        // the characters are escaped.
        assertEquals("javascript:render(", js.substring(0, "javascript:render(".length()));
        // The HTML reaches the page as one quoted string argument.
        assertEquals('"', js.charAt("javascript:render(".length()));
        assertEquals(')', js.charAt(js.length() - 1));
    }
}
