/*
 * Records that the signed-in user has reached the bottom of the private-equity qualified-investor
 * agreement. The "PrivateEquity" page calls qualified_invest_bottom, and the flag is stored per
 * user.
 */
package com.garrira.android.v2.app.h5.taskplugin.privateequity;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.user.db.UserDatabase;
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

/**
 * 私募基金， 合格投资人协议
 * */
public class PrivateEquityAgreementH5TaskPlugin extends AbstractH5TaskPlugin {
    public static final String MODULE= "PrivateEquity";

    public PrivateEquityAgreementH5TaskPlugin(GarriraRootViewController vc) {
        super(vc);
    }

    @Override
    public String getModuleKey() {
        return MODULE;
    }

    @JsMethodName(value="qualified_invest_bottom")
    public void qualifiedInvestBottom(JSONObject param){
        String id = GlobalApp.user.getUserId();
        // Stores "true" under "private_equity_agreement" keyed by the current user's id; the
        // page's parameters are not read.
        UserDatabase.getInstance().put(id, "private_equity_agreement", "true");
    }
}
