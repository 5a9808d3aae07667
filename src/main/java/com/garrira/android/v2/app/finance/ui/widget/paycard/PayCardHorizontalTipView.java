/*
 * Builds a horizontally centred row from an IntroduceHeaderModel. Each TipItem becomes a filled
 * label box, usually followed by a multi-line text view drawn in the icon font.
 * setIntroduceHeaderModel stores the model and rebuilds the children through refreshViews. The
 * constructor also calls refreshViews, which returns at once while no model is set. Numeric
 * TipItem fields left at 0 fall back to fixed defaults: 60dp sizes, 13sp or 12sp text, black text
 * and a grey box.
 */
package com.garrira.android.v2.app.finance.ui.widget.paycard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;

import java.util.ArrayList;

/**
 * Horizontal row of tip labels, each followed by an icon-font tip text
 */
public class PayCardHorizontalTipView extends LinearLayout{
    /**
     * Fallback sizes in pixels, converted from dp once when the class loads.
     */
    private static final int defaultWidth = DensityUtil.dp(60);
    private static final int defaultHeight = DensityUtil.dp(60);
    private static final int defaultLabelWidth = DensityUtil.dp(60);
    /**
     * Shared between setIntroduceHeaderModel and refreshViews; only refreshViews reads it.
     */
    private IntroduceHeaderModel model;
    
    public PayCardHorizontalTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    
    private void init(){
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        refreshViews();
    }
    
    public void setIntroduceHeaderModel(IntroduceHeaderModel t){
        model = t;
        refreshViews();
    }
    
    private void refreshViews(){
        // A null or empty model returns before removeAllViewsInLayout, so the row already on
        // screen stays as it was.
        if(model == null || model.items == null || model.items.isEmpty()){
            return;
        }
        // Clearing first keeps repeated calls from appending a second set of children.
        removeAllViewsInLayout();

        for(int i = 0; i< model.items.size(); i++){
            TipItem item = model.items.get(i);

            TipLabelView labelView = new TipLabelView(getContext(), item);
            labelView.setGravity(Gravity.CENTER);
            LayoutParams layoutParams;
            // A custom size is used only when width and height are both non-zero. For example,
            // width 80dp with height 0 gives the 60x60dp default. If both equal the defaults, the
            // else branch produces the same size anyway.
            if(item.width != 0 && item.height != 0 && (item.width != defaultWidth || item.height != defaultHeight)){
                layoutParams = new LayoutParams(item.width, item.height);
            } else {
                layoutParams = new LayoutParams(defaultWidth, defaultHeight);
            }
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            addView(labelView, layoutParams);

            // Every item but the last gets a text view. The last gets one only if it has a title,
            // a subtitle or a titleResId.
            if(i != model.items.size() -1 || StringUtils.isNotEmpty(item.title) || StringUtils.isNotEmpty(item.subtitle) || item.titleResId != 0){
                TipTextView textView = new TipTextView(getContext(), item);
                LayoutParams params;
                // subtitleWidth is in pixels; 0 falls back to 60dp. The height always wraps the
                // text.
                if(item.subtitleWidth != 0 && item.subtitleWidth != defaultLabelWidth){
                    params = new LayoutParams(item.subtitleWidth,  LayoutParams.WRAP_CONTENT);
                }else{
                    params = new LayoutParams(defaultLabelWidth,  LayoutParams.WRAP_CONTENT);
                }
                params.gravity = Gravity.CENTER_VERTICAL;
                textView.setGravity(Gravity.CENTER);
                addView(textView, params);
            }
        }
    }
    
    /**
     * TextView that paints a solid rectangle over its whole bounds behind its text.
     */
    static class TipLabelView extends TextView{
        private TipItem item;
        private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        public TipLabelView(Context context, TipItem item) {
            super(context);
            this.item =item;
            bindText();
        }
        
        private void bindText(){
            setText(item.text);
            // textSize is in sp; 0 means 13sp.
            if(item.textSize != 0){
                setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
            }else{
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
            if(item.textColor != 0){
                setTextColor(item.textColor);
            }else{
                setTextColor(getResources().getColor(R.color.black));
            }
            // 0 means unset, so a fully transparent colour cannot be requested; it falls back to
            // color_666666.
            if(item.bgColor !=0){
                bgPaint.setColor(item.bgColor);
            }else {
                bgPaint.setColor(getContext().getResources().getColor(R.color.color_666666));
            }
        }
        
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // These hold measure modes, not sizes.
            int measureWidth = MeasureSpec.getMode(widthMeasureSpec);
            int measureHeight = MeasureSpec.getMode(heightMeasureSpec);

            // The parent must give a bounded spec on both axes. A parent that measures with
            // UNSPECIFIED makes this view throw.
            if (measureHeight == MeasureSpec.UNSPECIFIED ||  measureWidth == MeasureSpec.UNSPECIFIED) {
                throw new IllegalStateException("CalendarPagerView should never be left to decide it's size");
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Painting before super.onDraw keeps the text on top of the box.
            canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
            super.onDraw(canvas);
        }
    }
    
    
    static class TipTextView extends TextView{
        private TipItem item;

        public TipTextView(Context context, TipItem item) {
            super(context);
            this.item =item;
            bindText();
        }
        
        private void bindText(){
            if(item.subtitleColor != 0){
                setTextColor(item.subtitleColor);
            }else{
                setTextColor(getResources().getColor(R.color.black));
            }
            if(item.subtitleSize != 0){
                setTextSize(TypedValue.COMPLEX_UNIT_SP, item.subtitleSize);
            }else{
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            
            // The text is an optional title line, then always a second line from titleResId or the
            // R.string.question fallback, then an optional subtitle. For example, title "A",
            // titleResId 0 and subtitle "B" give "A\n<question string>\nB".
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if(StringUtils.isNotEmpty(item.title)){
                builder.append(item.title).append("\n");
            }
            if(item.titleResId != 0){
                builder.append(getContext().getResources().getString(item.titleResId)).append("\n");
            }else{
                builder.append(getContext().getResources().getString(R.string.question)).append("\n");
            }
            if(StringUtils.isNotEmpty(item.subtitle)){
                builder.append(item.subtitle);
            }   
            // The whole text uses the icon font, so any line may carry icon glyphs.
            setTypeface(GlobalApp.iconFont);
            setText(builder);
        }
    }

    /**
     * Fields are package-private and 0 means "use the default". width, height and subtitleWidth
     * are pixels passed straight to LayoutParams. textSize and subtitleSize are sp.
     */
    public static class TipItem{
        String title;
        String subtitle;
        int titleResId;
        String text;
        int width;
        int height;
        int textSize;
        int textColor;
        int bgColor;
        int subtitleWidth;
        int subtitleSize;
        int subtitleColor;
    }

    /**
     * items may be null; refreshViews then does nothing.
     */
    public static class IntroduceHeaderModel{
        ArrayList<TipItem> items;
    }
}
