/*
 * Checks the trade-password change against an OkHttp MockWebServer, to which NetworkSync's host is
 * pointed over plain HTTP. After the activity's fragment is found, three passwords are typed and
 * one success response is queued right before confirm. The first request the server takes must
 * name both password fields without the plain new password, and the success fragment must follow.
 * The await helper polls the main looper for a given fragment type, and every lookup in the test
 * goes through it.
 */
package com.garrira.android.fragment.inforetrieve;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.DebugConfig;
import com.garrira.android.activity.TradingPwdModifyActivity;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.user.R;
import com.garrira.android.v2.base.net.NetworkSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Change trade password: both passwords are encrypted, sent together, and an accepted answer shows the success page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class TradingPwdModifyFragmentTest {

    /**
     * Fresh server per test, created in setUp and shut down in tearDown.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // HTTPS is turned off so requests use plain HTTP, which is what MockWebServer serves by
        // default.
        DebugConfig.httpsEnabled = false;
        // Host and port only, for example "localhost:54321"; no scheme is included.
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        // Called only after garriraHost is set, so it sees the server's address.
        NetworkSync.sync();
        JsBridge.init();
        // Encryption is put into native mode before any password is typed.
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Up to 300 rounds, each of which idles the main looper, scans the top-level fragments and
     * sleeps 10 ms. That gives about 3 s plus idle time before it returns null, which
     * assertNotNull then reports.
     */
    private static <T extends Fragment> T await(FragmentActivity activity, Class<T> type) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f)) return type.cast(f);
            }
            Thread.sleep(10);
        }
        return null;
    }

    /**
     * Assumes the view with the given id is a BasicEditItem; any other type makes the cast throw.
     */
    private static void type(Fragment page, int id, String text) {
        ((BasicEditItem) page.getView().findViewById(id)).getEditText().setText(text);
    }

    @Test
    public void bothPasswordsAreSentAndTheSuccessPageShown() throws Exception {
        TradingPwdModifyActivity activity = Robolectric.buildActivity(TradingPwdModifyActivity.class).setup().get();
        TradingPwdModifyFragment page = await(activity, TradingPwdModifyFragment.class);
        assertNotNull(page);
        type(page, R.id.pwd_retrieve_current, "old123456");
        type(page, R.id.pwd_retrieve_pre, "new123456");
        type(page, R.id.pwd_retrieve_confirm, "new123456");
        // Queued only now, so the takeRequest below expects the trade-password request to be the
        // first one the server receives.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"resultId\":\"00\"}}"));
        page.getView().findViewById(R.id.btn_pwd_retrieve_confirm).performClick();

        // Takes the first recorded request, or returns null after 5 s.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no trade password request", request);
        // The form body is URL-decoded, so the field names and values can be matched as plain
        // text.
        String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        // Both field names must appear, but the plain new password new123456 must not, which shows
        // the passwords were encrypted.
        assertTrue(body, body.contains("oldPassword") && body.contains("newPassword") && !body.contains("new123456"));
        assertNotNull("success page not shown", await(activity, TradingPwdModifySuccessFragment.class));
    }
}
