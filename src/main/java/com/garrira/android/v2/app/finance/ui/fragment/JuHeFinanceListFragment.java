/*
 * Shows a pageable list of products related to one product, whose id and ProductInfo come from the
 * fragment arguments. ensureUI reads the arguments, then initViews inflates the top and bottom
 * stubs, connects the list view to a FinanceListLoader and requests the first page. Every request
 * (first load, load more, pull down and the embedded-frame retry) passes a new ListLoadCallback.
 * That callback refreshes the title with the total count, pins the argument product as a card
 * above the list once, decides whether more pages exist, and then either shows a state view or
 * replaces or appends the list items. Item clicks come back through onData by way of the
 * ProductItemContext that getArgs hands to each built item.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrira.android.common.component.SpanBuilder;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.callback.DataCallback;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.invest.FinanceListLoader;
import com.garrira.android.v2.app.finance.model.ProductItemAdapter;
import com.garrira.android.v2.app.finance.model.ProductItemContext;
import com.garrira.android.v2.app.finance.model.ItemListFactory;
import com.garrira.android.v2.app.finance.ui.adapter.InvestItemAdapter;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.finance.util.ProductTracker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is the listener for the loader, list view, embedded frame and item views, so every
 * callback reads and updates the same productId, productInfo and listPresenter state.
 */
public class JuHeFinanceListFragment extends GarriraPullableFragment implements View.OnClickListener, EmbedDynamicFrame.ClickInterceptor, PullRefreshController.PullRefreshListener, FinanceListLoader.ArgsProvider, DataCallback<Object>, FinanceActionSlideExpandBottomFloatListView.LoadMoreListener {
    private View rootView;
    private RelativeLayout listContainer;
    /**
     * 顶部布局
     */
    private LinearLayout topContainer;
    /**
     * These flags keep each ViewStub from being inflated twice, because a ViewStub removes itself
     * from its parent on the first inflate and cannot inflate again.
     */
    private boolean topInflated = false;
    private boolean bottomInflated = false;
    private LinearLayout bottomContainer;
    private Button packageButton;
    private FinanceActionSlideExpandBottomFloatListView listView;
    private FinanceListLoader listPresenter;
    private String productId;
    private ProductInfo productInfo;
    /**
     * Set after the first attempt to build the pinned product card, so later pages and refreshes
     * do not add a second card to topContainer.
     */
    private boolean productAdded = false;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        // The layout is inflated without a parent and then added by hand, so its root layout
        // params are not taken from the parent.
        rootView = inflater.inflate(R.layout.fragment_juhe_finance_list, null);
        parent.addView(rootView);
        // Without arguments, productId and productInfo stay null, and productInfo.productCategory
        // is read a few lines later when the first page is requested.
        Bundle args = getArguments();
        if (args != null) {
            productId = args.getString("productId");
            productInfo = (ProductInfo) args.getSerializable("productInfo");
        }

