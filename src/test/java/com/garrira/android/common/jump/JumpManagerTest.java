package com.garrira.android.common.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.activity.LoginActivity;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** garrira:// keys resolved through the app's own route table, then run by JumpManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class JumpManagerTest {

    /**
     * JUnit creates a new instance for each test, so each test starts and shuts down its own
     * server.
     */
    private final MockWebServer server = new MockWebServer();
    private FragmentActivity top;

    /** The update check that a missing page starts goes to this local server, not outside. */
    @Before
    public void setUp() throws Exception {
        server.start();
        // These flags are set before sync so that the host below is used over plain HTTP, which
        // MockWebServer serves.
        DebugConfig.httpsEnabled = false;
        DebugConfig.devConfigLoaded = true;
        // Written in the form "host:port", for example "localhost:54321".
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        // sync comes after the host is set so that it picks the host up.
        NetworkSync.sync();
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Sends the link, has JumpManager run it, and drains the main looper so that started
     * activities and dialogs exist before the asserts.
     */
    private static void jump(String url) {
        JumpRouter.getInstance().jump(url, JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void telKeyFillsTheNumberIntoTheDialer() {
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:95511"));
        // A resolver is registered for the same ACTION_DIAL intent with tel:95511 that the test
        // expects, so the package manager can find an activity for it.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(top.getPackageManager()).addResolveInfoForIntent(dial, dialer);

        // The phone query value becomes the tel: data of the started intent.
        jump("garrira://tel?phone=95511");

        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:95511", started.getDataString());
    }

    @Test
    public void registerKeyOpensTheLoginScreenWhenLoggedOut() {
        // No login is set in this class, which is the logged-out case.
        jump("garrira://register");

        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void unknownKeyTellsThePageIsMissing() {
        jump("garrira://nosuchpage?id=1");

        // A missing page starts no activity; it only shows the dialog.
        assertNull(shadowOf(top).getNextStartedActivity());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "页面不存在"));
    }

    /**
     * Searches the tree depth-first and stops at the first TextView whose whole text equals the
     * given string, so partial matches do not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
