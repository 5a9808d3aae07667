/*
 * Copies the list parameters of the URL into the bundle, then opens the list through the
 * navigator's login check without replacing the current controller or closing the calling page.
 */
package com.garrira.android.v2.privateequity.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.privateequity.PrivateEquityNavigator;

/**
 * Route pemain: the private-equity product list behind the login and qualified-investor checks;
 * fundType, monthType and selectedIndex of the URL preselect it.
 */
public class PEMainJump extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        // A parameter missing from the URL is stored as null.
        if (parsedUrl != null && parsedUrl.params != null) {
            bundle.putString("fundType", parsedUrl.params.get("fundType"));
            bundle.putString("monthType", parsedUrl.params.get("monthType"));
            bundle.putString("selectedIndex", parsedUrl.params.get("selectedIndex"));
        }
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        Bundle args = bundle == null ? new Bundle() : bundle;
        // Bundle.getString with a default returns "0" both when the key is absent and when it maps
        // to null, so the first tab is picked.
        new PrivateEquityNavigator().openWithLoginCheck(context, args.getString("fundType"), args.getString("monthType"),
                false, "pemain", args.getString("selectedIndex", "0"), false);
    }
}
