/*
 * Maps a recommendation reply. resCode and resMsg report the outcome (1 and Success in the
 * sample), and responseBody holds recommended products plus extra data. recData lists products
 * with their rate, term, amount, tags and detail URL. extraRecData groups product ids by
 * investment amount level and gives each product's available coupon count. A product in recData
 * lines up with its coupon count by matching RecDataEntity.id to ProductExtraInfoListEntity.id: in
 * the sample, id 1822933 has "79" coupons at the "1326" level.
 */
package com.garrira.android.v2.app.api.entity.other;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class BestOptionInvestDadaModel extends JsonModel {

    /**
     * responseBody : {"extraRecData":{"investAmountLevelList":[{"investAmountDisplay":"200","productExtraInfoList":[{"id":1822976,"availableCoupons":"15"},{"id":1823114,"availableCoupons":"0"},{"id":1822819,"availableCoupons":"0"}]},{"investAmountDisplay":"1326","productExtraInfoList":[{"id":1822071,"availableCoupons":"58"},{"id":1822076,"availableCoupons":"0"},{"id":1822933,"availableCoupons":"79"},{"id":1822994,"availableCoupons":"2"}]},{"investAmountDisplay":"2896","productExtraInfoList":[{"id":1822962,"availableCoupons":"120"},{"id":1822083,"availableCoupons":"0"},{"id":1822978,"availableCoupons":"320"},{"id":1823051,"availableCoupons":"36"}]}],"defaultInvestAmountDisplay":""},"recId":"2d6c9be8-9772-4bf1-80ee-83ac95ba61d5","recData":[{"ratioValue":"12.48","termOrFeeValueUnit":"天","termOrFeeValue":"180","investAmount":"14,586.00","ratioLabel":"预期年化","id":1822933,"highlightFields":[],"productDisplayName":{"v1":"拍拍贷灵活计划44月F001期"},"productCategory":"DZKTCBT","transferableDesc":"买入后15天可卖出","investAmountUnit":"元","ratioFormat":"values","tags":[{"name":"票据\u2022短周期","desc":"\"高端酒店业主方\"票据收益权，期限短,安全性高。","v1":"熟悉的企业让人心安"},{"name":"循环受让","desc":""}],"productDetailUrl":"http://components.example/component/welcome?componentId=lufax_component_product_channel_product_info_dbc89d207cf11dc1ca8dafd68535d92b&amp;appEnv=inner&#38;needLogin=true&#38;productId=1822933&#38;productCategory=DZKTCBT&#38;channel=oss_as#/","creditServiceInstitution":""},{"ratioValue":"12.48","termOrFeeValueUnit":"天","termOrFeeValue":"180","investAmount":"20,000.00","ratioLabel":"预期年化","id":1822994,"highlightFields":["GDIN"],"productDisplayName":{"v1":"管道计划-1629"},"productCategory":"DZKTCBT","transferableDesc":"买入后15天可卖出","investAmountUnit":"元","ratioFormat":"values","tags":[{"name":"票据\u2022短周期","desc":"\"高端酒店业主方\"票据收益权，期限短,安全性高。","v1":"熟悉的企业让人心安"},{"name":"循环受让","desc":""}],"productDetailUrl":"http://components.example/component/welcome?componentId=lufax_component_product_channel_product_info_dbc89d207cf11dc1ca8dafd68535d92b&amp;appEnv=inner&#38;needLogin=true&#38;productId=1822994&#38;productCategory=DZKTCBT&#38;channel=oss_as#/","creditServiceInstitution":"中国银行股份有限公司浙江绍兴上虞支行"}]}
     * responseId : Pl68qEudmKMe0188J02PpyUObwJNx0
     * resCode : 1
     * resMsg : Success
     */

    public ResponseBodyEntity responseBody;
    public String responseId;
    public int resCode;
    public String resMsg;

    /**
     * recId is a string id covering the whole reply, and recData may hold any number of products,
     * two in the sample.
     */
    public static class ResponseBodyEntity {
        public ExtraRecDataEntity extraRecData;
        public String recId;
        public List<RecDataEntity> recData;
    }

    /**
     * defaultInvestAmountDisplay is empty in the sample. Each level's investAmountDisplay is a
     * plain digit string such as "200", and each level lists three or four products there.
     */
    public static class ExtraRecDataEntity {
        public List<InvestAmountLevelListEntity> investAmountLevelList;
        public String defaultInvestAmountDisplay;
    }

    public static class InvestAmountLevelListEntity {
        public String investAmountDisplay;
        public List<ProductExtraInfoListEntity> productExtraInfoList;
    }

    /**
     * id is a long, matching the type of RecDataEntity.id. availableCoupons is a string such as
     * "0" or "120", so parse it before comparing counts.
     */
    public static class ProductExtraInfoListEntity {
        public long id;
        public String availableCoupons;
    }

    /**
     * Amounts and rates stay strings as sent, so formatted values such as "14,586.00" and "12.48"
     * keep their commas and decimals and must be parsed before any arithmetic. progress is a boxed
     * Float, so it is null when the reply has no progress value, as in the sample. highlightFields
     * is empty for one sample product and ["GDIN"] for the other. creditServiceInstitution can
     * arrive as an empty string.
     */
    public static class RecDataEntity {
        public String ratioValue;
        public String termOrFeeValueUnit;
        public String termOrFeeValue;
        public String investAmount;
        public String ratioLabel;
        public long id;
        public String productDisplayName;
        public String productCategory;
        public String transferableDesc;
        public String investAmountUnit;
        public String ratioFormat;
        public List<TagDataEntity> tags;
        public String productDetailUrl;
        public Float progress;
        public List<String> highlightFields;
        public String creditServiceInstitution;
    }

    /**
     * Only name and desc have fields here. Other keys in the sample tags, such as v1, have no
     * matching field in this type.
     */
    public static class TagDataEntity {
        public String name;
        public String desc;
    }
}
