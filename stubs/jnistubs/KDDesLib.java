package jnistubs;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Java side of the stand-in for the native library "KDDes" (stubs/native/KDDes.c), whose original
 * can't be had: DES/ECB/PKCS5Padding under the first 8 bytes of the key, base64 text. The data
 * comes first and the key second, as ZenvaTixModel calls enCrypt.
 */
public final class KDDesLib {

    private KDDesLib() {
    }

    public static String enCrypt(String src, String key) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(src.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String deCrypt(String enSrc, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(enSrc, Base64.NO_WRAP)), "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return cipher;
    }
}