        initViews();
    }

    private void initViews() {
        inflateTopView();
        inflateBottomView();
        titleView.setLeftVisible(false);
        listContainer = (RelativeLayout) rootView.findViewById(R.id.lay_list_container);
        listView = (FinanceActionSlideExpandBottomFloatListView) rootView.findViewById(R.id.list_view);
        // The footer starts hidden. onLoadMore shows it through showLoadingMore while a later page
        // is loading.
        listView.hideFooter();
        listView.setLoadMoreListener(this);
        listView.initFooter(getActivity());

        setRefreshMode(1);
        listPresenter = new FinanceListLoader(getActivity(), this);
        listPresenter.setListContainer(listContainer);
        listPresenter.setFrameCallback(this);
        listPresenter.bindListView(listView);
        // The first request uses the loader's current page number. The fragment is passed both as
        // the DataCallback and as the ArgsProvider.
        listPresenter.loadPageWithCallback(productId, productInfo.productCategory, listPresenter.getPageNum(), this, true, new ListLoadCallback());
    }

    private void updateTitle(int totalCount) {
        String title = productInfo.extProductNameDisplay;
        // When more than one related product exists, the display name plus a rounded amount and
        // its unit replaces the extProductNameDisplay title.
        if (productInfo.extSameAnyiProductCounts > 1) {
            title = productInfo.displayName + formatInvestAmount(productInfo.minInvestAmount, productInfo.extInvestAmoutUnitDisplay);
        }

        if (StringUtils.isEmpty(productInfo.extBookingTip)) {
            titleView.setTitle(title + "(" + totalCount + ")");
        } else {
            StringBuilder builder = new StringBuilder(32);
            builder.append(title).append(" ");
            // lastLength marks where the booking tip starts, so the colour span covers the tip and
            // the count. For example, title "A", tip "T" and count 5 give "A T(5)" with a span
            // from 2 to 6.
            int lastLength = builder.length();
            builder.append(productInfo.extBookingTip);
            builder.append("(" + totalCount + ")");
            new SpanBuilder(builder).foregroundColor(lastLength, builder.length(), 0xFFFC7946).into(titleView.getTitleTv());
        }
    }

    @Override
    public void onLoadMore() {
        // hasMore is set by onItemsLoaded from the page counts of the last response. If there are
        // no more pages, the footer is hidden and the load-more state is reset instead of sending
        // a request.
        if (listPresenter.hasMore()) {
            // nextPage runs before getPageNum, so the request below uses the page number that
            // nextPage leaves behind.
            listPresenter.nextPage();
            listView.showLoadingMore();
            listPresenter.loadPageWithCallback(productId, productInfo.productCategory, listPresenter.getPageNum(), this, true, new ListLoadCallback());
        } else {
            listView.hideFooter();
            listView.resetLoadMore();
        }
    }

    private void inflateTopView() {
        if (!topInflated) {
            // The inflate listener is registered before inflate() so that topContainer is assigned
            // during the inflate call. addProductItem depends on it being non-null.
            vsTop.setLayoutResource(R.layout.lu_linearlayout);
            vsTop.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    topContainer = (LinearLayout) inflated;
                }
            });
            vsTop.inflate();
            vsTop.setVisibility(View.VISIBLE);
            topInflated = true;
        }
    }

    private void addProductItem() {
        if (!productAdded) {
            // The single argument ProductInfo is wrapped as ProductListGson → Product →
            // productList so that ItemListFactory can build its card with the same code used for
            // list responses.
            ProductListGson productListGson = new ProductListGson();
            List<Product> products = new ArrayList<Product>();
            Product product = new Product();
            List<ProductInfo> infos = new ArrayList<ProductInfo>();
            infos.add(productInfo);
            product.productList = infos;
            products.add(product);
            productListGson.products = products;
            List<ViewItem> items = ItemListFactory.buildItemsWith(productListGson, ItemListFactory.ItemType.ProductItemModel, getArgs());
            // Only the first built item is used. Its divider is set to FULL with a line when it is
            // a ProductItemAdapter.
            if (items != null && items.size() > 0) {
                ViewItem item = items.get(0);
                if (item instanceof ProductItemAdapter) {
                    ((ProductItemAdapter)item).getModel().divider.setConfig(FinanceListDivider.DividerConfig.FULL).setShowLine(true);
                }
                View contentView = item.createView(null, getActivity().getLayoutInflater(), 0);
                // The pinned card is made non-clickable, so it is shown only and does not act like
                // a list item.
                contentView.setClickable(false);
                topContainer.addView(contentView);
            }
            // The flag is set even when no item was built, so the card is attempted only once per
            // fragment.
            productAdded = true;
        }
    }

    private void inflateBottomView() {
        if (!bottomInflated) {
            vsBottom.setLayoutResource(R.layout.fragment_juhe_finance_button);
            vsBottom.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    bottomContainer = (LinearLayout) inflated;
                    packageButton = (Button) bottomContainer.findViewById(R.id.packageBtn);
                    packageButton.setOnClickListener(JuHeFinanceListFragment.this);
                }
            });
            vsBottom.inflate();
            vsBottom.setVisibility(View.VISIBLE);
            bottomInflated = true;
        }
    }

    @Override
    public ProductItemContext getArgs() {
        ProductItemContext context = new ProductItemContext();
        context.setCallback(this);
        return context;
    }

    @Override
    public boolean onEmbedClick(View view, int result, String msg) {
        // Only this result code resets to page 1 and reloads. For every code, the refresh mode is
        // set again and false is returned.
        if (result == 3) {
            listPresenter.setPageNum(1);
            listPresenter.loadPageWithCallback(productId, productInfo.productCategory, listPresenter.getPageNum(), this, true, new ListLoadCallback());
        }
        setRefreshMode(1);
        return false;
    }

    @Override
    public void onPullDown() {
        // A pull-down always reloads from page 1. onItemsLoaded then replaces the items when the
        // response's currentPage is 1 or less.
        listPresenter.setPageNum(1);
        listPresenter.loadPageWithCallback(productId, productInfo.productCategory, listPresenter.getPageNum(), this, true, new ListLoadCallback());
    }

    @Override
    public void onPullUp() {}

    @Override
    public void onData(Object item, String listType, boolean isSameType, int index) {
        // The click is tracked with the loader's current list type and sort name before the facade
        // handles navigation for the item.
        ProductTracker.trackProduct(item, listType, listPresenter.getListType(), listPresenter.getSortName());
        FinanceAppFacade.financeListItemClick(this, item, listType, isSameType, index, "list", JuHeFinanceListFragment.class.getSimpleName(), false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.packageBtn) {
            // The activity is finished first, and the pack tracking event is still sent afterwards
            // when the loader exists.
            getActivity().finish();
            if (listPresenter != null)
                ProductTracker.trackWithType("pack", listPresenter.getListType(), listPresenter.getSortName());
        }
    }

    private String formatInvestAmount(BigDecimal amount, String unit) {
        if (amount == null) return "";
        StringBuilder builder = new StringBuilder(16);
        builder.append(" ");
        // Amounts below 10000 are truncated to an int and rounded down to a round figure. 2500
        // becomes 2000, 350 becomes 300, exactly 1000 becomes 1000 through the hundreds branch,
        // and 0.5 or any negative amount becomes 1.
        int intValue = amount.intValue();
        if (intValue < 10000) {
            if (intValue > 1000) {
                intValue = intValue - intValue % 1000;
            } else if (intValue > 100) {
                intValue = intValue - intValue % 100;
            } else if (intValue > 10) {
                intValue = intValue - intValue % 10;
            } else {
                intValue = Math.max(intValue, 1);
            }
            builder.append(intValue);
        } else {
            // For 10000 and above the amount is divided by 10000 and formatted by NumberUtils.
            // Division by 10000 always terminates, so BigDecimal.divide without a rounding mode
            // cannot throw here.
            builder.append(NumberUtils.getFormatter(1, false, false, true).format(amount.divide(new BigDecimal(10000)))).append("");
        }
        builder.append(unit);
        return builder.toString();
    }

    public class ListLoadCallback implements FinanceListLoader.LoadCallback {
        @Override
        public void onLoadFinished(boolean success, ProductListGson productListGson) {
            stopStickProgress();
            // The progress indicator stops after every load, but the title is updated only for a
            // successful response.
            if (success && productInfo != null) {
                updateTitle(productListGson.totalCount);
            }
        }

        @Override
        public void onItemsLoaded(InvestItemAdapter itemAdapter, ProductListGson productListGson) {
            // The pinned card is added when the first items arrive. topContainer was assigned
            // earlier by inflateTopView.
            addProductItem();
            if (listPresenter.getPageNum() > 1) {
                if (listView instanceof FinanceActionSlideExpandBottomFloatListView) {
                    listView.hideFooter();
                }
            }
            listView.resetLoadMore();

            // hasMore is true only while the requested page is below totalPage. Page 1 of 3 gives
            // true, while page 3 of 3 or totalPage 0 gives false.
            if (listPresenter.getPageNum() < productListGson.totalPage && productListGson.totalPage != 0) {
                listPresenter.setHasMore(true);
            } else {
                listPresenter.setHasMore(false);
            }

            // An empty first or only page shows the loader's state view instead of the list. Empty
            // data with two or more total pages falls through to the adapter.
            if ((productListGson.data == null || productListGson.data.size() == 0) && productListGson.totalPage < 2) {
                listPresenter.showState(JuHeFinanceListFragment.this, 4, false);
            } else if (productListGson != null && itemAdapter != null) {
                // The server's currentPage decides between replacing all items (first page) and
                // appending the new page's items.
                if (productListGson.currentPage <= 1) {
                    itemAdapter.setItems(ItemListFactory.buildItemsWith(productListGson, ItemListFactory.ItemType.WenYingJuHeItem, getArgs()));
                } else {
                    itemAdapter.addAllItems(ItemListFactory.buildItemsWith(productListGson, ItemListFactory.ItemType.WenYingJuHeItem, getArgs()));
                }
                itemAdapter.notifyDataSetChanged();

            }
        }
    }
}
