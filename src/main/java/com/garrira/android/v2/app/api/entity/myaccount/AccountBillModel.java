/*
 * Describes a monthly bill: the current month, a banner and the months that can be chosen, then
 * two blocks of the same AssetModel shape, one for assets and one for income. Each block nests
 * totals with a link, a classification list of text pairs, and a daily section with description
 * lines and a trend series of date and amount pairs.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class AccountBillModel extends JsonModel{
    public String currentMonth;//当前月份
    public String monthBanner;//月份banner url
    public List<String> assetMonths;//月份选择
    /**
     * assetItems and incomeItems share AssetModel, so code that renders one block can render the
     * other; the two differ only in what the response fills in.
     */
    public AccountBillModel.AssetModel assetItems;
    public AccountBillModel.AssetModel incomeItems;

    //资产
    public static class AssetModel{
        public AccountBillModel.AssetStatistics assetStatistics;
        public AccountBillModel.AssetClassification assetClassifications;
        public String assetTitle;
        public String mAssetType;
        public AccountBillModel.DailyAsset dailyAssets;
    }

    //每日收益
    public static class DailyAsset{
        public String assetTitle;
        public String suggestionsUrl;//财富建议链接
        public String assetDescTitle;
        public List<String> assetDescContent;
        public List<AccountBillModel.TendencyData> assetsTendency;
    }

    //收益
   public static class AssetStatistics{
        public String totalAsset;
        public String schemaUrl;
        public String schemaText;
        public AccountBillModel.TextPair  monthAsset;
    }

    public static class TextPair{
        public String text;//文案
        public String tag;//标签
        public String unit;//单位（%或元）
        public String textType;//文本纯文本或者富文本
        public String remark;//备注信息
    }

    //金额趋势
    public static class TendencyData{
       public String date;
       public String asset;//绝对值
    }

    public static class AssetClassification{
        public String assetClassificationsTitle;
        public String assetTips;//资产提示
        public List<AccountBillModel.TextPair> assetList;
    }
}
