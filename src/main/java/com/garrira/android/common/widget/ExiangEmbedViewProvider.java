/*
 * Uses a different empty-content layout for type 4 and leaves every other type to the default
 * provider.
 */
package com.garrira.android.common.widget;

import android.view.LayoutInflater;
import android.view.View;

import com.garrira.android.component.R;

public class ExiangEmbedViewProvider extends DefaultEmbedViewProvider {
    @Override
    public View getView(LayoutInflater inflater, View current, View.OnClickListener listener, EmbedFrameBuilder info) {
        // 4: empty content
        if (info.isType(4)) {
            // Inflates a new view on every call, even when a current view is passed in.
            return inflater.inflate(R.layout.embed_exiang_empty_content, null);
        }
        return super.getView(inflater, current, listener, info);
    }

}
