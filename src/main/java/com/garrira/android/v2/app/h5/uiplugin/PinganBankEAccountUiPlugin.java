package com.garrira.android.v2.app.h5.uiplugin;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.PABankAccountJsonModel;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.third.base.DefaultThirdH5UiPlugin;
import com.garrira.android.v2.app.third.base.webview.WebClient;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.EventBus2;

public class PinganBankEAccountUiPlugin extends DefaultThirdH5UiPlugin {
    public PinganBankEAccountUiPlugin(ThirdH5Fragment taskVC) {
        super(taskVC);
    }
    
    @Override
    public View onCreateView(View mainView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(mainView, inflater, container, savedInstanceState);
        initTitle();
        // Everything below needs the web view; without one, only the title is styled.
        if (mWebView != null) {
            // Bit 1 marks the loading frame as added; the runnable in hideProgress removes it.
            mFlag.addFlag(1);
            EmbedFrameBuilder.of(1).addFlag(EmbedFrameBuilder.flagTwo)
                .setViewProvider(new EmbedDynamicFrame.ViewFactory() {
                    @Override
                    public View getView(LayoutInflater inflater, View parent, View.OnClickListener clickToClose,
                                        EmbedFrameBuilder embedFrameBuilder) {
                        // Inflated without a parent; the builder then places the frame into the
                        // activity's decor view, above the whole window.
                        return inflater.inflate(R.layout.embed_pingan_e_account_enter_loading, null);
                    }
                }).into(getTaskVC().getActivity().getWindow().getDecorView());

            // Covers the case where the page never reports its progress ending, so the frame's
            // flag is still cleared via the 15000 call.
            hideProgress(15000);
            mWebView.setWebClient(new WebClient() {
                @Override
                public boolean shouldOverrideUrl(WebView view, String url) {
                    boolean result = false;
                    if (StringUtils.isNotEmpty(url) && url.startsWith("garrira://")) {
                        JumpRouter.open(getTaskVC().getActivity(), url);
                        result = true;
                    } else {
                        result = super.shouldOverrideUrl(view, url);
                    }
                    return result;
                }
            });
        }
        return rootView;
    }
    
    private void initTitle() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // The current title is split on newlines, and only a title of exactly two lines is
        // restyled: "A\nB" becomes A at size 15 and B at size 12, both in color_strong_2, while a
        // one-line title keeps its text and only gets the default bar style.
        String[] strings = mTitleView.getTitleTv().getText().toString().split("\n");
        if (strings != null && strings.length == 2) {
            FinanceUtils.appendColoredText(getTaskVC().getActivity(), stringBuilder, strings[0], R.color.color_strong_2, 15);
            stringBuilder.append("\n");
            FinanceUtils.appendColoredText(getTaskVC().getActivity(), stringBuilder, strings[1], R.color.color_strong_2, 12);
            // Single-line mode is switched off so the two lines joined by the newline can both
            // show, and the icon font is set on the middle title.
            mTitleView.setTitleSingleLine(false);
            mTitleView.setMiddleTypeFace(GlobalApp.iconFont);
            mTitleView.setTitle(stringBuilder);
        }
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), mTitleView);
    }
    
    @Override
    public void showProgress(boolean show, String text) {
        // Only hide requests are acted on; show requests are ignored, and the frame added in
        // onCreateView remains the only indicator.
        if (!show) {
            hideProgress(100);
        }
    }
    
    private void hideProgress(long duration) {
        GlobalApp.getApp().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs when the runnable fires, since by then the fragment, its activity
                // or the web view may be gone; in that case nothing is changed.
                if (getTaskVC() != null && getTaskVC().getActivity() != null && mWebView != null) {
                    EmbedFrameBuilder.hasFrameFlag(getTaskVC().getActivity().getWindow().getDecorView(), 300);
                    mFlag.removeFlag(1);
                }
            }
        }, duration);
    }
    
    @Override
    public boolean onKeyBack(boolean callFromBelow) {
        boolean result = false;
        // Without a task controller or activity, back handling falls through to the base class.
        if (getTaskVC() != null && getTaskVC().getActivity() != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The request body is {"type":"2"}; JSONObject.put only throws for a null key or a
                // non-finite number, so the catch just prints.
                jsonObject.put("type", "2");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The response is not awaited: the activity is finished in this same call, right after
            // the request is sent.
            AccountRequests.fetchPABankAccount(NBSJSONObjectInstrumentation.toString(jsonObject),
                    new ResponseCallback(getTaskVC().getActivity()) {
                @Override
                public void onMappFailure(JsonModel baseModel, ResponseInfo responseInfo) {
                    PABankAccountJsonModel bankAccountJsonModel = (PABankAccountJsonModel) baseModel;
                    handleFailure(bankAccountJsonModel, responseInfo);
                }

                public void handleFailure(PABankAccountJsonModel bankAccountJsonModel, ResponseInfo responseInfo) {

                }

                @Override
                public void onMappSuccess(JsonModel baseModel, ResponseInfo responseInfo) {
                    PABankAccountJsonModel bankAccountJsonModel = (PABankAccountJsonModel) baseModel;
                    handleSuccess(bankAccountJsonModel, responseInfo);
                }

                public void handleSuccess(PABankAccountJsonModel bankAccountJsonModel, ResponseInfo responseInfo) {

                }
            });

            // Subscribers to bank_from_pa_eaccount get a FRESH event and a broadcast with action
            // InvestPrepareActivityV2.finishself goes out before this activity finishes; back is
            // then reported as handled.
            EventBus2.getInstance().publish("bank_from_pa_eaccount", EventBus2.EventType.FRESH);

            getTaskVC().getActivity().sendBroadcast(new Intent("InvestPrepareActivityV2.finishself"));
            getTaskVC().getActivity().finish();
            result = true;
        } else {
            result = super.onKeyBack(callFromBelow);
        }
        return result;
    }
}
