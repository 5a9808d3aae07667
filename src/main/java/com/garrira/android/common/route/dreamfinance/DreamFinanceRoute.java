/*
 * Routes a jump straight to the dream finance screen through FinanceAppFacade, carrying no data
 * from the parsed URL.
 */
package com.garrira.android.common.route.dreamfinance;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;

public class DreamFinanceRoute extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        // No URL parameters are read, so no bundle is built.
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        FinanceAppFacade.gotoDreamFinance(context);
    }
}
