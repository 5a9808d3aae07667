/*
 * Handles a tap on the push bar. It reads the message and plugin ID that PushMessageBar stored as
 * tags, records a click event with TalkingDataTracker, and opens the message through
 * ADpushManager.openH5 when the toggle and the message-centre switch allow it.
 */
package com.pingan.anydoor.nativeui.push;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.InitialConfig;
import com.pingan.anydoor.common.AnyDoorToggle;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.module.push.ADpushManager;
import com.pingan.anydoor.module.push.model.ADPushMsgInfo;

import java.util.HashMap;

final class ClickListener implements View.OnClickListener {

	/**
	 * The Activity the bar was shown in, used for the toggle lookup and as the host passed to
	 * openH5.
	 */
	private Activity activity;
	
	private PushMessageBar outer;
	
	ClickListener(PushMessageBar outer,Activity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
        // Keys are added only for non-empty values, so the map may be empty.
        HashMap<String, String> pushCenterMap = new HashMap<String, String>();
        /** 消息信息与插件ID(TAG_INFO, TAG_PLUGIN_ID) */
        ADPushMsgInfo info = (ADPushMsgInfo) v.getTag(PushMessageBar.TAG_INFO);
        String pluginid = (String)v.getTag(PushMessageBar.TAG_PLUGIN_ID);
        if (!TextUtils.isEmpty(pluginid)) {
            pushCenterMap.put("Pluginid", pluginid);
        }
        /** 消息跳转的URL */
        String url = null;
        if (info != null) {
            ADPushMsgInfo.Extra extra = info.getEx();
            if (extra != null) {
                url = extra.getAdrUrl();
            }
        }
        if (!TextUtils.isEmpty(url)) {
            pushCenterMap.put("URL", url);
        }
        // Both event names come from string resources, so the event is skipped when those
        // resources are unavailable.
        if (com.pingan.anydoor.common.utils.JarResources.getResources() != null) {
            TalkingDataTracker.setTalkingData(com.pingan.anydoor.common.utils.JarResources.getResources()
                .getString(R.string.rym_TalkingData_The_msgcenter),
            com.pingan.anydoor.common.utils.JarResources.getResources().getString(R.string.rym_h5_bottom_message_bar_click),
            pushCenterMap);
        }

		AnyDoorToggle toggle = AnyDoorToggle.getInstance(activity);
		if (toggle.isToggle()) {

			InitialConfig configModel = InitialConfig
					.getInstance();

			// Only an explicit "N", in any case, turns the message centre off. Null or any other
			// value leaves it on.
			boolean open = !("N".equalsIgnoreCase(configModel
					.getMsgCenterSwitch()));

			if (open) {

				// info may be null if the bar carried no message tag.
				ADpushManager.getInstance().openH5(activity, info,
						configModel);

			}
			
		}
		
	}

}
