/*
 * Home navigation tabs plus two extra values, EXIT_APP and NOT_CHANGE, each with a numeric code
 * and a string label that getLabel, getTag and getKey all return.
 */
package com.garrira.android.v2.base.component.jump;

public enum NaviTab {

    NAVI_MAIN(0, "NaviMain"), 
    NAVI_INVEST(1, "NaviInvest"),
    NAVI_DISCOVERY(2, "NAVIDiscovery"),
    NAVI_ACCOUNT(3, "NaviAccount"),
    NAVI_MORE(4, "NaviAbout"),
    
    EXIT_APP(9999, "exitApp"),
    NOT_CHANGE(9998, "NotChange");
    
    private int code;
    private String label;
    
    private NaviTab(int code, String label) {
        this.code =  code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }
    public String getLabel() {
        return label;
    }

    public String getTag() {
        return label;
    }

    public String getKey() {
        return label;
    }
    
    /**
     * Maps codes 0 to 3 to their tabs; any other code, including 4, 9998 and 9999, yields
     * NAVI_MAIN.
     */
    public static NaviTab fromCode(int code) {
        NaviTab tab = NAVI_MAIN;
        switch (code) {
        case 0:
            tab = NAVI_MAIN;
            break;
        case 1:
            tab = NAVI_INVEST;
            break;
        case 2:
            tab = NAVI_DISCOVERY;
            break;
        case 3:
            tab = NAVI_ACCOUNT;
            break;
        }
        return tab;
    }
}
