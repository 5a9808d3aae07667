/*
 * Builds product rows through ItemListFactory from a parsed ProductListGson page. The page helper
 * makes a page of two products, Plan A and Plan B, at a given current and total page, and count
 * tallies rows of a class. One test checks for two product rows, and that clicking the last row
 * hands Plan B and position 1 to the DataCallback. The other sets listType to mixed and checks
 * that page 1 of 2 gets no MoreItemModel, while page 2 of 2 has one at index 2.
 */
package com.garrira.android.v2.app.finance.model;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.app.finance.callback.DataCallback;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Product rows as the account and VIP pages build them: a list page's products become product
 * rows, and a row click hands its product and position to the page's callback. A "mixed" list
 * ends with a "more" row on its last page only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ProductItemTest {

    /**
     * Both products sit in one product group; for example, page(2, 2) is the last of two pages.
     * prePage is fixed at 0.
     */
    private static ProductListGson page(int current, int total) {
        return new Gson().fromJson("{\"prePage\":0,\"currentPage\":" + current + ",\"totalPage\":" + total + ","
                + "\"products\":[{\"productList\":[{\"productName\":\"Plan A\"},{\"productName\":\"Plan B\"}]}]}",
                ProductListGson.class);
    }

    /**
     * Counts rows that are instances of type, subclasses included; for example, two
     * ProductItemAdapter rows give 2.
     */
    private static int count(List<ViewItem> rows, Class<?> type) {
        int n = 0;
        for (ViewItem row : rows) {
            n += type.isInstance(row) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void productsBecomeRowsAndARowClickReachesThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<String>();
        ProductItemContext context = new ProductItemContext(new DataCallback<Object>() {
            @Override
            public void onData(Object data, String msg, boolean success, int position) {
                clicks.add(((com.garrira.android.v2.app.api.entity.finance.ProductInfo) data).productName + " " + position);
            }
        });

        // page(1, 1) is a single last page, but this context has no listType extra, and the last
        // row is still Plan B's.
        List<ViewItem> rows = ItemListFactory.buildItemsWith(page(1, 1), ItemListFactory.ItemType.ProductItemModel, context);

        assertEquals(2, count(rows, ProductItemAdapter.class));
        ViewItem second = rows.get(rows.size() - 1);
        // createView is given position 1, which matches the 1 in the expected click text "Plan B
        // 1".
        second.createView(null, LayoutInflater.from(activity), 1).performClick();
        assertEquals("[Plan B 1]", clicks.toString());
    }

    @Test
    public void aMixedListGetsItsMoreRowOnlyOnTheLastPage() {
        ProductItemContext context = new ProductItemContext();
        Bundle extras = new Bundle();
        extras.putString("listType", "mixed");
        context.setExtras(extras);

        // Page 1 of 2 is not the last page and gets no more row; page 2 of 2 puts it at index 2,
        // right after the two products.
        assertEquals(0, count(ItemListFactory.buildItemsWith(page(1, 2), ItemListFactory.ItemType.ProductItemModel, context), MoreItemModel.class));
        assertTrue(ItemListFactory.buildItemsWith(page(2, 2), ItemListFactory.ItemType.ProductItemModel, context).get(2) instanceof MoreItemModel);
    }
}
