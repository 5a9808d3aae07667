/*
 * An embed-frame view provider that shows the periodic-invest-record empty layout for the builder
 * type 4 state. Every other type falls through to DefaultEmbedViewProvider.
 */
package com.garrira.android.v2.fund.emptyview;

import android.view.LayoutInflater;
import android.view.View;

import com.garrira.android.common.widget.DefaultEmbedViewProvider;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.fund.R;

public class FundRecordEmptyView extends DefaultEmbedViewProvider {

    @Override
    public View getView(LayoutInflater layoutInflater, View embedFrameView, View.OnClickListener retryListener, EmbedFrameBuilder embedFrameBuilder) {
        // state 4: empty content
        if (embedFrameBuilder.isType(4))
            return layoutInflater.inflate(R.layout.fund_periodical_invest_record_list_empty, null);
        // All other types, including those that use retryListener, get the default provider's view
        // unchanged.
        return (super.getView(layoutInflater,
                embedFrameView,
                retryListener,
                embedFrameBuilder));
    }
}
