/*
 * Common contract for each share target: send a ShareEntity, report whether sharing is possible,
 * and a destroy hook.
 */
package com.garnonia.hyperion.core.hfshare;

import com.garnonia.hyperion.core.hfshare.model.ShareEntity;

/*
 * 分享到（其它＃）应用。用于保存所有应用的接口方法
 * */
public interface ShareToOther {
    /**
     * 分享
     */
    void shareContent(ShareEntity shareEntity);

    /**
     * 能否分享到对应的应用
     */
    boolean isSupportAppShare();

    void destroy();
}
