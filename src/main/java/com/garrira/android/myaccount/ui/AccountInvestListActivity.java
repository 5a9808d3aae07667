/*
 * Hosts the investment list fragment for one asset type and tab, and refreshes or clears it on
 * login events. initViews registers the bus target and parses the intent extras before
 * initFragment, so the fragment receives the parsed values. Only then does it set the content view
 * and register the login channel. A login result refreshes the list and a logout clears it.
 * onDestroy unregisters the bus target.
 */
package com.garrira.android.myaccount.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.model.TagItem;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.BusTarget;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import service.garrira.common.LoginConstants;

public class AccountInvestListActivity extends GarriraBaseActivityV2 {

    /**
     * Reused as a parameter holder: name is typeName, code is filterName and count is the tab
     * index.
     */
    public TagItem listParams = new TagItem();
    private AccountInvestListFragment listFragment;
    public BackModel backModel;

    @Override
    protected void initViews() {
        EventBus2.getInstance().registerTarget(loginStateListener);
        parseIntent();
        initFragment();
        setContentView(R.layout.myaccount_activity_invest_list);
        registerChannel(LoginConstants.loginType, userStateListener);
    }

    private void parseIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String requestType = bundle.getString("requestType");
                listParams.name = bundle.getString("typeName");
                listParams.code = bundle.getString("filterName");
                // The match ignores case: ONGOING is tab 0, APPLY is 1 and FINISH is 2; any other
                // or missing value leaves count at its default.
                if ("ONGOING".equalsIgnoreCase(requestType)) {
                    listParams.count = 0;
                } else if ("APPLY".equalsIgnoreCase(requestType)) {
                    listParams.count = 1;
                } else if ("FINISH".equalsIgnoreCase(requestType)) {
                    listParams.count = 2;
                }
                // Stays null when the intent has no extras.
                backModel = BackModel.fromBundle(bundle);
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "myaccount_invest";
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager may already hold the list fragment. That
        // instance gets the parameters again and is not added a second time; only a new instance
        // is added below.
        Fragment restored = fragmentManager.findFragmentById(R.id.fragment_container_ll);
        boolean isNew = !(restored instanceof AccountInvestListFragment);
        listFragment = isNew ? new AccountInvestListFragment() : (AccountInvestListFragment) restored;
        listFragment.setBackModel(backModel);
        listFragment.setAssetTypeAndFilter(listParams.name, listParams.code);
        listFragment.setTabIndex(listParams.count);
        if (!isNew) {
            return;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.fragment_container_ll, listFragment);
        ft.show(listFragment);
        // The commit is allowed after state is saved, so it does not throw if the activity state
        // has already been saved.
        ft.commitAllowingStateLoss();
    }

    private LoginStateListener userStateListener = new LoginStateListener() {
        @Override
        public void onLoginResult(LoginStateListener.LoginResult result) {
            // Any login result reloads the list, whatever its outcome.
            listFragment.refreshList();
        }

        @Override
        public String getPageName() {
            return AccountInvestListActivity.class.getName();
        }
    };

    private BusTarget loginStateListener = new BusTarget() {
        @BusInterface("onLoginStateChanged")
        public void onLoginStatusChanged(boolean isLogin) {
            // Only a logout clears the list; a login is left to the login channel above.
            if(!isLogin) {
                listFragment.resetInvestList();
            }
        };
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus2.getInstance().unregister(loginStateListener);
    }
}
