/*
 * Shows a toast telling the user the feature is temporarily unavailable.
 */
package com.garrira.android.v2.fund.about;

import com.garrira.android.util.helper.Toasts;

public class UnavailableNotice {
    public static void showUnavailable() {
        Toasts.showText("暂不可用");
    }
}
