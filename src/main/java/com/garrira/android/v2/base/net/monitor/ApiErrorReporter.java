package com.garrira.android.v2.base.net.monitor;

import com.garrira.android.v2.base.net.request.NetRequestHelper;

/**
 * Error reporting under the names the stock module uses, as NetRequestHelper.
 */
public class ApiErrorReporter {

    public static boolean isReportable(String code) {
        return NetRequestHelper.isErrorCode(code);
    }

    public static void report(String url, String requestCode, String subcode, String message) {
        NetRequestHelper.reportError(url, requestCode, subcode, message);
    }
}
