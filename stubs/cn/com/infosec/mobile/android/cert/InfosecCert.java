package cn.com.infosec.mobile.android.cert;

import android.util.Base64;

import org.bouncycastle.jce.PKCS10CertificationRequest;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * Stand-in for the Infosec certificate API (outside SDK, not served by any registry), handed on to
 * Bouncy Castle: createP10 makes an RSA key pair and a PEM PKCS#10 request; importCert binds the
 * issued certificate, under an alias, to the key pair of the last request.
 */
public class InfosecCert {

    /** An installed certificate with its private key and PIN. */
    public static final class Entry {
        public final PrivateKey key;
        public final X509Certificate cert;
        public final String pin;

        Entry(PrivateKey key, X509Certificate cert, String pin) {
            this.key = key;
            this.cert = cert;
            this.pin = pin;
        }
    }

    private static KeyPair pendingKeys;
    private static String pendingPin;
    private static final Map<String, Entry> INSTALLED = new HashMap<String, Entry>();

    public static synchronized Entry get(String alias) {
        return INSTALLED.get(alias);
    }

    /** A PEM certificate request for dn, or "" when it can't be made. */
    public String createP10(String dn, String pin, String signatureAlg, int keyLength) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(keyLength);
            KeyPair keys = generator.generateKeyPair();
            // Signed through the platform's own Signature (no provider named).
            byte[] der = new PKCS10CertificationRequest(signatureAlg, new X500Principal(dn), keys.getPublic(), null,
                    keys.getPrivate(), null).getEncoded();
            synchronized (InfosecCert.class) {
                pendingKeys = keys;
                pendingPin = pin;
            }
            return "-----BEGIN CERTIFICATE REQUEST-----\n" + Base64.encodeToString(der, Base64.DEFAULT)
                    + "-----END CERTIFICATE REQUEST-----";
        } catch (Exception e) {
            return "";
        }
    }

    /** Installs a base64 or PEM certificate under alias when it matches the last request's key. */
    public boolean importCert(String cert, String alias) {
        try {
            String b64 = cert.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.decode(b64, Base64.DEFAULT)));
            synchronized (InfosecCert.class) {
                if (pendingKeys == null || !x509.getPublicKey().equals(pendingKeys.getPublic())) {
                    return false;
                }
                INSTALLED.put(alias, new Entry(pendingKeys.getPrivate(), x509, pendingPin));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
