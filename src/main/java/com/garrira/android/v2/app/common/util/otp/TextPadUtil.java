/*
 * Pads a TextView's text up to a given length with a placeholder character drawn in a transparent
 * color. The view is laid out as if the text were longer, while only the original characters can
 * be seen.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.user.R;

public class TextPadUtil {
    /**
     * 占位字符
     */
    private  static  final String SPRING = "陆";

    /**
     * 用透明的占位字符把文字补足到指定长度
     * @param textView 已设置文字的View
     * @param length 目标长度
     */
    public static void padText(TextView textView, int length) {
        if (textView != null) {
            try {
                String oldText = textView.getText().toString();
                int oldLength = oldText.length();
                // Nothing happens when the text already has at least the target length; for
                // example, text of length 3 with a target of 5 gets two placeholders appended.
                if (length > oldLength) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(oldText);
                    for (int i = 0; i < length - oldLength; i++) {
                        sb.append(SPRING);
                    }
                    int ind1 = oldText.length();
                    int ind2 = (sb.toString()).length();
                    SpannableString str = new SpannableString(sb.toString());
                    ForegroundColorSpan span = new ForegroundColorSpan(GlobalApp.getApp().getResources().getColor(R.color.transparent));
                    // The span covers only the appended range, 3 to 5 in that example, so the
                    // original text keeps its own color.
                    str.setSpan(span, ind1, ind2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(str);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
