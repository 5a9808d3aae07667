/*
 * Opens the stock detail fragment inside RootControllerActivity, passing the URL's foreignid under
 * key_foreignid. The bundle built by createBundle is forwarded unchanged by open.
 */
package com.garrira.android.stock.route;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.stock.page.StockNewDetailFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;

import service.garrira.common.RootControllerActivity;

public class DetailRoute extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        HashMap<String, String> params = parsedUrl.params;
        // With no params map the id becomes an empty string, while a map without foreignid gives
        // null.
        String shopId = params != null ? params.get("foreignid") : "";
        Bundle bundle = new Bundle();
        bundle.putString("key_foreignid", shopId);
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        JumpRouter.with(context)
                .withArguments(bundle)
                .withFragment(StockNewDetailFragment.class)
                .start(RootControllerActivity.class);
    }

}
