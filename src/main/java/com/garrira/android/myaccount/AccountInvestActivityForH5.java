package com.garrira.android.myaccount;

import android.os.Bundle;

import service.garrira.common.RootControllerActivity;

/**
 * Hosts the H5 invest list, handing it the extras it was started with.
 */
public class AccountInvestActivityForH5 extends RootControllerActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle == null) {
            AccountInvestFragmentForH5 fragment = new AccountInvestFragmentForH5();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
