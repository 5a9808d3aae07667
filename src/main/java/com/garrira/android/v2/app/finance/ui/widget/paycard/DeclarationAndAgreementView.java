/*
 * Shows a consent checkbox next to a line of text in which each agreement name is a clickable
 * link. setAgreements builds that text from a title template with a $$ placeholder. It wraps each
 * name in 《》, joins the names with 、, and puts an AgreementSpan over each one. A click calls the
 * agreement's own listener or, when it has none, opens ProtocolsFragment with the name and URL.
 */
package com.garrira.android.v2.app.finance.ui.widget.paycard;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.ui.fragment.ProtocolsFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class DeclarationAndAgreementView extends FrameLayout {

    private CheckBox agreementCheckBox;
    private View declarationView;
    private View disclaimerView;
    /**
     * One agreement to link. A null listener makes clicks fall back to ProtocolsFragment.
     */
    public static class Agreement {
        public String name;

        public String url;

        public OnAgreementClickListener listener;

        public Agreement(String name, String url, OnAgreementClickListener listener) {
            this.name = name;
            this.url = url;
            this.listener = listener;
        }
    }
    public interface OnAgreementClickListener {
        void onAgreementClick(String title, String agreementURL);
    }

    public DeclarationAndAgreementView(Context context) {
        super(context);
        initView(context, null);
    }

    public DeclarationAndAgreementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public DeclarationAndAgreementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Attaches the layout to this FrameLayout. The attrs argument is not read.
        inflate(context, R.layout.declaration_agreement_layout, this);
        agreementCheckBox = (CheckBox) findViewById(R.id.agreement_check_box);
        declarationView=findViewById(R.id.declaration);
        disclaimerView=findViewById(R.id.disclaimer_name);
    }

    public void setAgreements(String agreementTitle, List<Agreement> agreements,boolean isShowSubscribe) {
        // Returns without changing anything when there are no agreements or the title is empty.
        if (agreements == null || agreements.isEmpty() || StringUtils.isEmpty(agreementTitle)) return;
        declarationView.setVisibility(isShowSubscribe?View.VISIBLE:View.GONE);
        disclaimerView.setVisibility(isShowSubscribe?View.VISIBLE:View.GONE);
        findViewById(R.id.agreement_layout).setVisibility(View.VISIBLE);
        String[] agreementNames = new String[agreements.size()];
        String[] agreementURLs = new String[agreements.size()];
        for (int i = 0; i < agreements.size(); i++) {
            agreementNames[i] = "《"+agreements.get(i).name+"》";
            agreementURLs[i] = agreements.get(i).url;
        }

        // Splits on the literal "$$". string[0] is the text before the names and string[1] the
        // text after. The title must contain $$ followed by at least one character, because split
        // drops trailing empty strings and string[1] is always read. Any text after a second $$ is
        // ignored.
        String[] string = agreementTitle.split("\\$\\$");

        StringBuffer nameBuffer = new StringBuffer(string[0]);
        StringBuffer tempBuffer = new StringBuffer("");
        for (int i = 0; i < agreementNames.length; i++) {
            tempBuffer.append(agreementNames[i]).append("、");
        }
        // tempBuffer ends with one extra separator, which the substring drops. For names A and B,
        // "《A》、《B》、" becomes "《A》、《B》".
        nameBuffer.append(tempBuffer.substring(0, tempBuffer.length() - 1)).append(string[1]);

        SpannableStringBuilder builder = new SpannableStringBuilder(nameBuffer);
        // Each span starts after the prefix, plus every earlier bracketed name and its
        // one-character separator. With a 4-character prefix and names 《A》 and 《B》, the spans
        // cover [4,7) and [8,11), brackets included.
        int start = string[0].length();

        for (int i = 0; i < agreementNames.length; i++) {
            if (i > 0) start += (agreementNames[i - 1].length() + 1);
            AgreementSpan urlSpan = new AgreementSpan(agreements.get(i).name, agreementURLs[i], agreements.get(i).listener);
            builder.setSpan(urlSpan, start, (start + agreementNames[i].length()), Spanned.SPAN_POINT_MARK);
        }
        TextView agreementTextView = (TextView) findViewById(R.id.agreement);
        agreementTextView.setText(builder);
        // Without LinkMovementMethod, taps on a ClickableSpan do not reach its onClick.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The checkbox state is not read in this class; callers query it through this getter.
     */
    public CheckBox getAgreementCheckBox() {
        return agreementCheckBox;
    }

    /**
     * An inner, non-static class, so updateDrawState can use the outer view's getResources.
     */
    public class AgreementSpan extends ClickableSpan {
        private String url;
        private OnAgreementClickListener listener;
        private String title;
        public AgreementSpan(String title, String url, OnAgreementClickListener listener) {
            this.title = title;
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // Clears the pressed state the TextView keeps after a tap on a link.
            view.setPressed(false);
            Context c = GarriraUtils.findActivityContext(view.getContext());
            // If no Activity is found, the click does nothing, even when a listener is set.
            if (c instanceof Activity) {
                if (listener != null) {
                    listener.onAgreementClick(title, url);
                } else {
                    ProtocolsFragment.forwardToProtocolsFragmentWithUrl((Activity) c, title, url);
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overrides ClickableSpan's default link styling: color_weak_3 and no underline.
            ds.setColor(getResources().getColor(R.color.color_weak_3));
            ds.setUnderlineText(false);
        }
    }
}
