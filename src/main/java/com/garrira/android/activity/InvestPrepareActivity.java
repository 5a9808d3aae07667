/*
 * Screens a user before investing. onCreate reads the account extras and sends logged-out users to
 * the login page. initViews then checks real-name and trading-password status: users who fail the
 * check are forwarded with the same extras to InvestPrepareActivityV2, and users who pass go
 * through bank-card verification. Its success callback closes this screen two seconds later.
 */
package com.garrira.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.account.AccountInfo;
import com.garrira.android.authentication.AuthenticationRouter;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import extra.view.TitleView;

public class InvestPrepareActivity extends GarriraBaseActivityV2 {

    private String accountName;

    private String bankAccount;

    private String bankAccountId;

    private Bundle extras;

    private TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extras are read before super.onCreate and kept whole, so the forward and the
        // verification can pass them on unchanged.
        Intent intent = getIntent();

        if (intent != null) {
            extras = intent.getExtras();
            if (extras != null) {
                accountName = extras.getString("");
                bankAccount = extras.getString("bankAccount");
                bankAccountId = extras.getString("bankAccountId");
            }
        }
        super.onCreate(savedInstanceState);

        if (!GarriraApplication.user.isLoggedIn()) {
            LoginNavigator.openLoginPage(this);
            finish();
        }
    }

    @Override
    protected void registerEvents() {

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_investprepare);

        titleView = ((TitleView) findViewById(R.id.titleView));
        titleView.setTitle("");
        titleView.setLeftVisible(true);

        checkAuthentication();
    }

    private void checkAuthentication() {
        AccountInfo accountInfo = GarriraApplication.user.getAccountInfo();
        // Example: name-auth "1" with trading-password status "1" passes; status "0" fails, and so
        // does a null accountInfo. A null trading-password status still passes, since only "0"
        // fails.
        boolean isAuthenticated = accountInfo != null && "1".equals(accountInfo.getNameAuthStatus())
                && !"0".equals(accountInfo.getTradingPasswordStatus());
        if (!isAuthenticated) {
            // The same extras go to the second activity with FLAG_ACTIVITY_SINGLE_TOP, and this
            // screen finishes so Back does not return to it.
            JumpRouter.route(this).setExtras(extras).launch(InvestPrepareActivityV2.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            finish();
        } else {
            AuthenticationRouter.AuthCallback callback = new AuthenticationRouter.AuthCallback() {
                @Override
                public void onSuccess() {
                    // The no-argument Handler binds to the looper of the thread running onSuccess
                    // and closes the screen through onKeyBack after 2000 ms.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            InvestPrepareActivity.this.onKeyBack(false);
                        }
                    }, 2000);
                }
            };
            AuthenticationRouter.verifyBankCard(null, null, "", this, callback, extras);
        }
    }

    @Override
    public boolean onKeyBack(boolean finish) {
        // Dropping the extras and finishing here makes any exit, whether Back or the verification
        // callback, close the screen the same way.
        extras = null;
        finish();
        return super.onKeyBack(finish);
    }
}
