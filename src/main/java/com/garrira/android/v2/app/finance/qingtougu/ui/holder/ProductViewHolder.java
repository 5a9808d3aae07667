/*
 * Binds one product row and handles its clicks. bind stores the adapter and asks the finance
 * facade to build the row view, passing an item context whose callback is this holder. When the
 * row reports a click through onData, the holder forwards it to the facade and then records an
 * analytics event. That event carries the section id and product id of the item at the clicked
 * position.
 */
package com.garrira.android.v2.app.finance.qingtougu.ui.holder;

import android.view.View;

import com.garrira.android.finance.R;
import com.garrira.android.recycler.adapter.MultiTypeAdapter;
import com.garrira.android.recycler.holder.BaseViewHolder;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.callback.DataCallback;
import com.garrira.android.v2.app.finance.invest.FinanceListLoader;
import com.garrira.android.v2.app.finance.model.ProductItemContext;
import com.garrira.android.v2.app.finance.qingtougu.ui.item.ProductData;

import java.util.HashMap;
import java.util.Map;

public class ProductViewHolder extends BaseViewHolder<ProductData> implements FinanceListLoader.ArgsProvider, DataCallback {

    /**
     * Set only in bind with non-null data; onData depends on it.
     */
    MultiTypeAdapter adapter;

    public ProductViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(ProductData data, int position, MultiTypeAdapter adapter) {
        if (data != null) {
            this.adapter = adapter;
            FinanceAppFacade.buildProductItemView(data.product, rootView, position, getArgs(), null);
            // Tags the row view with its section id under the log key.
            rootView.setTag(R.id.log_qingtougu_sessionId, data.sectionId);
        }
    }

    @Override
    public ProductItemContext getArgs() {
        ProductItemContext context = new ProductItemContext();
        context.setCallback(this);
        return context;
    }

    /**
     * pos indexes adapter.items and is cast to ProductData, so it must point at a product row.
     */
    @Override
    public void onData(Object data, String type, boolean isCpifree, int pos) {
        FinanceAppFacade.financeListItemClick(adapter.fragment, data, type, isCpifree, pos, "qingtougu", "clickFromQingtougu", false);
        ProductData qingTouGuData = (ProductData) adapter.items.get(pos);
        trackAdviserClick(qingTouGuData.sectionId + "", qingTouGuData.product.id);
    }

    // 上报投顾列表的产品点击事件
    private void trackAdviserClick(String area, String productId) {
        Map<String, Object> evtMap = new HashMap<String, Object>();
        evtMap.put("category", "adviser_list");
        if (StringUtils.isNotEmpty(area))
            evtMap.put("area", area);
        if (StringUtils.isNotEmpty(productId))
            evtMap.put("product_id", productId);
        EventTracker.trackEvent(null, null, null, null, evtMap);
    }
}
