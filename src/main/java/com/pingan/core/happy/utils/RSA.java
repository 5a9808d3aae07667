package com.pingan.core.happy.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/** RSA with a public key given as decimal modulus and exponent; data signed with the private key is opened with it. */
public class RSA {

    public static RSAPublicKey getPublicKey(String modulus, String exponent) throws Exception {
        return (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent)));
    }

    /** Opens base64 data encrypted block by block with the private key (PKCS#1 padding). */
    public static String decryptByPublicKey(String data, RSAPublicKey key) throws Exception {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        int block = (key.getModulus().bitLength() + 7) / 8;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i += block) {
            out.write(cipher.doFinal(bytes, i, Math.min(block, bytes.length - i)));
        }
        return new String(out.toByteArray(), "UTF-8");
    }
}
