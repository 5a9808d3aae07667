/*
 * Supplies the embedded frame's view for a state. Builder type 4 gets the
 * embed_empty_content_reservedinvest layout, and every other type falls through to
 * DefaultEmbedViewProvider.
 */
package com.garrira.android.v2.app.finance.ui.widget.emptyview;

import android.view.LayoutInflater;
import android.view.View;

import com.garrira.android.common.widget.DefaultEmbedViewProvider;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.finance.R;

public class ReservedInvestEmptyView extends DefaultEmbedViewProvider {

    @Override
    public View getView(LayoutInflater inflater, View errorView, View.OnClickListener listener, EmbedFrameBuilder builder) {
        if (builder.isType(4)) {
            // A null root means the layout's root layout_ attributes are dropped, and the click
            // listener is not attached here.
            return inflater.inflate(R.layout.embed_empty_content_reservedinvest, null);
        } else {
            return super.getView(inflater, errorView, listener, builder);
        }
    }
}
