package com.garrira.android.v2.app.finance.callback;

/**
 * 请求数据回调接口，支持泛型
 */
public interface DataCallback<T> {

    /**
     * 返回后解析得到的数据
     * @param data 解析的数据
     * @param msg 成功或者失败的原因
     * @param success 是否成功
     * @param statusCode 状态码
     */
    void onData(T data, String msg, boolean success, int statusCode);

}
