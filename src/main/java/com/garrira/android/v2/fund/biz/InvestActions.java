/*
 * Runs the invest flow's network steps for a screen and reports each outcome to a LoadCallback
 * presenter. Each request method first calls presenter.onFinished, builds a JSON string that
 * UrlBuilder turns into request parameters, and then forwards the parsed model to onSuccess or
 * onFailure2 and, in most paths, ends with onComplete. preCheckInvest may show a confirmation
 * popup first and forward the result only when the user confirms. batchPreCheck and batchInvest
 * send one request per product in parallel. The callbacks of one batch share an InvestBatchState
 * and one result model, so the presenter hears a single outcome for the whole batch.
 */
package com.garrira.android.v2.fund.biz;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.fund.R;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductOTInvestAssignedAmountJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductOTInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductOTInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.remote.InvestRequests;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.ResponseCallback.ResponseInfo;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.api.FundApi2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.IconFontTextView;

import org.json.JSONObject;

import java.util.Map;

public class InvestActions {

    private Activity activity;
    /**
     * Receives every outcome of the requests made here. The Activity is used for inflating views,
     * for dialogs and for each ResponseCallback.
     */
    private LoadCallback presenter;

    public InvestActions(LoadCallback presenter, Activity activity) {
        this.presenter = presenter;
        this.activity = activity;
    }

    /**
     * Shows a two-button confirmation dialog for customContent, with the risk-level star built
     * from riskLevelHint. The chosen action goes to listener.
     */
    public void showInvestPopup(final String customContent,
                                String riskLevelHint,
                                AlertHelper.AlertActionListener listener) {
        // Both texts are required, so with either one empty no dialog is shown and listener is
        // never called.
        if (TextUtils.isEmpty(customContent) || TextUtils.isEmpty(riskLevelHint)) {
            return;
        }
        final AlertBuilder builder = AlertHelper.newBuilder(activity);
        View customLayout = LayoutInflater.from(activity).inflate(
                R.layout.kyc_ab_test_layout, null);
        //设置风险分级标
        View starLayout = customLayout.findViewById(R.id.star_layout);
        IconFontTextView starView = (IconFontTextView) customLayout
                .findViewById(R.id.star);
        TextView hintView1 = (TextView) customLayout
                .findViewById(R.id.tv_popup_hint_1);
        TextView hintView2 = (TextView) customLayout
                .findViewById(R.id.tv_popup_hint_2);
        TextView btnLeft = (TextView) customLayout.findViewById(R.id.btn_left);
        TextView btnRight = (TextView) customLayout
                .findViewById(R.id.btn_right);
        // The buttons do not dismiss anything themselves. They report action 1 (cancel) or 4
        // (confirm) through the builder, and these are the codes preCheckInvest's listener
        // switches on.
        btnLeft.setText("取消");
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                builder.notifyAction(1, true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        btnRight.setText("确认投资");
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                builder.notifyAction(4, true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Only the first "%s" is used as the star's place. For example "A %s B" puts "A" in
        // hintView1, the star in the middle and "B" in hintView2.
        int index = customContent.indexOf("%s");
        if (index != -1) {
            String hint1 = customContent.substring(0, index).trim();
            String hint2 = customContent.substring(index + "%s".length()).trim();
            starView.setText(FinanceUtils.buildStarText(activity, riskLevelHint));
            hintView1.setText(hint1);
            hintView2.setText(hint2);

            starLayout.setVisibility(View.VISIBLE);
        } else {
            // Without a placeholder the star row is hidden and the whole text goes to hintView2,
            // while hintView1 keeps its inflated text.
            starLayout.setVisibility(View.GONE);
            hintView2.setText(customContent);
        }

        // This runs in both branches because hintView2 always holds text at this point.
        ViewUtils.adjustGravityByLines(hintView2);

        builder.setCustomView(customLayout, true)
                .setListener(listener)
                .show();
    }

    /**
     * Sends investData as a pre-check request. targetId is used only for tracking.
     */
    public void preCheckInvest(final JSONObject investData, final String targetId) {
        presenter.onFinished(false, "");
        // The JSON object is serialized to a string so that UrlBuilder can turn it into request
        // parameters.
        String params = !(investData instanceof JSONObject) ? investData.toString()
                : NBSJSONObjectInstrumentation.toString(investData);
        Map<String, String> requestParams = UrlBuilder.buildParams(params);

        FundApi2.queryProductPreCheck(requestParams, new ResponseCallback(activity) {
            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo resultInfo) {
                final ProductInvestPreCheckJsonDataModel response = (ProductInvestPreCheckJsonDataModel) model;
                // Tracking happens for every successful response, before any popup decision.
                TrackingHelper.trackProductDetail("invest_check", investData, targetId, null);
                if (response != null) {
                    Logger.debug("LuJsonV2", "investPreCheck==========" + response.code);
                }
                // The popup is used only when the server flags an A/B test and also sends a
                // message, and that message becomes the dialog text.
                if (response != null
                        && response.isABTest
                        && !TextUtils.isEmpty(resultInfo.getMessage())) {
                    TrackingHelper.trackProductDetail("ABTestInvest_Alert", investData, null, null);
                    showInvestPopup(resultInfo.getMessage(),
                            response.riskLevel,
                            new AlertHelper.AlertActionListener() {
                                @Override
                                public void onAlertAction(AlertBuilder builder, int which) {
                                    // Cancel only tracks, so the presenter hears nothing more for
                                    // that choice. Confirm forwards the pre-check result exactly
                                    // as the non-popup branch does.
                                    switch (which) {
                                        case 1:
                                            TrackingHelper.trackFinancialDetailTitle("ABTestInvest_Cancel");
                                            break;
                                        case 4:
                                            TrackingHelper.trackFinancialDetailTitle("ABTestInvest_Confirm");
                                            presenter.onSuccess(response);
                                            break;
                                        default:
                                            break;
                                    }

                                }
                            });
                } else {
                    presenter.onSuccess(response);
                }

            }

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo resultInfo) {
                // The model is forwarded to onFailure2 even when it is null. Tracking and logging
                // need resultInfo and are skipped without it.
                ProductInvestPreCheckJsonDataModel response = (ProductInvestPreCheckJsonDataModel) model;
                if (resultInfo != null) {
                    Logger.debug("LuJsonV2", resultInfo.getCode() + "==========" + resultInfo.getMessage());
                    TrackingHelper.trackProductDetail("invest_check", investData, targetId, resultInfo.getMessage());
                }
                presenter.onFailure2(response);
            }

            @Override
            public void afterResponse() {
                // onComplete is sent from afterResponse, whichever success or failure branch ran
                // before it.
                presenter.onComplete();
            }
        });
    }

