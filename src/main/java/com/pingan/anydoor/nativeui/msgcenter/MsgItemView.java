/*
 * Builds one row of the message list as a vertical stack of a message text view and a thin divider
 * line, where the count argument decides whether the divider goes below or above the text. All
 * sizes are read through ScreenScale, so padding, margins and text size follow the scaled
 * dimension resources. The text view is public so callers can fill in the message after the row is
 * built.
 */
package com.pingan.anydoor.nativeui.msgcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.ScreenScale;

/**
 * 列表每个item的布局view
 */
@SuppressLint("ViewConstructor")
public final class MsgItemView extends LinearLayout {

    public TextView messageText;
    private ImageView divider;
    private static int defaultCount = 2;

    /**
     * Count 0 puts the text above the divider and 1 puts the divider above the text; any other
     * value adds no children, leaving an empty padded row.
     */
    public MsgItemView(Context context, int count) {
        super(context);
        init(count);
    }

    private void init(int count) {
        setOrientation(LinearLayout.VERTICAL);
        // 整个item的左右内边距
        int leftPadding = ScreenScale.getInstance().getScaledDimension(
                R.dimen.rym_msgcenter_listview_leftpading);
        // msgcontent显示的字体大小
        int textSize = ScreenScale.getInstance().getScaledDimension(
                R.dimen.rym_msgcenter_listview_item_textsize);
        // content的上边距
            int toppading = ScreenScale.getInstance().getScaledDimension(
                    R.dimen.rym_msgcenter_listview_item_toppading);
        // content的下边距
        int btmpading = ScreenScale.getInstance().getScaledDimension(
                    R.dimen.rym_msgcenter_listview_item_bottompading);
        // 用于存放content的textview的左内边距
        int selfleftpadding = ScreenScale
                .getInstance()
                .getScaledDimension(
                        R.dimen.rym_msgcenter_listview_item_textview_leftpading);
        // The row gets only horizontal padding; vertical spacing comes from the text view's top
        // and bottom margins set below.
        setPadding(leftPadding, 0, leftPadding, 0);

        messageText = new TextView(getContext());
        LayoutParams lptxt = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // This left padding adds to the row's own left padding, so the text starts further in than
        // the divider.
        messageText.setPadding(selfleftpadding, 0, 0, 0);
        messageText.setEllipsize(TextUtils.TruncateAt.END);
        lptxt.topMargin = toppading;
        lptxt.bottomMargin = btmpading;
        // The scaled value is applied as raw pixels, so no extra sp scaling is added on top of it.
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The ARGB value is a partly transparent near-white text colour.
        messageText.setTextColor(0xBBFCFCFC);
        // Together with the END ellipsize above, text that needs more than three lines is cut off
        // with an ellipsis on the third line.
        messageText.setMaxLines(3);

        divider = new ImageView(getContext());
        // The divider is the full row width and a fixed 2 pixels high, not scaled like the other
        // sizes.
        LinearLayout.LayoutParams lpdiv = new LayoutParams(
                LayoutParams.MATCH_PARENT, 2);
        divider.setBackgroundColor(Color.parseColor("#90ffffff"));

        // 0：文字在上、分割线在下；1：分割线在上、文字在下
        if (count == 0) {
            addView(messageText, lptxt);
            addView(divider, lpdiv);
        } else if (count == 1) {
            addView(divider, lpdiv);
            addView(messageText, lptxt);
        }

    }
}
