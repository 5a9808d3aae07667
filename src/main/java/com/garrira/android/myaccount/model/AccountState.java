/*
 * Holds the account page's display state in one mutable object: asset figures, recommendations,
 * cached asset sections and pull-to-refresh texts. reset puts the figures back to "- -"
 * placeholders and clears the lists and recommendations. It then reloads the four cached asset
 * sections and the refresh texts from DefaultStorage. Cached sections are returned only if they
 * were saved for the user now logged in, so calling reset after a login change drops another
 * user's data.
 */
package com.garrira.android.myaccount.model;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.widget.InvestTypeView;
import com.garrira.android.util.GsonFactory;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBillStatus;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBusinessModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountRecommendBusinessModel;
import com.garrira.android.v2.app.api.entity.myaccount.ActivityRecommendJsonModel;
import com.garrira.android.v2.app.api.entity.other.VipAgentJsonDataModel;
import com.garrira.android.v2.base.component.storage.DefaultStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的页面UI数据状态
 */
public class AccountState {

    /**
     * Pairs an asset entry with the InvestTypeView that shows it, so assetPage.assetCards keeps
     * each view and its data together.
     */
    public static class AssetCard {
        public InvestTypeView view;
        public AccountBusinessModel.AssetEntity asset;
    }

    /**
     * reset sets products to null but only clears productInfos, so the same productInfos list
     * object is kept.
     */
    public static class RecommendState {
        public List<AccountRecommendBusinessModel.RecommendProduct> products;
        public List<ProductInfo> productInfos = new ArrayList<>();
        public AccountPromo tip;
    }

    /**
     * This is a non-static inner class, so each instance belongs to an AccountState. Most asset
     * entries start as empty objects, so their fields can be set before any data arrives.
     * promotion, pingAnAccount, attentionTip and the lujinbao entries start null instead.
     */
    public class AssetPageState {
        public AccountBusinessModel.AccountPromotionDTOEntity promotion;
        public AccountBusinessModel.UserInfoEntity userInfo = new AccountBusinessModel.UserInfoEntity();
        public AccountBusinessModel.AssetEntity availableTotal = new AccountBusinessModel.AssetEntity();
        public AccountBusinessModel.AssetEntity investCoupon = new AccountBusinessModel.AssetEntity();
        public AccountBusinessModel.AssetEntity currentAsset = new AccountBusinessModel.AssetEntity();
        public AccountBusinessModel.AssetEntity activityAsset = new AccountBusinessModel.AssetEntity();
        public AccountBusinessModel.AssetEntity exchangeAsset = new AccountBusinessModel.AssetEntity();
        public AccountBusinessModel.AssetEntity yesterdayIncome = new AccountBusinessModel.AssetEntity();
        public ListItemState status;
        public AccountBusinessModel.PingAnAccDTO pingAnAccount;
        public AccountBusinessModel.AttentionTip attentionTip;
        public AccountBusinessModel.AssetEntity lujinbaoTip;
        public AccountBusinessModel.AssetEntity lujinbaoUpgrade;
        public boolean showInsurance;
        public boolean showMessageCorner;
        public List<AssetCard> assetCards = new ArrayList<>();
        /**
         * reset does not touch loaded or loading, so both keep their values across a reset.
         */
        public boolean loaded;
        public boolean loading = false;
    }

    public AssetPageState assetPage = new AssetPageState();
    public VipAgentJsonDataModel vipAgent;
    public AccountBillStatus billStatus;
    public RecommendState recommendState = new RecommendState();
    public ActivityRecommendJsonModel activityRecommend;
    public List<String> pullRefreshDesc = new ArrayList<>();

    /**
     * Holds one cached section per storage key. reset fills these from OTHER_ASSET,
     * ASSET_EXCHANGE, INVEST_SERVICE and ACTIVITY_REWARD, and any of them may be null.
     */
    public CachedAssetData assetInvest;
    public CachedAssetData assetOther;
    public CachedAssetData assetActivity;
    public CachedAssetData assetExchange;

    /**
     * Fields not touched here keep their current values. These include userInfo, promotion, the
     * lujinbao entries, showInsurance, showMessageCorner, billStatus and the loaded flags.
     */
    public void reset() {
        assetPage.attentionTip = null;
        assetPage.availableTotal = new AccountBusinessModel.AssetEntity();
        assetPage.investCoupon = new AccountBusinessModel.AssetEntity();
        assetPage.activityAsset = new AccountBusinessModel.AssetEntity();
        assetPage.exchangeAsset = new AccountBusinessModel.AssetEntity();

        assetPage.currentAsset = new AccountBusinessModel.AssetEntity();
        // The "- -" placeholder stands in until real figures replace it, and remark holds the
        // caption for each figure.
        assetPage.currentAsset.remark = "当前资产（元）";
        assetPage.currentAsset.text = "- -";

        assetPage.yesterdayIncome = new AccountBusinessModel.AssetEntity();
        assetPage.yesterdayIncome.remark = "昨日收益（元）";
        assetPage.yesterdayIncome.text = "- -";
        // Only yesterdayIncome gets a textType, which marks its placeholder as a currency value.
        assetPage.yesterdayIncome.textType = "currency";

        assetPage.availableTotal.remark = "可用总金额（元）";
        assetPage.availableTotal.text = "- -";
        assetPage.investCoupon.remark = "可用投资券";
        assetPage.investCoupon.text = "- -";

        // The activity and exchange entries get empty text rather than the placeholder, and no
        // remark is set for them.
        assetPage.activityAsset.text = "";
        assetPage.exchangeAsset.text = "";

        assetPage.assetCards.clear();

        assetPage.status = null;
        assetPage.pingAnAccount = null;
        activityRecommend = null;

        recommendState.tip = null;
        recommendState.products = null;
        recommendState.productInfos.clear();

        // Each section is re-read from storage. A section saved for a different user is wiped here
        // and comes back as null.
        assetOther = loadCachedAssets("OTHER_ASSET");
        assetExchange = loadCachedAssets("ASSET_EXCHANGE");
        assetInvest = loadCachedAssets("INVEST_SERVICE");
        assetActivity = loadCachedAssets("ACTIVITY_REWARD");

        vipAgent = null;
        loadPullRefreshDesc();
    }

    /**
     * Reads one section's JSON from DefaultStorage and parses it with Gson. If parsing gives no
     * object, or its userId is empty or differs from the logged-in user's, the stored entry is
     * overwritten with an empty string and null is returned. A parse exception is only logged and
     * also returns null, but leaves the stored text in place.
     */
    public CachedAssetData loadCachedAssets(String section) {
        String json = DefaultStorage.getInstance2().getString(section, "");
        try {
            CachedAssetData assets = GsonFactory.createGson().fromJson(json, CachedAssetData.class);
            // Cached data is only valid for the currently logged-in user
            if (assets != null && StringUtils.isNotEmpty((CharSequence) assets.userId) && assets.userId.equals(GlobalApp.user.getUserId())) {
                return assets;
            }
            // Emptying the entry means a rejected section is not parsed again on the next load.
            DefaultStorage.getInstance2().saveString(section, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces pullRefreshDesc with whatever Gson parses from the stored pullRefreshDesc string,
     * and that result may be null. A parse exception keeps the previous list.
     */
    public void loadPullRefreshDesc() {
        String json = DefaultStorage.getInstance2().getString("pullRefreshDesc", "");
        try {
            // Parsing uses the raw List.class, so each element is whatever Gson produces for that
            // JSON value. Elements are Strings only when the stored array holds strings.
            pullRefreshDesc = GsonFactory.createGson().fromJson(json, List.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
