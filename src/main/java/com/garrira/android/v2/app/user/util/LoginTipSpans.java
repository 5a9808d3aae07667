/*
 * Builds tappable tip text for a TextView from a LoginLJBTipModel: a colored lead text followed by
 * links. Each link opens through ClickableLink and then sends an analytics event tagged with the
 * given page name.
 */
package com.garrira.android.v2.app.user.util;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.entity.ClickableLink;
import com.garrira.android.v2.app.api.entity.user.LoginLJBTipModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;

public class LoginTipSpans {
    public static void applyAgreementText(final TextView textView, final LoginLJBTipModel ljbTip, final String pageName) {
        final SpannableStringBuilder ss = new SpannableStringBuilder(ljbTip.agreement);
        // -6443850 is a packed ARGB color int, the form ForegroundColorSpan takes.
        ss.setSpan(new ForegroundColorSpan(-6443850), 0, ss.length(), 0);
        final String title = ljbTip.agreementTitle;
        final String link = ljbTip.agreementLink;

        // start and end are read around the append, so the click span covers exactly the title
        // text.
        final int start = ss.length();
        ss.append(title);
        final int end = ss.length();
        ss.setSpan(new ClickableLink(title, link) {
            @Override public void onClick(View widget) {
                super.onClick(widget);
                EventTracker.newBuilder().page(pageName).event("Master_account_notice_more").send();
            }
        }, start, end, 0);
        textView.setText(ss);
        // LinkMovementMethod routes taps on the TextView to its clickable spans, and the
        // transparent highlight hides the selection color after a tap.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    public static void applyContractsText(final TextView textView, final LoginLJBTipModel ljbTip, final String pageName) {
        final String title = ljbTip.contractsTitle;
        final SpannableStringBuilder ss = new SpannableStringBuilder(title);
        ss.setSpan(new ForegroundColorSpan(-6443850), 0, ss.length(), 0);

        // Each contract is appended as 《name》, with its span covering the brackets as well; a
        // 4-character title and a 2-character name give a span from 4 to 8. An empty contracts
        // list leaves only the title.
        for (final LoginLJBTipModel.ContractsModel contract : ljbTip.contracts) {
            final int start = ss.length();
            ss.append('《').append(contract.name).append('》');
            final int end = ss.length();
            ss.setSpan(
                new ClickableLink(contract.name, contract.link) {
                    @Override public void onClick(View widget) {
                        super.onClick(widget);
                        // The handler captures the contract of this iteration, so each link
                        // reports its own name.
                        EventTracker.newBuilder()
                            .page(pageName)
                            .event("contract")
                            .param("contract_name", contract.name)
                            .send();
                    }
                }, start, end, 0);
        }

        textView.setText(ss);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }
}
