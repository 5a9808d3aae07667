/*
 * Checks bank-app launching by bank code against Robolectric's package manager. One launcher
 * activity is registered for a made-up package. One code is then expected to start it, and another
 * code, with nothing registered, to start nothing and show a toast.
 */
package com.garrira.android.v2.app.finance.util;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.garrira.android.component.R;

import com.garrira.android.common.component.CoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The bind-card pages' "open the bank app": a bank code opens that bank's installed app; a bank
 * whose app is not installed gets a toast instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class BankAppLauncherTest {

    @Test
    public void anInstalledBankAppOpensAndAMissingOneIsToldOf() {
        Application app = RuntimeEnvironment.getApplication();
        // A fake launcher entry: its package and activity name are what the started Intent must
        // carry.
        ResolveInfo icbc = new ResolveInfo();
        icbc.activityInfo = new ActivityInfo();
        icbc.activityInfo.packageName = "com.icbc";
        icbc.activityInfo.name = "com.icbc.Main";
        // Registered for the same MAIN, LAUNCHER, package-scoped Intent the launcher is expected
        // to resolve; any other Intent would resolve to nothing.
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.icbc"), icbc);

        // Code 102 is expected to map to the registered package; the start is read from the
        // application's shadow.
        BankAppLauncher.launchBankApp("102");
        Intent opened = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.icbc.Main", opened.getComponent().getClassName());

        BankAppLauncher.launchBankApp("105");
        // Code 105 has no registered app, so no activity may start.
        assertNull(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
        // The toast uses a custom view, and its message TextView holds the not-installed text.
        assertEquals("本机未安装该银行APP", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
    }
}