    /**
     * Requests the invest detail for one product. tag is passed through to
     * FundApi2.queryProductDetail.
     */
    public void invest(String tag, String productId, String investAmount, String sid, String fundInvestMethod, String bridgeProductId) {
        presenter.onFinished(false, "");
        // ver is always "1.0" and source is always "2". The other values are placed into the JSON
        // text exactly as given.
        String params = String.format("{\"ver\":\"%s\" , \"source\":\"%s\", \"productId\":\"%s\", \"amount\":\"%s\", \"sid\":\"%s\", \"fundInvestMethod\":\"%s\", \"bridgeProductId\":\"%s\"}",
                "1.0", "2", productId, investAmount, sid, fundInvestMethod, bridgeProductId);
        Map<String, String> requestParams = UrlBuilder.buildParams(params);
        FundApi2.queryProductDetail(tag, requestParams, new ResponseCallback(activity) {

            @Override
            public void onMappSuccess(JsonModel response, ResponseInfo resultInfo) {
                presenter.onSuccess((ProductInvestDetailJsonDataModel) response);
            }

            @Override
            public void onMappFailure(JsonModel response, ResponseInfo resultInfo) {
                presenter.onFailure2((ProductInvestDetailJsonDataModel) response);
            }

            @Override
            public void afterResponse() {
                presenter.onComplete();
            }
        });
    }

