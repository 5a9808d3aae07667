/*
 * Drives WebCordovaPlugin's certificate actions through a Cordova SystemWebView, the way page
 * script calls them. exec posts the call, and the answer comes back as a callbackFromNative script
 * URL loaded into the web view. The helper exec polls for that URL, checks that it reports success
 * for the given callback id, and parses the object inside it. The round-trip test gets a PKCS#10
 * request and issues a certificate for it with Bouncy Castle and a fresh RSA key. It installs the
 * certificate under an alias, then signs a message in attached and detached CMS form. A further
 * test calls execute twice in a row and checks that both callbacks are answered.
 */
package com.brirovo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Base64;

import com.brirovo.trade.web.WebCordovaPlugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.util.Date;

/** Certificate work asked by a trade page: request, install and sign, each answered through the page's callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KwlInfosecCertTest {

    /**
     * The arguments array holds one object with the subject's CN, O and OU, the alg and keyLength
     * settings, and certPin. That same PIN unlocks the installed certificate in the signing calls
     * below.
     */
    private static final String REQUEST = "[{\"CN\":\"Zhang\",\"O\":\"Broker\",\"OU\":\"Trade\","
            + "\"alg\":\"2\",\"keyLength\":\"1024\",\"certPin\":\"123456\"}]";

    private static SystemWebView page() {
        CordovaActivity activity = Robolectric.buildActivity(CordovaActivity.class).create().get();
        SystemWebView webView = new SystemWebView(activity);
        webView.init(activity, null);
        return webView;
    }

    /** Runs one exec of the page and returns the object its callback gets. */
    private static JSONObject exec(SystemWebView webView, String action, String callbackId, String args) throws Exception {
        webView.exec("WebCordovaPlugin", action, callbackId, args);
        String js = null;
        // Polls up to 500 rounds of about 10 ms, idling the main looper each time, until the last
        // loaded URL names this callback id in quotes. A URL left by an earlier callback carries a
        // different id and does not end the loop.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            js = shadowOf(webView).getLastLoadedUrl();
            if (js != null && js.contains("\"" + callbackId + "\"")) {
                break;
            }
            Thread.sleep(10);
        }
        assertTrue(js, js != null && js.contains("callbackFromNative(\"" + callbackId + "\",true"));
        // The text between the first ",[" and the last "],false" is taken as the single object
        // argument of the callback and parsed as JSON.
        return new JSONObject(js.substring(js.indexOf(",[") + 2, js.lastIndexOf("],false")));
    }

    @Test
    public void pageGetsACertificateRequest() throws Exception {
        JSONObject answer = exec(page(), "getPKCS10", "cb9", REQUEST);
        assertEquals(0, answer.getInt("errorCode"));
        // Only the start of the Base64 data is checked here; the round-trip test parses the
        // request fully.
        assertTrue(answer.toString(), answer.getString("data").startsWith("MII"));
    }

    @Test
    public void installedCertificateSignsThePagesMessages() throws Exception {
        SystemWebView webView = page();
        String csr = exec(webView, "getPKCS10", "cb1", REQUEST).getString("data");
        // The Base64 request is decoded and parsed, so its subject and public key can be copied
        // into the certificate below.
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.decode(csr, Base64.DEFAULT));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // The issuer key pair is generated only to sign this certificate. Validity runs from 60000
        // ms before now to 86400000 ms after, one minute back and one day ahead, and the signature
        // uses SHA256withRSA.
        byte[] cert = new X509v3CertificateBuilder(new X500Name("CN=Broker CA"), BigInteger.ONE,
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L),
                request.getSubject(), request.getSubjectPublicKeyInfo())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(generator.generateKeyPair().getPrivate())).getEncoded();

        // The certificate goes in as Base64 without line breaks because it sits inside a JSON
        // string.
        JSONObject installed = exec(webView, "installCert", "cb2", "[{\"alias\":\"a1\",\"certPin\":\"123456\",\"cert\":\""
                + Base64.encodeToString(cert, Base64.NO_WRAP) + "\"}]");
        assertEquals(0, installed.getInt("errorCode"));

        // The first %s takes the PIN and the second the signFormat. keyMessage maps a name to the
        // text to sign, and the answer's data returns the signature under that same name.
        String sign = "[{\"alias\":\"a1\",\"certPin\":\"%s\",\"signFormat\":\"%s\",\"keyMessage\":{\"order\":\"buy 600000\"}}]";
        JSONObject attached = exec(webView, "signMessageWithArr", "cb3", String.format(sign, "123456", "1"));
        CMSSignedData withData = new CMSSignedData(Base64.decode(attached.getJSONObject("data").getString("order"), Base64.DEFAULT));
        // With format "1" the signature carries the signed content, and it decodes back to the
        // original text.
        assertEquals("buy 600000", new String((byte[]) withData.getSignedContent().getContent(), "UTF-8"));
        JSONObject detached = exec(webView, "signMessageWithArr", "cb4", String.format(sign, "123456", "2"));
        // With format "2" the signature is detached, so it holds no signed content.
        assertNull(new CMSSignedData(Base64.decode(detached.getJSONObject("data").getString("order"), Base64.DEFAULT)).getSignedContent());
        // A wrong PIN yields errorCode -1. The callback still reports success status, as exec
        // requires.
        assertEquals(-1, exec(webView, "signMessageWithArr", "cb5", String.format(sign, "000000", "1")).getInt("errorCode"));
    }

    @Test
    public void twoCallsInARowAreEachAnswered() throws Exception {
        CordovaActivity activity = Robolectric.buildActivity(CordovaActivity.class).create().get();
        WebCordovaPlugin plugin = new WebCordovaPlugin();
        // privateInitialize attaches the plugin to the activity and a web view directly, so
        // execute can be called without going through a page.
        plugin.privateInitialize(activity, new SystemWebView(activity));
        final JSONObject[] answers = new JSONObject[2];
        plugin.execute("getPKCS10", new JSONArray(REQUEST), answerInto(answers, 0));
        plugin.execute("signMessageWithArr", new JSONArray("[{\"alias\":\"none\",\"certPin\":\"1\","
                + "\"signFormat\":\"1\",\"keyMessage\":{\"order\":\"buy\"}}]"), answerInto(answers, 1));
        // Both calls are issued back to back before any waiting. The loop then allows up to about
        // five seconds for both slots to fill.
        for (int i = 0; i < 500 && (answers[0] == null || answers[1] == null); i++) {
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(answers[0]), answers[0] != null && answers[0].getString("data").startsWith("MII"));
        // No certificate has been installed under "none" in this test, so the second call answers
        // with errorCode -1.
        assertEquals(-1, answers[1].getInt("errorCode"));
    }

    private static CallbackContext answerInto(final JSONObject[] answers, final int index) {
        return new CallbackContext(String.valueOf(index), null) {
            @Override
            public void success(JSONObject message) {
                // Keeps only the first answer for each slot, so a later success call cannot
                // overwrite it.
                if (answers[index] == null) answers[index] = message;
            }
        };
    }
}
