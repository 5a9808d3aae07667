package com.pingan.anydoor.common.model;

/**
 * The push-config server's body: whether update notices are pushed ("Y"/"N") and the hours
 * between two notices.
 */
public class SdkPushMessageConfig {

    private String pushSwitch;

    private long cycleTime;

    public String getPushSwitch() {
        return pushSwitch;
    }

    public void setPushSwitch(String pushSwitch) {
        this.pushSwitch = pushSwitch;
    }

    public long getCycleTime() {
        return cycleTime;
    }

    public void setCycleTime(long cycleTime) {
        this.cycleTime = cycleTime;
    }
}
