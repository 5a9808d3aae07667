/*
 * Shows the post-registration notice with the generated username and a countdown starting at 5.
 * The countdown then opens the invest-prepare screen and finishes the activity. A CountDownTimer
 * refreshes the tip each second, and when the shown value reaches 1 a delayed post triggers
 * navigation a second later. The prepare button triggers the same navigation at once. Navigation
 * clears the timer, so only the first trigger takes effect.
 */
package com.garrira.android.activity.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.user.R;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.user.navigation2.NavigationFacade;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class RegisterSuccessFragment extends GarriraBaseUIFragment implements View.OnClickListener {

    private boolean skipIntoNewInvestor;
    private TextView usernameView;
    private TextView tipView;
    private CountDownTimer countDownTimer;
    /**
     * Reused for every tick; showCountdown clears it before rebuilding the text.
     */
    private SpannableStringBuilder tipBuilder = new SpannableStringBuilder();
    /**
     * One span instance, so setting it again moves the highlight instead of adding another.
     */
    private ForegroundColorSpan highlightSpan;

    private boolean fromFastRegister;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            skipIntoNewInvestor = args.getBoolean("SkipIntoNewInvestor");
            fromFastRegister = args.getBoolean("fromFastRegister");
        }
        // The highlight colour is resolved once, here, and reused on every tick.
        highlightSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_strong_1));
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_register_success, container);
        rootView.findViewById(R.id.btn_prepare).setOnClickListener(this);
        usernameView = (TextView) rootView.findViewById(R.id.register_success_username);
        tipView = (TextView) rootView.findViewById(R.id.register_success_tip);
        titleView.setTitle("提示");
        titleView.setLeftVisible(false);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        showUsername();
        showCountdown(5);
        // Ticks each second over 6s; the shown value is the whole seconds left, e.g. 4999ms shows
        // 4.
        countDownTimer = new CountDownTimer(6000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                showCountdown((int) millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    private void showUsername() {
        Bundle args = getArguments();
        if (args != null) {
            String username = args.getString("REGISTER_USER_NAME");
            // A missing or empty username is shown as an empty string after the prefix.
            if (TextUtils.isEmpty(username)) {
                username = "";
            }
            SpannableStringBuilder builder = new SpannableStringBuilder("已为您自动生成用户名：");
            int beginPos = builder.length();
            builder.append(username);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_13334d)),
                    beginPos, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            usernameView.setText(builder);
        }
    }

    private void showCountdown(int countdown) {
        tipBuilder.clear();
        tipBuilder.append("为了方便您后续的投资，");
        tipBuilder.append("\n");
        tipBuilder.append(String.valueOf(countdown));
        // Highlights only the last character of the number, which for a single digit such as 5 is
        // the whole number.
        tipBuilder.setSpan(highlightSpan, tipBuilder.length() - 1, tipBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipBuilder.append("秒后自动为您跳转到投资前准备");
        tipView.setText(tipBuilder);

        // Navigation waits one more second after "1" is shown, instead of relying on onFinish.
        if(countdown == 1) {
            tipView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateToPrepare();
                }
            }, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.btn_prepare) {
            navigateToPrepare();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Both the button and the delayed post can reach here; clearing the timer makes the navigation
     * run once, and later calls do nothing.
     */
    private void navigateToPrepare() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            Bundle args = new Bundle();
            args.putBoolean("SkipIntoNewInvestor", skipIntoNewInvestor);
            NavigationFacade.goInvestPrepareActivity(getActivity(), Intent.FLAG_ACTIVITY_SINGLE_TOP, args);
            getActivity().finish();
        }
    }

    @Override
    public boolean onKeyBack(boolean fromTitleBar) {
        return true;
    }

    @Override
    public String getScreenName() {
        // The screen name depends on the fromFastRegister argument, which is false when absent.
        return fromFastRegister ? "quickregister_success" : "register_success";
    }
}
