/*
 * Renders one product row. createView reuses a view only when its tag is a ProductViewHolder. It
 * binds the ProductViewData name, remaining amount, progress and divider margin, and sets a click
 * listener that passes the product info and the row position to the context callback. The progress
 * ring and its label depend on the status string: "ONLINE" shows the ring and the percentage text,
 * "PREVIEW" shows the preview description in another color, and any other status shows neither. A
 * dividerType of -1 adds a bottom margin below the divider.
 */
package com.garrira.android.v2.app.finance.model;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.ui.widget.RoundProgressView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ProductItem2 implements ViewItem {

    private ProductViewData data;

    public ProductItem2(ProductViewData productViewData) {
        this.data = productViewData;
    }

    public int getLayoutRes() {
        return R.layout.finance_product_wenyin_v3;
    }

    @Override
    public View createView(View convertView, LayoutInflater inflater, final int position) {

        ProductViewHolder holder = null;

        // A view is rebuilt when none is recycled or when its tag belongs to another item type,
        // since the cast below requires a ProductViewHolder.
        if (convertView == null || convertView.getTag() == null
                || convertView.getTag().getClass() != ProductViewHolder.class) {

            convertView = inflater.inflate(getLayoutRes(), null);


            holder = new ProductViewHolder();
            holder.productName = (TextView) convertView.findViewById(R.id.product_name);
            holder.productDesc = (TextView) convertView.findViewById(R.id.product_desc);
            holder.progressBar = (RoundProgressView) convertView.findViewById(R.id.progress_bar);
            holder.progressValue = (TextView) convertView.findViewById(R.id.progress_value);
            holder.bottomDivider = convertView.findViewById(R.id.bottom_devider);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.lay_item);

            convertView.setTag(holder);
        }

        holder = (ProductViewHolder) convertView.getTag();

        bindData(this.data, holder);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // The callback is looked up at click time, so a callback set on the context after
                // binding is still reached.
                if(data.listener != null && data.listener.getCallback() != null) {
                    data.listener.getCallback().onItemClick(data.productInfo , null, false, position);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        return convertView;
    }

    private void bindData(ProductViewData data, ProductViewHolder holder) {
        // This setTextIfValid leaves the view untouched on empty text, so a recycled row can keep
        // the earlier product's name or amount.
        setTextIfValid(holder.productName, data.productName);
        setTextIfValid(holder.productDesc, data.remainAmount);
        bindProgress(data, holder);

        // The cast requires the divider's params to be MarginLayoutParams. setLayoutParams is
        // called again so the changed margin takes effect.
        ViewGroup.LayoutParams layoutParams = holder.bottomDivider.getLayoutParams();
        if(data.dividerType == -1) {
            ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin =  DensityUtil.toPixelSize(15);
            holder.bottomDivider.setLayoutParams(layoutParams);
        } else {
            ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin =  DensityUtil.toPixelSize(0);
            holder.bottomDivider.setLayoutParams(layoutParams);
        }
    }

    private void bindProgress(ProductViewData data, ProductViewHolder holder) {
        // Label color, text and ring visibility are reset first, so a recycled row never keeps an
        // earlier status.
        holder.progressValue.setTextColor(Color.parseColor("#9dacb6"));
        holder.progressValue.setText("");
        holder.progressBar.setVisibility(View.GONE);
        if ("ONLINE".equalsIgnoreCase(data.status)) {
            holder.progressBar.setVisibility(View.VISIBLE);
            // Progress from 1 to 5 is raised to 6; for example, 3 draws as 6 while the label still
            // shows the true percentage. Values of 0, or of 6 and above, pass through unchanged.
            holder.progressBar.setProgress(data.progress < 6 && data.progress > 0 ? 6.0f : data.progress);
            holder.progressValue.setText(data.progressText);
        } else if ("PREVIEW".equalsIgnoreCase(data.status)) {
            holder.progressValue.setText(data.previewDesc);
            holder.progressValue.setTextColor(Color.parseColor("#5eb87b"));
        }
    }

    private void setTextIfValid(TextView view, String text) {
        if (StringUtils.isNotEmpty(text)) {
            view.setText(text);
        }
    }

    @Override
    public Object getData() {
        return getData2();
    }

    public ProductViewData getData2() {
        return data;
    }

    @Override
    public int getType() {
        return 17;
    }

    protected class ProductViewHolder {
        private TextView productName;
        private TextView productDesc;

        private RoundProgressView progressBar;

        private TextView progressValue;
        private View bottomDivider;
        private LinearLayout itemLayout;
    }
}
