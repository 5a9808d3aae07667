/*
 * Starts TradePwdResetOTPFragment through JumpRouter, passing the current user's mobile number
 * under the key mobileNo; the number is read when the activity is created, so it reflects
 * GarriraApplication.user at that moment.
 */
package com.garrira.android.activity;

import android.os.Bundle;

import com.garrira.android.GarriraApplication;
import com.garrira.android.fragment.inforetrieve.TradePwdResetOTPFragment;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.JumpRouter;

/**
 * 忘记交易密码
 */
public class TradingPwdRetrieveActivity extends GarriraBaseActivityV2 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = new Bundle();
        bundle.putString("mobileNo", GarriraApplication.user.getMobileNo());
        JumpRouter.with(this).withBundle(bundle).startFragment(TradePwdResetOTPFragment.class);
    }
}
