/*
 * Keeps the offline-package settings in memory. They are loaded once from PrefsManagerV2 when the
 * singleton is first used, and each setter updates the field and persists it. It also provides two
 * time gates: needsUpdate compares elapsed time with the update interval, and shouldCheck allows
 * one check per minute.
 */
package com.garrira.android.lixianbao;

import com.garrira.android.cache2.PrefsManagerV2;

public class LiXianBaoPrefs {
    private int netType;
    private int updateInterval;
    private int flag;
    private long lastUpdateTime;

    private long lastCheckTime;

    /**
     * Holder idiom: the instance and its preference reads are created on the first getInstance
     * call, made thread-safe by class initialization.
     */
    private static class SingletonHolder {
        private static final LiXianBaoPrefs instance = new LiXianBaoPrefs();
    }
    public static final LiXianBaoPrefs getInstance() {
        return LiXianBaoPrefs.SingletonHolder.instance;
    }

    private LiXianBaoPrefs(){
        netType = PrefsManagerV2.getInstance().getIntOrDefault("sp_key_lixianbao_net_type", 0);
        // Defaults are net type 0, a 5-minute interval, both times 0 and flag 0.
        updateInterval = PrefsManagerV2.getInstance().getIntOrDefault("sp_key_lixianbao_update_interval", 5);
        lastUpdateTime = PrefsManagerV2.getInstance().getLongOrDefault("sp_key_lixianbao_last_update_time", 0L);
        lastCheckTime = PrefsManagerV2.getInstance().getLongOrDefault("sp_key_lixianbao_last_check_time", 0L);
        flag = PrefsManagerV2.getInstance().getIntOrDefault("sp_key_lixianbao_flag", 0);
    }

    public int getNetType() {
        return netType;
    }

    /**
     * Returns the int flag widened to long; Intercept serves files only when it equals 1.
     */
    public long getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
        PrefsManagerV2.getInstance().setInt("sp_key_lixianbao_flag", this.flag);
    }

    public void setNetType(int netType) {
        this.netType = netType;
        PrefsManagerV2.getInstance().setInt("sp_key_lixianbao_net_type", this.netType);
    }

    public void setUpdateInterval(int updateInterval) {
        // Clamped to at least 5 minutes, so 3 is stored as 5.
        this.updateInterval = updateInterval < 5 ? 5:updateInterval;
        PrefsManagerV2.getInstance().setInt("sp_key_lixianbao_update_interval", this.updateInterval);
    }

    public void markUpdated() {
        lastUpdateTime = System.currentTimeMillis();
        PrefsManagerV2.getInstance().setLong("sp_key_lixianbao_last_update_time", this.lastUpdateTime);
    }

    public boolean needsUpdate() {
        // The interval is in minutes. With 5, this becomes true once more than 300000 ms have
        // passed, and it is always true while lastUpdateTime is still 0.
        long minute = updateInterval >= 5 ? updateInterval : 5;
        return (System.currentTimeMillis() - lastUpdateTime) > (minute * 60 * 1000);
    }

    private void updateLastCheckTime(){
        lastCheckTime = System.currentTimeMillis();
        PrefsManagerV2.getInstance().setLong("sp_key_lixianbao_last_check_time", lastCheckTime);
    }

    /**
     * A true result records the current time, so a second call within 60 seconds returns false.
     * The time is persisted, so the gate holds across restarts.
     */
    public boolean shouldCheck() {
        if((System.currentTimeMillis() - lastCheckTime) > 60 * 1000) {
            updateLastCheckTime();
            return true;
        }
        return false;
    }
}
