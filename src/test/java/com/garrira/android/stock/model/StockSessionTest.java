/*
 * Saves a stock cookie for a mobile number and reads it back from the WebView CookieManager under
 * StockApiClient.hostName. The value after deviceinfo= is Base64-decoded without line wraps and
 * decrypted with DES in ECB mode with PKCS5 padding, keyed by the bytes of termCodeAppId. The
 * plain text must end with the mobile entry.
 */
package com.garrira.android.stock.model;

import android.util.Base64;
import android.webkit.CookieManager;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.stock.model.b.StockApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static org.junit.Assert.assertTrue;

/** The stock web pages' device cookie: the user's mobile, DES-encrypted under the term-code app id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class StockSessionTest {

    @Test
    public void deviceInfoCookieCarriesTheEncryptedMobile() throws Exception {
        StockSession.saveStockCookie("13800000000");
        String cookie = CookieManager.getInstance().getCookie(StockApiClient.hostName);
        assertTrue(String.valueOf(cookie), cookie != null && cookie.startsWith("deviceinfo="));
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(StockApiClient.termCodeAppId.getBytes("UTF-8"))));
        String plain = new String(des.doFinal(Base64.decode(cookie.substring("deviceinfo=".length()), Base64.NO_WRAP)), "UTF-8");
        assertTrue(plain, plain.endsWith("Mobile=13800000000"));
    }
}
