/*
 * The account home response: user profile, asset figures, an attention tip, a collection calendar,
 * a list of investment types, an insurance switch and pull-refresh texts. Asset figures share
 * AssetEntity, a shape of text, unit and link that can be cloned, so a caller can change a copy
 * for display without touching the parsed one. Three of the nested types implement Serializable,
 * so their instances can be written out whole.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class AccountBusinessModel extends JsonModel{
    public AccountBusinessModel.PingAnAccDTO pingAnAccDTO;
    public UserInfoEntity userInfo;
    public AccountBusinessModel.Asset asset;
    public AccountBusinessModel.AttentionTip attentionTip;
    public List<AccountBusinessModel.CollectionCalendarDetailGson> collectionCalendarDetailGsonList;
    public List<AccountBusinessModel.AssetEntity> myInvestTypeList;
    public boolean accountInsuranceSwitch;
    public List<String> pullRefreshDesc;

    public static class CollectionCalendarDetailGson {
        public String collectionDay;
        /**
         * Starts at BigDecimal.ZERO when an instance is constructed, so an entry whose amount is
         * never set adds up as zero instead of failing on null.
         */
        public BigDecimal collectionAmount = BigDecimal.ZERO;
        public String planStatus;
        public int collectionCount;
    }

    public static class AttentionTip {
        public String attentionTip;
        public String attentionType;//个险 retailDesc
        public String schema;

        //标识这个接口需要的埋点数据，key(PBOC/LIFEPINGAN) value("0"/"1")
        public String burialSiteType;
        public String tipsSubfix;
    }


    /**
     * Display shape for one figure: text with its type and unit, a link schema, a tag and a
     * remark. Asset uses it for every field except accountPromotionDTO.
     */
    public static class AssetEntity implements Cloneable {
        public String tag;
        public String text;
        public String textType;
        public String unit;
        public String schema;
        public String remark;//标签描述

        /**
         * Returns a shallow copy from Object.clone, which the Cloneable declaration allows. The
         * copy shares the same String instances, but strings are immutable, so reassigning a field
         * on either object leaves the other unchanged.
         */
        @Override
        public AssetEntity clone() {
            AssetEntity clone;
            try {
                clone = (AssetEntity) super.clone();
            } catch (Exception e){
                e.printStackTrace();
                clone = new AssetEntity();
                clone.text = text;
                clone.textType = textType;
                clone.unit = unit;
                clone.schema = schema;
                clone.remark = remark;
                clone.tag = tag;
            }
            return clone;
        }
    }

    public static class Asset{
        public AssetEntity availableTotalAmount;
        public AssetEntity incomeAmount;
        public AssetEntity availableCoinAmount;
        public AssetEntity lujinbaoTip;
        public AccountBusinessModel.AccountPromotionDTOEntity accountPromotionDTO;
        public AssetEntity lujinbaoUpgrade;
        public AssetEntity allIncomeAmount;
    }

    /**
     * Serializing this writes out the contracts list as well, so each element must be
     * Serializable, which Contract is.
     */
    public static class AccountPromotionDTOEntity implements Serializable{
        public String lboPromotionTitle;
        public String lboPromotionImgUrl;
        public String agreement;
        public String res_code;
        public String res_msg;
        public String userHasAutoBuySwitchFlag;
        public String frequency;
        public String version;
        public List<AccountBusinessModel.Contract> contracts;
    }
    public static class Contract implements Serializable  {
        public String name;
        public String link;
    }

    public static class UserInfoEntity{

        public String mobileNo;
        public String maskMobileNo;
        /**
         * userId and status are ints while most other fields are strings, so both read 0 on a
         * fresh instance that never had them set.
         */
        public int userId;
        public String nameAuthentication;
        public String idNo;
        public String riskVerifyStatus;
        public String emailVerifyStatus;
        public String v8RiskStatus;
        public int status;
        public String userRole;
        public String userType;
        public String enterpriseFlag;
        public String idNoSecret;
        public String riskVerifyDate;
        public String riskVerifyExpiryDate;
        public int riskVerifyLeftCount;
        public int riskVerifyTotalCount;
        public String riskVerifyResetDate;
        public boolean isCanResetRiskVerify;
        public boolean isShowExpiriedDate;
        public String cardBindStatus;
        public String partyNo;
        public String name;
        public String idType;
        public String avatarUrl;
        public String level;
        public String isVipUser;
        public String isNewUser;
        public String securityQuestionStatus;
        public String avatarStatus;
        public String employeeNo;
        public String tradingPasswordStatus;
        public String alias;
        public String sex;
        public String age;
        public String birthday;
        public String email;
        public String otpType;
        public ScoreInfoEntity scoreInfo;
        public String nationality;
        public String regTime;
        public boolean isRiskVerifyExpiried;
        public String fullName;
        public String passwordStatus;
        public String surname;
        public String idTypeDesc;
        public String idValidEndDate;

    }

    //用户积分
    public static class ScoreInfoEntity{
        public String text;//显示的积分
        public String schema;
        public String textType;//是否显示红色|1是，0-否
    }


    /**
     * Serializable like AccountPromotionDTOEntity and Contract. Its version and frequency are ints
     * and isForce is a boolean, so on a fresh instance they read 0 and false.
     */
    public static class PingAnAccDTO implements Serializable{
        public String title;
        public String content;
        public String detailTitle;//详情标题
        public String detailUrl;//详情标题下的链接
        public String buttonLabel;
        public String linkName;
        public String mark;//完成状态（LINKED已链接，UPGRADED已升级，"null" 未链接，服务器返回的“null"才应当使用这个值，ｎｕｌｌ／不返回不应使用）
        public String promoteDesc;
        public String pinganAccSchema;
        public int version;
        public boolean isForce;
        public int frequency;

        //客户端扩展字段
        public String delayTime;
    }


}
