/*
 * Opens the broker list page in a mode chosen by the URL's type parameter. createBundle keeps type
 * and ignore in instance fields and returns no bundle. open therefore reads those fields and needs
 * createBundle to have run on the same instance first.
 */
package com.garrira.android.stock.route;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.stock.page.StockBrokerListFragment;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;

public class BrokerListRoute extends JumpHandler {

    String type;
    boolean ignore = false;

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return parseParams(parsedUrl.params);
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // Maps type, ignoring case, to a list mode: open 1, bind 2, signed 3, switch 4. Any other
        // or null type stays -1, and nothing opens.
        int value = -1;
        if ("open".equalsIgnoreCase(type)) {
            value = 1;
        } else if ("bind".equalsIgnoreCase(type)) {
            value = 2;
        } else if ("signed".equalsIgnoreCase(type)) {
            value = 3;
        } else if ("switch".equalsIgnoreCase(type)) {
            value = 4;
        }
        // When ignore is set, the real-name check is skipped; otherwise the page opens only if
        // TradeUtils.checkRealNameAuth passes.
        if (value != -1 && (ignore || TradeUtils.checkRealNameAuth(context, null)))
            JumpRouter.with(context)
                    .withArguments(StockBrokerListFragment.createArguments(value, 1))
                    .withFragment(StockBrokerListFragment.class)
                    .start(CommonActivity.class);
    }

    private Bundle parseParams(HashMap<String, String> params) {
        type = params.get("type");
        ignore = "1".equals(params.get("ignore"));

        // Returns null because the parsed values live in fields and open never reads its bundle.
        return null;
    }

}
