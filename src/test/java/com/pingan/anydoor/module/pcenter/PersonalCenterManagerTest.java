/*
 * Checks the personal centre request, which is encrypted with a per-request AES key sent
 * RSA-wrapped in the access_k parameter. answering() plays the server side: it unwraps the key
 * with the configured private key and returns the JSON encrypted under it. Each test sets an SSO
 * login and waits for getuserInfo_center.do. The tests cover three cases: a good answer fills
 * PersonalCenterManager and the panel's PCenterView; an answer that does not decrypt leaves
 * earlier data untouched; a refusal clears the state and posts one bus event.
 */
package com.pingan.anydoor.module.pcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.Base64;
import android.widget.TextView;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.model.AnyDoorViewConfig;
import com.pingan.anydoor.common.utils.AESCBCUtils;
import com.pingan.anydoor.module.login.PAAnydoorLogin;
import com.pingan.anydoor.module.login.model.LoginInfo;
import com.pingan.anydoor.nativeui.pcenter.PCenterView;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Personal centre: a login asks for the user's data under an RSA-wrapped AES key; the panel shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersonalCenterManagerTest {

    /**
     * EventBus subscriber that records only events of type 10 with a null parameter, so other bus
     * traffic during login does not change the count.
     */
    public static class Logouts {
        final List<BusEvent> seen = new ArrayList<BusEvent>();

        public void onEvent(BusEvent event) {
            if (event.getType() == 10 && event.getParam() == null) {
                seen.add(event);
            }
        }
    }

    private AnydoorTestServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new AnydoorTestServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(activity);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The server's side: unwraps the request's AES key with the private key and encrypts the answer with it. */
    private static Function<String, String> answering(final String json) {
        // Returned as a function because the key is different on every request, so the answer can
        // only be built once the request has been seen.
        return new Function<String, String>() {
            @Override
            public String apply(String request) {
                try {
                    String wrapped = null;
                    // Takes the request text after its first space and splits it on '&'. If
                    // several access_k pairs appear, the last one wins.
                    for (String pair : request.substring(request.indexOf(' ') + 1).split("&")) {
                        if (pair.startsWith("access_k=")) {
                            // Nine characters are skipped, the length of "access_k=". The value is
                            // URL-decoded to recover the Base64 text of the wrapped key.
                            wrapped = URLDecoder.decode(pair.substring(9), "UTF-8");
                        }
                    }
                    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                            Base64.decode(ADConfigManager.getInstance().getConfig("pcenterrsaprivatekey"), Base64.DEFAULT))));
                    // The unwrapped bytes are read as a UTF-8 string and used directly as the AES
                    // key for AESCBCUtils.
                    String aesKey = new String(rsa.doFinal(Base64.decode(wrapped, Base64.NO_WRAP)), "UTF-8");
                    // The encrypted JSON is returned as the data field of a plain JSON wrapper,
                    // the shape the client reads.
                    return "{\"data\":\"" + AESCBCUtils.encrypt(json, aesKey) + "\"}";
                } catch (Exception e) {
                    // Any failure, including a missing access_k, is rethrown as unchecked so it
                    // fits Function.apply.
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /**
     * Unlike the other login helper, this one ignores setLoginInfo's result, because the refusal
     * test expects the login to be undone.
     */
    private static void login() {
        LoginInfo login = new LoginInfo();
        login.mamcSsoTicket = "ticket-1";
        login.key = "key-1";
        login.mamcID = "mamc-1";
        login.status = PAAnydoorLogin.LOGIN_SUCCESS;
        PAAnydoorLogin.getInstance().setLoginInfo(login);
    }

    @Test
    public void loginLoadsThePersonalCentreIntoThePanel() throws Exception {
        server.answer("getuserInfo_center.do", answering("{\"code\":\"0\",\"data\":{\"clientNo\":\"C100\",\"isTOAUser\":\"Y\"}}"));
        PAAnydoor.getInstance().createAnydoorView(activity, new AnyDoorViewConfig());
        login();
        assertNotNull(server.awaitRequest("getuserInfo_center.do"));

        assertTrue(PersonalCenterManager.getInstance().isLogin());
        assertEquals("C100", PersonalCenterManager.getInstance().getPersonalData().getClientNo());
        PCenterView view = AnydoorTestServer.find(PAAnydoor.getInstance().getAnydoorView(), PCenterView.class);
        assertNotNull(view);
        assertEquals("C100", AnydoorTestServer.find(view, TextView.class).getText().toString());
    }

    @Test
    public void answerThatDoesNotDecryptKeepsTheState() throws Exception {
        server.answer("getuserInfo_center.do", answering("{\"code\":\"0\",\"data\":{\"clientNo\":\"C100\",\"isTOAUser\":\"Y\"}}"));
        login();
        assertNotNull(server.awaitRequest("getuserInfo_center.do"));
        // Clears the recorded requests so the next awaitRequest cannot be satisfied by the first
        // login's request.
        server.requests.clear();
        // A fixed data string, not the output of AESCBCUtils.encrypt under this request's key, so
        // decryption fails. The assertions below expect the C100 data from the first login to
        // remain.
        server.answer("getuserInfo_center.do", "{\"data\":\"bm90IGVuY3J5cHRlZA==\"}");
        login();
        assertNotNull(server.awaitRequest("getuserInfo_center.do"));

        assertTrue(PersonalCenterManager.getInstance().isLogin());
        assertEquals("C100", PersonalCenterManager.getInstance().getPersonalData().getClientNo());
    }

    @Test
    public void refusedPersonalCentreLogsOut() throws Exception {
        // The encrypted answer carries a non-zero code instead of data, and the test expects that
        // code to log the user out.
        server.answer("getuserInfo_center.do", answering("{\"code\":\"910005\"}"));
        Logouts listener = new Logouts();
        EventBus.getDefault().register(listener);
        login();
        assertNotNull(server.awaitRequest("getuserInfo_center.do"));
        // The listener is unregistered only after the request has been answered, so the event the
        // answer posts is caught; exactly one is expected.
        EventBus.getDefault().unregister(listener);
        assertEquals(1, listener.seen.size());
        assertFalse(PersonalCenterManager.getInstance().isLogin());
        assertNull(PersonalCenterManager.getInstance().getPersonalData());
    }
}
