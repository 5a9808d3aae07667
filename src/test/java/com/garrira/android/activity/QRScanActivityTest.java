/*
 * Sends text straight into QRScanActivity.handleDecode, as the capture handler would, and checks
 * what follows: the bind request, the stored token name, the started page, the dialog or the
 * toast. setUp marks the user "abc" as logged in and points the JVM HTTP proxy properties at the
 * LocalServer rule. tearDown clears both properties and the login state, because GlobalApp.user
 * and system properties are shared by every test that runs in the same JVM.
 */
package com.garrira.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.base.net.LocalServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * QR bind: a decoded code of the logged-in user binds the mobile token on the server and opens the token page; a
 * code of another user asks to log in again without a request; text that is no token code is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class QRScanActivityTest {

    /**
     * A JUnit rule, so the server is set up and torn down around each test method.
     */
    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        GlobalApp.user.setLoginState(true);
        // Only a decoded userName equal to this name takes the bind path; any other name leads to
        // the mismatch dialog.
        GlobalApp.user.setUserName("abc");
        // The token service sits on the app's fixed API host: the local server answers it as the proxy.
        System.setProperty("http.proxyHost", local.server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(local.server.getPort()));
    }

    @After
    public void tearDown() {
        // Clears the proxy settings so that later tests do not send their traffic to a server that
        // has already stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Each scan runs on a new activity that has been created, started and resumed, so state from
     * one decode cannot affect the next.
     */
    private static QRScanActivity scanner() {
        return Robolectric.buildActivity(QRScanActivity.class, new Intent()).setup().get();
    }

    /** What the capture handler hands on once a frame decodes. */
    private static void decoded(QRScanActivity scan, String text) {
        // Only the text and the QR format are filled in; the raw bytes and the result points are
        // null.
        scan.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE));
        // Lets the dialog, the toast or the activity start that the decode posts run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first walk over the view tree that stops at the first TextView containing the text.
     * This lets a dialog's message be found from its decor view without knowing the dialog's
     * layout.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void theUsersCodeBindsTheTokenAndOpensTheTokenPage() throws Exception {
        // The reply is set up before the decode: resultId "00" and the current time in
        // milliseconds.
        local.answer("token/scan", "{\"code\":\"x\",\"resultId\":\"00\",\"time\":" + System.currentTimeMillis() + "}");
        QRScanActivity scan = scanner();
        decoded(scan, "{\"userName\":\"abc\",\"key\":\"k1\",\"keyId\":\"id1\"}");

        assertNotNull("no bind request", local.request("token/scan"));
        // Waits until the stored TokenName becomes the user's name, because the bind reply is not
        // handled on the test thread.
        assertTrue(LocalServer.await(() -> "abc".equals(SharedPrefsHelper.getInstance().getString("TokenName"))));
        // Moves the main looper's clock forward three seconds, so a page start posted with a delay
        // of up to that long has already run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertNotNull("token page not opened", next);
        assertEquals(TokenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("BindSuccess", false));
    }

    @Test
    public void anotherUsersCodeAsksToLogInAgainAndNoCodeIsRefused() throws Exception {
        QRScanActivity scan = scanner();
        decoded(scan, "{\"userName\":\"other\",\"key\":\"k1\",\"keyId\":\"id1\"}");
        // A mismatched userName must show a dialog with the mismatch text and send nothing to
        // token/scan.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "账户信息不匹配"));
        assertNull(local.find("token/scan"));

        // "x" cannot be read as a token code, so it is expected to give only the toast and no
        // request.
        decoded(scanner(), "x");
        assertTrue(hasText(ShadowToast.getLatestToast().getView(), "二维码无效，请重新扫描"));
        assertNull(local.find("token/scan"));
    }
}