    // Shared progress of the parallel requests of one batch
    static class InvestBatchState {
        /**
         * finished is set once the batch outcome has been reported or the batch was aborted. After
         * that, later responses change no outcome.
         */
        boolean finished;
        /**
         * When this count reaches the number of products, the batch is complete.
         */
        int completedCount;
        /**
         * In batchPreCheck this is set by a failed item that still carries a sid. It turns the
         * final outcome into a failure report.
         */
        boolean anySuccess;
        /**
         * This guards onComplete so that a batch sends it at most once.
         */
        boolean afterResponseSent;
    }

    /**
     * Pre-checks every product with its amount in parallel. usePrecheckResult is the index of the
     * request whose failure message is preferred when the batch is reported as failed.
     */
    public void batchPreCheck(final String[] productIds, String[] amounts, final int usePrecheckResult) {
        // On invalid input it only logs and returns before onFinished, so the presenter receives
        // no calls at all.
        if (StringUtils.isAnyEmpty(productIds)
                || StringUtils.isAnyEmpty(amounts)
                || productIds.length != amounts.length) {
            Logger.error("一键投资前检查数据错误");
            return;
        }
        presenter.onFinished(false, "");
        final InvestBatchState state = new InvestBatchState();
        final ProductOTInvestPreCheckJsonDataModel result = new ProductOTInvestPreCheckJsonDataModel();
        // Results are stored by request index, so the order in which responses arrive does not
        // matter.
        result.riskInfos = new SparseArray<>(productIds.length);
        // This is a one-element array so that all the anonymous callbacks can read and set the
        // same chosen ResponseInfo.
        final ResponseCallback.ResponseInfo[] usedResultInfo = new ResponseCallback.ResponseInfo[1];
        for (int i = 0; i < productIds.length; i++) {
            final int index = i;
            String param = String.format("{\"ver\":\"%s\" , \"source\":\"%s\", \"isCheckSQ\":\"%s\", \"productId\":\"%s\", \"amount\":\"%s\"}",
                    "1.0", "2", "0", productIds[i], amounts[i]);
            InvestRequests.loadPreCheck("", UrlBuilder.buildParams(param),
                    new ResponseCallback(activity) {

                        @Override
                        protected boolean beforeOnMappCallback(JsonModel model, ResponseInfo resultInfo) {
                            ProductInvestPreCheckJsonDataModel response = (ProductInvestPreCheckJsonDataModel) model;
                            final int resultCode = HttpErrorHandler.handleResultCode(InvestActions.this.activity, resultInfo.getCode(),
                                    resultInfo.getMessage(), false);
                            if (resultCode >= 0) {
                                handleSuccess(response, resultInfo);
                            } else {
                                handleFailure(response, resultInfo);
                            }
                            return true;
                        }

                        @Override
                        public void onMappFailure(JsonModel response, ResponseInfo resultInfo) {
                            handleFailure((ProductInvestPreCheckJsonDataModel) response, resultInfo);
                        }

                        @Override
                        public void onMappSuccess(JsonModel response, ResponseInfo resultInfo) {
                            handleSuccess((ProductInvestPreCheckJsonDataModel) response, resultInfo);
                        }

                        public void handleSuccess(ProductInvestPreCheckJsonDataModel response, ResponseInfo resultInfo) {
                            synchronized (state) {
                                finishItem(response, resultInfo);
                            }
                        }

                        public void handleFailure(ProductInvestPreCheckJsonDataModel response, ResponseInfo resultInfo) {
                            // This is recorded before taking the lock, for any failure of the
                            // preferred index, so reportFailure(..., false) shows its message.
                            if (index == usePrecheckResult) {
                                usedResultInfo[0] = resultInfo;
                            }
                            synchronized (state) {
                                // A failure without a model or sid ends the whole batch at once.
                                // Only the first such failure reports, using its own message.
                                if (response == null || StringUtils.isEmpty(response.sid)) {
                                    if (!state.finished) {
                                        reportFailure(resultInfo, true);
                                    }
                                    state.finished = true;
                                } else {
                                    // A failure that still has a sid counts as a finished item.
                                    // Its message is kept unless one was already stored.
                                    state.anySuccess = true;
                                    if (usedResultInfo[0] == null) {
                                        usedResultInfo[0] = resultInfo;
                                    }
                                    finishItem(response, resultInfo);
                                }
                            }
                        }

                        // Callers hold the state lock. For example, with three products where item
                        // 1 fails with a sid and items 0 and 2 succeed, the third arrival sets
                        // finished, and because anySuccess is true the batch reports failure with
                        // the stored message. With no such items it sends onSuccess with all
                        // results.
                        private void finishItem(ProductInvestPreCheckJsonDataModel response, ResponseInfo resultInfo) {
                            if (state.finished) return;
                            result.riskInfos.put(index, response);
                            state.completedCount++;
                            if (state.completedCount == productIds.length) {
                                state.finished = true;
                                if (state.anySuccess) {
                                    reportFailure(resultInfo, false);
                                } else {
                                    presenter.onSuccess(result);
                                }
                            }
                        }

                        // useFirst: show the current message instead of the one kept for usePrecheckResult
                        private void reportFailure(ResponseInfo currentResultInfo, boolean useFirst) {
                            // The presenter always gets the shared result, even when it is only
                            // partly filled.
                            presenter.onFailure2(result);
                            ResponseInfo usedResult = useFirst ? currentResultInfo : usedResultInfo[0];
                            // The choice between toast and message dialog follows the current
                            // response's code, even when the text shown comes from the stored
                            // ResponseInfo.
                            if (currentResultInfo.getCode().equals("9999")) {
                                Toasts.showText(usedResult.getMessage());
                            } else {
                                ResponseHandler.create(InvestActions.this.activity, 1).showMessage(usedResult.getMessage());
                            }
                        }

                        @Override
                        public void afterResponse() {
                            synchronized (state) {
                                if (state.finished && !state.afterResponseSent) {
                                    presenter.onComplete();
                                    state.afterResponseSent = true;
                                }
                            }
                        }

                        @Override
                        protected boolean beforeOnFailure(NetResponse response) {
                            synchronized (state) {
                                if (!state.finished) {
                                    presenter.onComplete();
                                    state.finished = true;
                                    state.afterResponseSent = true;
                                    return super.beforeOnFailure(response);
                                }
                            }
                            return true;
                        }
                    });
        }
    }

