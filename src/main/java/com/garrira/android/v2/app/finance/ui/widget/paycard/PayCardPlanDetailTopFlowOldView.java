/*
 * Inflates pay_card_two_step_introduce into this FrameLayout and exposes its parts: a top status
 * area, left, middle and right step blocks, and left and right card text lines. initViews sets the
 * initial texts, icon-font glyphs and images from XML attributes. Callers then change them through
 * the setters or take the child views through the getters. onDraw draws optional hairlines along
 * the top and bottom edges, switched by two boolean attributes. Every constructor goes through
 * initViews; the Context-only one passes null attrs, so each attribute takes its default.
 */
package com.garrira.android.v2.app.finance.ui.widget.paycard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;

/**
 * 用作支付流程三步曲 view
 */
public class PayCardPlanDetailTopFlowOldView extends FrameLayout {

    private View topDisableLL;
    private TextView topDisableTV;  //方案停用
    private TextView topCardBindTV; //卡绑定状态
    private TextView topRepaymentTipTV; //还款流程

    /**
     * Containers for the left and right text-plus-icon pairs, exposed so callers can change their
     * visibility or listeners.
     */
    private View leftTopView;
    private TextView leftLeftTV;    //左侧文案
    private TextView leftIconFontTV;    //左侧点按钮
    private ImageView leftImageView;    //左侧img

    private TextView middleTopTV;   // 中间文案（上）
    private ImageView middleImageView;  //中间img
    private TextView middleBottomTV;    // 中间文案（下）

    private View rightTopView;
    private TextView rightLeftTV;   //右侧文案
    private TextView rightIconFontTV;   //右侧点按钮
    private ImageView rightImageView;   // 右侧img

    /**
     * initViews never gives these card views text. Whether they start hidden comes from the
     * layout, and each card setter forces its view VISIBLE.
     */
    private TextView leftCardTopTV; //左侧卡的文案
    private TextView leftCardBottomTV;
    private TextView leftCardMiddleTV;
    private TextView rightCardTopTV; //右侧卡的文案
    private TextView rightCardBottomTV;
    private TextView rightCardMiddleTV;

    /**
     * Read once from attributes in initViews and never changed afterwards.
     */
    private boolean needTopLine;
    private boolean needBottomLine;
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PayCardPlanDetailTopFlowOldView(Context context) {
        super(context);
        initViews(context, null);
    }

    public PayCardPlanDetailTopFlowOldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public PayCardPlanDetailTopFlowOldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // A FrameLayout skips onDraw by default, so the edge lines would never appear without
        // this.
        setWillNotDraw(false);
        linePaint.setColor(context.getResources().getColor(R.color.color_weak_1));
        // The stroke is 1 raw pixel, not 1dp.
        linePaint.setStrokeWidth(1);

        // Attaches the layout as children of this view; every findViewById below depends on this
        // running first.
        inflate(context, R.layout.pay_card_two_step_introduce, this);

        topRepaymentTipTV = (TextView) findViewById(R.id.repayment_tip_tv);
        topDisableLL = findViewById(R.id.top_disable_ll);
        topDisableTV = (TextView) findViewById(R.id.plan_disable_tv);
        topCardBindTV = (TextView) findViewById(R.id.card_bind_tv);

        leftTopView = findViewById(R.id.left_top_ll);
        leftLeftTV = (TextView) findViewById(R.id.left_tv);
        leftIconFontTV = (TextView) findViewById(R.id.left_tv_right_icon_font);
        leftImageView = (ImageView) findViewById(R.id.left_image_view);

        middleTopTV = (TextView) findViewById(R.id.middle_top_tv);
        middleImageView = (ImageView) findViewById(R.id.middle_image_view);
        middleBottomTV = (TextView) findViewById(R.id.middle_bottom_tv);

        rightTopView = findViewById(R.id.right_top_ll);
        rightLeftTV = (TextView) findViewById(R.id.right_tv_left);
        rightIconFontTV = (TextView) findViewById(R.id.right_tv_right_icon_font);
        rightImageView = (ImageView) findViewById(R.id.right_image_view);

        // With null attrs, the reads below return their default values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PayCardPlanDetailTopFlowOldView);
        needTopLine = a.getBoolean(R.styleable.PayCardPlanDetailTopFlowOldView_two_step_need_top_line, false);
        needBottomLine = a.getBoolean(R.styleable.PayCardPlanDetailTopFlowOldView_two_step_need_bottom_line, false);
        String leftLeftText = a.getString(R.styleable.PayCardPlanDetailTopFlowOldView_two_step_left_left_text);
        String leftRightIconFont = a.getString(R.styleable.PayCardPlanDetailTopFlowOldView_two_step_left_icon_font);
        // -1 marks "no image attribute", so the layout's own image is left in place.
        int leftImageRes = a.getResourceId(R.styleable.PayCardPlanDetailTopFlowOldView_two_step_left_image, -1);
        String middleTopText = a.getString(R.styleable.PayCardPlanDetailTopFlowOldView_two_step_middle_top_text);
        int middleImageRes = a.getResourceId(R.styleable.PayCardPlanDetailTopFlowOldView_two_step_middle_image, -1);
        String middleBottomText = a.getString(R.styleable.PayCardPlanDetailTopFlowOldView_two_step_middle_bottom_text);
        String rightLeftText = a.getString(R.styleable.PayCardPlanDetailTopFlowOldView_two_step_right_left_text);
        String rightRightIconFont = a.getString(R.styleable.PayCardPlanDetailTopFlowOldView_two_step_right_icon_font_text);
        int rightImageRes = a.getResourceId(R.styleable.PayCardPlanDetailTopFlowOldView_two_step_right_image, -1);
        // Recycled only after every value has been read; the TypedArray must not be touched
        // afterwards.
        a.recycle();

