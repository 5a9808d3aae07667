/*
 * A bubble made of a small arrow image stacked above a text label, whose colours switch between a
 * VIP and a non-VIP drawable pair. setArrowPosition puts the arrow at a given x and slides the
 * label to centre on it while keeping it inside the layout's width. It works from measured sizes,
 * so it needs a measure pass first, and the margins it changes take effect on the layout it
 * requests.
 */
package com.garrira.android.v2.app.discovery.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.R;

import jv.util.SizeUtility;

/**
 * VIP气泡
 */

public class VIPUncommonBubbleLayout extends LinearLayout {

    private ImageView arrowView;
    private TextView textView;

    /**
     * The non-VIP drawable is the default, matching the triangle set in initViews until
     * setArrowPosition switches them.
     */
    private int poorBackground = R.drawable.vip_uncommon_bubble_bg_poor;
    private int vipBackground = R.drawable.vip_uncommon_bubble_bg_vip;

    public VIPUncommonBubbleLayout(Context context) {
        // Constructors chain to the three-argument one, so initViews runs once per instance.
        this(context, null);
    }

    public VIPUncommonBubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VIPUncommonBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        this.setOrientation(LinearLayout.VERTICAL);

        arrowView = new ImageView(getContext());
        arrowView.setImageResource(R.drawable.vip_uncommon_bubble_triangle_poor);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) SizeUtility.getDp(10, getContext()), (int) SizeUtility.getDp(10, getContext()));
        addView(arrowView, lp);

        textView = new TextView(getContext());
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setPadding((int) SizeUtility.getDp(5, getContext()), (int) SizeUtility.getDp(2.5f, getContext()), (int) SizeUtility.getDp(5, getContext()), (int) SizeUtility.getDp(2.5f, getContext()));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setBackgroundResource(poorBackground);
        addView(textView, lp1);
    }


    public void setText(String content) {
        textView.setText(content);
    }

    public void setArrowPosition(int px, boolean isVip) {
        if (isVip) {
            textView.setBackgroundResource(vipBackground);
            arrowView.setImageResource(R.drawable.vip_uncommon_bubble_triangle_vip);
        } else {
            textView.setBackgroundResource(poorBackground);
            arrowView.setImageResource(R.drawable.vip_uncommon_bubble_triangle_poor);
        }
        int[] margin = new int[2];
        getMargins(margin);

        {// 设置小三角margin
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
            // px is in the parent's frame, so subtracting this layout's left margin gives the x
            // inside it, and half the arrow width centres the arrow. Example: margin 20, px 200
            // and an arrow 30 wide give 165.
            lp.leftMargin = px - margin[0] - arrowView.getMeasuredWidth() / 2;
        }
        {// 设置TextView位置
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
            // With layout width 600 and label width 100: x 180 gives 130; x 570 leaves only 30 on
            // the right, so the label sits right-aligned at 500; x 40 is within half a label of
            // the left edge, so it starts at 0.
            if (px - margin[0] > textView.getMeasuredWidth() / 2) {
                if (getMeasuredWidth() - (px - margin[0]) < textView.getMeasuredWidth() / 2) {
                    lp.leftMargin = getMeasuredWidth() - textView.getMeasuredWidth();
                } else {
                    lp.leftMargin = px - margin[0] - textView.getMeasuredWidth() / 2;
                }
            } else {
                lp.leftMargin = 0; // 左侧对齐
            }
        }

        // The margins were changed on the existing LayoutParams objects, so a layout pass is
        // needed to apply them.
        requestLayout();
    }

    private void getMargins(int[] margin) {
        View parentView = (View) getParent();
        // With no parent or non-margin layout params the array stays zeroed, and px is used as it
        // is.
        if (parentView == null || getLayoutParams() == null || !(getLayoutParams() instanceof MarginLayoutParams)) {
            return;
        }
        margin[0] = ((MarginLayoutParams) getLayoutParams()).leftMargin;
        margin[1] = ((MarginLayoutParams) getLayoutParams()).rightMargin;
    }

}
