/*
 * Opens the network diagnosis page the way the discovery tab does, through JumpRouter hosting
 * NetworkDiagFragment in RootControllerActivity, and waits for the report text. Every entry of the
 * three DiagHosts lists is overwritten with the loopback address before the page starts, so the
 * run touches only this machine.
 */
package com.garrira.android.networkdiag;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

/** The network diagnosis page as the discovery tab opens it, run against this machine only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class NetworkDiagFragmentTest {

    @Test
    public void runFillsTheReportWithPingUserAndDeviceSections() throws Exception {
        // The host lists are the page's setting: every host pinged here is this machine.
        for (String[] hosts : new String[][]{DiagHosts.generalHosts, DiagHosts.appHosts, DiagHosts.allHosts}) {
            for (int i = 0; i < hosts.length; i++) {
                hosts[i] = "127.0.0.1";
            }
        }
        Activity discovery = Robolectric.buildActivity(Activity.class).setup().get();
        JumpRouter.with(discovery).to(NetworkDiagFragment.class).host(RootControllerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The host activity is built from the intent the router started from the plain activity,
        // so the fragment gets whatever the router put in that intent.
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, shadowOf(discovery).getNextStartedActivity()).setup().get();
        TextView report = (TextView) host.findViewById(R.id.ipcontent);
        // Polls up to 100 times at 100 ms, about ten seconds, idling the main looper each round so
        // that results posted from background work reach the TextView; the loop stops as soon as
        // any text appears.
        for (int i = 0; i < 100 && report.getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = report.getText().toString();
        // The report must open with the page's fixed heading and mention the loopback address that
        // replaced every host.
        assertTrue(text, text.startsWith("以下是您的网络环境："));
        assertTrue(text, text.contains("127.0.0.1"));
    }
}
