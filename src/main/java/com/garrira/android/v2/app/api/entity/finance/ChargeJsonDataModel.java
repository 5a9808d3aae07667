/*
 * Holds the recharge page response: a result id and message, an agreement link, and a data block.
 * The data block is split into user info, business limits, the available balance, code settings,
 * the bound card, an entrance info block and a token-code info block. Every nested class
 * implements Serializable, as the whole object graph must for Java serialization of the outer
 * model to succeed. Amounts, limits, flags and timers are Strings, so callers parse numbers and
 * compare flag text themselves.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;

public class ChargeJsonDataModel extends JsonModel implements Serializable {

    public String resultId;//1成功，0失败，2风控失败，5需要高频otp失败
    public String resultMsg;
    public Data data;
    public String rechargeContractLink; // 充值保证金协议的连接

    /**
     * Each sub-block is null when its key is absent from the response.
     */
    public static class Data implements Serializable{
        public UserInfo userInfo;
        public BizParameter bizParameter;
        public Account account;
        public OtpParameter otpParameter;
        /**
         * Only the card's last four digits are held, not the full account number.
         */
        public BankInfo bankInfo;
        public LboEntranceInfoEntity lboEntranceInfo;
        public TokenOtpOpenInfo tokenOtpOpenInfo;

        public static class TokenOtpOpenInfo implements Serializable {
            public String tipMsg;
            public String aboutTitle;
            public String aboutContent;
        }

        public static class LboEntranceInfoEntity implements Serializable {
            // lbo信息
            public String trackerTitle;//跟踪现金开关开启的标题
            public String buttonTitle;//跟踪收益开启的标题
            public String buttonFirstIntro;//跟踪现金开关开启的指导文案
            public String buttonSecondIntro;//跟踪收益开启的指导文案
            public String schemeUrl; // schemeUrl //lbo相关连接
        }

        public static class UserInfo implements Serializable{
            public String name;//姓名
            public String userName;//用户真实姓名
            public String idType;//用户证件类型
            public String mobileNoMask;//用户手机号码
            public String tradingPasswordStatus;//用户交易密码状态
            public String isNewUser;//用户身份
            public String rechargeNotice;//充值注册提示
        }

        /**
         * Every limit here is a String, so turning it into an amount is left to the reader, and an
         * empty or missing value has to be handled before parsing.
         */
        public static class BizParameter implements Serializable{
            public String closeTips;//限制充值的提示
            public String isClose;//是否限制充值
            public String nowDate;//时间
            public String arriveTime;//预计到账时间
            public String rechargeMaxAmountEveryday;//第三方支付错误信息（内容）
            public String rechargeMaxAmount;//第三方支付错误信息（内容）代扣时使用
            public String cmsRechargeFeeAmount;//注册时使用
            public String rechargeMinAmountCms;//1000后续使用
            public String validMaxRechargeAmount;//注册时使用
            public String isRechargeByTransfer;//是否显示线下转账
            public String transferTips;//转账支付tips
            public String transferStatus;//转账支付提现额度提示状态 ( AC 通过, VE 待审核, REF 拒绝)
        }

        /**
         * availableFund is the only field, and it is a String, not a number.
         */
        public static class Account implements Serializable{
            public String availableFund;//可充值余额
        }

        public static class BankInfo implements Serializable{
            public String bankCode;//银行编号
            public String lastFourAccountNo;
            public String id;
            public String bankIcon;
            public String bankName;//银行名称
        }

        public static class OtpParameter implements Serializable{
            public String otpType;//超出次数 "":ses 00:lte,10:asc
            public String telOtpSwitch;//语音验证码开关
            public String phoneNo;//电话号码
            public String otpSwitch;//短信验证码开关
            public String dynamicType;//e2e onetimestake
            public String waitTime;//超出次数等待按钮时间
            public String countDownSeconds;//重发计时时间
        }
    }
}
