package com.pingan.anydoor.nativeui.plugin.secondmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pingan.anydoor.common.utils.SecondMenuItem;
import com.pingan.anydoor.common.utils.SecondMenuView;
import com.pingan.anydoor.module.plugin.PluginManager2;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.util.List;

/**
 * The second menu of a plugin group ("SET"): the group's plugins listed beside the group's tile,
 * over the host's content. One menu shows at a time.
 */
public final class SecondMenu {

    /** Space between the menu and its tile, in pixels. */
    public static int gap = 8;

    private static final SecondMenu INSTANCE = new SecondMenu();

    private SecondMenuView menuView;
    private String currentPluginUid;

    private SecondMenu() {
    }

    public static SecondMenu getInstance() {
        return INSTANCE;
    }

    public boolean isShowing() {
        return menuView != null && menuView.getContainer().getParent() != null;
    }

    public String getCurrentPluginUid() {
        return currentPluginUid;
    }

    /** Shows the plugins of the group whose tile is anchor; a click opens one and closes the menu. */
    public void show(Context context, View anchor, String screenName) {
        dismiss();
        if (anchor == null || !(anchor.getTag() instanceof PluginInfo)) {
            return;
        }
        PluginInfo group = (PluginInfo) anchor.getTag();
        View content = anchor.getRootView().findViewById(android.R.id.content);
        List<PluginInfo> plugins = group.getPluginSet();
        if (!(content instanceof FrameLayout) || plugins == null || plugins.isEmpty()) {
            return;
        }
        SecondMenuView view = new SecondMenuView(anchor.getContext());
        for (final PluginInfo plugin : plugins) {
            SecondMenuItem item = new SecondMenuItem(anchor.getContext());
            item.aliasText.setText(plugin.getTitle());
            item.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    PluginManager2.getInstance().openPlugin(plugin, false, true);
                }
            });
            view.itemsLayout.addView(item.rootLayout);
        }
        MenuPositioner.attachToAnchor(anchor, view.getContainer());
        ((FrameLayout) content).addView(view.getContainer());
        menuView = view;
        currentPluginUid = group.getPluginUid();
    }

    public void dismiss() {
        if (menuView != null && menuView.getContainer().getParent() instanceof ViewGroup) {
            ((ViewGroup) menuView.getContainer().getParent()).removeView(menuView.getContainer());
        }
        menuView = null;
        currentPluginUid = null;
    }
}
