package com.pingan.anydoor.module.push;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.pingan.anydoor.common.InitialConfig;
import com.pingan.anydoor.hybrid.activity.MsgCenterWebviewActivity;
import com.pingan.anydoor.module.plugin.model.PluginInfo;
import com.pingan.anydoor.module.push.model.ADPushMsgInfo;

/**
 * Opens the page of a pushed message in the message-centre H5 page and remembers the message's
 * random id, which MsgCenterManager.shouldRequestByPush compares.
 */
public final class ADpushManager {

    private static final ADpushManager INSTANCE = new ADpushManager();

    private String openH5PushMsgRand;

    private ADpushManager() {
    }

    public static ADpushManager getInstance() {
        return INSTANCE;
    }

    public String getOpenH5PushMsgRand() {
        return openH5PushMsgRand;
    }

    /** The message's URL, else the message centre's, in the message-centre page. */
    public void openH5(Activity activity, ADPushMsgInfo info, InitialConfig config) {
        if (activity == null || info == null) {
            return;
        }
        String url = info.getEx() == null ? null : info.getEx().getAdrUrl();
        if (TextUtils.isEmpty(url) && config != null) {
            url = config.getMsgCenterUrl();
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        openH5PushMsgRand = info.getEx() == null ? null : info.getEx().getRand();
        Intent intent = new Intent(activity, MsgCenterWebviewActivity.class);
        intent.putExtra("plugin", new PluginInfo());
        intent.putExtra("redirectUrl", url);
        activity.startActivity(intent);
    }
}
