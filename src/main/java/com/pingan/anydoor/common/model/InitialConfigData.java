package com.pingan.anydoor.common.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The body of the initial config: shade colour, message-center settings, app signatures and the
 * personal-center settings. personalCfg and appSignMap are filled from the others after parsing.
 */
public class InitialConfigData {

    private String maskColor;

    private String maskRatio;

    public String msgCenterSwitch;

    public String msgCenterUrl;

    public int messageCount;

    public long messageTimeLimit;

    private String appSign;

    public String personalCfgList;

    public transient HashMap<String, String> personalCfg;

    private transient Map<String, String> appSignMap;

    public String getMaskColor() {
        return maskColor;
    }

    public String getMaskRatio() {
        return maskRatio;
    }

    public String getAppSign() {
        return appSign;
    }

    public String getPersonalCfgList() {
        return personalCfgList;
    }

    public void setPersonalCfg(HashMap<String, String> personalCfg) {
        this.personalCfg = personalCfg;
    }

    public Map<String, String> getAppSignMap() {
        return appSignMap;
    }

    public void setAppSignMap(Map<String, String> appSignMap) {
        this.appSignMap = appSignMap;
    }
}
