/*
 * Checks a file against an expected SHA-1 hex value, ignoring case, and returns false when either
 * argument is empty.
 */
package com.garrira.android.lixianbao.hash;

import android.text.TextUtils;

public class HashVerifier {

    public static boolean verify(String filePath,String hash){
        if(TextUtils.isEmpty(filePath)||TextUtils.isEmpty(hash)){
            return false;
        }
        String shaFile=Digests.sha1File(filePath);
        return hash.equalsIgnoreCase(shaFile);
    }
}
