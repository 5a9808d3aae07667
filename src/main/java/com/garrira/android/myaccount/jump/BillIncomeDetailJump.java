/*
 * Opens AccountBillIncomeDetailFragment in CommonActivity and copies two optional link parameters
 * into the bundle. month becomes key_bill_date and secondClassification becomes key_bill_filter.
 */
package com.garrira.android.myaccount.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.myaccount.ui.AccountBillIncomeDetailFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

/**
 * 收益明细页面
 */
public class BillIncomeDetailJump extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        // With a null link or parameter map the bundle stays empty, and the page opens with
        // neither key set.
        if (parsedUrl != null && parsedUrl.params != null) {
            Object object = parsedUrl.params.get("month");
            if (object != null) {
                bundle.putString("key_bill_date", String.valueOf(object));
            }
            // Each parameter is copied independently. A link with only secondClassification still
            // sets key_bill_filter without a date.
            object = parsedUrl.params.get("secondClassification");
            if (object != null) {
                bundle.putString("key_bill_filter", String.valueOf(object));
            }
        }
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        JumpRouter
                .from(context)
                .page(AccountBillIncomeDetailFragment.class)
                .withBundle(bundle)
                .inContainer(CommonActivity.class);
    }

}
