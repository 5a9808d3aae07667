/*
 * Loads the user's super currency fund data for a presenter and checks whether the loaded items
 * offer a button action with id "2". loadSuperCurrencyFund calls onFinished, then forwards the
 * parsed model to onSuccess or onFailure2 and ends with onComplete. hasButtonAction walks the
 * items and uses hasConfirmAction on each item's action list.
 */
package com.garrira.android.v2.fund.biz;

import android.app.Activity;
import android.text.TextUtils;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.fund.MySuperCurrencyFundJsonModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.api.FundApi2;

import java.util.List;

public class SuperCurrencyFundHelper extends Object {

    private Activity activity;
    private LoadCallback presenter;

    public SuperCurrencyFundHelper(Activity activity, LoadCallback presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    public void loadSuperCurrencyFund() {
        presenter.onFinished(true, "");
        // The request is sent with parameters built from an empty JSON string.
        FundApi2.queryCurrencyFund(UrlBuilder.buildParams(""),
                new ResponseCallback(activity) {

                    @Override
                    public void onMappSuccess(JsonModel response, ResponseCallback.ResponseInfo resultInfo) {
                        presenter.onSuccess((MySuperCurrencyFundJsonModel) response);
                    }

                    @Override
                    public void onMappFailure(JsonModel response, ResponseCallback.ResponseInfo resultInfo) {
                        presenter.onFailure2((MySuperCurrencyFundJsonModel) response);
                    }

                    @Override
                    public void afterResponse() {
                        presenter.onComplete();
                    }
                });
    }

    /**
     * Returns true at the first action whose id is "2", and false for an empty list.
     */
    private boolean hasConfirmAction(List<MySuperCurrencyFundJsonModel.ButtonAction> buttonActions) {
        for (MySuperCurrencyFundJsonModel.ButtonAction buttonAction : buttonActions) {
            if (!TextUtils.isEmpty(buttonAction.id) && buttonAction.id.equals("2")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Items whose buttonAction is null are skipped. A null items list itself throws
     * NullPointerException in the loop.
     */
    public boolean hasButtonAction(List<MySuperCurrencyFundJsonModel.ItemData> items) {
        for (MySuperCurrencyFundJsonModel.ItemData item : items) {

            if (item.buttonAction != null && hasConfirmAction(item.buttonAction)) {
                return true;
            }
        }
        return false;
    }

}
