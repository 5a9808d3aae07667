/*
 * Shows one PayPlanDisplay as a card. It inflates pay_card_plan_item, plus a separately inflated
 * status badge pinned to the bottom-right corner, and bindData fills both. Each two-line cell is a
 * SpannableStringBuilder whose caption line is coloured normalColor while the value line keeps the
 * view's own colour. The bank card value is the exception: it turns highlightColor when a status
 * text exists. Long project and bank card names are ellipsized to pixel widths derived from the
 * screen width. The only constructor takes a Context, so the view is built in code.
 */
package com.garrira.android.v2.app.finance.ui.widget.paycard;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.model.paycard.PayPlanDisplay;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;

public class PayCardPlanItemView extends FrameLayout {

    private TextView statusTV;  //状态
    private View paddingView;    //padding区域
    private View statusView;    //状态block的view

    private View titleLayout;   //标题栏
    private TextView titleTV;
    private TextView arrowTV;   //箭头

    private TextView lineOneLeftTV;
    private TextView lineOneRightTV;
    private TextView lineTwoLeftTV;
    private TextView lineTwoRightTV;
    private TextView creditCardTipTV;   //信用卡还款注意事项

    /**
     * Resolved once in initViews and reused by every bindData call.
     */
    private int normalColor;
    private int highlightColor;
    private int smallTextSize;

    public PayCardPlanItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.pay_card_plan_item, this);

        titleLayout = findViewById(R.id.play_item_title_ll);
        titleTV = (TextView) findViewById(R.id.play_item_title);
        arrowTV = (TextView) findViewById(R.id.play_item_arrow);
        arrowTV.setTypeface(GlobalApp.iconFont);
        lineOneLeftTV = (TextView) findViewById(R.id.play_item_line_one_left);
        lineOneRightTV = (TextView) findViewById(R.id.play_item_line_one_right);
        lineTwoLeftTV = (TextView) findViewById(R.id.play_item_line_two_left);
        lineTwoRightTV = (TextView) findViewById(R.id.play_item_line_two_right);
        creditCardTipTV = (TextView) findViewById(R.id.pay_item_credit_card_tip_tv);
        // Inflated with no parent, so it returns the badge's root detached. It is added last below
        // and draws over the item layout.
        statusView = inflate(context, R.layout.pay_card_list_status, null);
        statusTV = (TextView) statusView.findViewById(R.id.pay_card_plan_status_tv);
        paddingView = findViewById(R.id.pay_item_padding_view);

        normalColor = context.getResources().getColor(R.color.color_697d91);
        highlightColor = context.getResources().getColor(R.color.color_fc7946);
        // AbsoluteSizeSpan(int) reads its size as pixels, hence the dp conversion.
        smallTextSize = DensityUtil.dp(12);

        // Fixes the badge at 50x48dp in the bottom-right corner.
        LayoutParams layoutParams = new LayoutParams(DensityUtil.dp(50), DensityUtil.dp(48));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addView(statusView, layoutParams);
    }


    public void bindData(PayPlanDisplay t, boolean isCardBind, boolean isLastItem) {
        // The padding strip shows only for bound-card lists and is hidden on the last item.
        if (isCardBind && !isLastItem) {
            paddingView.setVisibility(VISIBLE);
        } else {
            paddingView.setVisibility(GONE);
        }

        if (StringUtils.isNotEmpty(t.typeLabel)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(t.typeLabel);
            //备注
            if (StringUtils.isNotEmpty(t.remark)) {
                // The remark spans start at length + 1, so the first of the three spaces keeps the
                // title style. For example, "Plan" + "   " + "x" has length 8, and the spans cover
                // indices 5 to 8.
                int length = builder.length();
                builder.append("   ").append(t.remark);
                builder.setSpan(new AbsoluteSizeSpan(smallTextSize), length + 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(normalColor), length + 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            titleLayout.setVisibility(VISIBLE);
            titleTV.setText(builder);
        } else {
            titleLayout.setVisibility(GONE);
        }

        //lineOne left
        SpannableStringBuilder lineOne = new SpannableStringBuilder(t.periodTitle);
        // Captured before appending, so the span colours only the caption. The same pattern
        // repeats for the three cells below.
        int length = lineOne.length();
        lineOne.append("\n").append(t.periodDesc);
        lineOne.setSpan(new ForegroundColorSpan(normalColor), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lineOneLeftTV.setText(lineOne);

        //lineOne right
        SpannableStringBuilder lineOneRight = new SpannableStringBuilder(t.amountTitle);
        length = lineOneRight.length();
        lineOneRight.append("\n").append(t.amountValue);
        lineOneRight.setSpan(new ForegroundColorSpan(normalColor), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lineOneRightTV.setText(lineOneRight);

        String projectName;
        if (t.projectName == null){
            projectName = "";
        } else {
            // Limits the project name to half of the screen minus 40dp. For example, 1080px at
            // density 3 gives (1080 - 120) / 2 = 480px.
            projectName = TextUtils.ellipsize(t.projectName,
                    lineTwoLeftTV.getPaint(), (DensityUtil.screenWidth() - DensityUtil.dp(40)) / 2,
                    TextUtils.TruncateAt.END).toString();
        }
        //lineTwo left
        SpannableStringBuilder lineTwoLeft = new SpannableStringBuilder(t.directionTitle);
        length = lineTwoLeft.length();
        lineTwoLeft.append("\n").append(projectName);
        lineTwoLeft.setSpan(new ForegroundColorSpan(normalColor), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lineTwoLeftTV.setText(lineTwoLeft);

        String bankCardName;
        if (t.bankCardValue == null){
            bankCardName = "";
        } else {
            // measure(0,0) passes UNSPECIFIED specs and gives the arrow's natural width. For
            // example, 1080px, density 3 and a 36px arrow give 540 - 90 - 36 = 414px.
            arrowTV.measure(0,0);
            int arrowWidth = arrowTV.getMeasuredWidth();
            bankCardName = TextUtils.ellipsize(t.bankCardValue,
                    lineTwoRightTV.getPaint(), DensityUtil.screenWidth() / 2 - DensityUtil.dp(30) - arrowWidth,
                    TextUtils.TruncateAt.END).toString();
        }
        //lineTwo right
        SpannableStringBuilder lineTwoRight = new SpannableStringBuilder(t.bankCardTitle);
        length = lineTwoRight.length();
        lineTwoRight.append("\n").append(bankCardName);
        lineTwoRight.setSpan(new ForegroundColorSpan(normalColor), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (StringUtils.isNotEmpty(t.statusText)) {
            // Starts at length + 1 to skip the "\n" and colour only the card value line.
            lineTwoRight.setSpan(new ForegroundColorSpan(highlightColor), length + 1, lineTwoRight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusTV.setText(t.statusText);
            statusView.setVisibility(VISIBLE);
        } else {
            statusView.setVisibility(GONE);
        }
        lineTwoRightTV.setText(lineTwoRight);

        //credit card tip
        if (StringUtils.isNotEmpty(t.tip)) {
            // The tip is highlighted only for credit card repayment plans without a status text;
            // every other case uses normalColor.
            if (t.planType == FinanceTextHelper.RepaymentType.CREDIT_CARD_REPAYMENT && StringUtils.isEmpty(t.statusText)) {
                creditCardTipTV.setTextColor(highlightColor);
            } else {
                creditCardTipTV.setTextColor(normalColor);
            }
            creditCardTipTV.setVisibility(VISIBLE);
            creditCardTipTV.setText(t.tip);
        } else {
            creditCardTipTV.setVisibility(GONE);
        }
    }
}
