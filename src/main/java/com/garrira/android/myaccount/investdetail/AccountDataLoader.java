/*
 * Loads the data behind an account page from several remote requests into one shared AccountState
 * and tells each caller's RequestCallback when its part is ready. loadAccount drives a three-value
 * loadState (0 loading, 1 loaded, 2 failed). Each other loader stores its data and then checks
 * loadState. While the account request is still running it pushes its callback onto
 * pendingCallbacks. After the account request succeeded it answers at once. After a failure it
 * does nothing, or only calls onStart in the module loaders. The four module loaders merge each
 * response with the previous module through buildAssetModule and persist the result to
 * DefaultStorage.
 */
package com.garrira.android.myaccount.investdetail;

import android.app.Activity;

import com.google.gson.Gson;
import com.garrira.android.account.UserSession;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.model.AccountPromo;
import com.garrira.android.myaccount.model.AccountState;
import com.garrira.android.myaccount.model.AccountState.AssetCard;
import com.garrira.android.myaccount.model.CachedAssetData;
import com.garrira.android.myaccount.model.ListItemState;
import com.garrira.android.util.GsonFactory;
import com.garrira.android.v2.app.api.entity.myaccount.AccountAssetSingleModuleModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountAssetSingleModuleModel.AccountAssetSingleEntranceModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountAssetSingleModuleModel.SummaryInfo;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBillStatus;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBusinessModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBusinessModel.AssetEntity;
import com.garrira.android.v2.app.api.entity.myaccount.AccountRecommendBusinessModel;
import com.garrira.android.v2.app.api.entity.myaccount.ActivityRecommendJsonModel;
import com.garrira.android.v2.app.api.entity.other.VipAgentJsonDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.finance.remote.VipRequests;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.base.component.storage.DefaultStorage;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.myaccount.util.SpannableUtil;
import com.garrira.android.util.helper.CifTracker;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Each instance writes into the single AccountState given to its constructor; callers read results
 * from that object, which is also what most callbacks receive.
 */
public class AccountDataLoader {

    private AccountState accountData;
    /**
     * Holds callbacks whose data arrived while loadState was 0. The stack is popped when the
     * account request succeeds, so the last one pushed is notified first. It is cleared on account
     * failure or reset.
     */
    private Stack<RequestCallback> pendingCallbacks = new Stack<>();
    private RequestCallback accountCallback;
    private RequestCallback recommendCallback;
    private RequestCallback oldCustomerCallback;
    private RequestCallback vipCallback;
    /**
     * Set by loadFundModule, while fundCallback is set by loadIncomeModule, incomeCallback by
     * loadPromotionModule and promotionCallback by loadBannerModule; each field only decides
     * whether its success handler notifies anyone.
     */
    private RequestCallback assetCallback;
    private RequestCallback fundCallback;
    private RequestCallback incomeCallback;
    private RequestCallback promotionCallback;
    private RequestCallback billStatusCallback;
    /**
     * @see #loadState = 0;未加载
     * @see #loadState = 1;已加载
     * @see #loadState = 2;错误
     */
    private int loadState = 0;

    /**
     * Results are written into this object in place, so the caller keeps seeing updates through
     * its own reference.
     */
    public AccountDataLoader(AccountState accountData) {
        this.accountData = accountData;
    }

    /**
     * Nulls these callbacks so responses still in flight store their data but notify no one, and
     * drops queued callbacks; loadState is left as it is, and recommendCallback and
     * billStatusCallback are not touched.
     */
    public void reset() {
        accountCallback = null;
        oldCustomerCallback = null;
        vipCallback = null;
        assetCallback = null;
        fundCallback = null;
        incomeCallback = null;
        promotionCallback = null;
        pendingCallbacks.clear();
    }

