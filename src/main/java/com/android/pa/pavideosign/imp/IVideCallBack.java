/*
 * Reports a video request's outcome: a JsonModel on success, a flag and payload on failure, and
 * step text.
 */
package com.android.pa.pavideosign.imp;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Description：视频请求结果回调
 */

public interface IVideCallBack {


    void onSuccess(JsonModel model);

    void onFailure(int flag, Object msg);

    void onStep(String msg);
}
