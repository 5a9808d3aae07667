/*
 * Holds the string constants for the app card: one plain string value, an ID for each app, and a
 * default color for each app. Nothing here links an ID to its color. The two nested classes pair
 * up only through the shared suffix of their constant names, so adding an app means adding a
 * constant to each.
 */
package com.pingan.anydoor.module.app.model;

/**
 * AppCard 常量
 */

public class AppConstants {

    /**
     * SDK 第一次安装
     */
    public static final String SDK_FIRST_INSTALL = "sdk_first_install";

    /**
     * 应用 ID
     */
    public static final class AppId {
        /**
         * Every ID constant here has a color constant in AppDefaultColor with the same suffix.
         */
        public static final String APPID_YQB = "PA02700000000_01_YQB";
        public static final String APPID_LJS = "PA02500000000_01_LJS";
        public static final String APPID_AELC = "PA00500000000_01_AELC";
        public static final String APPID_TZYH = "PA011TZB01X00_01_FPRJ";
        public static final String APPID_PAPU = "PA01700000000_01_CFS";
        public static final String APPID_PAWIFI = "PA01100000000_01_WIFI";
        public static final String APPID_TXT = "PA01100000000_01_TXT";
        public static final String APPID_HCZ = "PA00300000000_01_HCZ";
        public static final String APPID_PARS = "PA00200000000_01_APP";
        public static final String APPID_PAEQY = "PA00800000000_01_EQY";
        public static final String APPID_PACP = "PA02100000000_01_PACP";
        public static final String APPID_PACZ = "PA01300000000_01_CZYH";
        public static final String APPID_YZT = "PA02100000000_01_YZT";
        public static final String APPID_KDYH = "SZDBK00000000_01_KDYH";
        public static final String APPID_WLT = "PA02100000000_01_WLT";
        public static final String APPID_HYS = "PA00900000000_01_JKGJ";
    }

    /**
     * 各应用的默认颜色，格式为 "R,G,B"
     */
    public static final class AppDefaultColor {
        /**
         * To use a value, split it on the commas into three integers. For example, 22,102,89 gives
         * red 22, green 102 and blue 89, and each channel shown lies between 0 and 255.
         */
        public static final String COLOR_AELC = "22,102,89";
        public static final String COLOR_WLT = "36,128,205";
        public static final String COLOR_LJS = "250,135,42";
        public static final String COLOR_YQB = "216,38,148";
        public static final String COLOR_PACP = "99,170,78";
        public static final String COLOR_TXT = "0,51,165";
        public static final String COLOR_PAWIFI = "255,109,28";
        /**
         * TZYH, YZT and PARS all share the grey 153,153,153, so their default colors cannot tell
         * them apart.
         */
        public static final String COLOR_TZYH = "153,153,153";
        public static final String COLOR_PAEQY = "165,120,204";
        public static final String COLOR_PAPU = "52,110,171";
        public static final String COLOR_YZT = "153,153,153";
        public static final String COLOR_PACZ = "241,176,17";
        public static final String COLOR_PARS = "153,153,153";
        public static final String COLOR_KDYH = "245,127,37";
        public static final String COLOR_HCZ = "230,65,155";
        /**
         * The sixteen colors here match the sixteen IDs in AppId one to one.
         */
        public static final String COLOR_HYS = "84,145,34";

    }
}