    /**
     * Asks the server how totalInvestAmount is split across the funds of fundGroupId.
     */
    public void requestAssignedAmount(String fundGroupId, String totalInvestAmount) {
        // Unlike the other requests here, this passes true to onFinished.
        presenter.onFinished(true, "");
        String params = String.format("{\"ver\":\"%s\" , \"source\":\"%s\", \"isCheckSQ\":\"%s\", \"fundGroupId\":\"%s\", \"totalAmount\":\"%s\"}",
                "1.0", "2", "0", fundGroupId, totalInvestAmount);
        Map<String, String> requestParams = UrlBuilder.buildParams(params);
        FundApi2.queryOTInvestAssignedAmount(requestParams, new ResponseCallback(activity) {

            // This flag is set only by onMappSuccess, so afterResponse can tell the outcome.
            boolean succeeded;

            @Override
            public void onMappSuccess(JsonModel response, ResponseInfo resultInfo) {
                succeeded = true;
                presenter.onSuccess((ProductOTInvestAssignedAmountJsonDataModel) response);
            }

            @Override
            public void onMappFailure(JsonModel response, ResponseInfo resultInfo) {
                presenter.onFailure2((ProductOTInvestAssignedAmountJsonDataModel) response);
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                // After a success the presenter gets onSuccess but no onComplete from this
                // request. Every other outcome ends with onComplete.
                if (!succeeded) {
                    presenter.onComplete();
                }
            }
        });
    }

