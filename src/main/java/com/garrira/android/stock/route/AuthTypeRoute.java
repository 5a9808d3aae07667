/*
 * Copies the jump URL's authtype parameter into a bundle under the key target, and on open shows
 * the broker list for that target. A missing authtype leaves target null, and open reads only what
 * createBundle stored.
 */
package com.garrira.android.stock.route;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.stock.util.TradeUtils;

import java.util.HashMap;

public class AuthTypeRoute extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return parseParams(parsedUrl.params);
    }

    @Override
    public void open(Context context, Bundle bundle) {
        TradeUtils.openBrokerList(context, bundle.getString("target"));
    }

    private Bundle parseParams(HashMap<String, String> params) {
        Bundle bundle = new Bundle();
        bundle.putString("target", params.get("authtype"));
        return bundle;
    }

}
