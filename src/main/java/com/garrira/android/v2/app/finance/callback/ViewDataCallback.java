package com.garrira.android.v2.app.finance.callback;

import android.view.View;

/**
 * 能够处理View点击事件的数据回调接口
 */
public interface ViewDataCallback<T> extends DataCallback {

    /**
     * 处理视图点击事件
     */
    void onItemClick(View view, int position);
}
