package com.garrira.android.v2.app.finance.callback;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * 加载数据的返回回调
 */
public interface LoadCallback {

    /**
     * 数据返回成功
     */
    public void onSuccess(JsonModel model);

    /**
     * 完成
     * @param success 模型是否成功
     */
    public void onFinished(boolean success, String msg);

    /**
     * 数据返回失败
     */
    public void onFailure2(JsonModel model);

    default void onLoadFailure(JsonModel model) {
        onFailure2(model);
    }

    default void onFailure(JsonModel model) { onFailure2(model); }

    /**
     * 处理完成事件
     */
    public void onComplete();

    /** A loaded model handed on as one result; it is a success. */
    default void onResult(JsonModel model) {
        onSuccess(model);
    }

}
