/*
 * Handles the end of an operation-message request started by BlueOperationMsgManager, writing to
 * the manager's package-private requesting flag and lastReqFinishTime. On success it stores the
 * response, reloads the in-memory list and posts a change event, then records the result and the
 * finish time in preferences. On failure it records a false result and only the in-memory finish
 * time.
 */
package com.pingan.anydoor.module.pmsg;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.utils.PreferencesUtils;

final class BlueOperationMsgCallback implements HttpCallback {

    private BlueOperationMsgManager manager;

    BlueOperationMsgCallback(BlueOperationMsgManager blueOperationMsgManager) {
        manager = blueOperationMsgManager;
    }

    @Override
    public final void onFailure(Throwable t, String msg) {
        manager.requesting = false;
        PreferencesUtils.putBoolean(PAAnydoor.getInstance().getContext(),"buleMessageReqRsult", false);
        manager.lastReqFinishTime = System.currentTimeMillis();
    }

    @Override
    public final void onSuccess(String result) {
        HFLogger.i("ADBlueOperationMsgManager","Request BlueOperationMsg Success-------> " + result);
        manager.parseJson2DB(result);
        // Must follow parseJson2DB so the list reflects the table just written, and come before
        // the notification so listeners read the fresh list.
        manager.initData();
        /*发通知，更新数据*/
        BlueOperationMsgManager.notifyDataChanged();
        manager.requesting = false;
        PreferencesUtils.putBoolean(PAAnydoor.getInstance().getContext(),"buleMessageReqRsult", true);
        manager.lastReqFinishTime = System.currentTimeMillis();
        PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "buleMessageReqTime",manager.lastReqFinishTime);
    }

}
