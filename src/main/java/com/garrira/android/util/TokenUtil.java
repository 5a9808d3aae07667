package com.garrira.android.util;

import android.database.Cursor;

import com.garrira.android.account.UserSession;
import com.garrira.android.cache2.CacheDbManager;
import com.garrira.android.cache2.SharedPrefsHelper;

/**
 * Which mobile-token page fits the user: 0 no token on this device (open one), 1 the user's own
 * token (show its codes), 3 a token that belongs to another user.
 */
public class TokenUtil {

    public static int resolveTokenState(String data, UserSession user, boolean refresh) {
        Cursor tokens = CacheDbManager.getInstance().queryTokens();
        boolean hasToken = tokens != null && tokens.getCount() > 0;
        if (tokens != null) {
            tokens.close();
        }
        if (!hasToken) {
            return 0;
        }
        String owner = SharedPrefsHelper.getInstance().getString2("TokenName");
        return user != null && owner.length() > 0 && owner.equals(user.getUserName()) ? 1 : 3;
    }
}
