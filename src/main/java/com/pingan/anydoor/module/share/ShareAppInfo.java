/*
 * Validates a share channel's identity bundle and keeps its app id and host-share flag;
 * construction fails with a plain Exception on a null bundle or on a null or empty app_id.
 */
package com.pingan.anydoor.module.share;

import android.os.Bundle;

/**
 * 对分享通道的ID信息的封装
 */

public final class ShareAppInfo {

    public String mAppId;
    public boolean mHostShare = false;

    /**
     * 利用传入的参数构造分享app信息，并验证信息的完整性和正确性（暂时只验证是否为空）
     * @param identityInfo 分享通道的标识信息
     * @exception Exception 无效数据
     */
    public ShareAppInfo(Bundle identityInfo) throws Exception {

        if (identityInfo == null) {

            throw new Exception();
        } else {

            // 获取信息
            String appid = identityInfo.getString(PAAnydoorShare.SHARE_IDENTITY_INFO_APPID);
            String appsecret = identityInfo.getString(PAAnydoorShare.SHARE_IDENTITY_INFO_APPSECRET);
            // Bundle.getBoolean yields false when host_share is absent, so mHostShare stays false
            // by default.
            boolean hostShare = identityInfo.getBoolean(PAAnydoorShare.SHARE_IDENTITY_INFO_HOST_SHARE);

            // 检查信息
            if (appid ==null || appid.equals("")) {

                throw new Exception();
            } else {

                mAppId = appid;
            }

            this.mHostShare = hostShare;
        }
    }


}
