/*
 * Builds the invitation dialog view: the constructor inflates the layout, binds the close and send
 * buttons, fills the editable message from the InviteInfo and builds a styled tip line. Clicks are
 * forwarded to the InviteInfo's listener, and a send click also locks both buttons and shows a
 * submitting label. A null invite leaves the message empty and the tip unset, and a null invite or
 * listener makes clicks do nothing.
 */
package com.garrira.android.invitation.serverinvitation;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class SmsInviteView extends FrameLayout implements View.OnClickListener {

    InviteInfo invite;
    ImageView closeButton;
    Button sendButton;
    EditText contentEdit;
    TextView tipView;

    public SmsInviteView(Context context, InviteInfo invite) {
        super(context);
        this.invite = invite;

        LayoutInflater mLayoutInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mLayoutInflater.inflate(R.layout.sms_layout, this, true);
        this.closeButton = (ImageView) v.findViewById(R.id.ivClose);
        this.sendButton = (Button) v.findViewById(R.id.btnSendSMS);
        this.contentEdit = (EditText) v.findViewById(R.id.etContent);
        this.tipView = (TextView) v.findViewById(R.id.tvTip);
        closeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Both helpers use the views bound just above, so they must run after the inflate and
        // findViewById calls.
        fillContent();
        buildTip();
    }

    private void fillContent() {
        String content = "";
        if (invite != null) {
            // The message is a fixed greeting, then the friend name, a full-width comma and
            // extraText.
            content = "您的朋友" + invite.friendName + "，" + invite.extraText;
        }

        contentEdit.setText(content);
    }

    private void buildTip() {
        SpannableStringBuilder tipSpan = null;
        String tip = null;
        if (invite != null && StringUtils.isNotEmpty(invite.inviteeNames)) {
            String friendName = invite.inviteeNames;
            String prefix = "您正在邀请";
            String postFix = "注册示例理财";
            String send = "短信将通过示例理财系统发送，您无需付费。";
            // Names longer than five characters are cut to their first five plus "...", so a
            // seven-character string becomes eight characters. The span offsets below use this cut
            // length.
            if (friendName.length() > 5) {
                friendName = friendName.substring(0, 5) + "...";
            }

            String count = String.valueOf(invite.inviteeCount);

            String counting = count + "位好友";
            String middle = "等";
            tip = prefix + friendName + middle + counting + postFix + "，" + send;

            tipSpan = new SpannableStringBuilder(tip);

            // The spans are laid end to end in the same order the tip was concatenated: prefix,
            // names, middle, count digits, then the rest. If the concatenation changes, these
            // offsets must change too.
            int start = 0;
            int end = start + prefix.length();
            tipSpan.setSpan(new TextAppearanceSpan(getContext(), R.style.text_13_999),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = end;
            end = start + friendName.length();
            tipSpan.setSpan(new TextAppearanceSpan(getContext(), R.style.text_13_4d4398),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = end;
            end = start + middle.length();
            tipSpan.setSpan(new TextAppearanceSpan(getContext(), R.style.text_13_999),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = end;
            // Only the digits are highlighted. With a count of 12 this span covers two characters,
            // and the "位好友" suffix falls into the final grey span.
            end = start + count.length();
            tipSpan.setSpan(new TextAppearanceSpan(getContext(), R.style.text_13_ff6633),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = end;
            end = tip.length();
            tipSpan.setSpan(new TextAppearanceSpan(getContext(), R.style.text_13_999),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // With no invitee names the tip view is never set, so it keeps whatever text the layout
        // gives it.
        if (tipSpan != null) {
            tipView.setText(tipSpan);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.ivClose) {
            if (invite != null && invite.listener != null) {
                invite.listener.onClose();
            }
        } else if (id == R.id.btnSendSMS) {
            if (invite != null && invite.listener != null) {
                // Both buttons stay disabled after a submit, and this view never re-enables them.
                sendButton.setEnabled(false);
                closeButton.setEnabled(false);
                sendButton.setText("正在提交...");
                // The listener receives invite.extraText, not the current text of contentEdit.
                invite.listener.onSubmit(invite.extraText);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public interface SmsInviteListener {
        void onSubmit(String content);

        void onClose();
    }
}
