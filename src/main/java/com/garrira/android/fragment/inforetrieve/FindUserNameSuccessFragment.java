/*
 * Confirms that a username has been retrieved. ensureUI styles the title bar, inflates a note and
 * a login button into the container, and sets the back model. The note is colored in three
 * segments with the middle one emphasised, and the button sends the user to login.
 */
package com.garrira.android.fragment.inforetrieve;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.activity.fragments.LoginFragment;
import com.garrira.android.common.component.SpanBuilder;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.user.R;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class FindUserNameSuccessFragment extends GarriraBaseUIFragment{
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setTitle("提示");
        // The left title button is hidden, so the screen is left through the login button or the
        // back model set below.
        titleView.getLeftTextView().setVisibility(View.GONE);

        View root = inflater.inflate(R.layout.fragment_username_retrieve_success, null);
        TextView noteTv = (TextView) root.findViewById(R.id.noteTv);
        String noteStr = "我们会用短信将用户名发送至您的手机";
        // The ranges 0–4, 4–6 and 6 to the end split the note into three adjacent segments. Only
        // the middle one, covering "短信", gets the strong color.
        new SpanBuilder(noteStr).foregroundColor(0,4,getResources().getColor(R.color.color_common_1))
                .foregroundColor(4, 6,getResources().getColor(R.color.color_strong_1))
                .foregroundColor(6, noteStr.length(),getResources().getColor(R.color.color_common_1))
                .into(noteTv);
        container.addView(root);

        // The custom back tag targets LoginFragment.TAG, with refresh model 1.
        setBackModel(new BackModel().setCustomTag(true).setBackTag(LoginFragment.TAG).setRefreshModel(1));

        root.findViewById(R.id.btn_go_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // Opens login with both extra arguments null.
                RouteFacade.goLogin(getActivity(), null, null);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public String getScreenName() {
        // Fixed screen name returned for this fragment.
        return "user_name_find_success";
    }
}
