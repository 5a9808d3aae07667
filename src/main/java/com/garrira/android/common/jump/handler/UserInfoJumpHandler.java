/*
 * Copies the userinfo query value into a Bundle, and on open only writes it to the debug log. It
 * overrides requiresLogin to return true, unlike the base class.
 */
package com.garrira.android.common.jump.handler;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.util.Logger;

public class UserInfoJumpHandler extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        // A missing key stores null under userinfo.
        String userinfo = parsedUrl.params.get("userinfo");
        bundle.putString("userinfo", userinfo);
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        String userinfo = bundle.getString("userinfo");
        Logger.debug("faceSign", "faceSign userinfo = " + userinfo);
    }

    @Override
    public boolean requiresLogin() {
        return true;
    }
}
