/*
 * Turns a string into uppercase hex RSA ciphertext. init builds one shared Cipher with the
 * BouncyCastle provider, using the hex modulus and exponent 65537. It must run before any encrypt,
 * because cipher is null until then. encrypt(String) frames the text into a 117-byte block with
 * pad, and encrypt(byte[]) encrypts that block and renders it as hex. JsBridge treats any
 * exception from here as the cue to fall back to its page.
 */
package com.garrira.android.v2.base.component.rsa;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * Encrypts strings with a fixed RSA public key.
 */
class RsaHelper {

    private static Cipher cipher;

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void init() throws Exception{
        cipher = Cipher.getInstance("RSA", new BouncyCastleProvider());
        final String modulus =
                "BE24E372DC1B329633A6A014A7C02797915E3C363DD6EE119377BD64" +
                        "5329B7E6446B4A71AC5F878EBC870C6D8BFD3C06B92E6C6E93390B" +
                        "34192A7A9E430800091761473FAC2CC0A68A828B2589A8CB729C19" +
                        "161E8E27F4C0F3CDE9701FAFE48D2B65947799072AFA6A3F2D7BDB" +
                        "EF8B6D7429C2D115A3E5F723467D57B3AC6967";
        PublicKey key = buildPublicKey(modulus);
        cipher.init(Cipher.ENCRYPT_MODE, key);
    }

    public static byte[] pad(String str) {
        byte[] b = str.getBytes();

        String strHex1 = new BigInteger(b).toString(16);
        // the two length digits, each as the hex code of its ASCII character
        String v1 = new BigInteger(String.valueOf(b.length / 10 + '0')).toString(16);
        String v2 = new BigInteger(String.valueOf(b.length % 10 + '0')).toString(16);
        // Example: a 12-byte string gives 1 + '0' = 49 and 2 + '0' = 50, which are hex 31 and 32,
        // so the prefix is 3132.
        String v3 = v1 + v2;
        String v32 = new String(v3 + strHex1);

        BigInteger big = new BigInteger(v32, 16);



        // For lengths under 120 the first byte is 0x30 to 0x3B, so its top bit is clear and
        // toByteArray adds no leading sign byte.
        byte[] buff = big.toByteArray();

        if(buff.length > 117) {
            throw new RuntimeException("加密内容太长！");
        }
        byte[] fullbit = new byte[117];
        for(int i = 0; i < buff.length; ++i) {
            fullbit[i] = buff[i];
        }

        for(int i = buff.length; i < 117; ++i) {

            // The filler bytes take the values 0 to 9 themselves, not the ASCII digit characters.
            fullbit[i] = (byte) RANDOM.nextInt(10);
        }
        return fullbit;
    }

    public static String encrypt(String str) throws Exception {
        byte[] buff = pad(str);
        return encrypt(buff);
    }

    public static String encrypt(byte[] data) throws Exception{
        byte[] buf = cipher.doFinal(data);
        String s = new String(Hex.encode(buf));
        s = s.toUpperCase();
        // Pads with leading zeros to 256 hex characters, which is 128 bytes. For example, a
        // 254-character result gains two zeros, and a longer one is left as it is.
        int n = 256 - s.length();

        for(int i = 0; i < n; ++i) {
            s = "0" + s;
        }
        return s;
    }

    private static PublicKey buildPublicKey(String modulusHex) throws Exception{
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        BigInteger modulus = new BigInteger(modulusHex, 16);
        BigInteger exponent = new BigInteger("10001", 16);
        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, exponent);
        return keyFactory.generatePublic(publicKeySpec);
    }

}
