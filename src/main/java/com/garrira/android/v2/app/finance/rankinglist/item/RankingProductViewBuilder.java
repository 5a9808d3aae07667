/*
 * Builds one ranking-list row. The fluent setters collect the product, position, title, top-margin
 * flag and medal level, and then createView inflates a header layout and appends the product item
 * view made by FinanceAppFacade. The builder is also the item's click callback: getArgs wraps it
 * in a ProductItemContext, and onData records the click in RankingListCache and then routes to the
 * product's schemaLink. createView reads the fields only once, so every setter must be called
 * before it.
 */
package com.garrira.android.v2.app.finance.rankinglist.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.api.entity.finance.qingtougu.QingTouGuProductInfo;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.callback.DataCallback;
import com.garrira.android.v2.app.finance.invest.FinanceListLoader;
import com.garrira.android.v2.app.finance.model.ProductItemContext;
import com.garrira.android.v2.app.finance.rankinglist.RankingListCache;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.RankingProductItem;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;
import java.util.Map;

public class RankingProductViewBuilder implements FinanceListLoader.ArgsProvider,DataCallback<Object> {

    private QingTouGuProductInfo productInfo;
    private int position;
    private String title;
    private boolean showTopMargin;
    private RankingProductItem.RankLevel rankingLevel;
    private Context context;

    public RankingProductViewBuilder(Context context) {
        // INVALID is the default, so applyRankingIcon hides the medal icon unless setRankingLevel
        // picks GOLD, SILVER or COPPER.
        this.rankingLevel = RankingProductItem.RankLevel.INVALID;
        this.context = context;
    }

    public static RankingProductViewBuilder create(final Context context) {
        return new RankingProductViewBuilder(context);
    }

    public RankingProductViewBuilder setProductInfo(QingTouGuProductInfo productInfo) {
        this.productInfo = productInfo;
        return this;
    }

    public RankingProductViewBuilder setPosition(int position) {
        this.position = position;
        return this;
    }

    public RankingProductViewBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public RankingProductViewBuilder setShowTopMargin(boolean showTopMargin) {
        this.showTopMargin = showTopMargin;
        return this;
    }

    public RankingProductViewBuilder setRankingLevel(RankingProductItem.RankLevel rankingLevel) {
        this.rankingLevel = rankingLevel;
        return this;
    }
    public View createView(View parentView) {
        // The layout is inflated with a null root, so the XML root's layout params are ignored,
        // and the caller is left to attach the returned view.
        View view = View.inflate(this.context, R.layout.qingtoutu_titleproduct_view, (ViewGroup) null);


        LinearLayout rootView = (LinearLayout) view.findViewById(R.id.product_root);
        TextView titleTextView = (TextView) view.findViewById(R.id.product_title);
        View topMarginTextView = view.findViewById(R.id.title_product_topmargin);
        RelativeLayout rcmdTitleLay = (RelativeLayout) view.findViewById(R.id.procuct_rcmd_title_lay);
        ImageView rankingIcon = (ImageView) view.findViewById(R.id.product_ranking_icon);
        TextView rcmdTitle = (TextView) view.findViewById(R.id.product_rcmd_title);

        // The recommendation header appears only when there is a product with a non-empty
        // rcmdTitle. Otherwise the whole header layout is gone, medal icon included.
        if (productInfo != null && !TextUtils.isEmpty(productInfo.rcmdTitle)) {
            rcmdTitleLay.setVisibility(View.VISIBLE);
            applyRankingIcon(rankingIcon, rankingLevel);
            rcmdTitle.setText(productInfo.rcmdTitle);
        } else {
            rcmdTitleLay.setVisibility(View.GONE);
        }


        if (showTopMargin) {
            topMarginTextView.setVisibility(View.VISIBLE);
        } else {
            topMarginTextView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

        // Without a product, the returned view holds only the header parts. With one, the built
        // item gets the id ranking_product and is added to product_root at full width and
        // wrap-content height.
        if (productInfo != null) {
            View item = buildProductView(parentView);
            item.setId(R.id.ranking_product);
            rootView.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return view;

    }

    /**
     * GOLD, SILVER and COPPER each map to their own drawable. Any other level, including INVALID
     * or null, hides the icon, and calling equals on the constant keeps a null level from
     * throwing.
     */
    private void applyRankingIcon(ImageView rankingIcon, RankingProductItem.RankLevel rankingLevel) {

        rankingIcon.setVisibility(View.VISIBLE);

        if (RankingProductItem.RankLevel.GOLD.equals(rankingLevel)) {
            rankingIcon.setImageDrawable(GlobalApp.getApp().getResources().getDrawable(R.drawable.gold));
        } else if (RankingProductItem.RankLevel.SILVER.equals(rankingLevel)) {
            rankingIcon.setImageDrawable(GlobalApp.getApp().getResources().getDrawable(R.drawable.silver));
        } else if (RankingProductItem.RankLevel.COPPER.equals(rankingLevel)) {
            rankingIcon.setImageDrawable(GlobalApp.getApp().getResources().getDrawable(R.drawable.copper));
        } else {
            rankingIcon.setVisibility(View.GONE);
        }
    }

    public View buildProductView(View parent) {
        // getArgs hands the facade a context whose callback is this builder, which is how a tap on
        // the item reaches onData. The result may be null, so the tag is set only on a real view.
        View item = FinanceAppFacade.buildProductItemView(productInfo, parent, position, getArgs(), null);
        // createLogTags makes a new empty HashMap on every call, so this check always passes, and
        // the tag stored under log_point is a second fresh empty map.
        if (item != null && createLogTags() != null) {
            item.setTag(R.id.log_point, createLogTags());
        }
        return item;
    }

    private Map<String, Object> createLogTags() {
        Map<String, Object> values = new HashMap<String, Object>();
        return values;
    }


    @Override
    public ProductItemContext getArgs() {
        // Each call builds a fresh context pointing back at this builder.
        ProductItemContext productItemContext = new ProductItemContext();
        productItemContext.setCallback(this);
        return productItemContext;
    }

    @Override
    public void onData(Object data, String tag, boolean doReport, int subtype) {
        // The click is recorded before navigation. The jump then starts from the current top
        // activity, using the product's schemaLink.
        trackClick(data);
        JumpRouter.jumpTo(GlobalApp.topActivity, ((ProductInfo) data).schemaLink);
    }

    //用户点击条目以后进行的统计
    private void trackClick(Object data) {
        if (data == null || !(data instanceof ProductInfo)) {
            return;
        }
        // Clicks are keyed by schemaLink in the shared RankingListCache instance.
        RankingListCache.getInstance().markClicked(((ProductInfo) data).schemaLink);
    }
}
