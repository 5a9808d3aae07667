/*
 * Maps request ids to Saxo account API calls: 1 queries the data dictionary, 2 the status and 3
 * the account info. 4 opens the account using the task's SaxoPageData, converted by
 * SaxoFormHelper.toRequestMap. SaxoPageManager uses ids 1 and 4, and SaxoFlowHelper uses id 2.
 */
package com.garrira.android.finanace.saxo.model;

import android.content.Context;

import com.garrira.android.finanace.saxo.model.api.SaxoAccountApi;
import com.garrira.android.finanace.saxo.model.entity.SaxoPageData;
import com.garrira.android.v2.app.common.loading.LoadingRequestPresenter;
import com.garrira.android.v2.app.common.loading.RequestTask;

/**
 * 请求任务：分步骤开户请求任务
 */
public class SaxoStepTask extends LoadingRequestPresenter {
    public SaxoStepTask(Context context) {
        super(context);
    }

    @Override
    protected boolean sendRequest(int requestId, RequestTask task) {
        boolean started = true;
        if (requestId == 1) {
            SaxoAccountApi.queryDataDict(runTask(task));
        } else if (requestId == 2) {
            SaxoAccountApi.queryStatus(runTask(task));
        } else if (requestId == 3) {
            SaxoAccountApi.queryAccountInfo(runTask(task));
        } else if (requestId == 4) {
            Object object = task.getData();
            if (object instanceof SaxoPageData) {
                SaxoAccountApi.openAccount(SaxoFormHelper.toRequestMap((SaxoPageData) object), runTask(task));
                return true;
            }
            // Request 4 without SaxoPageData is reported as not started, the same as any unknown
            // id.
            started = false;
        } else {
            started = false;
        }
        return started;
    }

    @Override
    protected boolean handleResponse(Object result, RequestTask task, boolean fromCache) {
        return false;
    }
}
