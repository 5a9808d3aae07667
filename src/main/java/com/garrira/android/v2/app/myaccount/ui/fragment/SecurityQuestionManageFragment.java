/*
 * Builds a settings screen with two rows for security protection questions and sends each click to
 * the matching MyAccountRouter screen. The reset row is always clickable. The modify row is shown
 * and wired only when the current user's security info reports a safe-question flag of "1";
 * otherwise it is hidden and gets no listener.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.facade.MyAccountRouter;
import com.garrira.android.ui.LineArrowView;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class SecurityQuestionManageFragment extends GarriraBaseUIFragment implements
		View.OnClickListener {

    @Override
	protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        ViewUtils.setDefaultTitleBarStyle(getActivity(),titleView);
        titleView.setTitle("安全保护问题");

		final View content = inflater.inflate(R.layout.fragment_security_manage, container);
		LineArrowView modifyView = (LineArrowView) content
				.findViewById(R.id.modify_safe_question);
		LineArrowView resetView = (LineArrowView) content.findViewById(R.id.reset_safe_question);
		
		// The bottom text of each shown row is hidden, leaving only the label and the arrow.
		resetView.getBottomTextView().setVisibility(View.GONE);
		resetView.setOnClickListener(this);
		
		// Modifying is only offered when the flag is "1"
		if("1".equals(GlobalApp.user.getSecurityInfo()
				.getSafeQuestionFlag())) {
			modifyView.setVisibility(View.VISIBLE);
			modifyView.getBottomTextView().setVisibility(View.GONE);
			modifyView.setOnClickListener(this);
		} else {
			modifyView.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) {
	    NBSEventTraceEngine.onClickEventEnter(v,this);
		int viewId = v.getId();
		// Rows are told apart by view id. The modify row only gets this listener when it is
		// visible, so the first branch runs only in that case.
		if (viewId == R.id.modify_safe_question) {
			MyAccountRouter.openSecurityQuestion(getActivity());
		} else if (viewId == R.id.reset_safe_question) {
			MyAccountRouter.openSecurityQuestionReset(getActivity());
		}
		NBSEventTraceEngine.onClickEventExit();
	}	
	

	@Override
	public String getScreenName() {
		return "myaccount_security_question";
	}
}
