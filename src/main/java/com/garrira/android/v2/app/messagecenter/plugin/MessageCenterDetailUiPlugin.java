/*
 * Hosts a message-center detail page through the shared H5 UI plugin base, adding only a default
 * title bar style on top of the view the base class builds.
 */
package com.garrira.android.v2.app.messagecenter.plugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;

import service.garrira.controller.GarriraRootViewController;

/**
 * 消息中心详情 H5 插件
 */
public class MessageCenterDetailUiPlugin extends AbstractH5UiPlugin {

    public MessageCenterDetailUiPlugin(GarriraRootViewController taskVC) {
        super(taskVC);
    }

    @Override
    public View onCreateView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(view, inflater, container, savedInstanceState);
        // Styling runs after super.onCreateView has built the page, and it uses the task
        // controller's activity and title view.
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        return root;
    }
}
