/*
 * Checks the apps panel end to end against a local AnydoorTestServer. Entering the host's home
 * view triggers a getAppLoadingList.do request and stores its answer in AppManager. Switching the
 * frame to the apps screen builds one AppItemView per app, and a tile's progress ring starts a
 * download. A custom Environment shadow puts public folders under external storage. The second
 * test checks the colour filled in for an app sent without one.
 */
package com.pingan.anydoor.module.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.model.AnyDoorViewConfig;
import com.pingan.anydoor.module.app.model.AppInfo;
import com.pingan.anydoor.nativeui.app.AppItemView;
import com.pingan.anydoor.nativeui.app.AppView;
import com.pingan.anydoor.nativeui.app.RoundProgressBar;
import com.pingan.anydoor.nativeui.frame.ADFrameView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Apps panel: the panel on the home screen asks for the app list, the left screen shows it as tiles,
 * and a tile's download asks for the app's public download folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AppManagerTest.DevicePublicDirs.class)
public class AppManagerTest {

    /** A public folder lies under external storage, as on a device (Robolectric resolves "/Download/x" at the machine's root). */
    @Implements(Environment.class)
    public static class DevicePublicDirs extends ShadowEnvironment {
        /**
         * A null type is passed to the base shadow unchanged. Any other type becomes a child of
         * external storage; for example, "Download/APP" resolves to <external
         * storage>/Download/APP, the folder checked later.
         */
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            return type == null ? ShadowEnvironment.getExternalStoragePublicDirectory(null)
                    : new File(Environment.getExternalStorageDirectory(), type);
        }
    }

    /**
     * Each test creates its own server, and tearDown shuts it down after every test.
     */
    private AnydoorTestServer server;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void homeScreenPanelShowsTheAppListAsTilesWhoseDownloadSdk35Refuses() throws Exception {
        server = new AnydoorTestServer().answer("getAppLoadingList.do", "{\"code\":\"0\",\"body\":{\"cfgIsShow\":\"Y\",\"data\":["
                + "{\"appId\":\"APP_1\",\"appName\":\"Wallet\",\"androidPkg\":\"com.example.wallet\","
                + "\"androidUrl\":\"https://dl.example/wallet.apk\",\"displayIndex\":\"1\",\"frontDisplayIndex\":\"1\"},"
                + "{\"appId\":\"APP_2\",\"appName\":\"Notes\",\"androidPkg\":\"com.example.notes\","
                + "\"androidUrl\":\"https://dl.example/notes.apk\",\"displayIndex\":\"2\",\"frontDisplayIndex\":\"2\"}]}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(activity);
        AnyDoorViewConfig config = new AnyDoorViewConfig();
        config.setVisible(true);
        // The view must exist before entering the home view, because this test later searches that
        // view for the frame, the app view and the tiles.
        PAAnydoor.getInstance().createAnydoorView(activity, config);
        PAAnydoor.getInstance().hostAppEnterHomeView();
        String sent = server.awaitRequest("getAppLoadingList.do");
        assertNotNull(sent);
        // The request must carry the test SDK's app id, TEST_APP, which startSdk is expected to
        // configure.
        assertTrue(sent, sent.contains("appId=TEST_APP"));
        assertEquals("Y", AppManager.getInstance().getAppData().getCfgIsShow());

        // The apps panel fills when the user swipes to the left screen.
        AnydoorTestServer.find(PAAnydoor.getInstance().getAnydoorView(), ADFrameView.class).switchScreen(1, 0, true);
        // Runs the main-looper work posted by the screen switch, so the tiles exist before they
        // are collected.
        shadowOf(Looper.getMainLooper()).idle();
        List<AppItemView> tiles = new ArrayList<AppItemView>();
        collect(AnydoorTestServer.find(PAAnydoor.getInstance().getAnydoorView(), AppView.class), tiles);
        assertEquals(2, tiles.size());
        // The order of tiles in the view tree is not fixed by this test, so the Wallet tile is
        // picked by the AppInfo tag on each tile.
        AppItemView wallet = "Wallet".equals(((AppInfo) tiles.get(0).getTag()).appName) ? tiles.get(0) : tiles.get(1);
        assertEquals("Wallet", ((AppInfo) wallet.getTag()).appName);

        // Not installed, not downloaded: the dark tile's ring starts the download. The code makes the
        // app's folder, where it later looks for the package; SDK 35's DownloadManager takes only a
        // standard public folder as destination type ("/Download/APP" is none), so it is refused.
        AnydoorTestServer.find(wallet, RoundProgressBar.class).performClick();
        // The folder and toast checks below depend on the click's work having finished, so the
        // server is settled first.
        server.settle();
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/APP");
        assertTrue(folder.isDirectory());
        // The APK path for the package is expected to sit directly inside that folder.
        assertEquals(folder, new File(AppDownloadManager.getInstance().getApkPath("com.example.wallet")).getParentFile());
        assertEquals("无法创建存储目录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletAppSentWithoutColourGetsItsDefaultColour() throws Exception {
        server = new AnydoorTestServer().answer("getAppLoadingList.do", "{\"code\":\"0\",\"body\":{\"cfgIsShow\":\"Y\",\"data\":["
                + "{\"appId\":\"PA02700000000_01_YQB\",\"appName\":\"Wallet\",\"androidPkg\":\"com.example.wallet\",\"displayIndex\":\"1\"}]}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(activity);
        PAAnydoor.getInstance().createAnydoorView(activity, new AnyDoorViewConfig());
        PAAnydoor.getInstance().hostAppEnterHomeView();
        assertNotNull(server.awaitRequest("getAppLoadingList.do"));
        AppInfo wallet = AppManager.getInstance().getAppData().getData().get(0);
        assertEquals("PA02700000000_01_YQB", wallet.appId);
        // The answer had no colour field, so this "R,G,B" value comes from the app code's default
        // for this app id.
        assertEquals("216,38,148", wallet.bgColor);
    }

    /**
     * Walks the tree depth first and stops at each AppItemView, so any views nested inside a tile
     * are not searched. Views that are neither tiles nor groups are skipped.
     */
    private static void collect(View root, List<AppItemView> out) {
        if (root instanceof AppItemView) {
            out.add((AppItemView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), out);
            }
        }
    }
}
