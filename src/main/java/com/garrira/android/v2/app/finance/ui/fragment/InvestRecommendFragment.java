/*
 * Shows investment recommendations. ensureUI reads productId, productCategory and investAmount
 * from the arguments, creates an InvestRecommendLoader with this fragment as callback, inflates
 * the layout and starts the request. A bus login event requests again. A loaded result rebuilds
 * the list with a similar-products section and a guess-you-like section, and each item click is
 * tracked with its area and passed to FinanceAppFacade. A failure shows a toast and finishes the
 * activity, no sooner than 500 ms after the screen started loading.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.InvestRecommendModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.callback.DataCallback;
import com.garrira.android.v2.app.finance.invest.InvestRecommendLoader;
import com.garrira.android.v2.app.finance.model.ProductCenterItem;
import com.garrira.android.v2.app.finance.model.ProductItem;
import com.garrira.android.v2.app.finance.model.ProductItemAdapter;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.BusTarget;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.ResponseCallback;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class InvestRecommendFragment extends GarriraBaseUIFragment implements InvestRecommendLoader.RecommendCallback {
    private static final String TAG = InvestRecommendFragment.class.getSimpleName();
    private LinearLayout listContainer;
    private InvestRecommendLoader presenter;
    private long startTime;

    @Override
    public String getScreenName() {
        return "KYC_rcmd_list";
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup savedInstanceState) {
        // Without arguments all three values are empty strings; if a key is absent from the
        // Bundle, getString returns null for it.
        Bundle args = getArguments();
        String productId = "";
        String productCategory = "";
        String investAmount = "";
        if (args != null) {
            productId = args.getString("productId");
            productCategory = args.getString("productCategory");
            investAmount = args.getString("investAmount");
        }
        presenter = new InvestRecommendLoader(getActivity(), productId, productCategory, investAmount, this);

        View mainView = inflater.inflate(R.layout.fragment_invest_recommend, null);
        savedInstanceState.addView(mainView);
        listContainer = (LinearLayout)mainView.findViewById(R.id.ll_container);
        TitleView titleView = getTitleView();
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setTitle("为您推荐");

        // Registered here and unregistered in onDestroy, so a login while the screen exists
        // reloads the list.
        EventBus2.getInstance().registerTarget(loginStateListener);
        // Start time of the first load, used to hold a failure message back until 500 ms have
        // passed.
        startTime = System.currentTimeMillis();
        loadData();
    }

    private BusTarget loginStateListener = new BusTarget(){
        @BusInterface("onLoginStateChanged")
        public void onLoginStatusChanged(boolean isLoggedIn) {
            if (isLoggedIn) {
                loadData();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus2.getInstance().unregister(loginStateListener);
        EventTracker.getInstance()
                .put("category", "KYC_rcmd_list")
                .put("title", "return")
                .send();
    }

    private void loadData() {
        // The progress indicator started here is closed in onRecommendLoaded or in the delayed
        // failure runnable.
        startProgress();
        presenter.requestRecommend();
    }

    @Override public void onRecommendLoaded(InvestRecommendModel recommend) {
        closeProgress();
        showRecommendations(recommend);
    }

    @Override public void onRecommendFailed(ResponseCallback.ResponseInfo failed) {
        // The delay is max(0, 500 − elapsed): a failure after 200 ms waits 300 ms, and one after
        // 800 ms runs at once.
        postRunable(new Runnable() {
            @Override public void run() {
                Toasts.showText("系统异常，请先看看其他产品吧");
                getActivity().finish();
                closeProgress();
            }
        }, (int)Math.max(0, 500 - (System.currentTimeMillis() - startTime)));
    }

    @Override public void onRequestFinished() {
    }

    private void showRecommendations(InvestRecommendModel recommend) {
        // The container is cleared first, so a reload after login replaces the list instead of
        // adding to it.
        listContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        List<ProductInfo> products = recommend.getSimilarProducts();
        // A null list is treated as empty, so the loop and the title checks below work unchanged.
        if (products == null) {
            products = new ArrayList<>();
        }

        // Similar items are built as ProductCenterItem, and their holder is read from the tag
        // convert_view_tag. Guess items below use ProductItemAdapter and the plain view tag.
        DataCallback<ProductInfo> itemListener = new ProductClickListener("similar");
        if (!products.isEmpty()) {
            listContainer.addView(createMarketTitle("相似产品推荐"));
        }
        for (int i = 0; i < products.size(); i++) {
            ProductInfo product = products.get(i);
            ProductCenterItem productCenterItem = new ProductCenterItem(new ProductItem(itemListener).bind(product));
            View itemView = productCenterItem.createView(null, inflater, i);
            listContainer.addView(itemView);
            ProductItemAdapter.ViewHolder holder = (ProductItemAdapter.ViewHolder)itemView.getTag(R.id.convert_view_tag);
            // Only the first item shows its top divider, and every item shows its bottom one, so
            // each gap has one line.
            if (i == 0) {
                showDivider(holder.dividerTop);
            } else {
                holder.dividerTop.setVisibility(View.GONE);
            }
            showDivider(holder.dividerBottom);
        }

        List<ProductInfo> guessProducts = recommend.getGuessProducts();
        if (guessProducts == null) {
            guessProducts = new ArrayList<>();
        }

        DataCallback<ProductInfo> guessListener = new ProductClickListener("like");
        // 猜您喜欢的标题仅在有相似产品时显示
        if (!products.isEmpty()) {
            listContainer.addView(createMarketTitle("猜您喜欢"));
        }
        for (int i = 0; i < guessProducts.size(); i++) {
            ProductInfo product = guessProducts.get(i);
            ProductItemAdapter adapter = new ProductItemAdapter(new ProductItem(guessListener).bind(product));
            View itemView = adapter.createView(null, inflater, i);
            listContainer.addView(itemView);
            ProductItemAdapter.ViewHolder holder = (ProductItemAdapter.ViewHolder)itemView.getTag();
            if (i == 0) {
                showDivider(holder.dividerTop);
                // With no similar products there is no title above this section, so the first item
                // gets a 10dp top margin instead.
                if (products.isEmpty()) {
                    LinearLayout.LayoutParams lpItem = (LinearLayout.LayoutParams)itemView.getLayoutParams();
                    lpItem.setMargins(0, DeviceUtils2.dpToPx(getActivity(), 10.0F), 0, 0);
                }
            } else {
                holder.dividerTop.setVisibility(View.GONE);
            }
            showDivider(holder.dividerBottom);
        }
    }

    private View createMarketTitle(CharSequence text) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.discovery_market_title_layout, null);
        TextView textView = (TextView)view.findViewById(R.id.txt_market_title);
        textView.setText(text);
        // The title's own horizontal divider is hidden; item dividers separate the rows instead.
        view.findViewById(R.id.v_horizontal_divider).setVisibility(View.GONE);
        return view;
    }

    private void showDivider(View divider) {
        divider.setVisibility(View.VISIBLE);
        divider.setBackgroundColor(Color.parseColor("#D8E2E9"));
        ViewGroup.LayoutParams param = divider.getLayoutParams();
        // 0.5dp is converted to pixels for the current screen density.
        param.height = DeviceUtils2.dpToPx(getActivity(), 0.5f);
    }
    
    

    /**
     * area is "similar" or "like" and tells the analytics event which section the click came from.
     */
    private class ProductClickListener implements DataCallback<ProductInfo> {
        private String area;
        
        public ProductClickListener(String area) {
            this.area = area;
        }

        @Override
        public void onData(ProductInfo product, String productListType, boolean isHot, int position) {
            // The product id is sent as both the title and the product_id.
            EventTracker.getInstance()
            .put("category", "KYC_rcmd_list")
            .put("area", area)
            .put("title", product.id)
            .put("product_id", product.id)
            .send();
            // Opening the product is handed to FinanceAppFacade, with this fragment and TAG as the
            // source.
            FinanceAppFacade.financeListItemClick(InvestRecommendFragment.this, product, productListType, isHot, position, "", TAG, false);
        }
    }
}
