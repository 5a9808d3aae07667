package com.garrira.android.v2.app.api.entity.myaccount.mobiletoken;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class TokenStatusDetailModel extends JsonModel {

    /**
     * tokenStatus : I
     * upContent : {"data":{"title":"已开启用户","openedUsers":[]},"tips":["小鲁提醒：在您操作投资或提现等资金操作时，需要输入动态安全验证码токен确认您的交易，如果您手机丢失或者被盗，交易密码被暴力破解，非本人操作的资金操作将可能导致您资金损失。开启后可大幅提升账户安全性。"],"title":"为什么需要开启手机токен","icon":"AUTHORITY_TOKEN_IMAGE_STATUS_IU_A_ICON","auctionStatement":["小鲁提醒：","拍卖说明文案"],"stepInfos":[{"icon":"AUTHORITY_TOKEN_STEP_SETTING_PASSWORD_ICON","data":"为提高系统安全性及后续操作的便捷性，请您开启后，设置手机токen交易密码。","info":"设置交易密码","message":{"uiType":"alert_data","alertTitle":"","alertTxt":"为提高系统安全性及后续操作的便捷性，请您在开启手机токен后设置交易密码。","buttonTxt":"我知道了","action":"","data":{"title":""}}},{"icon":"AUTHORITY_TOKEN_STEP_OPEN_ICON","data":"","info":"开启手机токен","message":{"uiType":"","alertTitle":"","alertTxt":"","buttonTxt":"","action":"","data":{"title":""}}},{"icon":"AUTHORITY_TOKEN_STEP_SUCCESS_ICON","data":"开启成功后的下一次登录，需要进行动态口令验证的设置。","info":"成功","message":{"uiType":"","alertTitle":"","alertTxt":"","buttonTxt":"","action":"","data":{"title":""}}}]}
     * downContent : {"data":{"title":"已开启用户","openedUsers":[]},"tips":["一旦关闭后，将无法保证您进行资金操作的安全性，如您遭遇手机被盗，您的资金或将无法保留。"],"title":"为什么需要开关手机токен"}
     */

    public String tokenStatus;
    public ContentEntity upContent;
    public ContentEntity downContent;

    /**
     * tips and auctionStatement are lists of text lines. icon holds a key string such as
     * AUTHORITY_TOKEN_IMAGE_STATUS_IU_A_ICON, not a URL.
     */
    public static class ContentEntity {
        public ContentDataEntity data;
        public List<String> tips;
        public String title;
        public String icon;
        public List<String> auctionStatement;
        public List<StepInfosEntity> stepInfos;
    }

    /**
     * This type is used both for a block header and for a message's data, where the sample fills
     * only title. openedUsers is an empty list in the sample.
     */
    public static class ContentDataEntity {
        public String title;
        public List<String> openedUsers;
    }

    public static class StepInfosEntity {
        public String icon;
        public String data;
        public String info;
        public MessageEntity message;

        /**
         * In the sample only the first step sets uiType to alert_data, with alert text and a
         * button label. The other steps leave every field empty.
         */
        public static class MessageEntity {
            public String uiType;
            public String alertTitle;
            public String alertTxt;
            public String buttonTxt;
            public String action;
            public ContentDataEntity data;
        }
    }
}
