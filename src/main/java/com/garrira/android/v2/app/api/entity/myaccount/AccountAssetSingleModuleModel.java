package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

/**
 *  单模块实体
 */
public class AccountAssetSingleModuleModel extends JsonModel {
    public String moduleName;//模块标题
    public String moduleType;//模块类型，用来指示UI所使用的模版
    public String moduleDesc;//模块标签描述
    public String cachePolicy;//缓存策略
    public List<AccountAssetSingleEntranceModel> entranceList;//各模块子入口列表

    /**
     * Declared as a non-static inner class, so an instance can only be created with an enclosing
     * AccountAssetSingleModuleModel. SummaryInfo is the same.
     */
    public class AccountAssetSingleEntranceModel {
        public String schemaUrl;//跳转的url（Schema等）
        public String titleName;//入口标题名称
        public String tag;//子标签描述
        public String code;//入口代号	COUPONS - 优惠券，COINS -流金币，REDEEM_COINS - 兑换流金币，WALLETS -钱包
                                //SCORE - 流金分（资产板块），FRIENDS - 我的朋友,    EXPERIENCE - 新手体验金，
                                //REBATE - 返现金额,    GIFTS - 礼品，AWARD - 我的奖励，UPGRADES - 我的升级，
                                //SIGN_REDEEM - 签到兑换  ，FRIENDS_POINTS - 朋友流金分（我的朋友板块），
                                //GRABBAG - 惊喜锦囊  ，FORTUNE_POINTS - 流金分（福袋中心），INCOME -流金收益
        public String identity;//入口标签分辨标识
        /**
         * Each entrance can carry several summary texts; the list can be null or empty.
         */
        public List<SummaryInfo> summaryInfos;
    }
    public class SummaryInfo{
        public String text;//文字内容
        public String textType;//文字显示的格式 SPECIAL-特殊文字（固定遍为红色)
        public String unit;//单位
        public String schema;//跳转
        public String remark;//标签描述
    }
}
