/*
 * Holds the app-wide configuration response: code, subcode and message beside a result object of
 * feature switches, URLs, upload settings, a string list and nested switch groups. Switches come
 * in two forms, booleans and Strings, so the String ones such as isOpen and spartaSwitch must be
 * compared as text. The static nested entity classes group related settings.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class AppConfigModel extends JsonModel {

    public String subcode;
    public String code;
    public String message;
    public ResultEntity result;

    public static class ResultEntity{
        public String isOpen;
        public String garriraCoinText;
        public String alertMessage;
        public String calculatorURL;
        public String appVersion;
        public String isUploadContacts;
        public String isUploadJq;
        public String lumiAllCityPeriod;
        public String contactsUploadSpaceTime;
        public String unionLoginUrl;
        public String lumiSports;
        public String faceSignURL;
        public List<String> commonWebWhiteList;
        public boolean unionLoginSwitchNew;
        public boolean pwdRSAswitch;
        public String spartaSwitch; // 薪航计划是否开启  b: 开启
        /**
         * This starts as true, so the seven-day figure stays shown when the key is missing. Gson
         * keeps field initializers when it can call a no-argument constructor, which this static
         * class has implicitly.
         */
        public boolean isShowAccountSevenIncome = true; // 展示七日年化
        public String investAgentSwitch;
        public ExtraInfoEntity extraInfo;
        public FlowSwitchEntity flowSwitch;
        public RestfulSwitchEntity restfulSwitch;
        public GameConfigueEntity gameConfigue;
        public List<SyncDomainEntity> syncDomainConfig;


        public static class ExtraInfoEntity{
            public String loginFlag; // 微信
            public String weChatId;
            public String weChatName;
            public String isNeedDeviceInfo; // 是否需要采集设备信息

        }
        public static class FlowSwitchEntity{
            public boolean downloadSwitch; // 流量下载
            public boolean insuranceAPISwitch; // 商险sdk
        }

        public static class RestfulSwitchEntity{
            public boolean myPoints; // 我的积分
        }

        public static class GameConfigueEntity {
            public String isOpen;
            public String extranceUrl;
        }

        public static class SyncDomainEntity{
            public String domainKey;
            public String completeHost;
            public String syncDomain;
        }
    }


}
