/*
 * Defines the on-disk folders for offline packages under the app's resource directory, plus a log
 * helper that forwards non-empty messages to Logger under the "lixianbao" tag.
 */
package com.garrira.android.lixianbao;

import android.text.TextUtils;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.Logger;

import jv.util.FileUtility;

public class LiXianBaoLog {
    public static final String LIXIANBAO_DIR = FileUtility.getAppResource(GlobalApp.getApp()) + "/lixianbao/";
    public static final String APP_DIR = LIXIANBAO_DIR + "APP/";
    public static final String ZIP_DIR = LIXIANBAO_DIR + "ZIP/";
    public static final String WEB_DIR = LIXIANBAO_DIR + "WEB/";



    /**
     * Null or empty messages are dropped instead of being logged.
     */
    public static void log(String message) {
        if(!TextUtils.isEmpty(message)) {
            Logger.log("lixianbao", message);
        }
    }
}
