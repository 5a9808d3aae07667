/*
 * Opening this route starts a background account request through OtcAccountTaskHandler tagged
 * my_account. The URL parameters are never read, and the bundle is always empty.
 */
package com.garrira.android.stock.route;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.stock.module.OtcAccountTaskHandler;
import com.garrira.android.v2.app.common.loading.RequestBuilder;

import java.util.HashMap;

public class MyAccountRoute extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        HashMap<String, String> params = parsedUrl.params;
        return toBundle(params);
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // Queues one task, id 3 named otchold, with an empty loading message; the handler deals
        // with the result.
        RequestBuilder.create(new OtcAccountTaskHandler(context, "my_account")).setMessage("")
                .addTask(3, "otchold").execute(false);
    }

    private Bundle toBundle(HashMap<String, String> params) {
        Bundle bundle = new Bundle();

        return bundle;
    }

}
