/*
 * Builds a popup offering two card-binding choices plus a close control, and routes each tap to a
 * BindCardListener after dismissing itself. createContentView inflates the layout, wires all three
 * controls to this class's onClick, and fills titles and descriptions with spans that recolor or
 * resize parts of the text. The quick option's description gains a highlighted limit segment only
 * when a non-empty limit string was passed in. show records a page view under a fixed container
 * name before delegating to BasePopup.
 */
package com.garrira.android.v2.app.myaccount.ui.widget;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.ui.widget.BasePopup;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class BindCardPopWindow extends BasePopup implements View.OnClickListener {
    /**
     * Optional; every callback is null-checked, so the popup still dismisses when no listener was
     * given.
     */
    private BindCardListener listener;
    /**
     * Inserted verbatim into the quick-bind description; a null or empty value omits the whole
     * limit clause and the follow-up line.
     */
    private String limit;

    public BindCardPopWindow(Activity mActivity, View container, String limit, BindCardListener listener) {
        super(mActivity, container);
        this.listener = listener;
        this.limit = limit;
    }

    @Override
    public View createContentView() {
        // No parent is passed to inflate, so how the view is hosted is left to BasePopup.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.bind_card_pop_window, null);
        contentView.findViewById(R.id.close).setOnClickListener(this);
        contentView.findViewById(R.id.quick_bind).setOnClickListener(this);
        contentView.findViewById(R.id.standard_bind).setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.standard_bind_title)).setText("转账绑卡");
        TextView standardBindDesc = (TextView) contentView.findViewById(R.id.standard_bind_desc);
        TextView quickBindDesc = (TextView) contentView.findViewById(R.id.quick_bind_desc);
        TextView quickBindTitle = (TextView) contentView.findViewById(R.id.quick_bind_title);
        SpannableStringBuilder quickBindTitleBuilder = new SpannableStringBuilder("快捷绑卡");
        // start1 is taken before the suffix is appended, so both spans cover only the
        // parenthetical suffix and the leading title keeps the default style.
        int start1 = quickBindTitleBuilder.length();
        quickBindTitleBuilder.append("(小额投资用户推荐)");
        int end1 = quickBindTitleBuilder.length();
        // Colors here come from container's resources but from activity's further down; both look
        // up the same resource id.
        quickBindTitleBuilder.setSpan(new ForegroundColorSpan(container.getResources().getColor(R.color.color_strong_1)), start1, end1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        quickBindTitleBuilder.setSpan(new AbsoluteSizeSpan(container.getResources().getDimensionPixelSize(R.dimen.text_size_standard_6)), start1, end1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        quickBindTitle.setText(quickBindTitleBuilder);
        SpannableStringBuilder quickBindDescBuilder = new SpannableStringBuilder("仅验证银行预留手机号");
        if (StringUtils.isNotEmpty(limit)) {
            quickBindDescBuilder.append("，示例平台账户资产");
            // start2 is recorded after the leading clause, so the highlight covers the limit word,
            // the value and the unit, but not the clause before it.
            int start2 = quickBindDescBuilder.length();
            quickBindDescBuilder.append("限额");
            quickBindDescBuilder.append(limit);
            quickBindDescBuilder.append("元");
            int end2 = quickBindDescBuilder.length();
            quickBindDescBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_strong_1)), start2, end2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Appended after setSpan; with SPAN_INCLUSIVE_EXCLUSIVE the span does not grow over
            // text added at its end, so this line stays uncolored.
            quickBindDescBuilder.append("\n后续可补充验证取消限额 ");
        }
        quickBindDesc.setText(quickBindDescBuilder);
        SpannableStringBuilder standardBindDescBuilder = new SpannableStringBuilder("需用网银小额转账验证，示例平台账户资产");
        // Same pattern as above: only the appended final segment is colored.
        int start3 = standardBindDescBuilder.length();
        standardBindDescBuilder.append("无限额");
        int end3 = standardBindDescBuilder.length();
        standardBindDescBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_strong_1)), start3, end3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        standardBindDesc.setText(standardBindDescBuilder);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // The trace enter and exit calls bracket the whole handler, so a click is recorded even
        // when the id matches none of the three controls.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.quick_bind) {
            // In every branch dismissal happens before the callback, so a listener that opens
            // another screen does not find this popup still showing.
            dismiss();
            if (listener != null) {
                listener.onQuickBind();
            }
        } else if (id == R.id.standard_bind) {
            dismiss();
            if (listener != null) {
                listener.onStandardBind();
            }
        } else if (id == R.id.close) {
            dismiss();
            if (listener != null) {
                listener.onClose();
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void show() {
        // Tracked on every call, so showing the same instance twice records two page views.
        EventTracker.trackPageView(getContainer());
        super.show();
    }

    public interface BindCardListener {
        void onQuickBind();

        void onStandardBind();

        void onClose();
    }

    @Override
    public void setHeight(int height) {
        // Only stores the value in the inherited height field; it takes effect wherever BasePopup
        // reads that field.
        this.height = height;
    }

    /**
     * Fixed container name handed to the page-view tracker.
     */
    private String getContainer() {
        return "select_bind";
    }
}
