/*
 * Static helpers that turn finance data into display text for TextViews, mostly by building a
 * SpannableStringBuilder piece by piece, recording offsets as it goes, and then laying color, size
 * and clickable spans over those ranges. Several methods fill a template split on "$$" and
 * highlight the values placed between its pieces. When a link is given, they also append an icon
 * glyph that hands the link to ResponseHandler on tap. Nested enums map server codes to plan,
 * operation, repayment and bind types, and the find methods resolve codes to them with a fallback.
 * The class keeps no state beyond two public static strings.
 */
package com.garrira.android.v2.app.finance.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.ui.LeftGravityTextItem;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardSettingDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.XjyTipEntity;
import com.garrira.android.v2.app.finance.model.paycard.BankCardInfo;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import extra.view.TitleView;

/**
 * 与理财相关的textview工具类
 */
public class FinanceTextHelper {
    /**
     * Not final, so a write from anywhere changes the value for every reader.
     */
    public static String EMPTY_TEXT = "";
    /** Back tag that PayCardSettingBaseFragment sets when it opens bank-card authentication. */
    public static final String BACK_TAG = "AUTH_BACK_STORAGE_SALARY";

    /**
     * Compares code with each RepaymentType code in declaration order and returns the first equal
     * one; for example "10" gives CREDIT_CARD_REPAYMENT. A null, empty or unmatched code such as
     * "12" falls through to STORAGE_SALARY, so callers never receive null.
     */
    public static RepaymentType findRepaymentType(String code) {
        if (StringUtils.isNotEmpty(code)) {
            RepaymentType[] values = RepaymentType.values();
            for (RepaymentType repaymentType : values) {
                if (repaymentType.getCode().equals(code)) {
                    return repaymentType;
                }
            }
        }
        return RepaymentType.STORAGE_SALARY;
    }

    /**
     * Same lookup over PlanListType: "2" gives LIST_REPAYMENT, while null, empty or any other code
     * yields LIST_STORAGE_SALARY rather than null.
     */
    public static FinanceTextHelper.PlanListType findPlanListType(String code) {
        if (StringUtils.isNotEmpty(code)) {
            FinanceTextHelper.PlanListType[] values = FinanceTextHelper.PlanListType.values();
            for (FinanceTextHelper.PlanListType planListType : values) {
                if (planListType.getCode().equals(code)) {
                    return planListType;
                }
            }
        }
        return PlanListType.LIST_STORAGE_SALARY;
    }


    /**
     * Returns the last four characters, so "6222001234" gives "1234". A null, empty or
     * shorter-than-four string gives "" instead of reaching substring.
     */
    public static String lastFourDigits(String card) {
        String lastDigit = "";
        if (StringUtils.isNotEmpty(card) && card.length() >= 4) {
            lastDigit = card.substring(card.length() - 4, card.length());
        }
        return lastDigit;
    }

    /**
     * 获取带尾号的银行名称
     *
     * @param bankName  银行名称
     * @param accountNo 银行卡号
     * @return 带尾号的银行名称
     */
    public static String formatCardLabel(String bankName, String accountNo) {
        String label = "";
        // Both parts must be non-empty or the result is "". For ("Bank", "6222001234") the label
        // is "Bank(尾号1234)". An account number under four characters still passes this check and
        // yields a label ending in "(尾号)".
        if (StringUtils.isNotEmpty(bankName) && StringUtils.isNotEmpty(accountNo)) {
            label = bankName + "(尾号" + lastFourDigits(accountNo) + ")";
        }
        return label;
    }

