/*
 * Checks the refusal dialog of a user-name login. A queued reply with resultId "01" carries
 * lockCount "5" and failedCount 3. The test sends the login through LoginPresenter and polls the
 * main looper for the latest dialog. It then gathers every text shown in the dialog's window and
 * looks for the message whose count is 5 − 3 = 2. setUp points NetworkSync at the mock server over
 * plain HTTP.
 */
package com.garrira.android.v2.app.user.navigation;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.api.entity.user.LoginLJBTipModel;
import com.garrira.android.v2.app.user.LoginMode;
import com.garrira.android.v2.app.user.model.LoginSkipData;
import com.garrira.android.v2.base.net.NetworkSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A refused user-name login tells how many tries are left: lockCount minus failedCount. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LoginRefusalDialogTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Walks the view tree depth-first in child order and appends each TextView's text followed by
     * "|". Other leaf views add nothing. The search needs no knowledge of the dialog's layout ids.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void wrongPasswordShowsTheTriesLeft() throws Exception {
        // lockCount arrives as the string "5" and failedCount as the number 3. The expected text
        // below holds their difference, 2.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"resultId\":\"01\",\"lockCount\":\"5\","
                + "\"failed\":{\"failedCount\":3,\"reason\":\"NO_MATCH_USERNAME_PASSWORD\"}}}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginPresenter presenter = new LoginPresenter(activity, new LoginSkipData(), new LoginPresenter.LoginCallback() {
            public void setFieldEnabled(int field, boolean b) { }
            public void onClear() { }
            public void onReset() { }
            public void setField(int field, String text) { }
            public boolean isFieldRequired(int field) { return false; }
            public void onCaptcha(boolean isCaptchaRequired, Bitmap captchaBitmap) { }
            public void onLoginModeChanged(LoginMode loginMode) { }
            public void showDialog(Handler handler, String dialogText, String confirmButtonText) { }
            public void onLjbTip(LoginLJBTipModel model) { }
        });
        // User-name mode with an empty serial. All callback methods do nothing, because the test
        // reads the dialog itself instead.
        presenter.login("abc", "secret", "", LoginMode.LOGIN_MODE_USERNAME, "k", "i");
        assertNotNull("no login request", server.takeRequest(5, TimeUnit.SECONDS));
        Dialog dialog = null;
        // Idles the main looper and checks for a new dialog up to 300 times, with 10 ms between
        // tries, about 3 seconds in all.
        for (int i = 0; i < 300 && dialog == null; i++) {
            ShadowLooper.idleMainLooper();
            dialog = ShadowDialog.getLatestDialog();
            Thread.sleep(10);
        }
        assertNotNull("no dialog", dialog);
        // The decor view is the root of the whole dialog window, so the title, message and buttons
        // are all collected.
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("登录密码错误，可以输入2次"));
    }
}
