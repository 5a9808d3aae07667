package com.pingan.anydoor.module.share;

import android.app.Activity;

import com.garnonia.hyperion.core.hfshare.model.ShareEntity;

/**
 * Set by the host app through PAAnydoorShare.setShareListener: shares an entity through the host's
 * own share SDK on the channel productId names.
 */
public interface ShareListener {

    void share(Activity activity, ShareEntity entity, int productId, ShareCallback shareCallback);

}
