package com.garrira.android.common.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.activity.HomeActivity;
import com.garrira.android.v2.base.component.jump.HomeJumpModel;
import com.garrira.android.v2.base.component.jump.NaviTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Server actions (popups and action codes in a reply's message) as the app runs them: the started
 * app hands ActionDispatcher to ResponseHandler, which HttpErrorHandler and the pages call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GarriraApplication.class)
public class ActionDispatcherTest {

    @Test
    public void popupsCodesAndPageCallbacksRunOnceTheAppHasStarted() {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // Popup type 2 is a toast of its message.
        assertTrue(ResponseHandler.create(top, 1).handle("2|||提示|余额不足"));
        assertEquals("余额不足", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());

        // Action code 0 opens the home page on its first tab.
        assertTrue(ResponseHandler.create(top, 1).open("0"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(top).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(NaviTab.NAVI_MAIN, ((HomeJumpModel) home.getParcelableExtra("KEY_JUMP")).tab);

        // A custom code goes to the page's script.
        WebView page = new WebView(top);
        top.setContentView(page);
        assertTrue(ResponseHandler.create(top, 1).open("c3"));
        assertEquals("javascript:alertViewCB_3()", shadowOf(page).getLastLoadedUrl());
    }
}