    /**
     * Builds "bankName (尾号digits)" from the card info and returns an empty builder when the info
     * is null. The status is compared with BankCardInfo.BindStatus, not with the BindStatus enum
     * nested in this class.
     */
    public static SpannableStringBuilder buildBankCardTitle(Context activity, BankCardInfo bankCardInfo) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (bankCardInfo != null) {
            builder.append(bankCardInfo.bankName).append(" (尾号").append(bankCardInfo.lastDigits).append(")");
            if (bankCardInfo.status == BankCardInfo.BindStatus.IS_BINDING) {
                // length marks the end of the title, so both spans below start at the line break
                // and cover only "\n认证中". SPAN_EXCLUSIVE_INCLUSIVE would also stretch them over
                // any text appended to the end later.
                int length = builder.length();
                builder.append("\n").append("认证中");
                builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_shade_board_orange)), length, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(12.0f)), length, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Returns codes that differ from RepaymentType's own codes. STORAGE_SALARY gives "2", and
     * LOAN_REPAYMENT and CREDIT_CARD_REPAYMENT give "3". The enum has only these three constants,
     * so "1" is returned only for null.
     */
    public static String getRepaymentTypeCode(RepaymentType type) {
        String typeCode = "1";
        if (type == RepaymentType.STORAGE_SALARY) {
            typeCode = "2";
        } else if (type == RepaymentType.LOAN_REPAYMENT || type == RepaymentType.CREDIT_CARD_REPAYMENT) {
            typeCode = "3";
        }
        return typeCode;
    }

    /**
     * Wraps the day number, so "15" becomes "每月15号".
     */
    public static String formatMonthlyDay(String day) {
        return TextUtils.concat("每月", day, "号").toString();
    }

    public static void openUrl(Activity activity, String url) {
        // Null or empty URLs are ignored, so JumpRouter is only called with a non-empty value.
        if (StringUtils.isNotEmpty(url))
            JumpRouter.jumpTo(activity, url);
    }

    public static void appendSpacedText(TextView titleTv, CharSequence titleText) {
        // A null view or null or empty text returns early and leaves the view's current text in
        // place. Otherwise the method sets the text followed by one space sized 15dp and made
        // invisible, which matches the 15dp tail that setTipText and setLinkedText use for their
        // question glyph.
        if (titleTv == null || titleText == null || titleText.length() == 0)
            return;

        SpannableStringBuilder builder = new SpannableStringBuilder(titleText);
        int titleLength = builder.length();
        builder.append(" ");
        builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(15.0f)), titleLength, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // "#00000000" parses to an ARGB color with zero alpha, so the padding space takes up room
        // but draws nothing.
        int color = Color.parseColor("#00000000");
        builder.setSpan(new ForegroundColorSpan(color), titleLength, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleTv.setText(builder);
    }

    /**
     * 设置带两处高亮数值的文字，链接不为空时追加可点击的问号图标
     *
     * @param activity
     * @param textView
     * @param info     模板、两处数值及问号图标的跳转链接
     */
    public static void setLinkedText(final Activity activity,
                                     TextView textView,
                                     final TextSpanInfo info) {
        if (info == null) {
            return;
        }

        // Nothing is drawn unless both values and the template are present. textView itself is not
        // null-checked, so callers must pass a view.
        if (TextUtils.isEmpty(info.firstValue) ||
                TextUtils.isEmpty(info.secondValue) ||
                TextUtils.isEmpty(info.template))
            return;

        // Link handling is set up before the template is validated, so the view can get the
        // movement method, transparent tap highlight and icon font even when the method returns
        // early below. LinkMovementMethod lets the ClickableSpan receive taps, and the icon font
        // renders the question glyph.
        if (!TextUtils.isEmpty(info.linkUrl)) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(activity.getResources().getColor(R.color.transparent));
            textView.setTypeface(GlobalApp.iconFont);
        }

        // Splitting on the regex for a literal "$$" must give exactly three pieces, which means
        // exactly two markers. TextUtils.split keeps empty pieces, so "年化$$，期限$$" still yields
        // three pieces with an empty last one. Any other count returns without setting text.
        String[] splitText = TextUtils.split(info.template, "\\$\\$");
        if (splitText == null || splitText.length != 3)
            return;

        int valueColor = activity.getResources().getColor(R.color.color_strong_1);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(splitText[0]);
        // These offsets frame each inserted value. Tracing template "A$$B$$C" with values "5" and
        // "30" gives the text "A5B30C" with start=1, mediaStart=2, end=3, lastStart=5 and
        // lastEnd=6.
        int start = spannableStringBuilder.length();
        spannableStringBuilder.append(info.firstValue);
        int mediaStart = spannableStringBuilder.length();
        spannableStringBuilder.append(splitText[1]);
        int end = spannableStringBuilder.length();
        spannableStringBuilder.append(info.secondValue);
        int lastStart = spannableStringBuilder.length();
        spannableStringBuilder.append(splitText[2]);
        int lastEnd = spannableStringBuilder.length();

        // With a link, the question glyph is added between two-space pads after the template text.
        // lastEnd marks where this tail begins.
        if (!TextUtils.isEmpty(info.linkUrl)) {
            spannableStringBuilder
                    .append("  ")
                    .append(activity.getResources().getString(R.string.question))
                    .append("  ");
        }
        // 末尾加一个空格
        spannableStringBuilder.append(" ");

        // Only the two inserted values get the strong color; the template pieces keep the view's
        // default color.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(valueColor), start, mediaStart, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(valueColor), end, lastStart, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The 15dp size covers the whole tail from lastEnd, including the padding and the final
        // space.
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(15.0f)), lastEnd, spannableStringBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The clickable range stops one character before the end, so the final space appended
        // above is not part of the tap target.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A tap passes linkUrl to ResponseHandler. The span keeps references to activity
                // and info for as long as the text is shown.
                ResponseHandler.create(activity, 1).handleUrl(info.linkUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link look with no underline and a fixed grey color.
                ds.setUnderlineText(false);
                ds.setColor(activity.getResources().getColor(R.color.garrira_color_c1c9cf));
            }
        }, lastEnd, spannableStringBuilder.length() - 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableStringBuilder);
    }

    public static void setTipText(final Activity activity, TextView payTipTv, final XjyTipEntity tip, CharSequence autoPay, boolean isCustomerAppLabels) {
        if (payTipTv == null) {
            return;
        }
        // The tip branch runs only when isCustomerAppLabels is true and tip has non-empty info.
        // Otherwise the method falls back to appendSpacedText with autoPay, which leaves the view
        // unchanged when autoPay is null or empty.
        if (isCustomerAppLabels && tip != null && StringUtils.isNotEmpty(tip.info)) {
            SpannableStringBuilder payStyle = new SpannableStringBuilder();
            payStyle.append(tip.info).append("  ");
            // start marks the question glyph, and the 15dp size span runs from it through the
            // three trailing spaces.
            int start = payStyle.length();
            payStyle.append(activity.getResources().getString(R.string.question)).append("   ");

            payStyle.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(15.0f)), start, payStyle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            payTipTv.setHighlightColor(activity.getResources().getColor(R.color.transparent));

            // Without notificationMsg the glyph is shown at 15dp but gets neither the grey color
            // nor a click handler. With it, both spans are added, and the clickable one ends
            // before the last trailing space.
            if (StringUtils.isNotEmpty(tip.notificationMsg)) {
                int color = activity.getResources().getColor(R.color.color_c1c9cf);
                payStyle.setSpan(new ForegroundColorSpan(color), start, payStyle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                payStyle.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // notificationMsg is the value passed on as the link to open.
                        ResponseHandler.create(activity, 1).handleUrl(tip.notificationMsg);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                        ds.setColor(activity.getResources().getColor(R.color.garrira_color_c1c9cf));
                    }
                }, start, payStyle.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            payTipTv.setText(payStyle);
        } else {
            appendSpacedText(payTipTv, autoPay);
        }
    }

    public static void setRechargeLimitItem(
            Activity activity,
            LeftGravityTextItem bankItem,
            String bankName, String accountNo,
            View.OnClickListener clickListener,
            PayCardSettingDataModel.RechargeInfoEntity info
    ) {
        if (bankItem == null) {
            return;
        }

        // The right-hand text becomes a multi-line bank block: the bank name, then "\n尾号" with the
        // last four digits, then an optional limit line. The item itself is made non-clickable and
        // its right icon is cleared.
        bankItem.setClickable(false);
        bankItem.setRightIcon("");
        TextView current = bankItem.getRightTextView();
        current.setVisibility(View.VISIBLE);
        current.setMovementMethod(LinkMovementMethod.getInstance());
        current.setHighlightColor(Color.TRANSPARENT);
        current.setTypeface(GlobalApp.iconFont);

        SpannableStringBuilder builder = new SpannableStringBuilder(bankName);
        // start sits just after the bank name, so the 11dp grey styling below covers every line
        // except the name.
        int start = builder.length();
        builder.append("\n尾号").append(FinanceTextHelper.lastFourDigits(accountNo)).append("");
        // The limit line appears only if both raw limits are non-empty, but its text comes from
        // the separate Display fields. With displays "5万" and "20万" it reads "限额 :5万/笔，20万/日".
        // With only the daily display it reads "20万/日" without the "限额 :" prefix. With neither
        // display value, only the line break is added.
        if (info != null && StringUtils.isNotEmpty(info.rechargeMaxAmount) && StringUtils.isNotEmpty(info.rechargeMaxAmountEveryday)) {
            builder.append("\n");

            boolean displayFirst = false;
            if (StringUtils.isNotEmpty(info.rechargeMaxAmountDisplay)) {
                builder.append("限额 :").append(info.rechargeMaxAmountDisplay).append("/笔");
                displayFirst = true;
            }
            if (StringUtils.isNotEmpty(info.rechargeMaxAmountEverydayDisplay)) {
                // The full-width comma is inserted only after a per-transaction part, so it never
                // starts the line.
                if (displayFirst) {
                    builder.append("，");
                }
                builder.append(info.rechargeMaxAmountEverydayDisplay).append("/日");
            }
        }

        builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(11.0f)), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_697d91)), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        current.setText(builder);
    }

    public static void setTitleWithSubtitle(TitleView titleView, String title, String subtitle, String remark) {
        if (titleView == null) {
            return;
        }
        // The title TextView is made multi-line and shows the title, a line break, the subtitle if
        // non-empty and then "(remark)" if non-empty. For example "Plan", "Monthly", "auto"
        // becomes "Plan\nMonthly(auto)".
        titleView.getTitleTv().setSingleLine(false);
        SpannableStringBuilder builder = new SpannableStringBuilder(title)
                .append("\n");
        // The 11dp span starts after the line break, so only the second line is shrunk.
        int start = builder.length();
        if (!TextUtils.isEmpty(subtitle))
            builder.append(subtitle);
        if (!TextUtils.isEmpty(remark))
            builder.append("(").append(remark).append(")");
        builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(11.0f)), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setTitle(builder);
    }

    public static void setHighlightedText(FragmentActivity activity, TextView descTv, String content, String highLight) {
        // Empty content leaves the view untouched. Content with no highlight is shown as given,
        // including any "$$" marker it holds.
        if (descTv == null || TextUtils.isEmpty(content)) {
            return;
        }

        if (TextUtils.isEmpty(highLight)) {
            descTv.setText(content);
            return;
        }

        // The content needs exactly one "$$" marker, giving two pieces; otherwise the method
        // returns without changing the view. For content "收益$$元" and highlight "12.5", the view
        // shows "收益12.5元" with only "12.5" in the strong color.
        String[] splitText = TextUtils.split(content, "\\$\\$");
        if (splitText == null || splitText.length != 2) {
            return;
        }
        // activity is not null-checked and must be present once a highlight is given.
        int valueColor = activity.getResources().getColor(R.color.color_strong_1);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(splitText[0]);
        int start = spannableStringBuilder.length();
        spannableStringBuilder.append(highLight);
        int mediaStart = spannableStringBuilder.length();
        spannableStringBuilder.append(splitText[1]);

        spannableStringBuilder.setSpan(new ForegroundColorSpan(valueColor), start, mediaStart, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        descTv.setText(spannableStringBuilder);
    }

    /**
     * 定义转入/转出计划枚举
     */
    public static enum PlanListType {
        /**
         * 转入存工资计划
         */
        LIST_STORAGE_SALARY("1", "转入计划"),
        /**
         * 转出还款计划
         */
        LIST_REPAYMENT("2", "转出计划");

        private String code;
        private String label;

        PlanListType(String code, String label) {
            this.code = code;
            this.label = label;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * 功能描述：计划操作类型
     */
    public static enum PlanOperationType {
        /**
         * 删除计划
         */
        PLAN_DELETE("1", "删除计划"),
        /**
         * 提交/修改计划
         */
        PLAN_UPDATE_OR_COMMIT("2", "提交/修改计划"),
        /**
         * 信用卡还款金额
         */
        CREDIT_CARD_REPAYMENT_COMMIT("3", "信用卡还款金额");

        private String code;
        private String label;

        PlanOperationType(String code, String label) {
            this.code = code;
            this.label = label;
        }
    }

    /**
     * 功能描述：xjy的转入计划类型
     */
    public static enum RepaymentType {
        /**
         * 存工资
         */
        STORAGE_SALARY("9", "存工资"),
        /**
         * 还信用卡
         */
        CREDIT_CARD_REPAYMENT("10", "还信用卡"),
        /**
         * 还贷款
         */
        LOAN_REPAYMENT("11", "还贷款");

        /**
         * These codes are what findRepaymentType matches on. getRepaymentTypeCode emits a
         * different code set for the same constants.
         */
        private String code;
        private String label;

        RepaymentType(String code, String label) {
            this.code = code;
            this.label = label;
        }

        public String getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Separate from BankCardInfo.BindStatus, which is the type buildBankCardTitle checks.
     */
    public static enum BindStatus {
        /**
         * 已绑定已认证
         */
        STATUS_HAS_BIND("1", "已绑定已认证"),
        /**
         * 未绑定
         */
        STATUS_UN_BIND("2", "未绑定"),
        /**
         * 未认证
         */
        STATUS_UN_AUTH("3", "未认证");

        private String code;
        private String label;

        BindStatus(String code, String label) {
            this.code = code;
            this.label = label;
        }
    }

    /**
     * Input for setLinkedText, which draws nothing unless template, firstValue and secondValue are
     * all non-empty. linkUrl may be empty, in which case no question glyph is appended.
     */
    public static class TextSpanInfo {
        public String template; // 以 $$ 分隔的三段文本
        public String firstValue;
        public String secondValue;
        public String linkUrl; // 点击问号图标时的跳转链接

        public TextSpanInfo(String template, String firstValue, String secondValue, String linkUrl) {
            this.template = template;
            this.firstValue = firstValue;
            this.secondValue = secondValue;
            this.linkUrl = linkUrl;
        }
    }

}
