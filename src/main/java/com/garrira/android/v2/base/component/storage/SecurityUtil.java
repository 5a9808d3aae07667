/*
 * Loads the native library named security when the class is initialized, so a missing library
 * makes class initialization fail. Declares three native methods that each take a Context. The int
 * constants are the keyIndex values passed to getKey.
 */
package com.garrira.android.v2.base.component.storage;

import android.content.Context;

public class SecurityUtil {
    static {
        System.loadLibrary("security");
    }

    public final static int DESCoder_KEY =0;
    public final static int DESCoder_KEY2_FOR_DEBUG =2;
    public final static int DESCoder_KEY2_FOR_RELEASE=1;
    public final static int DESCoder_KEY_FOR_GAME =3;

    public final static int GLOBAL_AES_KEY =4;

    public static native String xMobileSignature(Context context, String accessToken, String url);
    
    public static native boolean checkSign(Context context);
    
    public static native String getKey(Context context,int keyIndex);
}
