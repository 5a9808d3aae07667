/*
 * Tests the unsupported-product alert of the UpdateManager2 singleton. setUp builds an activity
 * and stores it in GlobalApp.topActivity. Each test first sets update info on the singleton, then
 * calls showUnsupportedAlert and reads the newest dialog after the main looper runs.
 */
package com.garrira.android.v2.app.finance.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.entity.AppUpdateResponse.AppUpdateInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The unsupported-product alert: with an update known (HomeActivity hands it in), it offers the
 * upgrade, which leads to the update alert; with update type 0 only a confirm button is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class UpdateManager2Test {

    private Activity top;

    @Before
    public void setUp() {
        top = Robolectric.buildActivity(Activity.class).setup().get();
        // GlobalApp.topActivity is global, so each test sets a fresh activity before the singleton
        // is used.
        GlobalApp.topActivity = top;
    }

    /**
     * Depth-first check for a TextView whose text equals the given string exactly; partial matches
     * do not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void knownUpdateOffersTheUpgradeWhichLeadsToTheUpdateAlert() {
        AppUpdateInfo info = new AppUpdateInfo();
        // Update type 1 with a version and a download URL, the case where the alert offers an
        // upgrade.
        info.updateType = 1;
        info.version = "5.2.1";
        info.downloadUrl = "http://127.0.0.1/app.apk";
        // The singleton keeps this info between calls, so each test sets its own before showing
        // the alert.
        UpdateManager2.getInstance().setUpdateInfo(info);

        UpdateManager2.getInstance().showUnsupportedAlert(false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        // btn_right is the upgrade button; clicking it and then running the looper should open a
        // second dialog.
        alert.findViewById(R.id.btn_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Dialog update = ShadowDialog.getLatestDialog();
        // A different instance shows that a new dialog opened rather than the first being reused.
        assertNotSame(alert, update);
        assertTrue(shows(update.getWindow().getDecorView(), top.getString(R.string.update_alert_desc)));
    }

    @Test
    public void updateTypeZeroShowsOnlyAConfirmButton() {
        // A fresh AppUpdateInfo is the update-type-0 case, which should show a single confirm
        // button.
        UpdateManager2.getInstance().setUpdateInfo(new AppUpdateInfo());
        UpdateManager2.getInstance().showUnsupportedAlert(false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        // Without btn_right, no upgrade is offered.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
    }
}