    /**
     * Sends the invest-detail request for every product in parallel, each with its own amount and
     * sid, and gathers the answers into one ProductOTInvestDetailJsonDataModel.
     */
    public void batchInvest(final String[] productIds, String[] amounts, String[] sids) {
        // All three arrays must be non-empty as StringUtils checks them and of equal length.
        // Otherwise only a log entry is written.
        if (StringUtils.isAnyEmpty(productIds)
                || StringUtils.isAnyEmpty(amounts)
                || StringUtils.isAnyEmpty(sids)
                || productIds.length != amounts.length
                || productIds.length != sids.length) {
            Logger.error("一键投资详情数据错误");
            return;
        }
        presenter.onFinished(false, "");
        final InvestBatchState state = new InvestBatchState();
        final ProductOTInvestDetailJsonDataModel result = new ProductOTInvestDetailJsonDataModel();
        result.datas = new SparseArray<>(productIds.length);
        for (int i = 0; i < productIds.length; i++) {
            final int index = i;
            String param = String.format("{\"ver\":\"%s\" , \"source\":\"%s\", \"productId\":\"%s\", \"amount\":\"%s\", \"sid\":\"%s\"}",
                    "1.0", "2",
                    productIds[i], amounts[i], sids[i]);
            InvestRequests.loadProductDetail("", "", UrlBuilder.buildParams(param),
                    new ResponseCallback(activity) {

                        @Override
                        protected boolean beforeOnMappCallback(JsonModel model, ResponseInfo resultInfo) {
                            ProductInvestDetailJsonDataModel response = (ProductInvestDetailJsonDataModel) model;
                            final int resultCode = HttpErrorHandler.handleResultCode(InvestActions.this.activity, resultInfo.getCode(), resultInfo.getMessage(), false);
                            if (resultCode >= 0) {
                                handleSuccess(response, resultInfo);
                            } else {
                                handleFailure(response, resultInfo);
                            }
                            return true;
                        }

                        @Override
                        public void onMappSuccess(JsonModel response, ResponseInfo resultInfo) {
                            handleSuccess((ProductInvestDetailJsonDataModel) response, resultInfo);
                        }

                        @Override
                        public void onMappFailure(JsonModel response, ResponseInfo resultInfo) {
                            handleFailure((ProductInvestDetailJsonDataModel) response, resultInfo);
                        }

                        public void handleSuccess(ProductInvestDetailJsonDataModel response, ResponseInfo resultInfo) {
                            synchronized (state) {
                                // Results are stored by index even after the batch has finished,
                                // but then they trigger nothing.
                                result.datas.put(index, response);
                                state.completedCount++;

                                // For example, with two products both must succeed: the second
                                // arrival brings the count to 2 and sends onSuccess once.
                                if (!state.finished && state.completedCount == productIds.length) {
                                    presenter.onSuccess(result);
                                    state.finished = true;
                                }
                            }
                        }

                        public void handleFailure(ProductInvestDetailJsonDataModel response, ResponseInfo resultInfo) {
                            synchronized (state) {
                                // The first failure ends the batch. The presenter gets that item's
                                // model, not the shared result, and one message is shown as a
                                // toast for code "9999" or otherwise through ResponseHandler.
                                if (!state.finished) {
                                    presenter.onFailure2(response);
                                    if (resultInfo.getCode().equals("9999")) {
                                        Toasts.showText(resultInfo.getMessage());
                                    } else {
                                        ResponseHandler.create(InvestActions.this.activity, 1).showMessage(resultInfo.getMessage());
                                    }
                                    state.finished = true;
                                }
                            }
                        }

                        @Override
                        public void afterResponse() {
                            synchronized (state) {
                                // Same rule as in batchPreCheck: onComplete is sent once, after
                                // the batch has finished.
                                if (state.finished && !state.afterResponseSent) {
                                    presenter.onComplete();
                                    state.afterResponseSent = true;
                                }
                            }
                        }

                        @Override
                        protected boolean beforeOnFailure(NetResponse response) {
                            // Same handling as in batchPreCheck: the first such failure aborts the
                            // batch, and later ones return true without calling super.
                            synchronized (state) {
                                if (!state.finished) {
                                    presenter.onComplete();
                                    state.finished = true;
                                    state.afterResponseSent = true;
                                    return super.beforeOnFailure(response);
                                }
                            }
                            return true;
                        }
                    });
        }
    }
}
