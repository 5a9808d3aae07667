/*
 * Shows a notice that an account-opening request is waiting for its result. If the caller passes a
 * non-blank email under `EXTRA_EMAIL`, the message includes that address; otherwise a generic
 * message is shown. The title bar hides its left button, and both its "完成" button and the back key
 * finish the whole activity rather than returning to a previous page.
 */
package com.garrira.android.finanace.saxo.page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.component.SpanBuilder;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class SaxoOpenAccountResult extends GarriraBaseUIFragment {
    
    /**
     * Argument key under which callers pass the email address shown in the message.
     */
    public static String EXTRA_EMAIL = "KEY_EMAIL";
    
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        View main = inflater.inflate(R.layout.saxo_openaccount_result, container, false);
        container.addView(main);
        TextView label = (TextView) main.findViewById(R.id.tv_msg);
        String email = null;
        // Missing arguments and a blank email both lead to the generic message without an address.
        if (this.getArguments() == null) {
            email = null;
        } else {
            email = this.getArguments().getString(EXTRA_EMAIL);
        }
        if (label != null) {
            CharSequence strIt = StringUtils.isBlank(email) ? "请耐心等待开户结果，开户成功邮件将发送至您的邮箱，请注意查收。"
                : SpanBuilder
                    .of(new StringBuilder(32).append("请耐心等待开户结果，开户成功邮件将发送至")
                        .append(email)
                        .append("，请注意查收。")).into((TextView) null);
            label.setText(strIt);
        }
        titleView.setTitle("提示");
        titleView.setRightText("完成");
        // With the left button hidden, the page can only be left through the right button or the
        // back key.
        titleView.setLeftVisible(false);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
            	SaxoOpenAccountResult.this.getActivity().finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        ViewUtils.setDefaultTitleBarStyle(this.getActivity(), titleView);
    }
    
    @Override
    public boolean onKeyBack(boolean up) {
    	// Returns true to mark the back key as handled after finishing the activity.
    	getActivity().finish();
    	return true;
    }
    
    @Override
    public String getScreenName() {
    	return "saxo_open_result";
    }
    
}
