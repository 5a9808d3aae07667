package com.pingan.anydoor.nativeui.app;

import android.content.Context;

/** A short tile of the apps panel: as the tall one, its description cut to fit. */
public class AppSmallItemView extends AppBigItemView {

    public AppSmallItemView(Context context) {
        super(context);
    }

    @Override
    public boolean isBig() {
        return false;
    }
}
