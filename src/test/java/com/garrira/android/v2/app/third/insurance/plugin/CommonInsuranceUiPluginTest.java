/*
 * Opens the insurance route through real routing into a CommonActivity host, then feeds a tel:
 * link to the WebView's client. The package manager is given a resolver so the call intent
 * resolves to an activity. The test checks that the link first opens a dialog showing the number,
 * and that the call intent starts only after the dialog's button is clicked. find searches the
 * dialog's views by text, so the checks use no view ids.
 */
package com.garrira.android.v2.app.third.insurance.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Route "insuranceonlineh5": the insurer's page in the third-party host; phone links ask first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class CommonInsuranceUiPluginTest {

    @Test
    public void phoneLinkDialsOnlyOnceTheUserConfirms() {
        // Page routes are registered before jumping, so the insuranceonlineh5 scheme URL can be
        // matched to a page.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.getInstance().jump("garrira://insuranceonlineh5?url=http://127.0.0.1:8080/ins.html", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        // A second idle lets the host finish adding its fragment and WebView before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) host.findViewById(R.id.webView);
        // The url parameter loads unchanged into the WebView.
        assertEquals("http://127.0.0.1:8080/ins.html", shadowOf(webView).getLastLoadedUrl());
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:95511"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        // The resolver is registered for this exact intent, action plus tel: data, which is the
        // intent the shadow package manager will match.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(call, dialer);

        // A true return means the client handled the tel: link itself instead of letting the
        // WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:95511"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(find(dialog.getWindow().getDecorView(), "95511") != null);
        // Before confirmation no activity has been started.
        assertNull(shadowOf(host).getNextStartedActivity());

        // Clicking the button labelled 呼叫 starts the call, and its intent keeps the ACTION_CALL
        // action and the tel: data from the link.
        find(dialog.getWindow().getDecorView(), "呼叫").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:95511", started.getDataString());
    }

    /**
     * Depth-first search that returns the first view, the root included, whose TextView text
     * equals text exactly, or null when none matches. contentEquals compares CharSequence text
     * such as spans without converting it first.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
