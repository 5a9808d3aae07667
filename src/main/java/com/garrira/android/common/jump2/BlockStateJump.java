/*
 * Reads the "isblock" URL parameter, turns it into a blocked flag and hands it, with the current
 * activity, to AccountStatusHelper.checkLjbUpgrade.
 */
package com.garrira.android.common.jump2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.myaccount.security.AccountStatusHelper;

import java.util.HashMap;

public class BlockStateJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        HashMap<String, String> parmas = parsedUrl.params;
        Bundle bundle = new Bundle();
        bundle.putString("isblock", parmas.get("isblock"));
        return bundle;
    }

    @Override
    public void open(final Context context, Bundle bundle) {
        boolean isBlock = false;
        String block = bundle.getString("isblock");
        // Only the exact string "0" means not blocked; a missing value (null), "", "1" or anything
        // else counts as blocked.
        if (!"0".equals(block)) {
            isBlock = true;
        }
        AccountStatusHelper
                .checkLjbUpgrade(((Activity) context), isBlock, new AccountStatusHelper.AccountStatusCallback() {
                    @Override
                    public void onResult(boolean blocked) {

                    }
                }, true);
    }
}
