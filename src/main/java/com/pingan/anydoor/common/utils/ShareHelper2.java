/*
 * Supports sharing from the host app. It maps a share channel name to a client app package, checks
 * whether that package is installed, reads per-channel host-share flags from the share module, and
 * forwards share requests to an optional ShareListener. It also hashes a file with MD5 into a hex
 * string. Three channel names are known; any other maps to no package.
 */
package com.pingan.anydoor.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.garnonia.hyperion.core.hfshare.model.ShareEntity;
import com.pingan.anydoor.module.share.ShareAppInfo;
import com.pingan.anydoor.module.share.PAAnydoorShare;
import com.pingan.anydoor.module.share.ShareCallback;
import com.pingan.anydoor.module.share.ShareIdentityInfo;
import com.pingan.anydoor.module.share.ShareListener;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

/**
 * share helper
 */
public class ShareHelper2 {
    public ShareListener listener;
    private static final String TAG = "ShareThroughHost";
    /**
     * Package names compared against installed packages; only these three channels are recognized.
     */
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";


    public ShareHelper2(ShareListener listener) {
        this.listener = listener;
    }

    public ShareHelper2() {
    }


    /**
     * 分享渠道转换为包名
     */
    private static String channelToPackage(String channel) {
        // Returns null for an unknown channel. channel must be non-null because equals is called
        // on it.
        String packageName = null;
        if (channel.equals("share_channel_weixin")) {
            packageName = WECHAT_PACKAGE;
        } else if (channel.equals("share_channel_qq")) {
            packageName = QQ_PACKAGE;
        } else if (channel.equals("share_channel_sina_weibo")) {
            packageName = WEIBO_PACKAGE;
        }
        return packageName;
    }


    /**
     * Returns false when no share identity info is available; otherwise returns the mHostShare
     * flag stored for the channel.
     */
    public static boolean isHostShare(String channel) {
        boolean isHostShare = false;
        ShareIdentityInfo info = PAAnydoorShare.getInstance().getShareInfo();
        if (info == null) {
            HFLogger.e(TAG, "ShareIdentityInfo is null");
        } else {
            ShareAppInfo shareId = info.getInfo(channel);
            HFLogger.d(TAG, "shareId.mHostShare = " + shareId.mHostShare);
            isHostShare = shareId.mHostShare;
        }
        return isHostShare;
    }

    /**
     * 判断分享app是否安装
     */

    public boolean isAppInstalled2(Context context, String channel) {

        boolean isInstalled = false;
        String packageName = null;
        // Repeats the channel-to-package mapping. An unknown channel logs and returns false
        // without querying the package manager.
        if (channel.equals("share_channel_weixin")) {
            packageName = WECHAT_PACKAGE;
        } else if (channel.equals("share_channel_qq")) {
            packageName = QQ_PACKAGE;
        } else if (channel.equals("share_channel_sina_weibo")) {
            packageName = WEIBO_PACKAGE;
        }

        if (packageName == null) {
            HFLogger.d(TAG, "The share app is not defined here!");
        } else {
            HFLogger.d(TAG, "isAppInstalled(), packageName = " + packageName);

            // getInstalledPackages(0) lists installed packages without extra details; the loop
            // stops at the first exact package-name match.
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);

            if (packageInfos != null) {

                for (int i = 0; i < packageInfos.size(); i++) {
                    if (packageName.equals(packageInfos.get(i).packageName)) {
                        isInstalled = true;
                        break;
                    }
                }
            }
        }
        return isInstalled;

    }

    public void share(Activity activity, ShareEntity entity, int productId, ShareCallback shareCallback) {
        // Without a listener the request is dropped and shareCallback is never invoked.
        if (listener != null) {
            listener.share(activity, entity, productId, shareCallback);
        }
    }

    /**
     * 计算md5，出错时返回空字符串，文件不存在时返回null
     */
    public static String fileMd5(File file) {
        String value = null;
        FileInputStream in = null;
        // A missing path or a directory skips hashing and leaves the result null.
        if (file.exists() && file.isFile()) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                // read may return fewer than 1024 bytes, so only the first len bytes are fed to
                // the digest on each pass.
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }

                // Signum 1 keeps the value positive. The result is zero-padded to 32 characters so
                // that leading zero nibbles are kept.
                BigInteger bigInt = new BigInteger(1, digest.digest());
                // Example: a digest that starts with byte 0x0a gives 0a at the front of the 32
                // lowercase hex characters rather than a shorter string.
                value = String.format("%032x", bigInt);
            } catch (Exception e) {
                HFLogger.e(e);
                value = "";
            } finally {
                // The stream is closed on both success and failure. A close error is only logged
                // and does not change the returned value.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        HFLogger.e(e);
                    }
                }
            }
        }
        return value;
    }

}
