/*
 * Names the two close actions a close jump can request, each pairing its URL key with a
 * descriptive label.
 */
package com.garrira.android.common.route;

public enum CloseMode {
    POP_CURRENT_CONTROLLER("popcurrentcontroller", "关闭当前容器"),
    CLOSE_TO_NEW_USER_LIST("closetonewuserlist", "关闭当前容器跳转新客列表");

    private String key;
    private String label;

    public String getKey() {
        return key;
    }

    CloseMode(String key, String label) {
        this.key = key;
        this.label = label;
    }
}
