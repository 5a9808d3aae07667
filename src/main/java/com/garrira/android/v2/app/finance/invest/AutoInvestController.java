/*
 * Drives the auto-invest screens: it builds JSON option strings, calls AutoInvestApi, and routes
 * each reply back to the fragment or callback that asked for it. Every request except a list
 * refresh shows the shared LoadingHelper dialog before the call, and afterResponse closes loading
 * state whether the reply succeeded or failed. The list requests share the page counter, which
 * refreshPage resets to 1 and a successful reply advances. jumpToOpenConfirm chains loadContract
 * with a router jump, packing the contract JSON and the investment ids into a Bundle for
 * AutoInvestOpenConfirmFragment. The status check, the open submit and the option post all go to
 * the same status endpoint with a wrappedOption string.
 */
package com.garrira.android.v2.app.finance.invest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.AutoInvestContractDataModel;
import com.garrira.android.v2.app.api.entity.finance.AutoInvestDataModel;
import com.garrira.android.v2.app.api.entity.finance.AutoInvestMenuDataModel;
import com.garrira.android.v2.app.api.entity.finance.AutoInvestStatusDataModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.finance.remote.AutoInvestApi;
import com.garrira.android.v2.app.finance.ui.fragment.autoinvest.AutoInvestEntryFragment;
import com.garrira.android.v2.app.finance.ui.fragment.autoinvest.AutoInvestOpenConfirmFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoInvestController {
    /**
     * Next page number to request. It starts at 1, is reset by refreshPage and is advanced only
     * after a successful reply, so a failed load retries the same page.
     */
    private int page = 1;

    /**
     * Requests the current page without resetting the counter; for example, after pages 1 and 2
     * have succeeded, page is 3 and this call asks for page 3.
     */
    public void loadNextPage(PageCallback callback) {
        requestPage(callback, false);
    }


    /**
     * Resets to the first page before requesting, so the callback receives page 1 again; refresh
     * mode also skips the global loading dialog.
     */
    public void refreshPage(PageCallback callback) {
        page = 1;
        requestPage(callback, true);
    }

    private void requestPage(final PageCallback callback, final boolean refresh) {
        // Without an activity, neither the dialog nor the ResponseCallback can be set up, so the
        // request is dropped and the callback is never called.
        if (callback.getActivity() == null) {
            Logger.debug("have no activity！");
            return;
        }

        // The dialog is shown only for next-page loads; a refresh ends through the callback's own
        // refresh hooks.
        if (refresh != true) {
            LoadingHelper.getInstance().show(callback.getActivity());
        }

        ResponseCallback<AutoInvestDataModel> responseCallback = new ResponseCallback<AutoInvestDataModel>(callback.getActivity()) {
            @Override
            public void onMappSuccess(AutoInvestDataModel entity, ResponseInfo info) {
                callback.onPageLoaded(entity);
                // Incremented after the callback, so onPageLoaded runs while page still holds the
                // number that was just loaded.
                page++;
            }

            @Override
            public void onMappFailure(AutoInvestDataModel entity, ResponseInfo info) {
                // Only a RefreshCallback has showError; a plain PageCallback gets no failure
                // notice.
                if (callback instanceof RefreshCallback) {
                    ((RefreshCallback) callback).showError();
                }
            }

            @Override
            public void afterResponse() {
                if (callback instanceof RefreshCallback) {
                    ((RefreshCallback) callback).hideLoading();
                }
                // A refresh by a RefreshCallback ends through onRefreshComplete; every other case
                // dismisses the LoadingHelper dialog.
                if (refresh && callback instanceof RefreshCallback) {
                    ((RefreshCallback) callback).onRefreshComplete();
                } else {
                    LoadingHelper.getInstance().dismiss(callback.getActivity());
                }
                // Callbacks that are also pull-to-refresh fragments have their pull state closed
                // as well, for both refreshes and next-page loads.
                if (callback instanceof GarriraPullableFragment) {
                    ((GarriraPullableFragment) callback).finishRefresh();
                }
            }

            @Override
            public void onFailure(NetResponse response) {
                if (callback instanceof RefreshCallback) {
                    ((RefreshCallback) callback).showError();
                }
            }
        };
        AutoInvestApi.getAutoInvestList(page, responseCallback);
    }

    public void checkAutoInvestStatus(final AutoInvestOpenConfirmFragment fragment) {
        // Asks only about the one contract type and option type, with no options array; the two
        // constants are filled into the template.
        String options = String.format("{\"wrappedOption\":{\"contracts\":[{\"contractType\":\"%s\", \"optionType\":\"%s\"}]}}",
                "AUTO_INVEST_WSQB", "B2C_REPAY_AUTO_INVEST_WSQB");
        final Activity activity = fragment.getActivity();
        LoadingHelper.getInstance().show(activity);
        ResponseCallback<AutoInvestStatusDataModel> responseCallback = new ResponseCallback<AutoInvestStatusDataModel>(activity) {
            @Override
            public void onMappSuccess(AutoInvestStatusDataModel entity, ResponseInfo info) {
                // Only responseCode "00" leads back to the target screen; any other code, or a
                // null entity, leaves the fragment as it is and shows nothing.
                if ((entity != null) && "00".equals(entity.responseCode)) {
                    fragment.backToTarget();
                }
            }

            @Override
            public void onMappFailure(AutoInvestStatusDataModel entity, ResponseInfo info) {

            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(activity);
            }
        };

        AutoInvestApi.getAutoInvestStatus(options, responseCallback);
    }

    /**
     * Builds one option object whose fields depend on which ids are present, wraps it with the
     * contract entry and posts it to the status endpoint.
     */
    public void submitAutoInvestOpen(final AutoInvestOpenConfirmFragment fragment, String productId, String investmentId, String requestId, boolean isOpen) {
        String optionString = "";
        // When both ids are present, both are sent. Otherwise an empty requestId selects the
        // investmentId form, even if investmentId is also empty, and only a missing investmentId
        // with a requestId present gives the third form.
        if (StringUtils.isNotEmpty(investmentId) && StringUtils.isNotEmpty(requestId)) {
            // The ids go in through %s with no quotes, so they appear as bare JSON values; for
            // example, an id of 42 becomes "investmentId":42.
            optionString = String.format("{\"productId\":%s, \"investmentId\":%s,\"investmentRequestId\":%s,\"type\":\"%s\",\"isOpen\":%b}",
                    productId, investmentId, requestId, "B2C_REPAY_AUTO_INVEST_WSQB", isOpen);
        } else if (StringUtils.isEmpty(requestId)) {
            optionString = String.format("{\"productId\":%s,\"investmentId\":%s,\"type\":\"%s\",\"isOpen\":%b}",
                    productId, investmentId, "B2C_REPAY_AUTO_INVEST_WSQB", isOpen);
        } else if (StringUtils.isEmpty(investmentId)) {
            optionString = String.format("{\"productId\":%s,\"investmentRequestId\":%s,\"type\":\"%s\",\"isOpen\":%b}",
                    productId, requestId, "B2C_REPAY_AUTO_INVEST_WSQB", isOpen);
        }

        // The single option object becomes the only element of the options array, beside the
        // contract entry.
        String options = String.format("{\"wrappedOption\":{\"contracts\":[{\"contractType\":\"%s\", \"optionType\":\"%s\"}],\"options\":[%s]}}",
                "AUTO_INVEST_WSQB", "B2C_REPAY_AUTO_INVEST_WSQB",
                optionString);
        final Activity activity = fragment.getActivity();
        LoadingHelper.getInstance().show(activity);
        ResponseCallback<AutoInvestStatusDataModel> responseCallback = new ResponseCallback<AutoInvestStatusDataModel>(activity) {
            @Override
            public void onMappSuccess(AutoInvestStatusDataModel entity, ResponseInfo info) {
                if (entity != null) {
                    // On any code other than "00", the server's responseMsg is shown as a toast
                    // instead of navigating.
                    if (("00").equals(entity.responseCode)) {
                        fragment.backToTarget();
                    } else {
                        Toasts.showText(entity.responseMsg);
                    }

                }
            }

            @Override
            public void onMappFailure(AutoInvestStatusDataModel entity, ResponseInfo info) {

            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(activity);
            }
        };

        AutoInvestApi.getAutoInvestStatus(options, responseCallback);
    }


    /**
     * Posts through postAutoInvestOption, which shows the dialog, and calls showProgress with the
     * requested state and view only when the code is "00".
     */
    public void submitAutoInvest(final LoadingView callback, String productId, String investmentId, final View view, final boolean isOpen) {
        final Activity activity = callback.getActivity();
        ResponseCallback<AutoInvestStatusDataModel> responseCallback = new ResponseCallback<AutoInvestStatusDataModel>(activity) {

            @Override
            public void onMappSuccess(AutoInvestStatusDataModel entity, ResponseInfo info) {
                if (entity != null) {
                    if (("00").equals(entity.responseCode)) {
                        callback.showProgress(isOpen, view);
                    }
                }
            }

            @Override
            public void onMappFailure(AutoInvestStatusDataModel entity, ResponseInfo info) {

            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(activity);
            }
        };

        postAutoInvestOption(callback.getActivity(), productId, investmentId, isOpen, responseCallback);
    }

    public void postAutoInvestOption(Activity activity, String productId, String investmentId, boolean isOpen, ResponseCallback<AutoInvestStatusDataModel> responseCallback) {
        // investmentId fills the investmentRequestId field here, and only the options array is
        // sent, with no contracts entry.
        String optionString = String.format("{\"productId\":%s, \"investmentRequestId\":%s,\"type\":\"%s\",\"isOpen\":%b}",
                productId, investmentId, "B2C_REPAY_AUTO_INVEST_WSQB", isOpen);
        String options = String.format("{\"wrappedOption\":{\"options\":[%s]}}", optionString);
        // Shown with an empty message and false, unlike the one-argument show used elsewhere; the
        // supplied callback's afterResponse is what must dismiss it.
        LoadingHelper.getInstance().show(activity, "", false);
        AutoInvestApi.getAutoInvestStatus(options, responseCallback);
    }

    /**
     * Shows the menu on success, and the network-error view on both a mapped failure and a
     * transport failure.
     */
    public void loadAutoInvestMenu(final AutoInvestEntryFragment entryFragment) {

        LoadingHelper.getInstance().show(entryFragment.getActivity());

        ResponseCallback responseCallback = new ResponseCallback<AutoInvestMenuDataModel>(entryFragment.getActivity()) {


            @Override
            public void onMappSuccess(AutoInvestMenuDataModel entity, ResponseInfo info) {
                entryFragment.showMenu(entity);
            }

            @Override
            public void onMappFailure(AutoInvestMenuDataModel entity, ResponseInfo info) {
                entryFragment.showNetworkError();
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(entryFragment.getActivity());
            }

            @Override
            public void onFailure(NetResponse response) {
                entryFragment.showNetworkError();
            }
        };
        AutoInvestApi.getAutoInvestMenu(responseCallback);
    }

    public void loadContract(final ContractCallback callback) {
        if (callback.getActivity() == null) {
            Logger.debug("have no activity！");
            return;
        }

        LoadingHelper.getInstance().show(callback.getActivity());
        // Built with loading disabled and with the activity, and passed to the ResponseCallback in
        // place of the bare activity; the dialog shown just above is dismissed in afterResponse.
        LoadingOptions options = new LoadingOptions();
        options.setEnabled(false);
        options.setActivity(callback.getActivity());

        ResponseCallback<AutoInvestContractDataModel> responseCallback = new ResponseCallback<AutoInvestContractDataModel>(options) {
            @Override
            public void onMappSuccess(AutoInvestContractDataModel entity, ResponseInfo info) {
                callback.onContractLoaded(entity);
            }

            @Override
            public void onMappFailure(AutoInvestContractDataModel entity, ResponseInfo info) {
                callback.onContractError(info);
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(callback.getActivity());
            }
        };
        AutoInvestApi.getAutoInvestContract(responseCallback);
    }


    /**
     * Loads the contract first and jumps to AutoInvestOpenConfirmFragment only when the reply has
     * a non-null contractList; any other successful reply does nothing.
     */
    public void jumpToOpenConfirm(final Activity activity, final AutoInvestDataModel.OptionsEntity options, final Bundle extras,
                                  final boolean confirmDirect, final boolean needShowAlert) {
        this.loadContract(new ContractCallback() {
            @Override
            public void onContractLoaded(AutoInvestContractDataModel model) {

                if (model != null && model.contractList != null) {
                    // A Bundle supplied by the caller is reused and written into, so its existing
                    // keys travel along with the ones added here.
                    Bundle jumpExtras = extras;
                    if (extras == null) {
                        jumpExtras = new Bundle();
                    }
                    jumpExtras.putString("contractInfo", model.getRawJsonString());
                    // needOpenProject tells the confirm screen whether product and investment ids
                    // came with the call.
                    if (options != null) {
                        jumpExtras.putString("productId", options.productId);
                        jumpExtras.putString("investmentId", options.investmentId);
                        jumpExtras.putString("investmentRequestId", options.investmentRequestId);
                        jumpExtras.putBoolean("needOpenProject", true);
                    } else {
                        jumpExtras.putBoolean("needOpenProject", false);
                    }
                    jumpExtras.putBoolean("confirmDirect", confirmDirect);
                    jumpExtras.putBoolean("needShowAlert", needShowAlert);

                    JumpRouter.from(activity).withBundle(jumpExtras).to(AutoInvestOpenConfirmFragment.class);

                }
            }

            @Override
            public void onContractError(ResponseCallback.ResponseInfo info) {
                // With needShowAlert, the full message goes to a ResponseHandler dialog. Otherwise
                // only the text after the last "|" is toasted: "E01|busy|Try later" shows "Try
                // later", and a message with no "|" shows nothing.
                if (needShowAlert) {
                    ResponseHandler.create(activity, 1).showMessage(info.getMessage());
                } else {
                    if (StringUtils.isNotEmpty(info.getMessage())) {
                        String message = info.getMessage();
                        // 只显示最后一个 "|" 之后的提示文字
                        if (message.contains("|")) {
                            Toasts.showText(message.substring(message.lastIndexOf("|") + 1, message.length()));
                        }
                    }
                }

            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        });
    }

    /**
     * Base of the callback interfaces; each one supplies the activity used for loading dialogs and
     * response callbacks.
     */
    public static interface ActivityProvider {
        public Activity getActivity();
    }

    public static interface LoadingView extends ActivityProvider {
        public void showProgress(boolean isOpen, View view);
    }

    public static interface ContractCallback extends ActivityProvider {
        public void onContractLoaded(AutoInvestContractDataModel model);

        public void onContractError(ResponseCallback.ResponseInfo info);
    }

    /**
     * A page callback with refresh hooks; requestPage checks for it at runtime to close refresh
     * state and to report errors.
     */
    public static interface RefreshCallback extends PageCallback {
        public void onRefreshComplete();

        public void hideLoading();

        public void showError();
    }

    public static interface PageCallback extends ActivityProvider {
        public void onPageLoaded(AutoInvestDataModel model);
    }

    /**
     * True only when the text parses and its isSuccess field reads as "1". Empty text, malformed
     * JSON or any other value gives false, and parse errors are printed rather than thrown.
     */
    public boolean isResponseSuccess(String jsonResponse) {
        boolean isSuccess = false;
        if (!StringUtils.isEmpty(jsonResponse)) {
            try {
                JSONObject responseObject = NBSJSONObjectInstrumentation.init(jsonResponse);
                String responseCode = responseObject.optString("isSuccess");
                if ("1".equals(responseCode)) { // isSuccess=1
                    isSuccess = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

}
