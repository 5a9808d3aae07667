package com.pingan.anydoor.module.share;

import android.os.Bundle;

/**
 * 回调接口
 */

public interface BundleCallback {

    /**
     * 执行操作
     * @param bundle 需要处理的包
     */
    void accept(Bundle bundle);
}
