/*
 * Finds the hosting activity and opens the private-equity main page with the URL's "url"
 * parameter.
 */
package com.garrira.android.v2.privateequity.jump;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.privateequity.PrivateEquityNavigator;

/**
 * Route pequalifiedconfirm: the qualified-investor confirmation, then the page of the URL's "url".
 */
public class PEQualifiedConfirmJump extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        if (parsedUrl != null && parsedUrl.params != null) {
            bundle.putString("url", parsedUrl.params.get("url"));
        }
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // The 20 is passed to findActivityContext as it stands.
        Activity activity = GarriraUtils.findActivityContext(context, 20);
        // If no activity is found, the route does nothing and opens no page.
        if (activity != null) {
            // With a null bundle the target url is null.
            new PrivateEquityNavigator().openPrivateEquityMain(activity, bundle == null ? null : bundle.getString("url"), false);
        }
    }
}
