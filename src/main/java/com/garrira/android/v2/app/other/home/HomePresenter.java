/*
 * Drives the home screen. It builds request bodies from the screen size and the user flags, then
 * calls the home, hot-activity, confirm-message, notice and unread-message endpoints. It keeps the
 * results in public fields and disk caches and pushes updates to the HomeFragment given at
 * construction. It also builds item views for products, special activities and finance entries
 * from the stored data. It creates visibility trackers that read tracking maps from view tags
 * under R.id.log_point and send them to EventTracker. The two-argument constructor must be used
 * before any request or view method, because those methods dereference activity and homeFragment.
 */
package com.garrira.android.v2.app.other.home;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.account.UserSession;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.crypto.DesUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.visibility.IndexedVisibilityTracker;
import com.garrira.android.util.visibility.ViewVisibilityTracker;
import com.garrira.android.v2.app.api.entity.finance.ConfirmMessageModel;
import com.garrira.android.v2.app.api.entity.finance.FastInvestDataModel.RateEntity;
import com.garrira.android.v2.app.api.entity.finance.FastInvestDataModel.SpecialEntity;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.api.entity.myaccount.MessageUnReadModel;
import com.garrira.android.v2.app.api.entity.other.HomeJsonDataModel;
import com.garrira.android.v2.app.api.entity.other.HomeJsonDataModel.RecommendDataEntity.RecommendEntity;
import com.garrira.android.v2.app.api.entity.other.HomeNoticeDataModel;
import com.garrira.android.v2.app.api.entity.threetree.HomeThreeTreeDataModel;
import com.garrira.android.v2.app.api.entity.threetree.HomeThreeTreeDataModel.SpecialActivitiesEntity;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.db.CommonStorage;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.callback.DataCallback;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.invest.FinanceListLoader;
import com.garrira.android.v2.app.finance.model.ItemListFactory;
import com.garrira.android.v2.app.finance.model.ProductItem;
import com.garrira.android.v2.app.finance.model.ProductItemAdapter;
import com.garrira.android.v2.app.finance.model.ProductItemContext;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;
import com.garrira.android.v2.app.messagecenter.MessageCenterApi;
import com.garrira.android.v2.app.messagecenter.fragment.MessageCenterFragment;
import com.garrira.android.v2.app.other.request.HomeRequests;
import com.garrira.android.v2.app.other.ui.fragment.HomeFragment;
import com.garrira.android.v2.app.other.ui.wideget.HomeMarketingItemView;
import com.garrira.android.v2.app.other.ui.wideget.MarqueeView;
import com.garrira.android.v2.app.other.ui.wideget.PercentageView;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;

/**
 * Acts as its own ProductItemContext provider and item callback: getArgs hands out a context whose
 * callback is this presenter, so taps on product views built by createProductView come back
 * through onData.
 */
public class HomePresenter implements FinanceListLoader.ArgsProvider, DataCallback<Object> {
    private static final String TAG = HomePresenter.class.getSimpleName();

    /**
     * Set on each successful home request and read by createFinanceItemView and
     * buildRecommendParams; while it is non-null, later failures keep the current screen instead
     * of showing an error or empty state.
     */
    public HomeJsonDataModel homeData;
    public HomeThreeTreeDataModel threeTreeData;
    public MessageUnReadModel unReadMessage;

    /**
     * Defaults hold until the first home or hot-activity request, which overwrite both from
     * UserSession; "1" is the value treated as set when the flags become Y/N in
     * requestThreeTreeData.
     */
    public String isNewUser = "1";
    public String isVipUser = "0";
    private Activity activity;
    private HomeFragment homeFragment;

    public HomePresenter() {
    }

    public HomePresenter(Activity act, HomeFragment homeFragment) {
        activity = act;
        this.homeFragment = homeFragment;
    }

    /**
     * True only for the full request that refresh sends ("1", "1", "1", "ALL"); only such a
     * response is written to the disk cache, so a partial request never replaces the cached full
     * page.
     */
    private boolean isAllEnabled(String isAdvList, String isAdv, String isFeature, String pageArea) {
        return "1".equals(isAdvList) && "1".equals(isAdv) && "1".equals(isFeature) && "ALL".equals(pageArea);
    }

    /**
     * Always asks for every section, so a successful refresh also updates the disk cache.
     */
    public void refresh(boolean isRefresh) {
        requestHomeData(isRefresh, "1", "1", "1", "ALL");
    }

