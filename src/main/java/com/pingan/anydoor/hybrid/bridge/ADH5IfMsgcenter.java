package com.pingan.anydoor.hybrid.bridge;

import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.pingan.anydoor.module.msgcenter.MsgCenterManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actions of the H5 message centre: the next page of messages (answered through the message
 * handler as 1001/1002) and closing the page.
 */
public class ADH5IfMsgcenter {

    /** {"token", "model", "publicStartTime", "publicEndTime", "publicPageNum", "privateStartTime", ...}. */
    public static void getMessageList(HFJsCallbackParam param, String json) {
        try {
            JSONObject jb = new JSONObject(json);
            MsgCenterManager.getInstance().setH5GetListCallBackParam(param);
            MsgCenterManager.getInstance().requestNextMessage(jb.optString("token"), "1", jb.optString("model"),
                    jb.optString("publicStartTime"), jb.optString("publicEndTime"), jb.optString("publicPageNum"),
                    jb.optString("privateStartTime"), jb.optString("privateEndTime"), jb.optString("privatePageNum"));
        } catch (JSONException e) {
            ADH5IfManager.postEventJson(param, 1002, "error");
        }
    }

    public static void closeMsgCenter(HFJsCallbackParam param, String json) {
        MsgCenterManager.getInstance().closeMsgCenter();
        ADH5IfManager.postEventJson(param, 1001, "success");
    }
}
