package com.garrira.android.entity;

import jv.framework.model.JVModel;

import org.json.JSONObject;

import service.garrira.model.LuJson;

/**
 * Reply of the app update check (VersionApi.getUpdateInfo): the "result" object holds the update
 * info. updateType 0 means no update, 2 a forced one.
 */
public class AppUpdateResponse extends LuJson
{
	private AppUpdateInfo updateInfo;

	public AppUpdateInfo getUpdateInfo()
	{
		return updateInfo;
	}

	@Override
	public void modelFromJsonObject(JSONObject json)
	{
		if (json != null)
		{
			updateInfo = new AppUpdateInfo();
			updateInfo.modelFromJsonObject(json);
		}
	}

	public static class AppUpdateInfo extends JVModel
	{
		public String version;
		public int updateType;
		public String description;
		public String downloadUrl;
	}
}