    /**
     * In the default mode it prefers the session user name and falls back to the stored login
     * name. In cookie mode it sends an empty name when logged in and the stored name otherwise.
     * Any non-empty name goes through DesUtil and is trimmed; if that throws, the result is an
     * empty string, and an empty or null name is returned unchanged.
     */
    private String getEncUserName(boolean isFromCookie) {
        String userName = null;
        if (!isFromCookie) {
            if (StringUtils.isEmpty(GarriraApplication.user.getUserName())) {
                userName = LoginPrefs.getUserName();
            } else {
                userName = GarriraApplication.user.getUserName();
            }
        } else {//针对cookie的而言
            if (GarriraApplication.user.isLoggedIn()) {//login ,cookieUserName="";
                userName = "";
            } else {
                userName = LoginPrefs.getUserName();
            }
        }

        String encUsername = userName;
        if (!StringUtils.isEmpty(userName)) {
            try {
                encUsername = DesUtil.encryptDesAndLog(userName).trim();
            } catch (Exception e) {
                encUsername = "";
                e.printStackTrace();
            }
        }
        return encUsername;
    }

    /**
     * 内容
     */
    public void requestHomeData(boolean isRefresh, final String isAdvList, final String isAdv, final String isFeature, final String pageArea) {
        // Pull-to-refresh skips the loading dialog, and the dialog is also skipped while the
        // fragment is hidden. afterResponse dismisses it whenever it was shown here.
        final boolean loadingShown = !isRefresh && !homeFragment.isHidden();
        if (!isRefresh) {
            if (loadingShown) {//隐藏时不显示加载框
                LoadingHelper.getInstance().show(activity);
            }
        }
        // Unread messages are fetched alongside the page only for a logged-in user, so a guest
        // never triggers that call.
        if (GarriraApplication.user.isLoggedIn()) {
            requestUnReadMessages();
        }

        String encUsername = getEncUserName(false);
        isNewUser = UserSession.getNewUserFlag();
        isVipUser = UserSession.getVipFlag();
        // The JSON body is assembled by hand, and each value is inserted as text between quotes;
        // for example, a width of 1080 becomes "width":"1080".
        String params = String.format("{\"width\":\"%s\",\"height\":\"%s\",\"isAdvList\":\"%s\",\"isAdv\":\"%s\",\"isFeature\":\"%s\",\"pageArea\":\"%s\",\"encUserName\":\"%s\",\"isNewUser\":\"%s\",\"isVipUser\":\"%s\"}", AppStateCache.getInstance().getScreenWidth(),
                AppStateCache.getInstance().getScreenHeight(), isAdvList, isAdv, isFeature, pageArea, encUsername, isNewUser, isVipUser);
        Logger.debug(TAG, "requestData userName:" + encUsername + " isNewUser:" + isNewUser);

        HomeRequests.loadHomeJson(params, new ResponseCallback<HomeJsonDataModel>(activity) {
            @Override
            public void onMappSuccess(HomeJsonDataModel model, ResponseInfo info) {
                // Each callback can run after the fragment reference is gone, so every branch
                // checks for null before touching the UI.
                if (homeFragment == null) {
                    Logger.error(TAG, "Exception: requestData onMappSuccess:mHomeFragment = null!");
                    return;
                }
                homeData = model;
                // Drops the in-memory copy held by HomeCacheManager before deciding whether this
                // response is complete enough to be saved to disk.
                HomeCacheManager.getInstance().setHomeData(null);//先清掉缓存
                if (isAllEnabled(isAdvList, isAdv, isFeature, pageArea)) {
                    saveHomeData(model);
                }
                // The fragment also receives where the special section goes, which is 1 when the
                // model or its specialData is missing.
                homeFragment.onDataLoaded(true, isAdvList, isAdv, isFeature, pageArea, getSpecialPosition(model));
            }

            @Override
            public void onMappFailure(HomeJsonDataModel model, ResponseInfo info) {
                if (homeFragment == null) {
                    Logger.error(TAG, "Exception: requestData onMappFailure:mHomeFragment = null!");
                    return;
                }
                // An empty state is reported only when there is nothing to show: no data from an
                // earlier success and no saved page under the same key that saveHomeData writes.
                if (homeData == null && StringUtils.isEmpty(SharedPrefsHelper.getInstance().getStringOrDefault("new_home_page_info.dat", null))) {
                    homeFragment.onDataLoaded(false, null, null, null, null, getSpecialPosition(model));
                }
            }

            @Override
            public void afterResponse() {
                if (homeFragment == null) {
                    Logger.error(TAG, "Exception: requestData afterResponse:mHomeFragment = null!");
                    return;
                }
                // A refresh call ends the pull-to-refresh animation; otherwise the dialog is
                // dismissed only if this same call showed it, using the loadingShown value
                // captured when the request started.
                if (isRefresh) {
                    homeFragment.finishRefresh4();
                } else {
                    if (loadingShown) {
                        LoadingHelper.getInstance().dismiss(activity);
                    }
                }
            }


            @Override
            public void onFailure(NetResponse response) {
                if (homeFragment == null) {
                    Logger.error(TAG, "Exception: requestData onFailure:mHomeFragment = null!");
                } else {
                    if (homeData == null && StringUtils.isEmpty(SharedPrefsHelper.getInstance().getStringOrDefault("new_home_page_info.dat", null))) {
                        homeFragment.showNetworkError();
                    }
                    // The base handling in ResponseCallback still runs after the error check, but
                    // only when the fragment is present.
                    super.onFailure(response);
                }
            }
        });
    }

