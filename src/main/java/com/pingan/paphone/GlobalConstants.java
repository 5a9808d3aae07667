/*
 * Holds two kinds of value shared across the app: final constants, each given in FAT, UAT and PRO
 * forms, and mutable static fields that any code can assign. The mutable fields start as null or
 * 0, apart from SERVICE_URL_TYPE and picompressionMin, so reading one before it is assigned yields
 * that default.
 */
package com.pingan.paphone;

/**
 * Addresses and settings of the account-opening video service. PAKHVideoSdk.setEnv sets the
 * addresses of one environment; queryConfig fills the rest from the server's answer.
 */
public class GlobalConstants {
    /**
     * Each triple here pairs with the unsuffixed mutable field of the same name further down.
     */
    public static final String OPENACC_APP_ID_FAT = "openacc-fat";
    public static final String OPENACC_APP_ID_UAT = "openacc-uat";
    public static final String OPENACC_APP_ID_PRO = "openacc-pro";
    public static final String OPENACC_APP_SECRET_FAT = "";
    public static final String OPENACC_APP_SECRET_UAT = "";
    public static final String OPENACC_APP_SECRET_PRO = "";
    public static final String OPENACC_CHECK_CHANNEL_URL_FAT = "http://fat.test.example:30074/openacc/channel/check";
    public static final String OPENACC_CHECK_CHANNEL_URL_UAT = "https://m.uat.example/openacc/channel/check";
    public static final String OPENACC_CHECK_CHANNEL_URL_PRO = "https://m.prod.example/openacc/channel/check";
    public static final String OPENACC_SAVE_HANGUP_URL_FAT = "http://fat.test.example:30074/openacc/video/hangup";
    public static final String OPENACC_SAVE_HANGUP_URL_UAT = "https://m.uat.example/openacc/video/hangup";
    public static final String OPENACC_SAVE_HANGUP_URL_PRO = "https://m.prod.example/openacc/video/hangup";

    public static String SERVICE_URL;
    /** "1" selects VideoActivityNew; anything else VideoActivity. */
    public static String SERVICE_URL_TYPE = "0";
    public static String serverPath;
    public static String MCP_URL_PRE;
    public static String Connected_Video_Flag_URL;
    public static String OPENACC_APP_ID;
    public static String OPENACC_APP_SECRET;
    public static String OPENACC_CHECK_CHANNEL_URL;
    public static String OPENACC_SAVE_HANGUP_URL;
    /**
     * The _Old fields are separate from their unsuffixed namesakes below; setting one leaves the
     * other unchanged.
     */
    public static String MCP_URL_Old;
    public static String Release_Extension_Url_Old;
    public static String Refresh_Url_Old;
    public static String SAVE_VOICE_URL_Old;
    public static String GET_QUEUE_INFO_URL_Old;
    public static String Abandoned_Queue_Url;
    public static String Polling_Extension_Url;
    public static String Add_Log_Url;
    /**
     * Heartbeat bounds start at 0 until assigned.
     */
    public static int sipHearBeatMax;
    public static int sipHearBeatMin;
    public static String GET_QUEUE_INFO_URL;
    public static String Refresh_Url;
    public static String MCP_URL;
    public static String Release_Extension_Url;
    public static String SAVE_VOICE_URL;
    public static String callto;
    public static String setCustomType;
    public static String systemId;
    /**
     * Register retry count and interval, both 0 until assigned; no unit is fixed here.
     */
    public static int registerTryNum;
    public static int registerInterval;
    /** Size in KB that pictures are compressed below. */
    public static int picompressionMin = 100;
    public static int occupiedInterval;
    public static String screenshotsType;
    /**
     * Stored as a string; any parsing is left to readers.
     */
    public static String cameraJson;
    public static String user_id;
}
