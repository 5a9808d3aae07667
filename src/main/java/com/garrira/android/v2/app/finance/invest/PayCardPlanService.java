/*
 * Sends the pay card plan requests and routes each answer to a fragment or an InvestView. Each
 * method builds a JSON body, serializes it with NBSJSONObjectInstrumentation, wraps it with
 * UrlBuilder.buildParams and passes it to PayCardRequests, ReservedPlanRequests or BankCardApi
 * together with a ResponseCallback. Several methods register a mask view whose click repeats the
 * same call with the same arguments, and most dismiss LoadingHelper's indicator in afterResponse,
 * whatever the outcome. Submitting a plan takes two calls in order that share currentPlan:
 * commitPlan stores the plan and writes the returned sid and authId into it, then
 * submitPlanPassword sends those values with the password.
 */
package com.garrira.android.v2.app.finance.invest;

import android.app.Activity;
import android.view.View;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ReservedCrudResultJsonModel;
import com.garrira.android.v2.app.api.entity.finance.ReservedCrudSidJsonModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.BankCardListDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PCInvestProjectListDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardContractDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardIntroduceDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardNextDateDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardSettingDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.SalaryCardPwdCheckDataModel;
import com.garrira.android.v2.app.finance.model.paycard.InfoBuilder;
import com.garrira.android.v2.app.finance.remote.PayCardRequests;
import com.garrira.android.v2.app.finance.remote.ReservedPlanRequests;
import com.garrira.android.v2.app.finance.ui.fragment.paycard.PayCardPopupWindowFragment;
import com.garrira.android.v2.app.finance.ui.fragment.paycard.PayCardProjectListFragment;
import com.garrira.android.v2.app.finance.ui.fragment.paycard.PayCardSettingBaseFragment;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.garrira.android.v2.app.user.remote.BankCardApi;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCardPlanService {

    public int actionCreate = 1;
    public int actionModify = 3;
    /** Card limits from the last bank card list; the choose-card popup fills them. */
    public int maxSalaryCard;
    public int maxRepaymentCard;

    /**
     * Plan object last passed to commitPlan, held so that submitPlanPassword can read it later. It
     * is the same instance the commit response writes sid and authId into (as status and prefix),
     * so those values appear here only after that response arrives. While it is null,
     * submitPlanPassword logs and returns without sending anything.
     */
    private InfoBuilder.InfoData currentPlan;

    /**
     * callback must be non-null, because its activity is read to show the loading indicator before
     * any null check runs. Success and failure are forwarded to the callback unchanged.
     */
    public void loadCardIntroduce(final String productId, final GarriraMaskView maskView, final InvestView<PayCardIntroduceDataModel, Activity> callback) {

        LoadingHelper.getInstance().show(callback.getActivity());

        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(callback.getActivity());
        // With a mask, a click on it calls this method again with the same three arguments, and
        // the mask is handed to LoadingOptions so the ResponseCallback can use it.
        if (null != maskView) {
            maskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
                @Override
                public void onMaskClick(View v, GarriraMaskView.MaskViewType type) {
                    loadCardIntroduce(productId, maskView, callback);
                }
            });
            loadingOptions.setMaskView(maskView);
        }

        // productId is formatted into the needCheck value, so an id "p1" gives the body
        // {"needCheck":"p1"}.
        PayCardRequests.loadPayCardIntroduce(UrlBuilder.buildParams(String.format("{\"needCheck\":\"%s\"}", productId)), new ResponseCallback<PayCardIntroduceDataModel>(loadingOptions) {
            @Override
            public void onMappSuccess(PayCardIntroduceDataModel result, ResponseInfo responseInfo) {
                handleSuccess(result, responseInfo);
            }

            @Override
            public void onMappFailure(PayCardIntroduceDataModel result, ResponseInfo responseInfo) {
                handleFailure(result, responseInfo);
            }

            public void handleSuccess(PayCardIntroduceDataModel result, ResponseInfo responseInfo) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            public void handleFailure(PayCardIntroduceDataModel result, ResponseInfo responseInfo) {
                if (callback != null) {
                    callback.onFailure(result, responseInfo);
                }
            }

            @Override
            public void afterResponse() {
                // Runs after both success and failure, so the indicator shown at the start of this
                // method is always closed.
                LoadingHelper.getInstance().dismiss(callback.getActivity());
            }
        });
    }

    /**
     * First step of plan submission; a null plan returns before any state is touched or any
     * request is sent.
     */
    public void commitPlan(final InfoBuilder.InfoData info, final PayCardPopupWindowFragment fragment) {
        if (info == null) {
            return;
        }

        // Stored before the request is made, so a later submitPlanPassword sees this plan even
        // when the sid request fails, but status and prefix then keep whatever values they held
        // before.
        this.currentPlan = info;
        JSONObject data = new JSONObject();
        JSONObject plan = new JSONObject();
        try {

            // investAmount is sent only when code is non-empty; the key is left out otherwise
            // rather than sent empty.
            if (StringUtils.isNotEmpty(info.code)) {
                plan.put("investAmount", info.code);
            }

            // remark is sent for every plan type except the storage salary one.
            if (!FinanceTextHelper.RepaymentType.STORAGE_SALARY.getCode().equals(info.extra)) {
                plan.put("remark", info.value);
            }

            // Only credit card repayment plans carry a statement day, taken from level; level 5 is
            // sent as "5".
            if (FinanceTextHelper.RepaymentType.CREDIT_CARD_REPAYMENT.getCode().equals(info.extra)) {
                plan.put("statementDay", String.valueOf(info.level));
            }

            plan.put("planType", info.extra);
            // Numeric fields go out as strings: count 20 becomes specificDay "20", and type
            // becomes planActionType the same way.
            plan.put("specificDay", String.valueOf(info.count));
            plan.put("planActionType", String.valueOf(info.type));
            plan.put("productId", info.name);
            // bankAccountId is sent only when a bank card is set on the plan.
            if (info.bankCard != null) {
                plan.put("bankAccountId", info.bankCard.cardId);
            }

            if (StringUtils.isNotEmpty(info.label)) {
                plan.put("productCategory", info.label);
            }

            data.put("plan", plan);
            // name is sent as productId twice, inside plan and at the top level of the body.
            data.put("productId", info.name);

            if (StringUtils.isNotEmpty(info.hint)) {
                data.put("firstMinInvestAmount", info.hint);
            }

            // needKYC is added on every call, unlike the optional keys above.
            data.put("needKYC", info.enabled);

        } catch (JSONException e) {
        }

        String dataString;
        if (!(data instanceof JSONObject)) {
            dataString = data.toString();
        } else {
            dataString = NBSJSONObjectInstrumentation.toString(data);
        }

        LoadingHelper.getInstance().show(fragment.getActivity(), "提交中");
        ReservedPlanRequests.loadReservedCrudSid(UrlBuilder.buildParams(dataString), new ResponseCallback<ReservedCrudSidJsonModel>(
                fragment.getActivity()) {
            @Override
            public void onMappSuccess(ReservedCrudSidJsonModel result, ResponseInfo responseInfo) {
                handleSuccess(result, responseInfo);
            }

            @Override
            public void onMappFailure(ReservedCrudSidJsonModel result, ResponseInfo responseInfo) {
                handleFailure(result, responseInfo);
            }

            // Acts only when the response carries data: sid goes into info.status and authId into
            // info.prefix, then the commit popup is shown. A response without data leaves the
            // popup closed and both fields unchanged.
            public void handleSuccess(ReservedCrudSidJsonModel result, ResponseInfo responseInfo) {
                if (result != null && result.data != null) {
                    info.status = result.data.sid;
                    info.prefix = result.data.authId;
                    fragment.showPopup(PayCardPopupWindowFragment.PopupType.PLAN_COMMIT_BOTTOM);
                }
            }

            public void handleFailure(ReservedCrudSidJsonModel result, ResponseInfo responseInfo) {

            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(fragment.getActivity());
            }
        });
    }

    /**
     * Second step of plan submission and depends on commitPlan having run first: sid comes from
     * currentPlan.status and authId from currentPlan.prefix, the values written by the commit
     * response.
     */
    public void submitPlanPassword(final String payPwd, final PayCardPopupWindowFragment fragment) {
        JSONObject param = new JSONObject();

        if (currentPlan == null) {
            Logger.d("PlanParam is null!");
            return;
        }

        try {
            // actionType repeats the plan's type, the same value commitPlan sent as
            // planActionType.
            param.put("actionType", String.valueOf(currentPlan.type));
            param.put("password", payPwd);
            param.put("sid", currentPlan.status);

            // authId is sent only when the commit response supplied a non-empty one.
            if (StringUtils.isNotEmpty(currentPlan.prefix)) {
                param.put("authId", currentPlan.prefix);
            }

            // investSource is the fixed value "2" on every submission.
            param.put("investSource", "2");
            param.put("productId", currentPlan.name);
            // planId is sent whenever suffix is non-null, so an empty suffix is still sent as an
            // empty planId.
            if (currentPlan.suffix != null) {
                param.put("planId", currentPlan.suffix);
            }
            if (currentPlan.bankCard != null) {
                param.put("bankAccountId", currentPlan.bankCard.cardId);
            }
            // planType is left out when extra is null or empty.
            if (StringUtils.isNotEmpty(currentPlan.extra)) {
                param.put("planType", currentPlan.extra);
            }

        } catch (JSONException e) {
        }

        String dataString;
        if (!(param instanceof JSONObject)) {
            dataString = param.toString();
        } else {
            dataString = NBSJSONObjectInstrumentation.toString(param);
        }
        ReservedPlanRequests.submitReservedCrudResult(UrlBuilder.buildParams(dataString), new ResponseCallback<ReservedCrudResultJsonModel>(fragment.getActivity()) {
            @Override
            public void onMappSuccess(ReservedCrudResultJsonModel result, ResponseInfo responseInfo) {
                handleSuccess(result, responseInfo);
            }

            @Override
            public void onMappFailure(ReservedCrudResultJsonModel result, ResponseInfo responseInfo) {
                handleFailure(result, responseInfo);
            }

            public void handleSuccess(ReservedCrudResultJsonModel result, ResponseInfo responseInfo) {
                // Only res_code "00" reaches onPlanSubmitted; a success callback with any other
                // code changes nothing here.
                if ("00".equals(result.res_code)) {
                    fragment.onPlanSubmitted(result);
                }
            }

            // Every failure is passed to the fragment with the response model as received.
            public void handleFailure(ReservedCrudResultJsonModel result, ResponseInfo responseInfo) {
                fragment.onPlanSubmitFailed(result);
            }

            @Override
            public void afterResponse() {
                // This method shows no indicator of its own, but it still dismisses
                // LoadingHelper's indicator for the fragment's activity on every outcome.
                LoadingHelper.getInstance().dismiss(fragment.getActivity());
            }
        });
    }

    /**
     * Loading is started through the fragment's showLoading, while afterResponse dismisses through
     * LoadingHelper. view may be null, in which case results are dropped.
     */
    public void loadBankCardList(final GarriraMaskView mask, final PayCardPopupWindowFragment fragment,
                                 final InvestView<BankCardListDataModel, Activity> view) {
        fragment.showLoading();
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(fragment.getActivity());
        // A mask click reruns this same load with the same mask, fragment and view.
        if (mask != null) {
            mask.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
                @Override
                public void onMaskClick(View v, GarriraMaskView.MaskViewType type) {
                    loadBankCardList(mask, fragment, view);
                }
            });
            loadingOptions.setMaskView(mask);
        }
        // The bank card list request takes an empty JSON object as its body.
        BankCardApi.getBankCardListData(UrlBuilder.buildParams("{}"), new ResponseCallback<BankCardListDataModel>(loadingOptions) {
            @Override
            public void onMappSuccess(BankCardListDataModel result, ResponseInfo responseInfo) {
                handleSuccess(result, responseInfo);
            }

            @Override
            public void onMappFailure(BankCardListDataModel result, ResponseInfo responseInfo) {
                handleFailure(result, responseInfo);
            }

            public void handleSuccess(BankCardListDataModel result, ResponseInfo responseInfo) {
                if (view != null) {
                    view.onSuccess(result);
                }
            }

            public void handleFailure(BankCardListDataModel result, ResponseInfo responseInfo) {
                if (view != null) {
                    view.onFailure(result, responseInfo);
                }
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(fragment.getActivity());
            }
        });
    }


    /**
     * callback must be non-null, because its activity is read when the ResponseCallback is built,
     * even though the handlers below check it for null. Both account ids are sent as given, and no
     * indicator is shown before the request.
     */
    public void checkSalaryCardPassword (String bankAccountId, String checkBankAccountId, final InvestView<SalaryCardPwdCheckDataModel, Activity> callback){
        JSONObject param = new JSONObject();
        try {
            param.put("bankAccountId", bankAccountId);
            param.put("checkBankAccountId", checkBankAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String dataString;
        if (!(param instanceof JSONObject)) {
            dataString = param.toString();
        } else {
            dataString = NBSJSONObjectInstrumentation.toString(param);
        }

        BankCardApi.getSalaryCardPwdCheck(UrlBuilder.buildParams(dataString), new ResponseCallback<SalaryCardPwdCheckDataModel>(callback.getActivity()) {
            @Override
            public void onMappSuccess(SalaryCardPwdCheckDataModel result, ResponseInfo responseInfo) {
                handleSuccess(result, responseInfo);
            }

            @Override
            public void onMappFailure(SalaryCardPwdCheckDataModel result, ResponseInfo responseInfo) {
                handleFailure(result, responseInfo);
            }

            public void handleSuccess(SalaryCardPwdCheckDataModel checkDataModel, ResponseInfo responseInfo) {
                if (callback != null) {
                    callback.onSuccess(checkDataModel);
                }
            }

            public void handleFailure(SalaryCardPwdCheckDataModel checkDataModel, ResponseInfo responseInfo) {
                if (callback != null) {
                    callback.onFailure(checkDataModel, responseInfo);
                }
            }


            @Override
            public void afterResponse() {
                // Dismisses LoadingHelper's indicator for the callback's activity once the check
                // answers, whether it succeeded or failed.
                LoadingHelper.getInstance().dismiss(callback.getActivity());
            }
        });
    }


    /** The storage screen asks for the next date (M3161) under this name. */
    public void requestAction(String planType, int specificDay, String step, PayCardSettingBaseFragment fragment, PayCardSettingBaseFragment.RepaymentDateType scene) {
        queryNextDate(planType, specificDay, step, fragment, scene);
    }

    /**
     * The last parameter is a date scene, not a listener. It is handed back unchanged so
     * handleNextDate can tell which scene the answer belongs to.
     */
    public void queryNextDate(String planType, int specificDay, String step, final PayCardSettingBaseFragment fragment, final PayCardSettingBaseFragment.RepaymentDateType callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("planType", planType);
            // specificDay is sent as a string, so 15 goes out as "15".
            param.put("specificDay", String.valueOf(specificDay));
            param.put("step", step);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String dataString;
        if (!(param instanceof JSONObject)) {
            dataString = param.toString();
        } else {
            dataString = NBSJSONObjectInstrumentation.toString(param);
        }
        // No afterResponse override and no indicator here; the fragment handles the waiting state
        // itself in handleNextDate.
        PayCardRequests.loadPayCardNextDate(UrlBuilder.buildParams(dataString), new ResponseCallback<PayCardNextDateDataModel>(fragment.getActivity()) {
            @Override
            public void onMappSuccess(PayCardNextDateDataModel result, ResponseInfo responseInfo) {
                handleSuccess(result, responseInfo);
            }

            @Override
            public void onMappFailure(PayCardNextDateDataModel result, ResponseInfo responseInfo) {
                handleFailure(result, responseInfo);
            }

            public void handleSuccess(PayCardNextDateDataModel result, ResponseInfo responseInfo) {
                // Both outcomes go to the same fragment method, and the boolean first argument
                // tells success from failure.
                fragment.handleNextDate(true, result, callback);
            }

            public void handleFailure(PayCardNextDateDataModel result, ResponseInfo responseInfo) {
                fragment.handleNextDate(false, result, callback);
            }

        });
    }

    /**
     * The result argument only selects the request by its runtime type and is passed again on
     * retry; none of its contents are read.
     */
    public <T extends JsonModel> void loadProjectList(final GarriraMaskView mask, final PayCardProjectListFragment fragment, final T result) {

        LoadingHelper.getInstance().show(fragment.getActivity());

        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(fragment.getActivity());
        if (mask != null) {
            mask.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
                @Override
                public void onMaskClick(View v, GarriraMaskView.MaskViewType type) {
                    loadProjectList(mask, fragment, result);
                }
            });
            loadingOptions.setMaskView(mask);
        }

        JSONObject paramJson = new JSONObject();
        // A PCInvestProjectListDataModel adds buziType to the body and sets the flag to true. Any
        // other model sends "{}" with the flag false.
        if (result instanceof PCInvestProjectListDataModel)
            try {
                paramJson.put("buziType", "FIN_MANAGE_GZK");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        String param;
        if (!(paramJson instanceof JSONObject)) {
            param = paramJson.toString();
        } else {
            param = NBSJSONObjectInstrumentation.toString(paramJson);
        }
        // The flag passed to loadPayCardByFlag is the same instanceof test, so the body and the
        // flag always agree.
        PayCardRequests.loadPayCardByFlag(UrlBuilder.buildParams(param), result instanceof PCInvestProjectListDataModel, new ResponseCallback<T>(loadingOptions) {

            @Override
            public void onMappSuccess(T result, ResponseInfo responseInfo) {
                // This result is the parsed response, not the method argument it shadows. Null
                // responses are dropped, and failures are left to ResponseCallback with the mask.
                if (result != null) {
                    fragment.onProductListLoaded(result);
                }
            }

            @Override
            public void onMappFailure(T result, ResponseInfo responseInfo) {

            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(fragment.getActivity());
            }

        });
    }

    /**
     * Unlike the other loaders, no mask is registered, so there is no tap-to-retry here. The value
     * passed as paymentFrequency is sent under the key productCategory.
     */
    public void loadContractData(final PayCardProjectListFragment fragment, String planType, String productId, String paymentFrequency) {

        LoadingHelper.getInstance().show(fragment.getActivity());

        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(fragment.getActivity());

        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("planType", planType);
            paramJson.put("productId", productId);
            paramJson.put("productCategory", paymentFrequency);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String param;
        if (!(paramJson instanceof JSONObject)) {
            param = paramJson.toString();
        } else {
            param = NBSJSONObjectInstrumentation.toString(paramJson);
        }
        PayCardRequests.loadPayCardContract(UrlBuilder.buildParams(param), new ResponseCallback<PayCardContractDataModel>(loadingOptions) {

            @Override
            public void onMappSuccess(PayCardContractDataModel result, ResponseInfo responseInfo) {
                // Null contracts are skipped, and failures do nothing in this class beyond closing
                // the indicator.
                if (result != null) {
                    fragment.onContractLoaded(result);
                }
            }

            @Override
            public void onMappFailure(PayCardContractDataModel result, ResponseInfo responseInfo) {

            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(fragment.getActivity());
            }

        });
    }

    /**
     * Parameter names differ from the keys they fill: step_type is sent as planType and from is
     * sent as stepType.
     */
    public void saveCardSetting(final GarriraMaskView mask, final String step_type, final String planId, final String from, final PayCardSettingBaseFragment fragment) {
        LoadingHelper.getInstance().show(fragment.getActivity());
        JSONObject paramJson = new JSONObject();
        // Starts as an empty string, so if building the JSON throws, buildParams receives ""
        // instead of a partial body.
        String param = "";
        try {
            // planId is left out when it is null or empty, so the same request works whether or
            // not a plan id is known.
            if (StringUtils.isNotEmpty(planId)) {
                paramJson.put("planId", planId);
            }

            paramJson.put("planType", step_type);
            paramJson.put("stepType", from);

            if (!(paramJson instanceof JSONObject)) {
                param = paramJson.toString();
            } else {
                param = NBSJSONObjectInstrumentation.toString(paramJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoadingOptions loadingOptions = new LoadingOptions(fragment.getActivity());
        if (mask != null) {
            mask.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
                @Override
                public void onMaskClick(View v, GarriraMaskView.MaskViewType type) {
                    // Retries with every original argument, so a repeat sends the same body as the
                    // first attempt.
                    saveCardSetting(mask, step_type, planId, from, fragment);
                }
            });
            loadingOptions.setMaskView(mask);

        }

        PayCardRequests.loadPayCardSettings(UrlBuilder.buildParams(param), new ResponseCallback<PayCardSettingDataModel>(loadingOptions) {
            @Override
            public void onMappSuccess(PayCardSettingDataModel result, ResponseInfo responseInfo) {
                handleSuccess(result, responseInfo);
            }

            @Override
            public void onMappFailure(PayCardSettingDataModel result, ResponseInfo responseInfo) {
                handleFailure(result, responseInfo);
            }

            public void handleSuccess(PayCardSettingDataModel result, ResponseInfo responseInfo) {
                // Every successful response is forwarded, including a null model, so
                // onSettingLoaded must cope with null.
                fragment.onSettingLoaded(result);
            }

            // Failures need no handling in this class: the mask given to LoadingOptions takes
            // over, and afterResponse still closes the indicator.
            public void handleFailure(PayCardSettingDataModel result, ResponseInfo responseInfo) {
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(fragment.getActivity());
            }
        });
    }
}
