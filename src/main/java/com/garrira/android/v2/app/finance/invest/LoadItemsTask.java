package com.garrira.android.v2.app.finance.invest;

import android.os.AsyncTask;

import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.model.ItemListFactory;
import com.garrira.android.v2.app.finance.model.ProductItemContext;

import java.util.List;

/**
 * Builds the rows of a list's first page off the main thread, then appends them to the loader's
 * list on it.
 */
class LoadItemsTask extends AsyncTask<Object, Void, List<ViewItem>> {

    private final FinanceListLoader loader;
    private final ProductItemContext args;
    private final ItemListFactory.ItemType type;

    LoadItemsTask(FinanceListLoader loader, ProductItemContext args, ItemListFactory.ItemType type) {
        this.loader = loader;
        this.args = args;
        this.type = type;
    }

    @Override
    protected List<ViewItem> doInBackground(Object... responses) {
        return loader.buildItems(responses[0], type, args);
    }

    @Override
    protected void onPostExecute(List<ViewItem> items) {
        loader.appendItems(items);
    }
}
