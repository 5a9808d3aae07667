/*
 * Static helpers for the consultant screens. They send analytics as category/title maps, merge one
 * agent status report into a ConsultantItem, and show a confirm dialog that cancels the call and
 * navigates back.
 */
package com.garrira.android.v2.app.consultant.util;

import com.garrira.android.lutv.AgentStatusListModel;
import com.garrira.android.lutv.ConferenceController;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.consultant.model.ConsultantItem;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;

import java.util.HashMap;
import java.util.Map;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class ConsultantHelper {

	/**
	 * Uses the fragment's screen name as the category, so every event from one screen shares it.
	 */
	public static void trackPageView(GarriraBaseFragmentV2 context, String title) {
        Map<String, Object> params = new HashMap<String, Object>();
		params.put("category", context.getScreenName());
		params.put("title", title);
        EventTracker.trackEvent(params);
    }

	public static void trackEvent(GarriraBaseFragmentV2 context, String title) {
		trackPageView(context, title);
	}

	public static void trackEvent(String category, String title){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("category", category);
		params.put("title", title);
		EventTracker.trackEvent(params);
	}

	/**
	 * Reports for other agents are ignored, and item.detail.agentCode must be non-null. A busy
	 * item is forced to state 2 and keeps its wait count. Otherwise the status text sets idle 3,
	 * busy 2 (answering or resting) or offline 1, and unrecognised text keeps the old state.
	 */
	public static void updateAgentState(ConsultantItem item, AgentStatusListModel.AgentStatesEntity addr, boolean forceRefresh) {
		if (item.detail.agentCode.equals(addr.agentId)) {
			if (item.busy) {
				item.state = 2;
			} else {
				if ("空闲".equals(addr.agentState)) {
					item.state = 3;
				} else if ("接听".equals(addr.agentState)||"休息".equals(addr.agentState)) {
					item.state =  2;
				} else if ("离线".equals(addr.agentState)) {
					item.state = 1;
				}
				// The wait count only falls unless forced: an item at 5 becomes 3 on a report of
				// 3, but a report of 7 leaves it at 5 unless forceRefresh is set.
				if (forceRefresh || addr.waitCount < item.waitCount) {
					item.waitCount = addr.waitCount;
				}
			}
		}
	}

	public static void showConfirmDialog(final GarriraBaseFragmentV2 fragment, String message, final ConferenceController manager) {
		// Skips the dialog when the fragment is null, detached, hidden or has no activity.
		if(fragment == null || fragment.getActivity() == null || !fragment.isVisible() || fragment.isDetached())
		{
			return;
		}
		AlertHelper.from(fragment.getActivity()).setMessage(message).setPositiveButton((CharSequence) "确定").setOnAlertActionListener(new AlertHelper.AlertActionListener() {
            @Override
            public void onAlertAction(AlertBuilder alertBuilder, int flag) {
                // Only action flag 8 acts. It cancels the call first and then leaves through the
                // fragment's back model.
                if (flag == 8) {
                	manager.cancelCall();
					BackStackManager.handleBack(fragment.getActivity(),fragment.getBackModel());
                }
            }
        }).show();
    }
}