        // Missing text attributes become empty strings, which overwrite any text set in the
        // layout.
        leftLeftTV.setText(leftLeftText == null ? "" : leftLeftText);
        // setLeftIconFontText and setRightIconFontText rely on this typeface so their strings
        // render as glyphs.
        leftIconFontTV.setTypeface(GlobalApp.iconFont);
        leftIconFontTV.setText(leftRightIconFont == null ? "" : leftRightIconFont);
        if (leftImageRes != -1){
            leftImageView.setImageResource(leftImageRes);
        }
        middleTopTV.setText(middleTopText == null ? "" : middleTopText);
        if (middleImageRes != -1){
            middleImageView.setImageResource(middleImageRes);
        }
        middleBottomTV.setText(middleBottomText == null ? "" : middleBottomText);
        rightLeftTV.setText(rightLeftText == null ? "" : rightLeftText);
        rightIconFontTV.setTypeface(GlobalApp.iconFont);
        rightIconFontTV.setText(rightRightIconFont == null ? "" : rightRightIconFont);
        if (rightImageRes != -1){
            rightImageView.setImageResource(rightImageRes);
        }

        // Looked up after attribute binding; the order is harmless because the layout is already
        // inflated.
        leftCardTopTV = (TextView) findViewById(R.id.left_card_top_tv);
        leftCardBottomTV = (TextView) findViewById(R.id.left_card_bottom_tv);
        leftCardMiddleTV = (TextView) findViewById(R.id.left_card_middle_tv);
        rightCardTopTV = (TextView) findViewById(R.id.right_card_top_tv);
        rightCardBottomTV = (TextView) findViewById(R.id.right_card_bottom_tv);
        rightCardMiddleTV = (TextView) findViewById(R.id.right_card_middle_tv);
    }


    /**
     * Getters hand out the live child views, so callers can change their text, colour or
     * visibility directly.
     */
    public TextView getTopRepaymentTipTV() {
        return topRepaymentTipTV;
    }
    
    public void setLeftLeftText(String str) {
        leftLeftTV.setText(str);
    }

    public void setLeftIconFontText(String str) {
        leftIconFontTV.setText(str);
    }

    public void setRightLeftText(String str) {
        rightLeftTV.setText(str);
    }

    public void setRightIconFontText(String str) {
        rightIconFontTV.setText(str);
    }

    /**
     * Each card setter also shows its view, so calling it with an empty string still reveals an
     * empty line.
     */
    public void setLeftCardTopText(String str) {
        leftCardTopTV.setText(str);
        leftCardTopTV.setVisibility(VISIBLE);
    }

    public void setLeftCardBottomText(String str) {
        leftCardBottomTV.setText(str);
        leftCardBottomTV.setVisibility(VISIBLE);
    }

    /**
     * Takes a CharSequence so callers can pass styled text with spans.
     */
    public void setLeftCardMiddleText(CharSequence str) {
        leftCardMiddleTV.setText(str);
        leftCardMiddleTV.setVisibility(VISIBLE);
    }

    public void setRightCardTopText(String str) {
        rightCardTopTV.setText(str);
        rightCardTopTV.setVisibility(VISIBLE);
    }

    public void setRightCardBottomText(String str) {
        rightCardBottomTV.setText(str);
        rightCardBottomTV.setVisibility(VISIBLE);
    }

    public void setRightCardMiddleText(CharSequence str) {
        rightCardMiddleTV.setText(str);
        rightCardMiddleTV.setVisibility(VISIBLE);
    }

    public void setLeftImageViewSrc(int res) {
        leftImageView.setImageResource(res);
    }

    public void setRightImageViewSrc(int res) {
        rightImageView.setImageResource(res);
    }

    public void setMiddleTopText(String str) {
        middleTopTV.setText(str);
    }

    public void setMiddleBottomText(String str) {
        middleBottomTV.setText(str);
    }

    public TextView getLeftCardMiddleTV() {
        return leftCardMiddleTV;
    }

    public TextView getRightCardMiddleTV() {
        return rightCardMiddleTV;
    }

    public TextView getMiddleTopTextView() {
        return middleTopTV;
    }

    public TextView getMiddleBottomTextView() {
        return middleBottomTV;
    }

    public TextView getLeftIconFontTextView() {
        return leftIconFontTV;
    }

    public TextView getRightIconFontTextView() {
        return rightIconFontTV;
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public TextView getRightCardBottomTV() {
        return rightCardBottomTV;
    }

    public View getTopDisableLL(){
        return topDisableLL;
    }

    public TextView getTopDisableTV(){
        return topDisableTV;
    }

    public TextView getTopCardBindTV() {
        return topCardBindTV;
    }

    public View getLeftTopView() {
        return leftTopView;
    }

    public View getRightTopView() {
        return rightTopView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs before the children are drawn, so a child reaching the top or bottom edge
        // paints over these lines.
        if (needTopLine) {
            canvas.drawLine(0, 0, getWidth(), 0, linePaint);
        }
        if (needBottomLine) {
            canvas.drawLine(0, getHeight(), getWidth(), getHeight(), linePaint);
        }
    }
}
