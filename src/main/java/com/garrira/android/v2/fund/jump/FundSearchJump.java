/*
 * Ignores the link parameters; when opened it records the search tracking event and then goes to
 * the fund search page.
 */
package com.garrira.android.v2.fund.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.fund.about.FundTracker;
import com.garrira.android.v2.fund.bridge.FundFacade;

public class FundSearchJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        // Returns null, so open must not read the bundle, and it doesn't.
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        FundTracker.trackMyFavoriteSearch();
        FundFacade.gotoFundSearch(context);
    }
}