    /**
     * Starts the primary request. Setting loadState to 0 first makes any other loader that
     * finishes before this response queue its callback instead of answering.
     */
    public
    void loadAccount(final Activity activity, final RequestCallback callback) {
        loadState = 0;
        // Only the latest callback is kept; if loadAccount runs again before an earlier response
        // arrives, that response notifies the newer callback.
        accountCallback = callback;
        AccountRequests.fetchAccountBusiness(new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                handleFailure((AccountBusinessModel) model, info);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                handleSuccess((AccountBusinessModel) model, info);
            }

            public void handleSuccess(AccountBusinessModel entity, ResponseInfo info) {
                // Marked loaded before parsing, so even if parsing below throws, loaders that
                // finish later answer directly.
                loadState = 1;
                // Any exception skips the rest of this block, including fillAccountData; a null
                // userInfo, for example, makes the partyNo read throw. The finally block still
                // reports success with whatever accountData already holds.
                try {
                    UserSession.updateFromEntity(entity.userInfo);
                    // The partyNo is cached app-wide and reported only when it is non-empty.
                    if (StringUtils.isNotEmpty(entity.userInfo.partyNo)) {
                        AppStateCache.getInstance().put(AppStateCache.AppKey.partyNo, entity.userInfo.partyNo);
                        CifTracker.trackUserInfo(entity.userInfo.partyNo, activity);
                    }

                    fillAccountData(entity);
                } catch (Exception e) {

                } finally {
                    // Queued callbacks are drained only when accountCallback is set. Each gets
                    // onSuccess and then onStart, the account callback first and then the stack
                    // from the most recently pushed down.
                    if (accountCallback != null) {
                        accountCallback.onSuccess(accountData, null);
                        accountCallback.onStart();
                        while (!pendingCallbacks.isEmpty()) {
                            final RequestCallback pending = pendingCallbacks.pop();
                            pending.onSuccess(accountData, null);
                            pending.onStart();
                        }
                    }
                }
            }

            // A business-level failure and a network failure (onFailure) end the same way.
            public void handleFailure(AccountBusinessModel entity, ResponseInfo info) {
                onLoadFailed();
            }

            @Override
            public void onFailure(NetResponse response) {
                onLoadFailed();
            }
        });
    }

    /**
     * onFailure is guarded so that a throwing callback still gets onStart. Queued callbacks are
     * discarded without notice. loadState 2 is set even with no callback, so later loaders skip
     * notifying or only call onStart.
     */
    private void onLoadFailed() {
        if (accountCallback != null) {
            try {
                accountCallback.onFailure(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            accountCallback.onStart();
            pendingCallbacks.clear();
        }
        loadState = 2;
    }

    public void loadActivityRecommend(final Activity activity, final RequestCallback callback) {
        oldCustomerCallback = callback;

        LoadingOptions options = new LoadingOptions();
        options.setActivity(activity);
        options.setEnabled(false);

        // The body is JSON wrapping userId and isHistoryAct inside a requestGson object; the id
        // comes from the last signed-in user.
        String body = String.format("{\"requestGson\":{\"userId\":\"%s\",\"isHistoryAct\":\"%s\"}}",
                GlobalApp.user.getLastUserId(),
                "0");
        AccountRequests.fetchBXiangList(body,
                new ResponseCallback(activity) {
                    @Override
                    public void onMappFailure(JsonModel model, ResponseInfo info) {
                        handleFailure((ActivityRecommendJsonModel) model, info);
                    }

                    @Override
                    public void onMappSuccess(JsonModel model, ResponseInfo info) {
                        handleSuccess((ActivityRecommendJsonModel) model, info);
                    }

                    public void handleSuccess(ActivityRecommendJsonModel entity,
                                              ResponseInfo info) {
                        // The data is stored whatever loadState is, and only the notification
                        // depends on it: 0 queues the callback for the account response, 1 answers
                        // now, and 2 drops it.
                        accountData.activityRecommend = entity;
                        if (oldCustomerCallback != null) {
                            switch (loadState) {
                                case 0:
                                    pendingCallbacks.push(oldCustomerCallback);
                                    break;
                                case 1:
                                    oldCustomerCallback.onSuccess(accountData, null);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // On failure the field is cleared and the callback never hears back.
                    public void handleFailure(ActivityRecommendJsonModel entity, ResponseInfo info) {
                        accountData.activityRecommend = null;
                    }
                }

        );
    }

    public void loadRecommendBusiness(final Activity activity, final RequestCallback callback) {
        recommendCallback = callback;
        // The ver and source pair is encoded by UrlBuilder.buildParams before being sent.
        String body = String.format("{\"ver\":\"%s\" , \"source\":\"%s\"}",
                "1.0",
                "android");
        AccountRequests
                .fetchAccountRecommend(
                        UrlBuilder.buildParams(body), new ResponseCallback(activity) {
                    @Override
                    public void onMappFailure(JsonModel model, ResponseInfo info) {
                        handleFailure((AccountRecommendBusinessModel) model, info);
                    }

                    @Override
                    public void onMappSuccess(JsonModel model, ResponseInfo info) {
                        handleSuccess((AccountRecommendBusinessModel) model, info);
                    }

                    public void handleSuccess(final AccountRecommendBusinessModel result,
                                              ResponseInfo info) {
                        // fillRecommendData writes into the existing recommendState, so it needs
                        // that object to be non-null; the failure branch below replaces it with an
                        // empty one.
                        fillRecommendData(result);
                        if (recommendCallback != null) {
                            switch (loadState) {
                                case 0:
                                    pendingCallbacks.push(recommendCallback);
                                    break;
                                case 1:
                                    recommendCallback.onSuccess(accountData, null);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    public void handleFailure(AccountRecommendBusinessModel result,
                                              ResponseInfo info) {
                        // On failure recommendState is replaced with an empty one and the callback
                        // is not called.
                        accountData.recommendState = new AccountState.RecommendState();
                    }
                }
                );

    }

    /**
     * Copies the account response into accountData.assetPage. The two amounts are cloned, and
     * assetCards and status are rebuilt on each call. userInfo, attentionTip and pullRefreshDesc
     * keep their previous values when the response leaves them null, or empty for pullRefreshDesc.
     */
    private void fillAccountData(AccountBusinessModel entity) {
        if (entity == null)
            return;

        if (entity.userInfo != null) {
            accountData.assetPage.userInfo = entity.userInfo;
        }

        if (entity.asset != null) {
            if (entity.asset.availableTotalAmount != null) {
                accountData.assetPage.availableTotal = entity.asset.availableTotalAmount
                        .clone();
            }

            if (entity.asset.availableCoinAmount != null) {
                accountData.assetPage.investCoupon = entity.asset.availableCoinAmount
                        .clone();
            }

            // Unlike the two amounts above, these are assigned even when null, overwriting earlier
            // values.
            accountData.assetPage.lujinbaoTip = entity.asset.lujinbaoTip;
            accountData.assetPage.lujinbaoUpgrade = entity.asset.lujinbaoUpgrade;
            accountData.assetPage.currentAsset = entity.asset.allIncomeAmount;
            accountData.assetPage.yesterdayIncome = entity.asset.incomeAmount;
            accountData.assetPage.promotion = entity.asset.accountPromotionDTO;
        }

        if (entity.attentionTip != null) {
            accountData.assetPage.attentionTip = entity.attentionTip;
        }

        // Cleared first so that a missing list yields no cards rather than stale ones.
        accountData.assetPage.assetCards.clear();
        if (entity.myInvestTypeList != null) {
            for (AssetEntity one : entity.myInvestTypeList) {
                AssetCard card = new AssetCard();
                card.asset = one;
                accountData.assetPage.assetCards.add(card);
            }
        }

        accountData.assetPage.status = new ListItemState();
        // Only the first calendar entry is shown. An exception while filling it is printed, and
        // the rest of this method still runs.
        if (entity.collectionCalendarDetailGsonList != null &&
                entity.collectionCalendarDetailGsonList.size() > 0) {
            accountData.assetPage.status.selected = true;
            AccountBusinessModel.CollectionCalendarDetailGson cc = entity.collectionCalendarDetailGsonList
                    .get(0);
            try {
                fillCollectionCalendar(cc);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else {
            // With no entries the card is unselected and shows a fixed tip instead of a date.
            accountData.assetPage.status.selected = false;
            accountData.assetPage.status.tip = "近6个月暂无收款";
        }

        // These two are copied even when null.
        accountData.assetPage.pingAnAccount = entity.pingAnAccDTO;
        accountData.assetPage.showInsurance = entity.accountInsuranceSwitch;

        // Non-empty descriptions are also persisted under the key pullRefreshDesc; a null or empty
        // list keeps the previous values in memory and in storage.
        if (entity.pullRefreshDesc != null && !entity.pullRefreshDesc.isEmpty()) {
            accountData.pullRefreshDesc = entity.pullRefreshDesc;
            cachePullRefreshDesc(accountData.pullRefreshDesc);
        }

    }

    /**
     * Updates recommendState only when rcmd is present; with a null rcmd every field keeps its
     * previous value.
     */
    private void fillRecommendData(AccountRecommendBusinessModel result) {
        if (result.rcmd != null) {
            // 老用户推荐产品
            if (result.rcmd.oldCustomer != null) {

                // AccountPromo's url, title and tag receive the description, icon text and
                // remainingRepayUrl respectively; a missing product clears the tip.
                if (result.rcmd.oldCustomer.rcmdProduct != null) {
                    accountData.recommendState.tip = new AccountPromo();
                    accountData.recommendState.tip.url = result.rcmd.oldCustomer.rcmdProduct.commendDescription;
                    accountData.recommendState.tip.title = result.rcmd.oldCustomer.rcmdProduct.commendIconText;
                    accountData.recommendState.tip.tag = result.rcmd.oldCustomer.rcmdProduct.remainingRepayUrl;
                } else {
                    accountData.recommendState.tip = null;
                }

                // A null list keeps the previous products instead of clearing them.
                if (result.rcmd.oldCustomer.oldCustomerRcmdProducts != null) {
                    accountData.recommendState.products = result.rcmd.oldCustomer.oldCustomerRcmdProducts;
                }
            }
            // 新用户推荐产品
            if ((result.rcmd.newCustomer != null) &&
                    (result.rcmd.newCustomer.newCustomerTopPromoteProducts != null) &&
                    (result.rcmd.newCustomer.newCustomerTopPromoteProducts.size() >= 0)) {
                // Rebuilt whenever newCustomer and its list are non-null, because the size test
                // holds for any list. An empty list gives an empty productInfos, not null, and
                // entries whose productInfoGson is null are skipped.
                accountData.recommendState.productInfos = new ArrayList<>();
                for (int i = 0; i < result.rcmd.newCustomer.newCustomerTopPromoteProducts.size(); i++) {
                    if (result.rcmd.newCustomer.newCustomerTopPromoteProducts.get(i).productInfoGson != null) {
                        accountData.recommendState.productInfos
                                .add(result.rcmd.newCustomer.newCustomerTopPromoteProducts.get(i).productInfoGson);
                    }
                }
            }
            else {
                accountData.recommendState.productInfos = null;
            }
        }
    }

    /**
     * Puts the raw collectionDay in text and its two-digit month and day in hint and subHint. The
     * amount, formatted and followed by the yuan unit, goes in tip.
     */
    private void fillCollectionCalendar(AccountBusinessModel.CollectionCalendarDetailGson cc) {

        try {
            accountData.assetPage.status.text = cc.collectionDay;
            // Expects yyyy-MM-dd. On a ParseException text is already set but hint and subHint are
            // not, and the tip below is still built.
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(cc.collectionDay);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.MONTH counts from 0, hence the +1: month index 2 gives m = 3 and hint "03",
            // while index 11 gives 12 and "12".
            int m = calendar.get(Calendar.MONTH) + 1;
            if (m < 10) {
                accountData.assetPage.status.hint = "0" + m;
            } else {
                accountData.assetPage.status.hint = String.valueOf(m);
            }
            // DAY_OF_MONTH starts at 1 and is padded the same way: 7 gives "07", 15 gives "15".
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            if (d < 10) {
                accountData.assetPage.status.subHint = "0" + d;
            } else {
                accountData.assetPage.status.subHint = String.valueOf(d);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A null collectionAmount throws here; fillAccountData catches it, leaving tip unset on
        // the fresh status.
        accountData.assetPage.status.tip = SpannableUtil.buildTwoToneText(
                NumberUtils.formatDecimal(cc.collectionAmount.toString()), "元");
    }

    public void loadVipAgent(Activity activity, final RequestCallback callback) {
        vipCallback = callback;
        VipRequests.loadVipAgent(new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                handleFailure((VipAgentJsonDataModel) model, info);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                handleSuccess((VipAgentJsonDataModel) model, info);
            }

            public void handleSuccess(VipAgentJsonDataModel vipAgent, ResponseInfo info) {
                accountData.vipAgent = vipAgent;
                if (vipCallback != null) {
                    switch (loadState) {
                        case 0:
                            pendingCallbacks.push(vipCallback);
                            break;
                        case 1:
                            vipCallback.onSuccess(accountData, null);
                            break;
                        default:
                            break;
                    }
                }
            }

            public void handleFailure(VipAgentJsonDataModel vipAgentJsonDataModel,
                                      ResponseInfo info) {
                // On failure the stored agent is cleared and the callback is not called.
                accountData.vipAgent = null;
            }
        });
    }

    public void loadBillStatus(Activity activity, final RequestCallback callback) {
        billStatusCallback = callback;
        // The response callback is built from these LoadingOptions, with setEnabled(false), rather
        // than from the activity alone.
        LoadingOptions options = new LoadingOptions(activity);
        options.setEnabled(false);

        AccountRequests.fetchAccountBillStatus(new ResponseCallback(options) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                handleFailure((AccountBillStatus) model, info);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                handleSuccess((AccountBillStatus) model, info);
            }

            public void handleSuccess(AccountBillStatus billStatus, ResponseInfo info) {
                accountData.billStatus = billStatus;
                if (billStatusCallback != null) {
                    switch (loadState) {
                        case 0:
                            pendingCallbacks.push(billStatusCallback);
                            break;
                        case 1:
                            billStatusCallback.onSuccess(accountData, null);
                            break;
                        default:
                            break;
                    }
                }
            }

            // A failed request keeps the previous billStatus and does not notify.
            public void handleFailure(AccountBillStatus billStatus, ResponseInfo info) {

            }
        });

    }

    /**
     * Persists a module under its tag, which is the moduleType. An empty string is saved when
     * there are no items or no userId, or when cloning fails, and that replaces any earlier cache
     * for the tag.
     */
    private void cacheAssetModule(String tag, CachedAssetData data) {
        String content = "";
        if (data != null && data.items != null && !data.items.isEmpty()
                && StringUtils.isNotEmpty(data.userId)) {
            try {
                Gson gson = GsonFactory.createGson();
                // The clone, not the live module, is what gets serialized.
                data = (CachedAssetData) data.clone();
                content = NBSGsonInstrumentation.toJson(gson, data);

            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        DefaultStorage.getInstance2().saveString(tag, content);
    }

    /**
     * Saves the list as JSON; if serialization throws, an empty string is stored instead.
     */
    private void cachePullRefreshDesc(List<String> pullRefreshDesc) {
        String content = "";
        try {
            Gson gson = GsonFactory.createGson();
            content = NBSGsonInstrumentation.toJson(gson, pullRefreshDesc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DefaultStorage.getInstance2().saveString("pullRefreshDesc", content);
    }

    /**
     * Loads the asset summary module into accountData.assetOther, merging it with the previous
     * value.
     */
    public void loadFundModule(Activity activity, final RequestCallback callback) {
        assetCallback = callback;
        AccountRequests.fetchAssetSummaryModule(new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                handleFailure((AccountAssetSingleModuleModel) model, info);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                handleSuccess((AccountAssetSingleModuleModel) model, info);
            }

            public void handleSuccess(AccountAssetSingleModuleModel singleModuleModel,
                                      ResponseInfo responseInfo) {
                // Passing the old module lets entrances that did not return code 0000 this time
                // reuse their cached items.
                accountData.assetOther = buildAssetModule(singleModuleModel,
                        accountData.assetOther);
                // Notification differs from the other loaders. In state 1 the callback parameter
                // gets the module itself with the response info, and in state 2 it gets only
                // onStart. In state 0 the field callback is queued and later receives the whole
                // accountData with null info.
                if (assetCallback != null) {
                    switch (loadState) {
                        case 0:
                            pendingCallbacks.push(assetCallback);
                            break;
                        case 1:
                            callback.onSuccess(accountData.assetOther, responseInfo);
                            break;
                        case 2:
                            callback.onStart();
                            break;
                        default:
                            break;
                    }
                }
            }

            // Failure leaves assetOther unchanged and notifies no one.
            public void handleFailure(AccountAssetSingleModuleModel singleModuleModel,
                                      ResponseInfo responseInfo) {

            }
        });
    }

    /**
     * Same flow as loadFundModule for the asset detail module, stored in accountData.assetExchange
     * and gated by fundCallback.
     */
    public void loadIncomeModule(Activity activity, final RequestCallback callback) {
        fundCallback = callback;
        AccountRequests.fetchAssetDetailModule(new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                handleFailure((AccountAssetSingleModuleModel) model, info);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                handleSuccess((AccountAssetSingleModuleModel) model, info);
            }

            public void handleSuccess(AccountAssetSingleModuleModel singleModuleModel,
                                      ResponseInfo responseInfo) {
                accountData.assetExchange = buildAssetModule(singleModuleModel,
                        accountData.assetExchange);
                if (fundCallback != null) {
                    switch (loadState) {
                        case 0:
                            pendingCallbacks.push(fundCallback);
                            break;
                        case 1:
                            callback.onSuccess(accountData.assetExchange, responseInfo);
                            break;
                        case 2:
                            callback.onStart();
                            break;
                        default:
                            break;
                    }
                }
            }

            // As in the other module loaders, a failed request keeps the previous module.
            public void handleFailure(AccountAssetSingleModuleModel singleModuleModel,
                                      ResponseInfo responseInfo) {

            }
        });

    }

    /**
     * Same flow for the asset risk module, stored in accountData.assetInvest and gated by
     * incomeCallback.
     */
    public void loadPromotionModule(Activity activity, final RequestCallback callback) {
        incomeCallback = callback;
        AccountRequests.fetchAssetRiskModule(new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                handleFailure((AccountAssetSingleModuleModel) model, info);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                handleSuccess((AccountAssetSingleModuleModel) model, info);
            }

            public void handleSuccess(AccountAssetSingleModuleModel singleModuleModel,
                                      ResponseInfo responseInfo) {
                accountData.assetInvest = buildAssetModule(singleModuleModel, accountData.assetInvest);
                if (incomeCallback != null) {
                    switch (loadState) {
                        case 0:
                            pendingCallbacks.push(incomeCallback);
                            break;
                        case 1:
                            callback.onSuccess(accountData.assetInvest, responseInfo);
                            break;
                        case 2:
                            callback.onStart();
                            break;
                        default:
                            break;
                    }
                }
            }

            public void handleFailure(AccountAssetSingleModuleModel singleModuleModel,
                                      ResponseInfo responseInfo) {

            }
        });
    }

    /**
     * Same flow for the asset status module, stored in accountData.assetActivity and gated by
     * promotionCallback.
     */
    public void loadBannerModule(Activity activity, final RequestCallback callback) {
        promotionCallback = callback;
        AccountRequests.fetchAssetStatusModule(new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                handleFailure((AccountAssetSingleModuleModel) model, info);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                handleSuccess((AccountAssetSingleModuleModel) model, info);
            }

            public void handleSuccess(AccountAssetSingleModuleModel singleModuleModel,
                                      ResponseInfo responseInfo) {
                accountData.assetActivity = buildAssetModule(singleModuleModel,
                        accountData.assetActivity);
                if (promotionCallback != null) {
                    switch (loadState) {
                        case 0:
                            pendingCallbacks.push(promotionCallback);
                            break;
                        case 1:
                            callback.onSuccess(accountData.assetActivity, responseInfo);
                            break;
                        case 2:
                            callback.onStart();
                            break;
                        default:
                            break;
                    }
                }
            }

            public void handleFailure(AccountAssetSingleModuleModel singleModuleModel,
                                      ResponseInfo responseInfo) {

            }
        });
    }

    /**
     * Builds a new module from the response, keeping for each entrance either a freshly built item
     * or the cached one from oldModel. The module is written to storage unless cachePolicy is "1".
     */
    private CachedAssetData buildAssetModule(AccountAssetSingleModuleModel model,
                                             CachedAssetData oldModel) {
        CachedAssetData modules = new CachedAssetData();
        // moduleType also serves as the storage key in cacheAssetModule.
        modules.assetTitle = model.moduleType;
        modules.assetSummary = StringUtils.isNotEmpty(model.moduleName) ? model.moduleName : "";
        modules.updateTime = StringUtils.isNotEmpty(model.moduleDesc) ? model.moduleDesc : "";
        // Stamped with the current user so that findEntrance rejects this cache once another user
        // is signed in.
        modules.userId = GlobalApp.user.getLastUserId();

        if (model.entranceList != null && !model.entranceList.isEmpty()) {
            trackModule(modules.assetSummary);
        }

        modules.items = new ArrayList<>();
        if (model.entranceList != null) {
            for (AccountAssetSingleEntranceModel entrance : model.entranceList) {
                // Every entrance is tracked, whatever its code.
                trackFunction(entrance.titleName, entrance.code);
                CachedAssetData.Item item = null;
                // Code 0000 builds a fresh item. Any other code falls back to the cached item with
                // the same identity, unless cachePolicy is "1". With policy "1", or with no cached
                // match, the entrance is dropped.
                if ("0000".equals(entrance.code)) {
                    item = buildEntrance(entrance);
                } else if (!"1".equals(model.cachePolicy)) {
                    item = findEntrance(oldModel, entrance.identity);
                }
                if (item != null) {
                    modules.items.add(item);
                }
            }
        }
        // Example: two entrances, one with code 0000 and one with another code. With cachePolicy
        // "1" the result holds one item and storage is untouched. Otherwise the second is looked
        // up in oldModel, so the result holds one or two items, and the module is saved.
        if (!"1".equals(model.cachePolicy)) {
            cacheAssetModule(modules.assetTitle, modules);
        }
        return modules;

    }

    /**
     * 0000无错误，可添加到资产展示界面
     */
    private CachedAssetData.Item buildEntrance(AccountAssetSingleEntranceModel entrance) {
        // Returns null unless code is 0000; the identity, title, schema url and tag go into key,
        // value, unit and remark before the summaries fill the display fields.
        CachedAssetData.Item item = null;
        if (entrance != null && StringUtils.isNotEmpty(entrance.code) && "0000".equals(entrance.code)) {
            item = new CachedAssetData().new Item();
            item.key = entrance.identity;
            item.value = entrance.titleName;
            item.unit = entrance.schemaUrl;
            item.remark = entrance.tag;

            List<SummaryInfo> summaryInfoList = entrance.summaryInfos;
            // No summaries leave the display fields unset. With exactly one, an empty unit puts
            // the text in subText; otherwise label gets the text, formatted when textType is
            // currency, and text gets the unit. With two or more only the first two are used, each
            // as text plus unit, into subText and textType.
            if (summaryInfoList == null || summaryInfoList.isEmpty()) {
            } else if (summaryInfoList.size() == 1) {
              SummaryInfo first = summaryInfoList.get(0);
                if (!StringUtils.isNotEmpty(first.unit)) {
                    item.subText = first.text;
                } else {
                    if ("currency".equals(first.textType)) {
                        item.label = NumberUtils.formatDecimal(first.text);
                    } else {
                        item.label = first.text;
                    }
                    item.text = first.unit;
                }
            } else {
                SummaryInfo first = summaryInfoList.get(0);
               SummaryInfo second = summaryInfoList.get(1);
                if ("currency".equals(first.textType)) {
                    item.subText = NumberUtils.formatDecimal(first.text) + first.unit;
                } else {
                    item.subText = first.text + first.unit;
                }

                if ("currency".equals(second.textType)) {
                    item.textType = NumberUtils.formatDecimal(second.text) + second.unit;
                } else {
                    item.textType = second.text + second.unit;
                }
            }
        }

        return item;
    }
    /**
     * 实时请求的服务器出错时，从缓存中找同样的key然后复制到展示的数据中
     */
    private CachedAssetData.Item findEntrance(CachedAssetData oldModel, String key) {
        // Only a cache owned by the current user that has items is searched; otherwise the result
        // is null.
        CachedAssetData.Item item = null;
        if (oldModel != null
                && StringUtils.isNotEmpty(oldModel.userId)
                && oldModel.userId.equals(GlobalApp.user.getLastUserId())
                && oldModel != null
                && oldModel.items != null
                && !oldModel.items.isEmpty()) {
            for (CachedAssetData.Item each : oldModel.items) {
                if (key.equals(each.key)) {
                    // The cached object itself is returned and modified, so the same entry in
                    // oldModel loses these fields too. Only key, value and unit survive.
                    item = each;
                    item.subText = "";
                    item.textType = "";
                    item.remark = "";
                    item.text = "";
                    item.label = "";
                    break;
                }
            }
        } else {
            return null;
        }
        return item;
    }

    /**
     * Sends a my_account event with the module name; buildAssetModule calls it once for each
     * module that has entrances.
     */
    public void trackModule(String moduleName) {
        Map<String, Object> event = new HashMap<>();
        event.put("module", moduleName);
        EventTracker.track("my_account", "", event);
    }

    /**
     * Sends a my_account event with an entrance's title and code, once per entrance.
     */
    public void trackFunction(String functionName, String funtionCode) {
        Map<String, Object> event = new HashMap<>();
        event.put("function", functionName);
        event.put("code", funtionCode);
        EventTracker.track("my_account", "", event);
    }

}
