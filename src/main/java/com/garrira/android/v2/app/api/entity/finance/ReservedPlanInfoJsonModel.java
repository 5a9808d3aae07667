/*
 * Gathers what one plan screen needs: pay date text, the plan itself, contract info and a data
 * block. The data block nests recharge limits, user identity, bank account, product detail and a
 * contract list. The plan reuses the Parcelable entity from ReservedProductsJsonModel, while every
 * other nested type is a plain public-field holder with no behaviour. Apart from a few ints and
 * booleans, values are strings and stay null when absent.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class ReservedPlanInfoJsonModel extends JsonModel {

    public PlanPayDateInfoEntity planPayDateInfo;
    /**
     * Typed as the Parcelable entity, so this plan object can be written to a Parcel and rebuilt
     * by its CREATOR.
     */
    public ReservedProductsJsonModel.ReservedProductGsonEntity planData;
    public String contractInfo;
    public DataEntity data;
    public String res_code;
    public String res_msg;

    public static class PlanPayDateInfoEntity {

        public String title;
        /**
         * Null rather than empty when unset; check before iterating.
         */
        public List<String> items;
    }

    public static class DataEntity {

        public RechargeInfoEntity rechargeInfo;
        public UserInfoEntity userInfo;
        public BankAccountDetailDTOEntity bankAccountDetailDTO;
        public ProductDetailEntity productDetail;
        public List<ContractsEntity> contracts;

        public static class RechargeInfoEntity {

            /**
             * Both limits are strings and must be parsed before comparing them with an amount.
             */
            public String rechargeMaxAmount;
            public String rechargeMaxAmountEveryday;
        }

        /**
         * Every identity and status value is a string, including age and birthday, so numeric or
         * date use needs parsing.
         */
        public static class UserInfoEntity {

            public String alias;
            public String mobileNo;
            public String name;
            public String idType;
            public String idNo;
            public String fullName;
            public String sex;
            public String email;
            public String age;
            public String idTypeDesc;
            public String userId;
            public String birthday;
            public String nameAuthentication;
            public String riskVerifyStatus;
            public String securityQuestionStatus;
            public String v8RiskStatus;
        }

        /**
         * Same field set as BankAccountDetailGson in ReservedInvestDetail but a separate class, so
         * values must be copied field by field between them.
         */
        public static class BankAccountDetailDTOEntity {
            public String id;
            public String bankName;
            public String bankId;
            public String bankAccount;
            public String bankCode;
            public String tenpayCityId;
            public String createdAt;
            public String source;
            public String isValid;
        }


        public static class ProductDetailEntity {

            public String productType;
            public String lockPeriod;
            public String increaseInvestAmount;
            public String salesChannel;
            public String adjustPrice;
            public String ruleAbstract;
            public String newCoinProcessSwitch;
            public String interestRateDisplay;
            public String productCategory;
            public String price;
            public String investPeriodDisplay;
            public String code;
            public String isDanbao;
            public String interestRatePerSevenDay;
            public String isForNewUser;
            public String productId;
            public String sourceType;
            public String productStatus;
            public String priceAdjustmentFlag;
            public String benefitPerTenThousand;
            /**
             * The only int in the product detail, so it reads 0 when unset; the other amounts and
             * rates are strings.
             */
            public int minInvestAmount;
            /**
             * Reward entries; null when absent, so check before iterating.
             */
            public List<InvestRewardInfoEntity> investRewardInfo;

            public static class InvestRewardInfoEntity {

                public String presentAmount;
                public String description;
                public String shortDesc;
                public String ruleType;
                public String ruleName;
            }
        }

        public static class ContractsEntity {

            public String contractName;
            public String contractLink;
            /**
             * Primitive boolean, so a contract without this value reads false.
             */
            public boolean needParam;
        }
    }
}