    /**
     * For example, a model with specialData.position 3 yields 3, while a null model or a missing
     * specialData yields 1.
     */
    private int getSpecialPosition(HomeJsonDataModel data) {
        return (data == null || data.specialData == null) ? 1 : data.specialData.position;
    }

    /**
     * 热门活动
     */
    public void requestThreeTreeData(boolean isRefresh) {
        // The loading dialog is disabled, so this request runs in the background without a dialog.
        final LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setEnabled(false);
        loadingOptions.setActivity(activity);
        isNewUser = UserSession.getNewUserFlag();
        isVipUser = UserSession.getVipFlag();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("width", AppStateCache.getInstance().getScreenWidth());
            jsonObject.put("height", AppStateCache.getInstance().getScreenHeight());
            // Any flag value other than "1", including null, is sent as "N".
            jsonObject.put("isNewUser", "1".equals(isNewUser) ? "Y" : "N");
            jsonObject.put("vip", "1".equals(isVipUser) ? "Y" : "N");
            // Cookie mode sends an empty name for a logged-in user and the stored login name for a
            // guest.
            jsonObject.put("cookieUserName", getEncUserName(true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HomeRequests.loadThreeTree(jsonObject.toString(), new ResponseCallback<HomeThreeTreeDataModel>(loadingOptions) {
            @Override
            public void onMappSuccess(HomeThreeTreeDataModel model, ResponseInfo info) {
                if (homeFragment == null) {
                    Logger.error(TAG, "Exception: requestThreeTreeData onMappSuccess:mHomeFragment = null!");
                    return;
                }
                threeTreeData = model;
                // The in-memory tree data is cleared, and a reduced copy from copyThreeTreeData is
                // saved before the fragment redraws the ad and task area.
                ThreeTreeCacheManager.getInstance().setTreeData(null);
                saveThreeTreeData(model);
                homeFragment.refreshAdAndTask(true);
            }

            @Override
            public void onMappFailure(HomeThreeTreeDataModel model, ResponseInfo info) {
            }
        });
    }

    /**
     * Runs only for a logged-in user, with no loading dialog; nothing is shown on failure.
     */
    public void requestConfirmMessages() {
        if (GarriraApplication.user.isLoggedIn()) {
            LoadingOptions options = new LoadingOptions();
            options.setEnabled(false);
            options.setActivity(activity);

            HomeRequests.loadConfirmMessage(null, new ResponseCallback<ConfirmMessageModel>(options) {
                @Override
                public void onMappFailure(ConfirmMessageModel model, ResponseInfo info) {
                }

                @Override
                public void onMappSuccess(ConfirmMessageModel model, ResponseInfo info) {
                    if (homeFragment == null) {
                        Logger.error(TAG, "Exception: requestMessageCenterData onMappSuccess:mHomeFragment = null!");
                        return;
                    }
                    if (model == null || model.data == null) return;
                    int len = model.data.size();
                    if (len <= 0) return;
                    ConfirmMessageModel.DataEntity item;
                    // The loop compares each entry's status with the last status stored under its
                    // sid. The first entry whose status is "0" or "1" and differs from the stored
                    // value raises one alert carrying the whole list, and the break keeps it to a
                    // single alert per response.
                    for (int i = 0; i < len; i++) {
                        item = model.data.get(i);
                        String oldVal = CommonStorage.getInstance().getNonEmptyValue(item.sid);
                        if (StringUtils.isNotEmpty(item.sid) && item.status != null) {
                            if (("0".equals(item.status) || ("1".equals(item.status)))) {
                                if (StringUtils.isEmpty(oldVal) || !oldVal.equals(item.status)) {
                                    String statusInfo = null;
                                    if (StringUtils.isEmpty(statusInfo)) {
                                        statusInfo = "";
                                        // Picks the text by status; for example, a stored "0" with
                                        // a new status "1" produces model.approvedInfo. The stored
                                        // value is not changed here, so the same alert returns on
                                        // later calls until saveConfirmStatus records the new
                                        // status.
                                        if ("0".equals(item.status)) {
                                            statusInfo = model.unApproveInfo;
                                        } else if ("1".equals(item.status)) {
                                            statusInfo = model.approvedInfo;
                                        }
                                    }
                                    homeFragment.updateAlert(model.data, statusInfo);
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Notices are grouped by the last user id, or by "NO_USER_RELATED" when there is none. A group
     * that HomeNoticeManager already reports as enabled only schedules page tracking. Otherwise
     * the notices are fetched.
     */
    public void requestNoticeData() {
        final String lastUserId;
        if (StringUtils.isNotEmpty(GlobalApp.user.getLastUserId())) {
            lastUserId = GlobalApp.user.getLastUserId();
        } else {
            lastUserId = "NO_USER_RELATED";
        }

        if (HomeNoticeManager.getInstance().isGroupEnabled(lastUserId)) {
            homeFragment.trackPageDelayed(lastUserId);
        } else {
            //拉去数据
            final HashMap<String, Boolean> shownMap = HomeNoticeManager.getInstance().getShownMap();
            if (!shownMap.containsKey(lastUserId) || !shownMap.get(lastUserId)) {
                String params = "{}";
                shownMap.put(lastUserId, true);
                final String group = lastUserId;
                HomeRequests.loadNotice(params, new ResponseCallback<HomeNoticeDataModel>(activity) {
                    @Override
                    public void onMappSuccess(HomeNoticeDataModel model, ResponseInfo info) {
                        HomeNoticeManager.getInstance().putNotices(group, model);
                        // The first successful load only switches the manager on; later successes
                        // schedule the delayed page tracking for the group.
                        if (!HomeNoticeManager.getInstance().isEnabled()) {
                            HomeNoticeManager.getInstance().setEnabled(true);
                        } else {
                            homeFragment.trackPageDelayed(group);
                        }
                    }

                    @Override
                    public void onMappFailure(HomeNoticeDataModel model, ResponseInfo info) {
                    }

                    @Override
                    public void afterResponse() {
                        shownMap.put(group, false);
                    }
                });
            }
        }
    }

    /**
     * Sends one event whose parameter map carries the given category and title.
     */
    public static void reportClick(String category, String title) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("category", category);
        paramsMap.put("title", title);
        EventTracker.trackEvent("category", "title", "", null, paramsMap);
    }

    /**
     * Records each entry's status under its sid and writes only when the stored value is empty or
     * different. A null or empty list does nothing. This is the store that requestConfirmMessages
     * compares against.
     */
    public void saveConfirmStatus(List<ConfirmMessageModel.DataEntity> dataList) {
        if (dataList == null) return;
        int len = dataList.size();
        if (len <= 0) return;
        ConfirmMessageModel.DataEntity item;
        for (int i = 0; i < len; i++) {
            item = dataList.get(i);
            String oldVal = CommonStorage.getInstance().getNonEmptyValue(item.sid);
            if (StringUtils.isEmpty(oldVal) || !oldVal.equals(item.status)) {
                CommonStorage.getInstance().storeValue(item.sid, item.status);
            }
        }
    }

    /**
     * Fetches the unread count without a dialog and keeps the model for the fragment. The badge
     * update here passes false, whereas openMessageCenter passes true.
     */
    public void requestUnReadMessages() {
        LoadingOptions options = new LoadingOptions();
        options.setEnabled(false);
        options.setActivity(activity);
        MessageCenterApi.fetchUnReadMessages(null, new ResponseCallback<MessageUnReadModel>(options) {
            @Override
            public void onMappFailure(MessageUnReadModel model, ResponseInfo info) {
            }

            @Override
            public void onMappSuccess(MessageUnReadModel model, ResponseInfo info) {
                if (homeFragment == null) {
                    Logger.error(TAG, "Exception: requestMessageCenterData onMappSuccess:mHomeFragment = null!");
                    return;
                }
                unReadMessage = model;
                if (model != null) {
                    homeFragment.updateMessageBadge(false);
                }
            }
        });
    }


    /**
     * Sends the stored push client id with the last user id as {"dto":{"clientId":…,"userId":…}}
     * through loadHomeBanner; the response is ignored. It is static and needs no activity because
     * its loading options set none.
     */
    public static void reportPushClientId() {
        String params = String.format("{\"dto\":{\"clientId\":\"%s\",\"userId\":\"%s\"}}", SharedPrefsHelper.getInstance().getString("push_cid"), GarriraApplication.user.getLastUserId());
        LoadingOptions options = new LoadingOptions();
        options.setEnabled(false);

        HomeRequests.loadHomeBanner(params, new ResponseCallback<JsonModel>(options) {
            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
            }

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
            }
        });
    }

    /**
     * Wraps the array as {"dto":{"messages":[…]}}; adding messages after subObj is placed in
     * rootObj still works, because the root holds a reference to the same object. The response is
     * ignored.
     */
    public static void reportMessages(JSONArray messages) {
        JSONObject rootObj = new JSONObject();
        JSONObject subObj = new JSONObject();
        try {
            rootObj.put("dto", subObj);
            subObj.put("messages", messages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoadingOptions options = new LoadingOptions();
        options.setEnabled(false);
        String params = rootObj.toString();
        HomeRequests.loadHomeList(params, new ResponseCallback<JsonModel>(options) {
            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
            }

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
            }
        });
    }


    private void saveHomeData(HomeJsonDataModel homeData) {
        // Uses the same key that the failure handlers in requestHomeData read, which is how a
        // saved page suppresses the error and empty states.
        HomeCacheManager.getInstance().saveToDisk("new_home_page_info.dat", homeData);
    }

    private void saveThreeTreeData(HomeThreeTreeDataModel threeTreeData) {
        ThreeTreeCacheManager.getInstance().saveToDisk("new_home_page_threetree_info.dat", copyThreeTreeData(threeTreeData));
    }

    /**
     * Only a task of type "0" is copied, field by field. Any other task type produces a model with
     * every field at its default, and a null model returns null.
     */
    private HomeThreeTreeDataModel copyThreeTreeData(HomeThreeTreeDataModel model) {
        HomeThreeTreeDataModel newModel = null;
        if (model == null) {
            return null;
        }
        newModel = new HomeThreeTreeDataModel();
        SpecialActivitiesEntity taskModel;
        // 任务信息
        if (model.homeTaskModel != null) {
            taskModel = model.homeTaskModel;
            if ("0".equals(taskModel.type)) { // 广告
                newModel.homeTaskModel = new SpecialActivitiesEntity();
                newModel.homeTaskModel.type = taskModel.type;
                newModel.homeTaskModel.adNo = taskModel.adNo;
                newModel.homeTaskModel.scheamUrl = taskModel.scheamUrl;
                newModel.homeTaskModel.bgPath = taskModel.bgPath;
                newModel.homeTaskModel.subTitle = taskModel.subTitle;
                newModel.homeTaskModel.title = taskModel.title;
                newModel.homeTaskModel.taskIndexRewardDesc = taskModel.taskIndexRewardDesc;
                newModel.homeTaskModel.btnText = taskModel.btnText;
            }
        }

        return newModel;
    }

    /**
     * Wraps the single product in the ProductListGson, Product and list nesting that
     * ItemListFactory expects, so the home page reuses the finance list item. A null product
     * returns null, as does a factory that yields no items.
     */
    public View createProductView(final ProductInfo product, final int position) {
        if (product == null) {
            return null;
        }
        ProductListGson dto = new ProductListGson();
        Product content = new Product();
        List<ProductInfo> productList = new ArrayList<>();
        productList.add(product);
        content.productList = productList;
        List<Product> products = new ArrayList<>();
        products.add(content);
        dto.products = (products);
        // use finance list item
        ProductItemContext args = getArgs();
        List<ViewItem> items = ItemListFactory.buildItemsWith(dto, ItemListFactory.ItemType.ProductItemModel, args);
        View view = null;
        if (items != null && items.size() > 0) {
            ViewItem item = items.get(0);
            // The cast relies on ItemType.ProductItemModel producing ProductItemAdapter items; the
            // divider is then set up for a lone item with its edge visible and no line.
            ProductItem model = ((ProductItemAdapter) item).getModel();
            model.divider.setConfig(FinanceListDivider.DividerConfig.SINGLE_ITEM);
            model.divider.setShowLine(false);
            model.divider.setShowEdge(true);
            view = item.createView(null, homeFragment.getActivity().getLayoutInflater(), position);
        }
        // The recommend tracking map is attached only when position falls inside homeData's
        // recommend list; the visibility trackers later read this tag.
        if (view != null && buildRecommendParams(position) != null) {
            view.setTag(R.id.log_point, buildRecommendParams(position));
        }
        return view;
    }

    /**
     * Updates the badge first. A logged-in user goes straight to the message center. A guest is
     * sent to login, and the message center opens only when the login result code is 1.
     */
    public void openMessageCenter() {
        homeFragment.updateMessageBadge(true);
        if (GarriraApplication.user.isLoggedIn()) {
            homeFragment.setBackCustomTag("HomeFragment");
            JumpRouter.from(homeFragment.getActivity())
                    .to(MessageCenterFragment.class)
                    .open(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            LoginNavigator.openLoginPage(homeFragment.getActivity(), null, new LoginStateListener() {
                @Override
                public void onLoginResult(LoginResult result) {
                    if (result.resultCode == 1) {
                        homeFragment.setBackCustomTag("HomeFragment");
                        JumpRouter.from(homeFragment.getActivity())
                                .to(MessageCenterFragment.class)
                                .open(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                }

                // Reports where the login was started from.
                public String getSource() {
                    return "clickFromHomeMessgae";
                }
            });
        }
    }

    /**
     * Returns null for a missing or empty type, for an unknown type, and for type "0" without a
     * bgPath.
     */
    public View createActivityView(SpecialActivitiesEntity model) {
        if (model == null || StringUtils.isEmpty(model.type)) {
            return null;
        }
        View view = null;

        LayoutParams params = null;
        // The height keeps a 640:140 ratio to the screen width; for example, a width of 1080 gives
        // 1080 × 140 / 640 = 236.25, which is cut to 236.
        int height = (int) (AppStateCache.getInstance().getScreenWidth() * 140.0 / 640.0);
        params = new LayoutParams(LayoutParams.FILL_PARENT, height);
        switch (model.type) {

            case "0":
                if (StringUtils.isNotEmpty(model.bgPath)) {
                    FrameLayout flAd = new FrameLayout(homeFragment.getActivity());
                    view = flAd;
                    view.setLayoutParams(params);

                    ImageView ivLoading = new ImageView(homeFragment.getActivity());
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    ivLoading.setLayoutParams(lp);
                    ivLoading.setImageResource(R.drawable.lu_gray);

                    SimpleDraweeView ivBgAd = new SimpleDraweeView(activity);
                    ivBgAd.setLayoutParams(params);
                    ImageDisplayer.with(ivBgAd).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                            .display(model.bgPath);

                    // The gray placeholder is added first, so it sits below the image view and is
                    // covered once the image draws over it.
                    flAd.addView(ivLoading);
                    flAd.addView(ivBgAd);
                }
                break;

            case "1":
                // Type "1" is a task row. Its description is hidden when empty, so the title alone
                // fills the row.
                view = LayoutInflater.from(activity).inflate(R.layout.home_hotactivities_duty_item, null);
                view.setLayoutParams(params);
                TextView duty_titile_textView = (TextView) view.findViewById(R.id.duty_titile);
                TextView duty_desc_textView = (TextView) view.findViewById(R.id.duty_desc);
                duty_titile_textView.setText(model.title);
                if (!StringUtils.isEmpty(model.taskIndexRewardDesc)) {
                    duty_desc_textView.setVisibility(View.VISIBLE);
                    duty_desc_textView.setText(model.taskIndexRewardDesc);
                } else {
                    duty_desc_textView.setText("");
                    duty_desc_textView.setVisibility(View.GONE);
                }
                break;
        }

        return view;
    }

    /**
     * Reads homeData.specialData.special at position, so homeData must hold that list and position
     * must be within it. The first rate value becomes the prefix and a second value becomes the
     * range. The top line shows only on the first row and the bottom line only on the last.
     */
    public View createFinanceItemView(int position, boolean isFirst, boolean isLast) {
        SpecialEntity special = homeData.specialData.special.get(position);
        RateEntity rateEntity = special.rate;
        View view = activity.getLayoutInflater().inflate(R.layout.home_finance_list_item, null);
        TextView desctitle = (TextView) view.findViewById(R.id.desctitle1);
        desctitle.setText(special.investPeriod);
        TextView descdetail1 = (TextView) view.findViewById(R.id.descdetail1);
        descdetail1.setText(special.investPeriodDesc);
        TextView descdetail2 = (TextView) view.findViewById(R.id.descdetail2);
        descdetail2.setText(special.investRateDesc);

        PercentageView percentageView = (PercentageView) view.findViewById(R.id.rateline);
        PercentageView.PercentageData data = new PercentageView.PercentageData();
        data.textColor = activity.getResources().getColor(R.color.color_strong_1);
        data.mainTextSize = activity.getResources().getDimensionPixelSize(R.dimen.text_size_standard_2);
        data.unitTextSize = activity.getResources().getDimensionPixelSize(R.dimen.text_size_standard_5);
        data.separatorTextSize = activity.getResources().getDimensionPixelSize(R.dimen.text_size_standard_2);
        data.titleTextColor = activity.getResources().getColor(R.color.color_strong_1);
        data.titleTextSize = activity.getResources().getDimensionPixelSize(R.dimen.text_size_standard_5);
        if (rateEntity != null) {
            data.suffixText = rateEntity.additionInfo;
            data.titleText = rateEntity.frontInfo;

            if (rateEntity.value != null && rateEntity.value.size() > 0) {
                data.prefixText = rateEntity.value.get(0);
                data.unitText = rateEntity.unit;
                if (rateEntity.value.size() > 1) {
                    data.rangeText = rateEntity.value.get(1);
                }
            }
        }
        percentageView.bind(data);
        View bottom_line = view.findViewById(R.id.bottom_line);
        View top_line = view.findViewById(R.id.top_line);

        bottom_line.setVisibility(isLast ? View.VISIBLE : View.GONE);
        top_line.setVisibility(isFirst ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public ProductItemContext getArgs() {
        // A fresh context per call, whose callback points back to this presenter.
        ProductItemContext context = new ProductItemContext();
        context.setCallback(this);
        return context;
    }

    @Override
    public void onData(Object data, String type, boolean deleteOnFail, int position) {
        // Tap handling: the recommend click event is sent before the tap is handed to
        // FinanceAppFacade with the home source labels.
        reportRecommendClick(position);
        FinanceAppFacade.financeListItemClick(homeFragment, data, type, deleteOnFail, position, "home", "clickFromHome", false);
    }

    private void reportRecommendClick(int position) {
        Map<String, Object> params = buildRecommendParams(position);
        if (params != null) {
            // Nothing is sent when position is outside the recommend list or homeData is not
            // loaded.
            EventTracker.trackEvent("category", "title", "address", null, params);
        }
    }

    private Map<String, Object> buildRecommendParams(int position) {
        // For example, position 2 with contentType "RCMD" gives address "2", auto-recommend 1 and
        // click 1 (through the nine-argument overload), plus the product's link, id, extRcmdFrom
        // and ruleId.
        if (homeData != null && homeData.recommendData != null && homeData.recommendData.recommend != null && position >= 0 && position < homeData.recommendData.recommend.size()) {
            RecommendEntity product = homeData.recommendData.recommend.get(position);
            String title = "select";
            String address = String.valueOf(position);
            String urlPoint = product.productInfoGson.schemaLink;
            String urlLocal = null;
            String productId = product.productInfoGson.id;
            String adId = null;
            int autoRecommend = "RCMD".equals(product.contentType) ? 1 : 0;
            String extInfo = product.extRcmdFrom;
            String style = product.productInfoGson.ruleId;
            Map<String, Object> params = buildTrackParams(title, address, urlPoint, urlLocal, productId, adId, autoRecommend, extInfo, style);
            return params;
        } else {
            return null;
        }

    }

    /**
     * The shorter overloads fill the rest: autoRecommend -1 (which omits the key), click 1 unless
     * given, and null for the remaining strings.
     */
    public Map<String, Object> buildTrackParams(String title, String address, String urlPoint, String urlLocal, String productId, String adId) {
        return buildTrackParams(title, address, urlPoint, urlLocal, productId, adId, -1);
    }

    public Map<String, Object> buildTrackParams(String title, String address, String urlPoint, String urlLocal, String productId, String adId, int autoRecommend) {
        return buildTrackParams(title, address, urlPoint, urlLocal, productId, adId, autoRecommend, 1, null, null, null, null);
    }

    public Map<String, Object> buildTrackParams(String title, String address, String urlPoint, String urlLocal, String productId, String adId, int autoRecommend, String extInfo, String style) {
        return buildTrackParams(title, address, urlPoint, urlLocal, productId, adId, autoRecommend, 1, null, null, extInfo, style);
    }

    public Map<String, Object> buildTrackParams(String title, String address, String urlPoint, String urlLocal, String productId, String adId, int autoRecommend, int click) {
        return buildTrackParams(title, address, urlPoint, urlLocal, productId, adId, autoRecommend, click, null, null, null, null);
    }

    /**
     * Same as the twelve-argument buildTrackParams, under a separate name.
     */
    public Map<String, Object> buildFullTrackParams(String title, String address, String urlPoint, String urlLocal, String productId, String adId, int autoRecommend, int click, String threetreeId, String noticeId, String extInfo, String style) {
        return buildTrackParams(title, address, urlPoint, urlLocal, productId, adId, autoRecommend, click, threetreeId, noticeId, extInfo, style);
    }

    /**
     * Delegates to the seven-argument overload, so click is 1 and the remaining fields are null.
     */
    public Map<String, Object> buildIndexedTrackParams(String title, String address, String urlPoint, String urlLocal, String productId, String adId, int autoRecommend) {
        return buildTrackParams(title, address, urlPoint, urlLocal, productId, adId, autoRecommend);
    }

    /**
     * "category" and "customer_base" are always present. The other string keys are added only when
     * non-empty, and the numeric ones only when not -1.
     */
    public Map<String, Object> buildTrackParams(String title, String address, String urlPoint, String urlLocal, String productId, String adId, int autoRecommend, int click, String threetreeId, String noticeId, String extInfo, String style) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        String category = "home";
        paramsMap.put("category", category);
        if (StringUtils.isNotEmpty(title)) {
            paramsMap.put("title", title);
        }
        if (StringUtils.isNotEmpty(address)) {
            paramsMap.put("address", address);
        }

        if (StringUtils.isNotEmpty(urlPoint)) {
            paramsMap.put("url_point", urlPoint);
            // "book" is set only together with url_point: "1" when the link contains
            // "reserveinvest", otherwise "0".
            if (urlPoint.contains("reserveinvest")) {
                paramsMap.put("book", "1");
            } else {
                paramsMap.put("book", "0");
            }
        }
        if (StringUtils.isNotEmpty(urlLocal)) {
            paramsMap.put("url_local", urlLocal);
        }
        if (StringUtils.isNotEmpty(productId)) {
            paramsMap.put("product_id", productId);
        }

        paramsMap.put("customer_base", UserSession.getLoginType());


        if (StringUtils.isNotEmpty(adId)) {
            paramsMap.put("ad_id", adId);
        }

        if (autoRecommend != -1) {
            paramsMap.put("auto-recommend", autoRecommend);
        }

        if (click != -1) {
            paramsMap.put("click", click);
        }
        if (StringUtils.isNotEmpty(noticeId)) {
            paramsMap.put("notice_id", noticeId);
        }

        if (StringUtils.isNotEmpty(threetreeId)) {
            paramsMap.put("threetree_id", threetreeId);
        }

        // extInfo is written under the key "style", and the style argument under "ruleId".
        if (StringUtils.isNotEmpty(extInfo)) {
            paramsMap.put("style", extInfo);
        }

        if (StringUtils.isNotEmpty(style)) {
            paramsMap.put("ruleId", style);
        }

        return paramsMap;
    }

    /**
     * Each view reported visible is read as a SpecialEntity from its log_point tag, and a
     * view-event map is built with click 0. A tag of another type throws a ClassCastException,
     * which is caught, and the event is then sent with an empty map.
     */
    public ViewVisibilityTracker createQuickInvestListener(ViewGroup scrollView, View visibleView, float rate) {
        return new ViewVisibilityTracker(scrollView, visibleView, rate) {

            @Override
            public void onVisible(int absPos, View child) {
                String click = "0";
                Map<String, Object> paramsMap = new HashMap<String, Object>();

                if (null != child) {
                    SpecialEntity model = null;
                    try {
                        model = (SpecialEntity) child.getTag(R.id.log_point);
                    } catch (Exception e) {
                        // the tag may hold tracking params instead
                    }
                    if (null != model) {
                        paramsMap = buildTrackParams("quick", String.valueOf(model.address), model.link, null, null, null, 0, Integer.parseInt(click));
                    }
                    EventTracker.trackEvent("category", "title", "address", null, paramsMap);
                }
            }
        };
    }

    /**
     * Reads the map stored under log_point and sends it with click "0" as a view event. It then
     * writes "1" back into the same map, so a later read of the tag for a tap carries click "1". A
     * view with no tag, or a tag that is not a map, sends nothing.
     */
    private void reportClickFromTag(int absPos, View child) {
        String click = "0";
        if (null != child) {
            Map<String, Object> paramsMap = null;
            try {
                paramsMap = (Map<String, Object>) child.getTag(R.id.log_point);
            } catch (Exception e) {
                // the tag may hold another type
            }
            if (null != paramsMap) {
                paramsMap.remove("click");
                paramsMap.put("click", click);
                EventTracker.trackEvent("category", "title", "address", null, paramsMap);
                paramsMap.remove("click");
                paramsMap.put("click", "1");
            }
        }
    }

    /**
     * Reports each view that becomes visible through reportClickFromTag.
     */
    public ViewVisibilityTracker createClickListener(ViewGroup scrollView, View visibleView, float rate) {
        return new ViewVisibilityTracker(scrollView, visibleView, rate) {

            @Override
            public void onVisible(int absPos, View child) {
                reportClickFromTag(absPos, child);
            }
        };
    }

    /**
     * Same behavior as createClickListener, built as a separate tracker.
     */
    public ViewVisibilityTracker createTagClickListener(ViewGroup scrollView, View visibleView, float rate) {
        return new ViewVisibilityTracker(scrollView, visibleView, rate) {
            @Override
            public void onVisible(int absPos, View child) {
                reportClickFromTag(absPos, child);
            }
        };
    }

    /**
     * Watches a list of marketing item views instead of a single view, and reports each one
     * through reportClickFromTag.
     */
    public ViewVisibilityTracker createMarketingClickListener(ViewGroup scrollView, List<HomeMarketingItemView> visibleViews, float rate) {
        return new ViewVisibilityTracker(scrollView, visibleViews, rate) {
            @Override
            public void onVisible(int absPos, View child) {
                reportClickFromTag(absPos, child);
            }
        };

    }

    /**
     * For a MarqueeView, the child is whichever view is currently shown, and its index comes from
     * that child's log_position tag. The index falls back to 0 when there is no child or no tag,
     * and any other view type gives no child.
     */
    public IndexedVisibilityTracker createMarqueeListener(ViewGroup scrollView, View visibleView, float rate) {
        return new IndexedVisibilityTracker(scrollView, visibleView, rate) {

            @Override
            public void onVisible(int absPos, View child) {
                reportClickFromTag(absPos, child);
            }

            @Override
            public int getIndex(View pager) {
                View child = getChildView(pager);
                return child != null && child.getTag(R.id.log_position) != null ? (Integer) child.getTag(R.id.log_position) : 0;
            }

            @Override
            public View getChildView(View pager) {
                if (pager != null && pager instanceof MarqueeView) {
                    return ((MarqueeView) pager).getCurrentView();
                }
                return null;
            }
        };
    }
}
