/*
 * Dials the number in the URL's phone parameter. createBundle stores it under phone, and open
 * passes it to IntentUtils.dial using GarriraApplication.topActivity rather than the given
 * context.
 */
package com.garrira.android.common.route;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.GarriraApplication;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;

import java.util.HashMap;

public class SavePhoneHandler extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl url) {
        HashMap<String, String> params = url.params;

        Bundle bundle = new Bundle();
        bundle.putString("phone", params.get("phone"));
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // A null bundle is skipped, but a missing phone parameter still reaches dial as null.
        if (bundle != null) {
            String phone = bundle.getString("phone");
            IntentUtils.dial((Context) GarriraApplication.topActivity, phone);
        }
    }
}
