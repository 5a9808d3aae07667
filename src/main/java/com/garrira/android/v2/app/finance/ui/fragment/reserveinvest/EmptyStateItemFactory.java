/*
 * Supplies the view for an embed frame: when the builder reports type 4 it inflates the
 * reserve-invest empty layout with no parent, and any other type gets the default provider's view.
 */
package com.garrira.android.v2.app.finance.ui.fragment.reserveinvest;

import android.view.LayoutInflater;
import android.view.View;

import com.garrira.android.common.widget.DefaultEmbedViewProvider;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.finance.R;

public class EmptyStateItemFactory extends DefaultEmbedViewProvider {

    @Override
    public View getView(LayoutInflater inflater, View targetView, View.OnClickListener retryClickListener, EmbedFrameBuilder builder) {
        if (builder.isType(4)) {
            View countEmptyView = inflater.inflate(R.layout.reserve_invest_empty, null);
            return countEmptyView;
        } else {
            return super.getView(inflater, targetView, retryClickListener, builder);
        }

    }
}
