package com.garrira.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.garrira.android.v2.base.component.bus.EventBus2;

/**
 * Runs a step that follows a login, named by the extra DISPATCH_TYPE, from its own screen:
 * "TYPE_SET_TRADE_PWD" opens the trade-password setting. Closes at once.
 */
public class AfterLoginDispatchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("TYPE_SET_TRADE_PWD".equals(getIntent().getStringExtra("DISPATCH_TYPE"))) {
            EventBus2.getInstance().post("MyAccountFacade/gotoSetTradingPwd", this, false);
        }
        finish();
    }
}
