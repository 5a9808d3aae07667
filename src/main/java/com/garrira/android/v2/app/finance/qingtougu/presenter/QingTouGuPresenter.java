/*
 * Drives one load of the section data and reports each outcome to the LoadCallback view. loadData
 * turns the fragment's loading state on and starts the request. The anonymous callback then routes
 * server-level success and failure, network failure and completion to view methods. buildItems
 * separately maps a loaded model to one header entry per section.
 */
package com.garrira.android.v2.app.finance.qingtougu.presenter;

import android.app.Activity;

import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.api.entity.finance.qingtougu.QingTouGuModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.qingtougu.request.QingTouGuRequests;
import com.garrira.android.v2.app.finance.qingtougu.ui.model.ProductItem;
import com.garrira.android.v2.app.finance.qingtougu.ui.fragment.QingTouGuFragment;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import java.util.ArrayList;
import java.util.List;

public class QingTouGuPresenter {

    private LoadCallback view;
    private Activity activity;

    public QingTouGuPresenter(LoadCallback view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * Nothing here hides the loading indicator; the view is expected to do that in onComplete,
     * which afterResponse calls.
     */
    public void loadData(final QingTouGuFragment fragment, String filter) {
        LoadingOptions options = new LoadingOptions();
        options.setEnabled(false);
        options.setActivity(fragment.getActivity());
        fragment.showLoading(true, null);

        // The raw ResponseCallback passes back a JsonModel, so each handler casts it to
        // QingTouGuModel before handing it on.
        QingTouGuRequests.fetch(filter, new ResponseCallback(options) {
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                handleFailure((QingTouGuModel) jsonModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                handleSuccess((QingTouGuModel) jsonModel, responseInfo);
            }

            public void handleSuccess(QingTouGuModel data, ResponseInfo responseInfo) {
                if (data != null) {
                    Logger.debug("LuJsonV2", "getQingTouGuData=========");
                }
                view.onSuccess(data);
            }

            // Failures the server reports still carry a parsed model, which is passed on as it is,
            // even when null.
            public void handleFailure(QingTouGuModel data, ResponseInfo responseInfo) {
                if (responseInfo != null) {
                    Logger.debug("LuJsonV2", responseInfo.getCode() + "==========" + responseInfo.getMessage());
                }
                view.onFailure2(data);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }

            @Override
            public void onFailure(NetResponse rsp) {
                super.onFailure(rsp);
                view.onFailure2(null);
            }
        });
    }

    /**
     * Builds one ProductItem per section, keeping its section id and header, so two sections with
     * ids 3 and 5 give two items in that order. A null model or null product list gives an empty
     * list. Any exception stops the loop silently and returns the items built so far.
     */
    public List<ProductItem> buildItems(QingTouGuModel model) {
        List<ProductItem> items = new ArrayList<ProductItem>();
        try {
            if (model != null && model.productlists != null) {
                for (int i = 0; i < model.productlists.size(); i++) {
                    items.add(new ProductItem(model.productlists.get(i).sectionid, model.productlists.get(i).header));
                }
            }

        } catch (Exception e) {

        }
        return items;
    }
}
