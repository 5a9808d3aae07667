/*
 * Renders two lines of text in one TextView as a single styled spannable. The first line has its
 * own color and pixel size. The second line takes one of three forms: uniformly styled, split at a
 * '|' into an accent-colored part and a normal part, or followed by a '元' unit. Layout attributes
 * seed the styling, and each text setter then rebuilds the whole string through refreshText. When
 * a jump URL is present, the view becomes clickable; a click reports an analytics event and routes
 * to that URL.
 */
package com.garrira.android.v2.app.myaccount.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Map;

public class DoubleLineTextView extends TextView implements View.OnClickListener {
    private final int defaultColor = Color.parseColor("#edf2f6");
    /**
     * getDimensionPixelSize reads these fallbacks as raw pixels, so 16 here means 16px, not 16sp;
     * the same holds for the spacing fallback.
     */
    private final int defaultTextSize = 16;
    private final int defaultSpacing = 10;
    private String line1Text = "";
    private String line2Text = "";
    private int line1Color = defaultColor;
    private int line2Color = defaultColor;
    private int line1TextSize = defaultTextSize;
    private int line2TextSize = defaultTextSize;
    private int spacing = defaultSpacing;
    private boolean isLine2Complex = false;
    private boolean showAmountUnit = false;
    private int autoRecommendFlag = 0;

    /**
     * Styles for the amount and its unit, used only in the showAmountUnit branch of refreshText.
     */
    private TextAppearanceSpan amountSpan;
    private TextAppearanceSpan yuanSpan;

    private String jumpUrl;
    /**
     * Kept for onClick, which resolves an activity from it before jumping.
     */
    private Context context;

    /**
     * Builds no text here: both lines stay empty and nothing is rendered until a setter calls
     * refreshText.
     */
    public DoubleLineTextView(Context context) {
        super(context);
        this.context = context;
    }

