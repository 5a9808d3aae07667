/*
 * Loads the signed-in user's investment list and summary figures and writes the results into a
 * shared `InvestListFilter` object that the caller reads afterwards. `loadInvestList` sends the
 * current keyword, type, status and page from that state, then hands each successful response to
 * `applyListData`. `applyListData` turns every returned entry into an `InvestListState` row with a
 * `MenuItem`; how each row is labelled depends on `tabIndex`. `loadSummary` is a separate
 * first-page `ONGOING` query that refreshes only the filter names and the asset income. Both
 * methods report through a `RequestCallback` whose `onSuccess` carries no data, because the
 * results live in the shared state.
 */
package com.garrira.android.myaccount.investdetail;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.model.InvestListFilter;
import com.garrira.android.myaccount.model.InvestListState;
import com.garrira.android.myaccount.model.MenuItem;
import com.garrira.android.myaccount.util.SpannableUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.AccountInvestListBusinessModel;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.finance.model.LaunchConfig;
import com.garrira.android.v2.app.finance.util.ProductRegistry;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInvestPresenter {

    /**
     * Set to true just before the list request is sent and cleared in `afterResponse`;
     * `loadSummary` does not change it.
     */
    public boolean loading = false;
    /**
     * Shared with the caller: request parameters are read from it and response data is written
     * back into it, including `investItems`, `pageNum` and the header fields.
     */
    private InvestListFilter state;


    public AccountInvestPresenter(InvestListFilter state) {
        this.state = state;
    }

    public void loadInvestList(final boolean isRefreshAll, final boolean shouldRefreshHeader, final Activity activity,
                               final RequestCallback callback) {
        JSONObject object = new JSONObject();
        try {
            // A full refresh sends the string "1"; otherwise `state.pageNum` is sent as it stands.
            // `applyListData` sets that value to the server's `currentPage`, and nothing here
            // increments it.
            object.put("pageNum", isRefreshAll ? "1" : Integer.valueOf(state.pageNum));
            object.put("assetType", state.productType);
            object.put("filter", state.keyword);
            object.put("requestType", state.getStatusParam());
            object.put("sortType", "desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loading = true;
        // `object` is declared as a `JSONObject`, so the instrumentation `toString` branch is the
        // one taken; the JSON text is then wrapped by `UrlBuilder.buildParams`.
        AccountRequests.fetchStatusResult(UrlBuilder.buildParams(!(object instanceof JSONObject)
                ? object.toString() : NBSJSONObjectInstrumentation.toString(object)), new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                handleFailure((AccountInvestListBusinessModel) jsonModel, info);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
                handleSuccess((AccountInvestListBusinessModel) jsonModel, info);
            }

            public void handleSuccess(AccountInvestListBusinessModel model, ResponseInfo info) {
                if (model != null) {
                    // Clearing before `applyListData` makes a refresh replace the rows instead of
                    // appending to them. If `model.data` is null, the list is left empty after a
                    // refresh.
                    if (isRefreshAll) {
                        state.investItems.clear();
                    }
                    applyListData(model, shouldRefreshHeader);
                    // Passes null because the caller reads the new rows from the shared state
                    // rather than from this callback.
                    callback.onSuccess(null, info);
                }
            }

            // Failures are ignored here, so the callback gets no `onFailure` for the list request.
            public void handleFailure(AccountInvestListBusinessModel model, ResponseInfo info) {
            }

            @Override
            public void afterResponse() {
                // Runs after the response is handled: it notifies the caller through `onStart` and
                // then releases the `loading` flag.
                super.afterResponse();
                callback.onStart();
                loading = false;
            }
        });
    }

    /**
     * Requests page 1 of `ONGOING` items with an empty keyword. Only `filterNames` and
     * `assetIncome` are updated; `investItems`, `pageNum` and `loading` are left untouched.
     */
    public void loadSummary(final Activity activity, final RequestCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("pageNum", "1");
            object.put("assetType", state.productType);
            object.put("filter", "");
            object.put("requestType", "ONGOING");
            object.put("sortType", "desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AccountRequests.fetchStatusResult(UrlBuilder.buildParams(!(object instanceof JSONObject)
                ? object.toString() : NBSJSONObjectInstrumentation.toString(object)), new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                handleFailure((AccountInvestListBusinessModel) jsonModel, info);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
                handleSuccess((AccountInvestListBusinessModel) jsonModel, info);
            }

            public void handleSuccess(AccountInvestListBusinessModel model, ResponseInfo info) {
                if (model != null) {
                    state.filterNames = model.filterName;
                    if (model.data != null) {
                        state.assetIncome = model.data.assetIncome;
                    }
                    callback.onSuccess(null, info);
                }
            }

            public void handleFailure(AccountInvestListBusinessModel model, ResponseInfo info) {
                callback.onFailure(info);
            }

        });

    }

    /**
     * Does nothing when `model.data` is null. `typeNames`, `asset` and the pagination fields are
     * refreshed on every call, but the header fields (filter names, asset income) only when
     * `shouldRefreshHeader` is true.
     */
    private void applyListData(AccountInvestListBusinessModel model, boolean shouldRefreshHeader) {

        if (model.data != null) {
            state.typeNames = model.typeName;
            if (shouldRefreshHeader) {
                state.filterNames = model.filterName;
                state.assetIncome = model.data.assetIncome;
            }
            state.asset = model.data.investListSchema;

            if (model.data.paginationGson != null) {
                // The server's pagination is stored back into the state: `currentPage` goes to
                // `pageNum` and `totalPage` goes to `state.sortType`.
                state.pageNum = model.data.paginationGson.currentPage;
                state.sortType = model.data.paginationGson.totalPage;

                if (model.data.paginationGson.data != null) {
                    for (AccountInvestListBusinessModel.DataEntityItem dataEntityItem : model.data.paginationGson.data) {
                        InvestListState investItem = new InvestListState();
                        investItem.dataItem = dataEntityItem;

                        if (dataEntityItem.product != null) {
                            investItem.products = dataEntityItem.product;
                        }


                        investItem.menuItem = new MenuItem();
                        // The row offers more actions only when the product category has a
                        // registered `LaunchConfig` with `enableClose` set; a missing
                        // `productInfo` or config leaves this false.
                        boolean enableTransfer = false;
                        if (dataEntityItem.productInfo != null) {
                            investItem.menuItem.title = dataEntityItem.productInfo.productName;

                            LaunchConfig launchConfig = ProductRegistry.findProduct(dataEntityItem.productInfo.productCategory, "2");
                            if (launchConfig != null && launchConfig.enableClose) {
                                enableTransfer = true;
                            }

                        }

                        // Rows on tab 1 never offer more actions and show the status text. An
                        // `APPLYING` status is shown styled, and any other status as plain text.
                        if (state.tabIndex == 1) {
                            investItem.hasMore = false;
                            //申请中
                            if (StringUtils.isNotEmpty(dataEntityItem.statusDesc)) {
                                if ("APPLYING".equals(dataEntityItem.status)) {
                                    investItem.menuItem.value = SpannableUtil.buildStyledText(dataEntityItem.statusDesc, R.style.text_12_FC7946);
                                } else {
                                    investItem.menuItem.value = dataEntityItem.statusDesc;
                                }
                            }
                        } else {

                            // On tabs other than 1, the "more" option follows the registry lookup,
                            // and the value shown is `accountShowDisplay` when it is non-empty.
                            if (enableTransfer) {
                                investItem.hasMore = true;
                            } else {
                                investItem.hasMore = false;
                            }

                            if (StringUtils.isNotEmpty(dataEntityItem.accountShowDisplay)) {
                                investItem.menuItem.value = dataEntityItem.accountShowDisplay;
                            }

                            // Only tab 0 also puts the status description in the menu hint.
                            if (state.tabIndex == 0) {
                                investItem.menuItem.hint = dataEntityItem.statusDesc;
                            }
                        }

                        // The menu item is visible exactly when the row offers more actions.
                        investItem.menuItem.visible = investItem.hasMore;

                        investItem.button = dataEntityItem.button;

                        state.investItems.add(investItem);
                    }
                }
            }
        }
    }
}
