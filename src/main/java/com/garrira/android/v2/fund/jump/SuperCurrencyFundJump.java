/*
 * Opens the user's super currency fund page with isBuyMmf set to "1", or falls back to the fund
 * product list when the top activity cannot host it.
 */
package com.garrira.android.v2.fund.jump;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceHomeFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.fund.MySuperCurrencyFundFragment;

public class SuperCurrencyFundJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return new Bundle();
    }

    @Override
    public void open(Context context, Bundle bundle) {
        bundle.putString("isBuyMmf", "1");
        // A null or non-FragmentActivity top activity fails this check; otherwise JumpRouter is
        // built on the top activity with MySuperCurrencyFundFragment.backTag as its tag.
        if (GlobalApp.topActivity != null && GlobalApp.topActivity instanceof FragmentActivity) {
            JumpRouter.of(GlobalApp.topActivity).withTag(MySuperCurrencyFundFragment.backTag)
                    .withBundle(bundle)
                    .to(MySuperCurrencyFundFragment.class);
        } else {
            // The fallback uses the passed context and drops the bundle, so isBuyMmf does not
            // reach the fund list.
            FinanceAppFacade.goInvestList(context, FinanceHomeFragment.ProductCategory.FUND);
        }
    }
}
