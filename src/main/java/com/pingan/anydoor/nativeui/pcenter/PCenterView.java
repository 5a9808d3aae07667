/*
 * The constructor builds two layers in this FrameLayout. Below is a horizontal content row whose
 * child 0 is the client-number text and whose later children are personal plugin items; above it
 * is a right-aligned container holding the arc and its icon. showPlugins and showUser fill the row
 * during construction. After that, only bus events of type 10 update the text, and only while the
 * view is attached, since it registers in onAttachedToWindow and unregisters in
 * onDetachedFromWindow. The width argument serves as the row's height, the arc's height, each
 * plugin item's width and the value getMidPosThreshold returns.
 */
package com.pingan.anydoor.nativeui.pcenter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.module.pcenter.PersonalCenterManager;
import com.pingan.anydoor.module.pcenter.model.PersonalData;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.module.plugin.PluginManager2;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.util.List;

/**
 * The personal centre on the left screen: the arc at its right end (with its icon), the user's
 * client number once the personal-centre answer came (event 10), and the personal plugins.
 */
public class PCenterView extends FrameLayout {

    private final int width;
    private final FrameLayout arcContainer;
    private final PCenterArcView arcView;
    private final ImageView screen2ImageView;
    private final LinearLayout content;
    private final TextView userText;

    public PCenterView(Context context, int gravity, int width) {
        super(context);
        this.width = width;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        userText = new TextView(context);
        userText.setTextColor(Color.WHITE);
        content.addView(userText);
        // The gravity argument places the row inside this view, and the row's height is the width
        // argument.
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, width);
        contentParams.gravity = gravity;
        addView(content, contentParams);

        arcContainer = new FrameLayout(context);
        arcView = new PCenterArcView(context, width);
        // The arc is as wide as PCenterArcView reports as its maximum and as tall as the row.
        arcContainer.addView(arcView, new LayoutParams(arcView.getMaxWidth(), width));
        screen2ImageView = new ImageView(context);
        if (JarResources.getResources() != null) {
            screen2ImageView.setImageDrawable(JarResources.getResources().getDrawable(R.drawable.rym_msgplant_doraemon));
        }
        // The icon is a square half the row's height, at the container's right and centred
        // vertically.
        LayoutParams iconParams = new LayoutParams(width / 2, width / 2);
        iconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        arcContainer.addView(screen2ImageView, iconParams);
        LayoutParams arcParams = new LayoutParams(LayoutParams.WRAP_CONTENT, width);
        // Added after the content, so the arc draws over it; it is pinned right and shares the
        // row's vertical gravity.
        arcParams.gravity = gravity | Gravity.RIGHT;
        addView(arcContainer, arcParams);

        showPlugins();
        showUser(PersonalCenterManager.getInstance().getPersonalData());
    }

    public PCenterArcView getArcView() {
        return arcView;
    }

    public View getArcContainer() {
        return arcContainer;
    }

    public View getScreen2ImageView() {
        return screen2ImageView;
    }

    /** How far the left screen scrolls before the arc counts as half open. */
    public int getMidPosThreshold() {
        return width;
    }

    public void setContentWidth(int contentWidth) {
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        // setLayoutParams is called only when the width changes, which avoids a relayout on
        // repeated equal calls.
        if (params.width != contentWidth) {
            params.width = contentWidth;
            content.setLayoutParams(params);
        }
    }

    private void showUser(PersonalData data) {
        // A missing answer or a missing client number shows empty text.
        userText.setText(data == null || data.getClientNo() == null ? "" : data.getClientNo());
    }

    private void showPlugins() {
        List<PluginInfo> plugins = PluginManager.getInstance().getPersonalPluginList();
        // Child 0, the user text, is kept while earlier plugin items are removed, so calling this
        // again rebuilds the list instead of adding duplicates.
        while (content.getChildCount() > 1) {
            content.removeViewAt(1);
        }
        // A null list leaves only the user text.
        if (plugins == null) {
            return;
        }
        for (final PluginInfo plugin : plugins) {
            // Each item is as wide as the row is tall, and its click opens the plugin captured for
            // that item.
            PCenterItemView item = new PCenterItemView(getContext(), null, plugin.getTitle());
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PluginManager2.getInstance().openPlugin(plugin, false, true);
                }
            });
            content.addView(item, new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
        }
    }

    public void onEventMainThread(BusEvent event) {
        // Other event types are ignored; type 10 is cast to PersonalData, and a null param clears
        // the text through showUser.
        if (event.getType() == 10) {
            showUser((PersonalData) event.getParam());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so a detached view receives no
        // events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }
}
