/*
 * Contract for an investment screen: an activity getter, a success hook taking the model, and a
 * failure hook taking the model plus response info.
 */
package com.garrira.android.v2.app.finance.invest;

import android.app.Activity;

import com.garrira.android.v2.base.net.ResponseCallback;

/**
 * 需要展示最基本的两种状态：
 * 1、服务器交互成功，将successModel传给onSuccess处理
 * 2、服务器交互失败，将errorInfo传给onFailure处理错误信息
 */

public interface InvestView<T, F extends Activity> {

    F getActivity();

    /**
     * 服务器交互成功，将successModel传给onSuccess处理
     */
    void onSuccess(T data);

    void onFailure(T data, ResponseCallback.ResponseInfo ri);
}
