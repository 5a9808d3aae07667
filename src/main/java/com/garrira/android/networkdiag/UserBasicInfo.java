/*
 * Snapshot of user identity values taken once at construction: a new value from
 * DeviceUtils2.generateUuid, the session's tracking source stored as mUserName, the stored user id
 * and the device id. toString prints all four fields.
 */
package com.garrira.android.networkdiag;

import com.garrira.android.account.UserSession;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.util.helper.DensityUtil;

/**
 * 用户基本信息
 */
public class UserBasicInfo {
	public String mLuId;
	public String mDeviceId;
	public String mUserId;
	public String mUserName;

	public UserBasicInfo() {
		mLuId = DeviceUtils2.generateUuid();
		mUserName = UserSession.getTrackingSource(false);
		mUserId = UserSession.getStoredUserId();
		mDeviceId = DensityUtil.getDeviceId();
	}

	@Override
	public String toString() {
		return "UserBasicInfo{" +
				"mLuId='" + mLuId + '\'' +
				", mDeviceId='" + mDeviceId + '\'' +
				", mUserId='" + mUserId + '\'' +
				", mUserName='" + mUserName + '\'' +
				'}';
	}
}
