/*
 * Runs the native side of the fund redemption H5 page. It installs an interceptor on the common
 * task plugin, so that a push to the FundOnlineInvesetResult module, spelled exactly so, opens the
 * success page with its own plugins, while every other module uses the default handling.
 */
package com.garrira.android.v2.fund.uiplugin;

import android.os.Bundle;

import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.taskplugin.CommonH5TaskPlugin;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;
import com.garrira.android.v2.fund.taskplugin.FundOnlineInvestSuccessH5TaskPlugin;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class FundOnlineRedeemH5UiPlugin extends AbstractH5UiPlugin {

	public FundOnlineRedeemH5UiPlugin(GarriraRootViewController vc) {
		super(vc);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The interceptor is installed after the base onCreate, and only if a common task plugin
		// is available.
		setInterceptor();
	}

	private void setInterceptor() {
		CommonH5TaskPlugin taskPlugin = getTaskVC().getCommonH5TaskPlugin();
		if (taskPlugin != null) {
			taskPlugin.setInterceptor(new CommonH5TaskPlugin.TaskInterceptor() {
				@Override
				public boolean interceptPushView(JSONObject arguments) {
					String module = arguments.optString("module");
					if ("FundOnlineInvesetResult".equals(module)) {
						H5PageBuilder.of(getTaskVC().getActivity())
								.setUiPlugin(FundOnlineInvestSuccessH5UiPlugin.class)
								.addTaskPlugin(FundOnlineInvestSuccessH5TaskPlugin.class)
								.setPageData(arguments)
								.launch();
						return true;
					}
					return false;
				}
			});
		}
	}
}
