/*
 * Supplies the view an embedded frame shows for one of its states. For builder type 4 it inflates
 * embed_empty_content_new. Every other type gets what DefaultEmbedViewProvider builds.
 */
package com.garrira.android.v2.app.finance.ui.widget.emptyview;

import android.view.LayoutInflater;
import android.view.View;

import com.garrira.android.common.widget.DefaultEmbedViewProvider;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.finance.R;

public class EmptyContentView extends DefaultEmbedViewProvider{

    @Override
    public View getView(LayoutInflater inflater, View errorView, View.OnClickListener listener, EmbedFrameBuilder builder) {
        if (builder.isType(4)) {
            // Inflated with a null root, so the root element's layout_ attributes are ignored and
            // errorView and listener go unused.
            return inflater.inflate(R.layout.embed_empty_content_new, null);
        } else {
            return super.getView(inflater, errorView, listener, builder);
        }
    }
}
