/*
 * Supplies the view an embed frame shows for a builder's type code. A layout is inflated only when
 * no current view is passed in; otherwise the current view comes back unchanged, whatever the
 * type.
 */
package com.garrira.android.common.widget;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.R;

public class DefaultEmbedViewProvider implements EmbedDynamicFrame.ViewFactory {
    @Override
    public View getView(LayoutInflater inflater, View current, View.OnClickListener listener, EmbedFrameBuilder info) {
        // type codes are named in EmbedFrameBuilder.typeName
        View frameView = current;
        int type = info.getType();
        // Types without a case here, such as 5, return null when no view was passed in.
        if (current == null) {
            if (info.isType(0)) {
                frameView = inflater.inflate(R.layout.embed_progress_horizonal, null);
            } else if (type == 1) {
                frameView = inflater.inflate(R.layout.embed_progress_circle, null);
            } else if (type == 4) {
                frameView = inflater.inflate(R.layout.embed_empty_content, null);
                frameView.setBackgroundColor(Color.WHITE);
            } else if (type == 3) {
                // The reload and no-network views take the click listener so a tap can act on
                // them; the progress views get no listener.
                frameView = inflater.inflate(R.layout.embed_empty_reload, null);
                // The refresh icon uses the app's icon font, applied only if the view really is a
                // TextView.
                View iconView = frameView.findViewById(R.id.tv_icon_refush);
                if (iconView instanceof TextView) {
                    ((TextView) iconView).setTypeface(GlobalApp.iconFont);
                }
                frameView.setOnClickListener(listener);
                frameView.setBackgroundColor(Color.WHITE);
            } else if (type == 2) {
                frameView = inflater.inflate(R.layout.embed_empty_netdisable, null);
                frameView.setOnClickListener(listener);
                frameView.setBackgroundColor(Color.WHITE);
            }
        }
        return frameView;
    }

}
