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

    /** The names rows call on a click; each hands the clicked data on as onData. */
    default void onProductClick(T data, String msg, boolean success, int statusCode) {
        onData(data, msg, success, statusCode);
    }

    default void onItemClick(T data, String msg, boolean success, int statusCode) {
        onData(data, msg, success, statusCode);
    }

    default void onCategorySelected(T data, String msg, boolean success, int statusCode) {
        onData(data, msg, success, statusCode);
    }

}
