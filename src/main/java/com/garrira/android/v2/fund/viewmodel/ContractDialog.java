/*
 * Shows a modal contract dialog whose texts come from a JSON string and include a tappable
 * agreement link. show() first inflates the layout and reads the colors, then parses the string
 * into the description and link lines, then shows the dialog. The binding step depends on the
 * views and colors created in the first step. Taps on the close icon, confirm button and root view
 * go through onClick to the registered ContractCallback. A tap on the link goes through
 * ContractLinkSpan to linkListener, which opens the URL as an H5 page.
 */
package com.garrira.android.v2.fund.viewmodel;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garrira.android.fund.R;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.IconFontTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractDialog implements View.OnClickListener {
    private Activity activity;
    private Dialog dialog;
    private TextView descText, contractText;
    /**
     * Both hold -1 until initViews reads them from color resources; bindLinkText uses them for the
     * lead text and the link span.
     */
    private int descColor = -1, linkColor = -1;
    private boolean dismissOnOutsideTap;

    /**
     * The no-title window feature is requested here, before initViews sets any content, as Android
     * requires for requestWindowFeature.
     */
    public ContractDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(this.activity, R.style.SupportBankDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private ContractCallback callback;
    
    public void setCallback(ContractCallback callback) {
		this.callback = callback;
	}
    
    /**
     * Inflates a fresh content view on every call and registers this object as click listener for
     * the root view, the confirm button and the close icon, so all three taps arrive in onClick.
     */
    private void initViews() {

        View view = LayoutInflater.from(activity).inflate(
                R.layout.fund_fragment_mmf_contract_dialog, null);
        descText = (TextView) view.findViewById(R.id.mmf_desc_tv);
        contractText = (TextView) view
                .findViewById(R.id.mmf_constrach_tv);
        IconFontTextView closeIv = (IconFontTextView) view
                .findViewById(R.id.mmf_close_iv);
        Button confirmBtn = (Button) view.findViewById(R.id.mmf_confirm_btn);
        view.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        linkColor = activity.getResources().getColor(R.color.color_55ACEE);
        descColor = activity.getResources().getColor(R.color.color_9dacb6);
        dialog.setContentView(view);
    }


    /**
     * Expects an object with the keys name, link, descTop, descBottom and linkText. getString
     * throws when any key is missing, so a single missing key skips all binding and only logs,
     * leaving the views as inflated. A null or empty argument also leaves them unchanged.
     */
    private void bindContract(String mmfContract) {
        if (mmfContract != null && !TextUtils.isEmpty(mmfContract)) {
            try {
                JSONObject json = NBSJSONObjectInstrumentation.init(mmfContract);
                if (json != null) {
                    String linkTitle = json.getString("name");
                    String linkUrl = json.getString("link");
                    String descTop = json.getString("descTop");
                    String descBottom = json.getString("descBottom");
                    String linkMsg = json.getString("linkText");
                    if (TextUtils.isEmpty(descTop)) {
                        descText.setVisibility(View.GONE);
                    } else {
                        descText.setVisibility(View.VISIBLE);
                        descText.setText(descTop);
                    }
                    // The link line is hidden only when both its lead text and its link text are
                    // empty; if only linkText is empty, the link span has zero length.
                    if (TextUtils.isEmpty(descBottom) && TextUtils.isEmpty(linkMsg)) {
                        contractText.setVisibility(View.GONE);
                    } else {
                        contractText.setVisibility(View.VISIBLE);
                        bindLinkText(linkTitle, linkUrl, linkMsg, descBottom);
                    }
                }
            } catch (JSONException e) {
                Log.d("TAG", "mmfContract is not jsonString ; mmfContract = " + mmfContract);
            }
        }

    }

    /**
     * Order matters: initViews creates the views and colors that bindContract fills in, and only
     * then is the dialog shown. Each call inflates and binds again, replacing the previous
     * content.
     */
    public void show(String mmfContract) {
        initViews();
        bindContract(mmfContract);
        showDialog();
    }

    private void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Builds one spanned line from an optional lead text followed by the link text. With msg "Read
     * " (5 chars) and linkMsg "Agreement" (9 chars), the text is "Read Agreement", the description
     * color covers 0–5 and the link covers 5–14. With an empty msg, start stays 0 and the link
     * covers the whole text.
     */
    public void bindLinkText(String linkTitle, String linkUrl, String linkMsg, String msg) {
        int start = 0;
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(msg)) {
            stringBuilder.append(msg);
            start = msg.length();
        }
        stringBuilder.append(linkMsg);
        SpannableStringBuilder resultMessage = new SpannableStringBuilder(stringBuilder);
        if (!TextUtils.isEmpty(msg)) {
            resultMessage.setSpan(new ForegroundColorSpan(descColor), 0, msg.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        ClickableSpan linkSpan = new ContractLinkSpan(linkTitle, linkUrl, linkListener, linkColor);
        resultMessage.setSpan(linkSpan, start, start + linkMsg.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        contractText.setText(resultMessage);
        // Without LinkMovementMethod, the TextView would draw the ClickableSpan but never deliver
        // taps to it.
        contractText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Close notifies the callback and then dismisses. Confirm only notifies, so closing after
        // a confirm is left to the callback's owner through dismissDialog.
        if (v.getId() == R.id.mmf_close_iv) {
            if (callback != null) {
                callback.onClose();
            }
            dismissDialog();
        } else if (v.getId() == R.id.mmf_confirm_btn) {
            if (callback != null) {
                callback.onConfirm();
            }
        } else if (v.getId() == R.id.mmf_dialog_main) {
            // A tap on the root view dismisses only while dismissOnOutsideTap is true.
            if (dismissOnOutsideTap) {
                dismissDialog();
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static interface ContractCallback {
        void onConfirm();

        void onClose();
    }

    public static interface LinkClickListener {
        void onLinkClick(String linkTitle, String linkUrl);
    }

    /**
     * An empty URL shows an error toast instead of opening a page. Otherwise the URL and title go
     * into the page data as webUrl and naviBarTitle, with webViewLoadType "1" and refreshType "0",
     * and the page is launched with the root-activity option set.
     */
    private LinkClickListener linkListener = new LinkClickListener() {

        @Override
        public void onLinkClick(String linkTitle, String linkUrl) {
            JSONObject object = new JSONObject();
            if (TextUtils.isEmpty(linkUrl)) {
                Toasts.showText("系统异常");
            } else {
                try {
                    object.put("webViewLoadType", "1");
                    object.put("refreshType", "0");
                    object.put("webUrl", linkUrl);
                    object.put("naviBarTitle", linkTitle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                H5PageBuilder.of(activity).setPageData(object).setUseRootActivity(true).launch();
            }


        }
    };

    /**
     * Carries one link's title and URL to the listener on tap, and draws the link in its own
     * color.
     */
    private class ContractLinkSpan extends ClickableSpan {
        private String linkTitle;
        private String linkUrl;
        private LinkClickListener listener;
        private int linkColor;

        // 负值时使用默认链接色，否则按颜色资源 id 取色
        public ContractLinkSpan(String linkTitle, String linkUrl, LinkClickListener listener, int color) {
            this.linkTitle = linkTitle;
            this.linkUrl = linkUrl;
            this.listener = listener;
            if (color < 0)
                this.linkColor = activity.getResources().getColor(R.color.color_55ACEE);
            else
                this.linkColor = activity.getResources().getColor(color);
        }

        @Override
        public void onClick(View widget) {
            NBSEventTraceEngine.onClickEventEnter(widget, this);
            if (listener != null) {
                listener.onLinkClick(linkTitle, linkUrl);
            }
            NBSEventTraceEngine.onClickEventExit();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the default link color and underline first; both are overridden below.
            super.updateDrawState(ds);
            ds.setColor(linkColor);
            ds.setUnderlineText(false);
        }
    }
}
