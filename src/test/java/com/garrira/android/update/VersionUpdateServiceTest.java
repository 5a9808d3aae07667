/*
 * Follows a confirmed optional update from the dialog, through VersionUpdateService, to a failed
 * package check. The test first sets mounted storage, a connected Wi-Fi network and the
 * downloadSwitch config. It then clicks through the dialog and builds the service from the intent
 * the dialog started. It waits for the download request and polls the service's notification until
 * it reports failure. Finally it checks that the downloaded file is gone and that the start and
 * finish broadcasts were sent.
 */
package com.garrira.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.entity.AppUpdateResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app update as the update dialog starts it when the "downloadSwitch" config is on: the dialog's
 * confirm hands the version to VersionUpdateService, which downloads the package on Wi-Fi and checks
 * it before installing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class VersionUpdateServiceTest {

    @Test
    public void confirmedUpdateDownloadsThePackageAndRefusesOneThatIsNoApk() throws Exception {
        MockWebServer server = new MockWebServer();
        // A small text body that downloads completely but cannot be an Android package, which is
        // what leads to the failure path.
        server.enqueue(new MockResponse().setBody("not an android package"));
        server.start();
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Context app = RuntimeEnvironment.getApplication();
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The shadow reports an active, connected TYPE_WIFI network, the condition the
            // service's Wi-Fi download needs.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            ConfigStorage.putBoolean("downloadSwitch", true);

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AppUpdateResponse.AppUpdateInfo info = new AppUpdateResponse.AppUpdateInfo();
            info.version = "9.1.0";
            info.updateType = 1;
            info.downloadUrl = server.url("/app-9.1.0.apk").toString();
            new UpdateDialog(activity, info).startUpdate();
            // The latest dialog is fetched again after this click, because the "下载" button is
            // searched for in whichever dialog is newest by then.
            ShadowDialog.getLatestDialog().findViewById(R.id.update_desc_btn).performClick();
            clickText(ShadowDialog.getLatestDialog(), "下载");

            // Robolectric only records startService, so the service is built by hand from that
            // same recorded intent.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(VersionUpdateService.class.getName(), started.getComponent().getClassName());
            assertEquals("9.1.0", started.getStringExtra("version"));
            // create() and then startCommand with flags 0 and start id 1 run the service's start
            // path on the dialog's intent.
            VersionUpdateService service = Robolectric.buildService(VersionUpdateService.class, started)
                    .create().startCommand(0, 1).get();

            RecordedRequest request = null;
            // Alternates idling the main looper with a 50 ms wait on the server, up to 100 times,
            // until the download request arrives.
            for (int i = 0; i < 100 && request == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                request = server.takeRequest(50, TimeUnit.MILLISECONDS);
            }
            assertNotNull(request);
            // The Range header bytes=0- asks for the file from its first byte.
            assertEquals("bytes=0-", request.getHeader("RANGE"));
            List<Intent> broadcasts = new ArrayList<Intent>();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            String text = null;
            // Notification texts posted under the same id that do not start with 更新失败 are passed
            // over. The loop ends on the failure text or after 100 rounds.
            for (int i = 0; i < 100 && (text == null || !text.startsWith("更新失败")); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                // The id is read from the service instance, so the lookup finds the notification
                // this service posted.
                Notification shown = shadowOf(nm).getNotification(service.notificationId);
                // String.valueOf turns a missing text into "null", which keeps the startsWith
                // check from throwing.
                text = shown == null ? null : String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            // The file came whole but is no package: the user is told, the file goes, the service stops.
            assertEquals("更新失败，请稍后再试", text);
            // The per-version path for 9.1.0; the file must no longer exist after the failed
            // check.
            assertFalse(new File(ApkUpdateHelper.getApkPath("9.1.0")).exists());
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                broadcasts.add(sent);
            }
            assertTrue(hasAction(broadcasts, "startDownloadGarriraApk"));
            assertTrue(hasAction(broadcasts, "finishDownloadGarriraApk"));
        } finally {
            server.shutdown();
        }
    }

    /**
     * Linear scan that returns true on the first exact match. Intents without an action are fine,
     * since equals is called on the given action.
     */
    private static boolean hasAction(List<Intent> intents, String action) {
        for (Intent intent : intents) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * findViewsWithText matches any text that contains the string, ignoring case. The loop
     * therefore clicks only views whose whole text equals it, and it clicks every such view.
     */
    private static void clickText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.equals(((TextView) view).getText().toString())) {
                view.performClick();
            }
        }
        // Runs what the clicks posted to the main looper before the caller inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
