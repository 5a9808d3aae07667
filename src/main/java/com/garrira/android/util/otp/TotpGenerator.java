/*
 * Computes HMAC-based one-time codes. The hex counter is left-padded to 16 digits and turned into
 * bytes, then hashed with HMAC using a key decoded from Base32. The digest is cut down by dynamic
 * truncation to a zero-padded decimal code. generateTotp builds the counter by dividing its
 * millisecond argument into 30-second steps and asks for 6 digits through generateOtpFromBase32.
 */
package com.garrira.android.util.otp;

import android.os.Build;

import com.garrira.android.common.view.DeviceUtils2;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;

public class TotpGenerator {
    /**
     * Powers of ten indexed by digit count, so the requested number of digits must be between 0
     * and 8.
     */
    private static final int[] DIGITS_POW10 = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };

    private static byte[] hmacDigest(String algorithm, byte[] key, byte[] message) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, "RAW"));
            return mac.doFinal(message);
        } catch (GeneralSecurityException e) {
            throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Example: "000000000000002A" becomes the 9-byte value 0x10,0,...,0x2A; dropping the first
     * byte leaves the 8 counter bytes with their leading zeros.
     */
    private static byte[] hexToBytes(String hexString) {
        // the "10" prefix keeps leading zero bytes; its byte is dropped below
        BigInteger bigInteger = new BigInteger("10" + hexString, 16);
        byte[] array = bigInteger.toByteArray();
        byte[] newArray = new byte[array.length - 1];
        System.arraycopy(array, 1, newArray, 0, array.length - 1);
        return newArray;

    }

    public static String generateHotp(byte[] key, String counter, String codeDigits, String algorithm) {
        int digits = Integer.decode(codeDigits).intValue();
        String str = counter;
        // Counters longer than 16 hex digits are left unpadded.
        while (str.length() < 16)
            str = "0" + str;
        byte[] hash = hmacDigest(algorithm, key, hexToBytes(str));
        // dynamic truncation: the low nibble of the last byte selects the offset
        int offset = 15 & hash[(-1 + hash.length)];
        // Masking the top byte with 0x7F clears the sign bit, so the 31-bit value is never
        // negative.
        int binary = (0x7F & hash[offset]) << 24 | (0xFF & hash[(offset + 1)]) << 16 | (0xFF & hash[(offset + 2)]) << 8
                | (0xFF & hash[(offset + 3)]);
        // For example, 1234567890 with 6 digits gives 567890; smaller results are left-padded with
        // zeros.
        String result = Integer.toString(binary % DIGITS_POW10[digits]);
        while (result.length() < digits)
            result = "0" + result;
        return result;
    }

    public static String generateOtpFromBase32(String secret, String counter, String digits) {
        // From GINGERBREAD on, the secret is decoded with commons-codec Base32; otherwise
        // KeyDecoder decodes it.
        if (DeviceUtils2.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            return generateHotp((new Base32()).decode(secret), counter, digits, "HmacSHA1");
        } else {
            return generateHotp(KeyDecoder.decode(secret), counter, digits, "HmacSHA1");
        }
    }

    /**
     * For example, 90,000 ms gives step 3, which is hex "3" and then padded to "0000000000000003".
     */
    public static String generateTotp(long uptimeMillis, String otpKey, String codeLen) {
        /* counter is the number of 30-second steps, as upper-case hex; the code has 6 digits */
        return generateOtpFromBase32(otpKey, Long.toHexString(uptimeMillis / 30L / 1000L).toUpperCase(), "6");
    }

}
