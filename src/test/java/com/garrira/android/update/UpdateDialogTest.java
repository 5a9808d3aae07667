/*
 * Opens an UpdateDialog for a forced update (updateType 2) on a Robolectric activity and checks
 * what it shows: the title text, the hidden cancel button, and the replacement written into the
 * empty release notes. Mounted external storage and an installed download-provider package are set
 * up before startUpdate() runs.
 */
package com.garrira.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.entity.AppUpdateResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The update dialog as the update check opens it: a forced update can't be closed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class UpdateDialogTest {

    @Test
    public void forcedUpdateShowsItsNotesWithoutACloseButton() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's download provider, as every phone has it.
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        // Registers the package with the shadow package manager, so a lookup of the download
        // provider by package name finds it.
        shadowOf(activity.getPackageManager()).installPackage(provider);
        AppUpdateResponse.AppUpdateInfo info = new AppUpdateResponse.AppUpdateInfo();
        info.version = "9.1.0";
        info.updateType = 2;
        // A local address on port 1; the test asserts only on the dialog, not on any download.
        info.downloadUrl = "http://127.0.0.1:1/app-9.1.0.apk";
        // description is left unset, so the last assertion reads the value startUpdate wrote into
        // this same info object.
        new UpdateDialog(activity, info).startUpdate();

        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // The title is read back from the dialog's own layout by resource id, not from the info
        // object.
        assertEquals("发现新版", ((TextView) update.findViewById(R.id.version_title)).getText().toString());
        assertEquals(View.GONE, update.findViewById(R.id.update_btn_cancel).getVisibility());
        // Empty release notes are replaced by a plain request to update.
        assertEquals("请更新", info.description);
    }
}
