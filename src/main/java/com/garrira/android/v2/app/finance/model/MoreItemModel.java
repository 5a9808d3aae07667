/*
 * Row model for a list footer holding a more button and an optional description. createView
 * inflates or reuses a view tagged with a ViewHolder, then wires the button either to the supplied
 * listener or to a default one that asks the ProductItemContext's callback to select the "all"
 * category.
 */
package com.garrira.android.v2.app.finance.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class MoreItemModel implements ViewItem {
    ProductItemContext data;
    View.OnClickListener clickListener = null;
    CharSequence description = null;

    /**
     * Without a description or listener, the row shows the short button text and uses the default
     * category callback.
     */
    public MoreItemModel(ProductItemContext lpvc) {
        data = lpvc;
    }
    public MoreItemModel(ProductItemContext lpvc, CharSequence description, View.OnClickListener lis) {
        data = lpvc;
        this.description=description;
        clickListener = lis;
    }

    public int getLayoutId() {
        return R.layout.finance_bottom_more;
    }

    @Override
    public View createView(View view, final LayoutInflater inflater, int position) {
        // A recycled view is reused only when its tag is exactly this class's ViewHolder; any
        // other view is replaced by a fresh inflation, so the cast below cannot fail.
        if (view == null || view.getTag() == null || view.getTag().getClass() != MoreItemModel.ViewHolder.class) {
            view = inflater.inflate(getLayoutId(), null);
            final MoreItemModel.ViewHolder holder = new MoreItemModel.ViewHolder();
            holder.moreButton = (Button)view.findViewById(R.id.more_button);
            holder.descriptionView = (TextView)view.findViewById(R.id.more_description);
            view.setTag(holder);
        }
        MoreItemModel.ViewHolder holder = (MoreItemModel.ViewHolder)view.getTag();
        // The listener is set on every bind, so a recycled button never keeps the handler of the
        // row it showed before.
        if (clickListener == null) {
            holder.moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Either the context or its callback may be null, and then the click does
                    // nothing beyond the trace calls.
                    if (data != null && data.getCallback() != null) {
                        data.getCallback().onCategorySelected(null, "all", true, position);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            }
        else {
            holder.moreButton.setOnClickListener(clickListener);
        }


        // A null or empty description selects the short button text and hides the description
        // view; any text selects the longer button text and shows the description.
        if (StringUtils.isEmpty(description)) {
            holder.moreButton.setText("更多项目");
            ViewUtils.setVisibilityIfChanged(holder.descriptionView, View.GONE);
        }
        else{
            holder.moreButton.setText("浏览其它可投项目");
            holder.descriptionView.setText(description);
            ViewUtils.setVisibilityIfChanged(holder.descriptionView, View.VISIBLE);
        }

        return view;
    }

    @Override
    public Object getData() {
        return data;
    }

    /**
     * Every instance reports the same fixed type value, whatever its data.
     */
    @Override
    public int getType() {
        return 10;
    }

    protected class ViewHolder {
        private Button moreButton;
        private TextView descriptionView;
    }

}
