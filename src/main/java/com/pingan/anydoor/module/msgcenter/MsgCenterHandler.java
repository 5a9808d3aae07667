/*
 * Handles the completion messages that the native message-center layer sends for a message pull,
 * on the looper given at construction (the main looper, as MsgCenterManager builds it). The
 * manager registers this handler during init, and careAbout declares the three codes it wants. On
 * completion it records the pull time, then uses msg.arg1 to choose a path. A failure can answer a
 * pending H5 callback with an empty result. A success calls back into the owning manager to
 * rebuild the session state and the result JSON, purges old messages once, and then either answers
 * the H5 callback or notifies the app and refreshes the display cache. It reads and clears the
 * owner's fromH5, mParam and shouldPurgeOld fields, so those act as state shared between the
 * request methods and this handler.
 */
package com.pingan.anydoor.module.msgcenter;

import android.os.Looper;
import android.os.Message;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.garnonia.hyperion.core.hfmessage.HFHandler;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.utils.CommonUtils;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.hybrid.bridge.ADH5IfManager;

/**
 * Handles only the codes declared in careAbout; every other code falls into the default branch and
 * is ignored.
 */
final class MsgCenterHandler extends HFHandler {
    /**
     * The manager whose package-visible fields (fromH5, mParam, shouldPurgeOld, messageCenterJni)
     * this handler reads and changes after each pull.
     */
    private MsgCenterManager owner;

    MsgCenterHandler(MsgCenterManager manager, Looper loop) {
		super(loop);
		owner = manager;
    }

    @Override
    public final void careAbout() {
        // 8193: 请求数据返回, 8194: 请求结束, 8195: 分页请求结束
        observe(8193);
        observe(8194);
        observe(8195);
    }

    @Override
    public final void handleMessage(Message msg) {
        // Stays empty unless arg1 is 1, because only the success branch builds a result string.
        String returnString = "";
        switch (msg.what) {
            case 8193 :
                HFLogger.d("ADMsgCenterManager", " msg center request data return");
                break;
            // No break here: after logging, code 8195 falls through into the 8194 case, so both
            // codes share the same completion path.
            case 8195:
            	HFLogger.d("ADMsgCenterManager", "MSG_CENTER_REQUEST_FINISH_NEXT");
            case 8194 :
            	//更新最新一次的消息拉取时间
            	HFLogger.d("ADMsgCenterManager", " msg center request data finished");
            	// Written on every completion, failed or successful; isPullTimeout later measures
            	// the time elapsed since this value.
            	PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "messageRequestTime", System.currentTimeMillis());
                // Any arg1 of 0 or below counts as failure. A value above 1 takes neither branch
                // but still reaches the app notification at the end.
                if (msg.arg1 <= 0) {
                    // The H5 callback is answered only when the request was tagged "1" and a
                    // callback is pending. It is cleared after posting, so a later completion
                    // cannot answer it a second time.
                    if ("1".equals(owner.fromH5) && owner.mParam != null) {
                        String messagetype = "{\"pullMsgList\":\"\", \"code\":\"\", \"model\":\"0\"}";
                        HFLogger.d("ADMsgCenterManager", " H5 msg center request data failed. messagetype = " + messagetype);
                        ADH5IfManager.postEventObject(owner.mParam, 1002, messagetype);
                        owner.setH5GetListCallBackParam(null);
                    }
                } else if (msg.arg1 == 1) {
                    // Besides returning the JSON, this call copies clientNo, memberId,
                    // accessTicket and (when code is "0") mcSecret from native into the manager,
                    // and later requests sign with those values.
                    returnString = owner.buildPullResult();

    				HFLogger.d("ADMsgCenterManager", " 请求成功回调给H5的returnString = "+returnString);
    				
    				MsgCenterManager.notifyUnreadCount();

                    // 首次拉取成功后清理一次旧消息
                    if (owner.shouldPurgeOld) {
						owner.shouldPurgeOld = false;
						if (owner.messageCenterJni != null) {
							// The cutoff is the date CommonUtils.shiftDate derives from the
							// current time with offset 6; messages older than it are deleted.
							String expirydate = CommonUtils.shiftDate(
									CommonUtils.getTime(), 6);
							owner.messageCenterJni.DeleteMsgDataByMsgTime(expirydate);
						}
					}

                    if ("1".equals(owner.fromH5) && owner.mParam != null) {
                        HFLogger.d("ADMsgCenterManager", " H5 msg center request data finished");
                        ADH5IfManager.postEventObject(owner.mParam, 1001, returnString);
                        owner.setH5GetListCallBackParam(null);
                        MsgDisplayCache.getInstance().refresh();
                        // This break returns early, so the H5 success path skips
                        // notifyMsgStateChanged and calls refresh() instead of update() on the
                        // display cache.
                        break;
                	}
                }

                // 通知APP消息状态变化
                MsgCenterManager.notifyMsgStateChanged();
                MsgDisplayCache.getInstance().update();
                break;
            default :
                break;
        }
    }
}
