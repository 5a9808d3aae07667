/*
 * Chooses the view for an embedded frame's state. Unlike the sibling providers it checks builder
 * type 3, inflating view_reserved_invest_manager_empty. Other types go to
 * DefaultEmbedViewProvider.
 */
package com.garrira.android.v2.app.finance.ui.widget.emptyview;

import android.view.LayoutInflater;
import android.view.View;

import com.garrira.android.common.widget.DefaultEmbedViewProvider;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.finance.R;

public class ReservedInvestManagerEmptyView extends DefaultEmbedViewProvider {

    @Override
    public View getView(LayoutInflater inflater, View errorView, View.OnClickListener listener, EmbedFrameBuilder builder) {
        if (builder.isType(3)) {
            // With a null root the layout's root layout_ attributes do not apply, and no click
            // listener is wired.
            return inflater.inflate(R.layout.view_reserved_invest_manager_empty, null);
        } else {
            return super.getView(inflater, errorView, listener, builder);
        }
    }
}
