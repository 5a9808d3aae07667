package com.garrira.android.v2.app.finance.ui.fragment.insurance.thirdpay;

import android.view.LayoutInflater;
import android.view.View;

import com.garrira.android.common.widget.DefaultEmbedViewProvider;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.insurance.R;

/**
 * Uses its own layout for the empty state (type 4) and hands every other type to
 * DefaultEmbedViewProvider.
 */
public class ThirdPayEmptyView extends DefaultEmbedViewProvider {
    @Override
    public View getView(LayoutInflater inflater, View container2, View.OnClickListener retryListener, EmbedFrameBuilder context) {
        // 空数据状态
        if (context.isType(4)) {
            return inflater.inflate(R.layout.view_third_pay_list_empty, null);
        }
        return super.getView(inflater, container2, retryListener, context);
    }
}
