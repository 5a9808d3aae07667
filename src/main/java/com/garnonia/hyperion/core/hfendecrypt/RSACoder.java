package com.garnonia.hyperion.core.hfendecrypt;

import android.util.Base64;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.KeyFactory;
import java.security.Security;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA signing with a PKCS#8 private key and encryption with an X.509 public key, through the
 * Bouncy Castle provider ("BC").
 */
public final class RSACoder {

    private RSACoder() {
    }

    private static void ensureProvider() {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** Signs data (in charset) with the Base64 PKCS#8 private key; the signature in Base64. */
    public static String sign(String data, String privateKey, String charset, String provider, String algorithm)
            throws Exception {
        ensureProvider();
        KeyFactory factory = KeyFactory.getInstance("RSA", provider);
        Signature signature = Signature.getInstance(algorithm, provider);
        signature.initSign(factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
        signature.update(data.getBytes(charset));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /** Encrypts data with the X.509-encoded public key under transformation. */
    public static byte[] encodeByPublicKey(byte[] data, byte[] publicKey, String transformation) throws Exception {
        ensureProvider();
        KeyFactory factory = KeyFactory.getInstance("RSA", BouncyCastleProvider.PROVIDER_NAME);
        Cipher cipher = Cipher.getInstance(transformation, BouncyCastleProvider.PROVIDER_NAME);
        cipher.init(Cipher.ENCRYPT_MODE, factory.generatePublic(new X509EncodedKeySpec(publicKey)));
        return cipher.doFinal(data);
    }
}
