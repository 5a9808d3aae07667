/*
 * Handles the scheme entry straight into one consultant. createBundle is gated by the
 * investAgentSwitch config value, which defaults to "1", and copies the URL's agentid into the
 * bundle. open then either starts ConsultantActivity flagged as a scheme launch or, when no agent
 * key is present, shows an alert naming the device model and OS release.
 */
package com.garrira.android.v2.app.consultant.jump;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.consultant.ui.ConsultantActivity;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class ConsultantSchemeJump extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
    	Bundle bundle = null;
    	String shareTrue = ConfigStorage.getString("investAgentSwitch", "1");
		if ("1".equals(shareTrue)) {
			// If the URL has no agentid, the key is still stored with a null value, so open still
			// navigates and the activity gets a null agent id.
			String agentId = parsedUrl.params.get("agentid");
            bundle = new Bundle();
            bundle.putString("KEY_AGENT_ID", agentId);
		}
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
    	// No agent key means the feature switch is off (JumpHandler.prepare turns createBundle's
    	// null into an empty bundle), so show the unsupported-device alert instead of navigating.
    	if (bundle == null || !bundle.containsKey("KEY_AGENT_ID")) {
			String modelNum = DensityUtil.getDeviceModel() + " " + Build.VERSION.RELEASE;
			AlertHelper.from(context).setMessage("很抱歉，当前设备" + modelNum + "不支持此视频咨询功能").setPositiveButton((CharSequence) "确定").show();
			return;
		}
        // ConsultantActivity reads this flag to show the detail fragment instead of the list.
        bundle.putBoolean("isFromScheme", true);
        JumpRouter.from(context).putExtras(bundle).startActivity(ConsultantActivity.class);
    }
}
