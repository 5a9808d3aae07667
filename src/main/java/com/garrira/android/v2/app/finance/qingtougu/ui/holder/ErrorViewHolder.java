/*
 * Binds a section's empty-state message into the error text view; the data passed in must not be
 * null.
 */
package com.garrira.android.v2.app.finance.qingtougu.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.recycler.adapter.MultiTypeAdapter;
import com.garrira.android.recycler.holder.BaseViewHolder;
import com.garrira.android.v2.app.finance.qingtougu.ui.item.ErrorData;

public class ErrorViewHolder extends BaseViewHolder<ErrorData> {
    public ErrorViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(ErrorData data, int position, MultiTypeAdapter adapter) {
        ((TextView) findView(R.id.error_msg)).setText(data.message);
    }
}
