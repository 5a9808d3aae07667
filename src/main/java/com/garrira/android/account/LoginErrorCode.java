/*
 * Translates a login error type name into an integer code, using a fixed table of sixteen names
 * numbered 0 to 15.
 */
package com.garrira.android.account;

import com.garrira.android.util.Logger;

import java.util.HashMap;

public class LoginErrorCode {
    private static HashMap<String, Integer> errorCodes = new HashMap<String, Integer>(14);
    static {
        errorCodes.put("ACCOUNT_LOCK", 0);
        errorCodes.put("NO_MATCH_USERNAME_PASSWORD_TO_LOCK_ACCOUNT", 1);
        errorCodes.put("MISS_USERNAME", 2);
        errorCodes.put("MISS_PASSWORD", 3);
        errorCodes.put("MISS_VCODE", 4);
        errorCodes.put("INCORRECT_VCODE", 5);
        errorCodes.put("EXPIRE_VCODE", 6);
        errorCodes.put("MISS_VCODE_ID_IN_COOKIE", 7);
        errorCodes.put("NOT_EXIST_USERNAME", 8);
        errorCodes.put("NO_MATCH_USERNAME_PASSWORD", 9);
        errorCodes.put("IN_BLACK_LIST", 10);
        errorCodes.put("MULTI_BANK_CARDS_GROUP_PROCESS", 11);
        errorCodes.put("MULTI_BANK_CARDS_GROUP_UNIQUE", 12);
        errorCodes.put("SYSTEM_ERROR", 13);
        errorCodes.put("MOBILE_NO_DUPLICATE", 14);
        errorCodes.put("MOBILENO_LOGIN_SWITCH_OFF", 15);
    }

    /**
     * For an unknown or null type, get returns null. Unboxing that null into int throws
     * NullPointerException, which is caught to return size() + 1. With sixteen entries,
     * "MISS_VCODE" gives 4 and any unknown name gives 17.
     */
    public static int toErrorCode(String errorType) {
        int returnValue;
        try {
            returnValue = errorCodes.get(errorType);
        } catch (NullPointerException e) {
            // 未知的错误类型
            returnValue = errorCodes.size() + 1;
        }
        Logger.debug(LoginErrorCode.class.getSimpleName(), "returnValue = " + returnValue);
        return returnValue;
    }

}
