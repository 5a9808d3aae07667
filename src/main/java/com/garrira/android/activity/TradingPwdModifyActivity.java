/*
 * Opens TradingPwdModifyFragment through JumpRouter once the base activity is created, so the
 * activity itself only hosts that trading password screen.
 */
package com.garrira.android.activity;

import android.os.Bundle;

import com.garrira.android.fragment.inforetrieve.TradingPwdModifyFragment;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.JumpRouter;

/**
 * 修改交易密码
 */
public class TradingPwdModifyActivity extends GarriraBaseActivityV2 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JumpRouter.with(this).startFragment(TradingPwdModifyFragment.class);
    }

}
