package com.android.pa.pavideosign.plugin;

import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;

import service.garrira.controller.GarriraRootViewController;

/** UI of the face-sign pages (prepare and result): the plain H5 page; its actions are VideoSignTaskPlugin's. */
public class VideoSignUiPlugin extends AbstractH5UiPlugin {

    public VideoSignUiPlugin(GarriraRootViewController rootVC) {
        super(rootVC);
    }
}
