/*
 * Product recommendations for the account page, split into one block for existing customers and
 * one for new customers. The existing-customer block carries a location string, a repayment
 * summary, and a list of recommended products with rate, term and fee texts and tags. The
 * new-customer block carries promotions and top products, each wrapping a ProductInfo.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class AccountRecommendBusinessModel extends JsonModel {

    public RecommendEntity rcmd;

    /**
     * Both branches are plain references that stay null unless set, so readers should check each
     * one before use.
     */
    public static class RecommendEntity{
        public OldCustomerRecommend oldCustomer;
        public NewCustomerRecommend newCustomer;
    }

    //老客的推荐数据
    public static class OldCustomerRecommend{
        public String location;
        public OldRecommendProduct rcmdProduct;
        public List<RecommendProduct> oldCustomerRcmdProducts;
    }

    /**
     * Has the same six fields as RemainingRepayEntity in the account model, so values can be
     * mapped across by name.
     */
    public static class OldRecommendProduct {
        public String hasRemainingRepay;
        public String collectionAmount;
        public String collectionDay;
        public String remainingRepayUrl;
        public String commendIconText;
        public String commendDescription;
    }

    public static class NewCustomerRecommend{
        public NewCustomerPromotion newCustomerPromotion;
        public List<NewCustomerTopPromteProduct> newCustomerTopPromoteProducts;
    }

    public static class NewCustomerTopPromteProduct{
        /**
         * Wraps a single ProductInfo from the finance entities instead of repeating its fields.
         */
        public ProductInfo productInfoGson;
    }

    public static class NewCustomerPromotion{
        public String promotionTitle;
        public List<Promotion> promotions;
    }

    public static class Promotion{
        public String promotionName;
        public String promotionDescription;
        public String promotionUrl;
    }

    public static class RecommendProduct{
        public String canRealized;

        public String productDisplayName;//产品显示名称
        public String productName;//产品名称
        public String productDetailUrl;//产品详情
        public String subType;//产品小类 SEC_FUND_PERFORMANCE（业绩基金），更多参考产品小类列表
        public String investAmount;//起投金额
        public String investAmountUnit;//起投金额的单位
        public String creditServiceInstitution;
        public String availableCoupons; //用于展示可使用的优惠券金额, 为空时不展示,例如:可用5元优惠券
        public List<String> productGroup; //用于组团购影子产品数据梳理, 为空时表示非组团购产品
        public List<String> highlightFields;//指定字段文案加亮显示，eg.1.“筹款中”和“募资进度”中间那段文字，当用户投资该标的后，该字段会变成实时投资人数，但是加亮的字符串不会变。2.年化利率&期限字段加亮。
        public String progress;
        public String promoWords;//产品自定义字段
        public String transferableDesc;// 可转让 非空时展示 可转让部分
        public String termAreaValueUnit;// 期限 格式 30天+
        public String termAreaValueprivate;// 期限值
        public String id;
        public String salesPromo;
        public String feeValue;
        public String feeLabel;
        public String ratioLabel; //利率或者固定金额或者净值，之类似"*预期年化*%"的模板
        public String ratioValue; //但当产品小类为“业绩基金”时，对应实例值位“净值”

        public String termOrFeeValue;//期限或者手续费
        public String termOrFeeValueUnit;//期限或者手续费的单位

        //除了使用highlightFields来配置字段加亮，还可以使用如下字段上升/下降标识字段
        public List<Tag> tags;
    }

    /**
     * Has the same name and description shape as the tag type in the account model's recommended
     * promotions.
     */
    public static class Tag{
        public String name;
        public String desc;
    }
}
