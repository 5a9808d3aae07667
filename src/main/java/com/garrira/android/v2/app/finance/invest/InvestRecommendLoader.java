/*
 * Fetches product recommendations for one product, category and investment amount. The constructor
 * stores these values and builds one response callback, which every requestRecommend call reuses.
 * requestRecommend packs the values into a JSONObject and sends it. Results go to
 * RecommendCallback: loaded when either product list has entries, failed otherwise or when the
 * request fails, and finished after each response.
 */
package com.garrira.android.v2.app.finance.invest;

import android.app.Activity;

import com.garrira.android.v2.app.api.entity.finance.InvestRecommendModel;
import com.garrira.android.v2.app.finance.remote.InvestRecommendApi;
import com.garrira.android.v2.base.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class InvestRecommendLoader {

    private String productId;
    private String productCategory;
    private String investAmount;

    private RecommendCallback callback;
    private ResponseCallback<InvestRecommendModel> requestCallback;

    public InvestRecommendLoader(final Activity context, String productId, String productCategory, String investAmount, RecommendCallback callback) {
        this.productId = productId;
        this.productCategory = productCategory;
        this.investAmount = investAmount;
        this.callback = callback;

        requestCallback = new ResponseCallback<InvestRecommendModel>(context) {
            @Override
            public void onMappSuccess(InvestRecommendModel model, ResponseInfo responseInfo) {
                handleSuccess(model, responseInfo);
            }

            @Override
            public void onMappFailure(InvestRecommendModel model, ResponseInfo responseInfo) {
                handleFailure(model, responseInfo);
            }

            void handleSuccess(InvestRecommendModel model, ResponseInfo ri) {
                // The nested ifs report failure only when both lists are null or empty; for
                // example, no similar products but one guess product still counts as loaded. The
                // model is dereferenced without a null check.
                if (model.getSimilarProducts() == null || model.getSimilarProducts().isEmpty())
                    if (model.getGuessProducts() == null || model.getGuessProducts().isEmpty()) {
                        InvestRecommendLoader.this.callback.onRecommendFailed(ri);
                        return;
                    }

                InvestRecommendLoader.this.callback.onRecommendLoaded(model);
            }

            void handleFailure(InvestRecommendModel model, ResponseInfo ri) {
                InvestRecommendLoader.this.callback.onRecommendFailed(ri);
            }

            @Override
            public void afterResponse() {
                // The base behaviour runs before the caller is told the request has finished.
                super.afterResponse();
                InvestRecommendLoader.this.callback.onRequestFinished();
            }
        };
    }

    /**
     * If building the params throws, the trace is printed and no request is sent, so no callback
     * method fires.
     */
    public void requestRecommend() {
        try {
            JSONObject params = new JSONObject();
            params.put("productId", productId);
            params.put("productCategory", productCategory);
            params.put("investAmount", investAmount);

            InvestRecommendApi.getInvestRecommend(params, requestCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public interface RecommendCallback {
        void onRecommendLoaded(InvestRecommendModel model);

        void onRecommendFailed(ResponseCallback.ResponseInfo responseInfo);

        void onRequestFinished();
    }
}
