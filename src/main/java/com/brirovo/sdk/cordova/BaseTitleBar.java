/*
 * A reusable title bar base that finds its left button, optional right button and title text in a
 * layout already inflated into this LinearLayout, then wires them. initBaseView must run after a
 * subclass has inflated children with the expected ids, because every later method reads the three
 * cached views. The constructors don't call it. The left button defaults to pressing back on the
 * hosting Activity. Changing the right button's visibility also resizes the left button's right
 * margin, so the two stay in step.
 */
package com.brirovo.sdk.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderel.common.utils.ResourceUtil;
import com.zalderel.common.utils.StringUtil;
import com.brirovo.sdk.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 标题栏，需要自定义
 *
 */
public abstract class BaseTitleBar extends LinearLayout {

    private ImageButton ib_left;
    private ImageButton ib_right_more;
    private TextView tv_title;
    /**
     * Standard button width in pixels. It is loaded in initBaseView and used as the left button's
     * right margin whenever the right button can be shown; it stays 0 until then.
     */
    private int buttonSize = 0;

    public BaseTitleBar(Context context) {
        super(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 初始化控件
     */
    protected void initBaseView(final Context context, AttributeSet attributeSet) {
        // Each lookup below searches this view's children, so a missing id would leave the field
        // null and the calls after it would throw.
        buttonSize = ResourceUtil.getDimenPixelSize(context, R.dimen.brirovo_demo_title_width_normal);
        ib_left = (ImageButton) this.findViewById(R.id.titlebar_ibtn_left);
        ib_right_more = (ImageButton) this.findViewById(R.id.brirovo_demo_titlebar_ibtn_right_more);
        ib_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tracing hooks wrap the handler, with enter called first and exit called last, so
                // the back press is recorded as one click event.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Activity activity = findActivity(context);
                if (activity != null) {
                    activity.onBackPressed();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        tv_title = (TextView) this
                .findViewById(R.id.titlebar_tv_title);
        // The dimension is passed to setTextSize(float), which reads the number as scaled pixels.
        int titleSize = ResourceUtil.getXmlDef(context,R.dimen.kwlopen_titlebar_title_textsize);
        tv_title.setTextSize(titleSize);

        /**
         * 标题设置
         */
        if (null != attributeSet && attributeSet.getAttributeCount() > 0) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.TitleBar);
            if (null != typedArray) {
                int n = typedArray.getIndexCount();
                String title = null;
                // If title_text appears more than once, the last one read wins.
                for (int i = 0; i < n; i++) {
                    int attr = typedArray.getIndex(i);
                    if (attr == R.styleable.TitleBar_title_text) {
                        title = typedArray.getString(attr);
                    }
                }
                typedArray.recycle();
                // An empty or missing attribute leaves the title unchanged instead of clearing it.
                if (!StringUtil.isEmpty(title)) {
                    tv_title.setText(title);
                }
            }
        }

    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity. For
     * example, a theme wrapper around an Activity yields that Activity. A chain that ends at a
     * non-wrapper context, such as the application context, returns null, and the back click then
     * does nothing.
     */
    private static Activity findActivity(Context context) {
        if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper)
            return findActivity(((ContextWrapper) context).getBaseContext());
        else
            return null;
    }

    /**
     * 设置标题
     */
    public void setTitleText(CharSequence title) {

        tv_title.setText(title);
    }

    public void setTitleText(int resid) {
        tv_title.setText(resid);
    }

    public void setTitleTextColor(int color) {
        tv_title.setTextColor(color);
    }

    /**
     * 获取标题
     */
    public String getTitleText() {
        return tv_title.getText().toString();
    }

    /**
     * 设置左面按钮是否显示, 非 View.VISIBLE 时均为 View.INVISIBLE
     */
    public void setLeftVisibility(int visibility) {
        // GONE is turned into INVISIBLE, so the left button always keeps its space and the title
        // does not shift.
        if (visibility != View.VISIBLE) {
            visibility = View.INVISIBLE;
        }
        ib_left.setVisibility(visibility);
    }

    /**
     * 设置左面按钮 图片和监听
     */
    public void setLeftImgAndLis(int resId,
                                 OnClickListener listener) {
        ib_left.setOnClickListener(listener);
        ib_left.setImageResource(resId);
    }

    /**
     * 设置左面按钮 图片
     */
    public void setLeftImg(int resId) {
        ib_left.setImageResource(resId);
    }

    /**
     * 设置左面按钮监听
     */
    public void setLeftLis(OnClickListener l) {
        ib_left.setOnClickListener(l);
    }

    public void setRightMoreVisibility(int visibility) {
        ib_right_more.setVisibility(visibility);
        // GONE removes the right button's space, so the left margin drops to 0. VISIBLE and
        // INVISIBLE both keep a gap of one standard button width.
        if (visibility == View.GONE) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ib_left
                    .getLayoutParams();
            params.rightMargin = 0;
            setLeftMarginRight(0);
        } else {
            setLeftMarginRight(buttonSize);
        }
    }

    /**
     * Setting an image or a listener also makes the right button visible and restores the matching
     * left margin. A caller never has to call setRightMoreVisibility as well.
     */
    public void setRightMoreImgAndLis(int resId, OnClickListener l) {
        ib_right_more.setImageResource(resId);
        ib_right_more.setOnClickListener(l);
        ib_right_more.setVisibility(View.VISIBLE);
        setLeftMarginRight(buttonSize);
    }

    public void setRightMoreLis(OnClickListener l) {
        ib_right_more.setOnClickListener(l);
        ib_right_more.setVisibility(View.VISIBLE);
        setLeftMarginRight(buttonSize);
    }

    /**
     * 设置返回和右边按钮之间的间隔
     */
    private void setLeftMarginRight(int marginRight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ib_left
                .getLayoutParams();
        params.rightMargin = marginRight;
        // Setting the layout params again, even the same object, tells the view that they changed
        // and asks for a new layout. Changing the margin field alone would not be applied.
        ib_left.setLayoutParams(ib_left.getLayoutParams());
    }

    /**
     * 获取标题TextView
     */
    public TextView getTitleView() {
        return tv_title;
    }

    /**
     * Only hides the button when hasback is false; passing true leaves the current visibility as
     * it is.
     */
    public void setBack(boolean hasback) {
        if (!hasback) {
            ib_left.setVisibility(View.INVISIBLE);
        }
    }
}
