/*
 * Opens KwlOpenActivity through its static show method, then builds the activity from the intent
 * show started, so the extras are exactly those a caller sends. The URL given to show must be the
 * last one loaded into the web view with id cordovaWebView.
 */
package com.brirovo.sdk.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.brirovo.sdk.R;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The account-opening page of the trade SDK, as the stock module opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KwlOpenActivityTest {

    private static KwlOpenActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        KwlOpenActivity.show(from, "http://127.0.0.1/open/index.html", "Open");
        // The intent comes from the launching activity's shadow, so the URL and title reach the
        // new activity as show packed them.
        Intent started = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(KwlOpenActivity.class, started).setup().get();
    }

    @Test
    public void showLoadsTheOpeningPage() {
        KwlOpenActivity activity = open();
        SystemWebView web = (SystemWebView) activity.findViewById(R.id.cordovaWebView);
        assertEquals("http://127.0.0.1/open/index.html", shadowOf(web).getLastLoadedUrl());
    }
}