    public DoubleLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read before any setter runs, because setLine1Text renders straight away
        // with the colors, sizes and line2Text loaded here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DoubleLineTextView,
                defStyle, 0);

        line1Color = a.getColor(R.styleable.DoubleLineTextView_line_1_color, defaultColor);
        line2Color = a.getColor(R.styleable.DoubleLineTextView_line_2_color, defaultColor);
        line1TextSize = a.getDimensionPixelSize(R.styleable.DoubleLineTextView_line_1_textsize, defaultTextSize);
        line2TextSize = a.getDimensionPixelSize(R.styleable.DoubleLineTextView_line_2_textsize, defaultTextSize);
        spacing = a.getDimensionPixelSize(R.styleable.DoubleLineTextView_line_spacing, defaultSpacing);
        line2Text = a.getString(R.styleable.DoubleLineTextView_line_2_text);
        jumpUrl = a.getString(R.styleable.DoubleLineTextView_doubleline_jump_url);
        isLine2Complex = a.getBoolean(R.styleable.DoubleLineTextView_is_line_2_complex, false);

        amountSpan = new TextAppearanceSpan(context, R.style.Calendar_Remain_Pay_Text_AMOUNT);
        yuanSpan = new TextAppearanceSpan(context, R.style.Calendar_Remain_Pay_Text_Yuan);

        this.context = context;

        setLine1Text(a.getString(R.styleable.DoubleLineTextView_line_1_text));
        setLine2Text(line2Text);
        setJumpUrl(jumpUrl);
        a.recycle();
    }

    public DoubleLineTextView setLine1Text(String line1Text) {
        line1Text = StringUtils.nullToEmpty(line1Text);
        this.line1Text = line1Text.contains("\n") ? line1Text : line1Text + "\n";
        refreshText();
        return this;
    }

    public DoubleLineTextView setLine2Text(String line2Text) {
        // Null is stored as empty so refreshText can concatenate and measure it.
        this.line2Text = line2Text == null ? "" : line2Text;
        refreshText();
        return this;
    }

    protected void refreshText() {
        if (StringUtils.isEmpty(line1Text)) {
            line1Text += "\n";
        }
        int line1Len = line1Text.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(line1Text + line2Text);
        TextAppearanceSpan t;
        if (StringUtils.isNotEmpty(line2Text)) {
            int line2Len = line1Len + line2Text.length();
            // Example: line1Text 'Title\n' (6 chars) and line2Text '12|34' display as
            // 'Title\n1234'. Then pos1 = 6 + 2 = 8 and pos2 = 8 + 2 = 10, so '12' gets the fixed
            // #fc7946 color and '34' gets line2Color, both at line2TextSize.
            if (isLine2Complex) {
                // A limit of 2 splits only at the first '|', so later bars stay in the tail; this
                // matches replaceFirst below, which removes just that one bar.
                String[] line2Array = line2Text.split("\\|", 2);
                ssb = new SpannableStringBuilder(line1Text + line2Text.replaceFirst("\\|", ""));  //将line2Text中"|"去掉，用于原始text
                if (line2Array.length >= 2) {
                    int pos1 = line1Len + line2Array[0].length();
                    int pos2 = pos1 + line2Array[1].length();
                    t = new TextAppearanceSpan(null, 0, line2TextSize, ViewUtils.createColorStateList(Color.parseColor("#fc7946"),Color.parseColor("#fc7946"),Color.parseColor("#fc7946"),Color.parseColor("#fc7946")), null);
                    ssb.setSpan(t, line1Len, pos1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    t = new TextAppearanceSpan(null, 0, line2TextSize, ViewUtils.createColorStateList(line2Color,line2Color,line2Color,line2Color), null);
                    ssb.setSpan(t, pos1, pos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {

                    t = new TextAppearanceSpan(null, 0, line2TextSize, ViewUtils.createColorStateList(line2Color,line2Color,line2Color,line2Color), null);
                    ssb.setSpan(t, line1Len, line2Len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (showAmountUnit){
                int pos1 = line1Len + line2Text.length();
                int pos2 = pos1 + "元".length();
                ssb = new SpannableStringBuilder(line1Text + line2Text + "元");
                ssb.setSpan(amountSpan, line1Len, pos1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(yuanSpan, pos1, pos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                t = new TextAppearanceSpan(null, 0, line2TextSize, ViewUtils.createColorStateList(line2Color, line2Color, line2Color, line2Color), null);
                ssb.setSpan(t, line1Len, line2Len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        t = new TextAppearanceSpan(null, 0, line1TextSize, ViewUtils.createColorStateList(line1Color,line1Color,line1Color,line1Color), null);
        ssb.setSpan(t, 0, line1Len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText(ssb);
        // Adds spacing in pixels between rows, with the multiplier left at 1.
        setLineSpacing(spacing, 1f);

        //低于5.0的版本额外设置与行间距相同的顶部间距
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setPadding(0, spacing, 0, 0);
        }
    }

    /**
     * An empty URL is ignored: it neither clears an earlier URL nor removes the click listener.
     */
    public void setJumpUrl(String jumpUrl) {
        if (!StringUtils.isEmpty(jumpUrl)) {
            this.jumpUrl = jumpUrl;
            setOnClickListener(this);
        }
    }

    public String getJumpUrl(){
        return this.jumpUrl;
    }

    public void setAutoRecommendFlag(int autoRecommendFlag) {
        this.autoRecommendFlag = autoRecommendFlag;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        reportClick(line2Text, jumpUrl, autoRecommendFlag);
        JumpRouter.jump(GarriraUtils.findActivityContext(context, 20), jumpUrl);
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Static so other views can send the same event shape. The auto-recommend key is added only
     * when the flag is exactly 1; any other value leaves it out.
     */
    public static void reportClick(String title, String url, int autoRecommendFlag) {
        Map<String, Object> data = new HashMap<>();
        data.put("category", "my_account");
        data.put("title", title);
        data.put("url_point", url);
        if (autoRecommendFlag == 1) {
            data.put("auto-recommend", 1);
        }
        EventTracker.trackEvent("category", "title", "url_point", null, data);
    }

    /**
     * These setters only store the value; nothing changes on screen until setLine1Text or
     * setLine2Text calls refreshText.
     */
    public void setmLine1Color(int mLine1Color) {
        this.line1Color = mLine1Color;
    }

    public void setmLine2Color(int mLine2Color) {
        this.line2Color = mLine2Color;
    }

    public void setmLine1TextSize(int mLine1TextSize) {
        this.line1TextSize = mLine1TextSize;
    }

    public void setmLine2TextSize(int mLine2TextSize) {
        this.line2TextSize = mLine2TextSize;
    }

    public void setmSpacing(int mSpacing) {
        this.spacing = mSpacing;
    }
}
