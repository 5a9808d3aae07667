/*
 * Builds styled text whose TextAppearanceSpans are resolved against the application context from
 * GlobalApp.
 */
package com.garrira.android.myaccount.util;

import android.support.annotation.StyleRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.StringUtils;

public class SpannableUtil {

    /**
     * The two parts are concatenated and styled separately. For example, "12" and "days" get the
     * first style on [0, 2) and the second on [2, 6). Both arguments must be non-null, because
     * their length is read.
     */
    public static SpannableStringBuilder buildTwoToneText(String foreground, String background) {
        String content = foreground + background;
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        ssb.setSpan(new TextAppearanceSpan(GlobalApp.getApp(), R.style.text_16_FC7946), 0, foreground.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new TextAppearanceSpan(GlobalApp.getApp(), R.style.text_12_9DACB6), foreground.length(), foreground.length() + background.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    public static SpannableStringBuilder buildStyledText(String content, @StyleRes int resId) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Null or empty content returns an empty builder with no span.
        if (StringUtils.isNotEmpty(content)) {
            ssb.append(content);
            ssb.setSpan(new TextAppearanceSpan(GlobalApp.getApp(), resId), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }
}
