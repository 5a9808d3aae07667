/*
 * Holds the display fields of one product row and builds the row items from a ProductListGson
 * page. buildItems copies each ProductInfo through bindProductInfo, attaches the shared context,
 * and wraps the result in a ProductItem2. The page's last product gets dividerType -1 only when
 * the page's currentPage equals its totalPage.
 */
package com.garrira.android.v2.app.finance.model;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.app.finance.callback.ItemBuilder;
import com.garrira.android.v2.app.finance.callback.ViewItem;

import java.util.ArrayList;
import java.util.List;

public class ProductViewData implements ItemBuilder<ProductListGson> {

    public String productName               ;
    public String remainAmount              ;
    public String status                    ;
    public String previewDesc               ;
    public int progress                     ;
    public String progressText              ;
    public ProductInfo productInfo          ;
    public String productId                 ;
    public ProductItemContext listener      ;
    public int dividerType                  ; // -1: last item of the last page


    public ProductViewData() {
        this.dividerType = 0;
    }

    private ProductViewData bindProductInfo(ProductInfo product) {
        this.productName = product.extProductNameDisplay;
        this.status = product.productStatus;
        this.previewDesc = product.extProductStatusDesc;
        this.remainAmount = product.extAnyiRemainInvestAmount;
        // The fraction is multiplied by 100 and truncated to int, so 0.4567 gives 45, while
        // progressText is formatted from the untruncated value.
        this.progress = (int) (product.extProgress * 100);
        this.progressText = NumberUtils.newFormatter("#.##", false).format(String.valueOf(product.extProgress * 100)) + "%";
        this.productInfo = product;
        this.productId = product.id;
        return this;
    }

    public void setDividerType(int dividerType) {
        this.dividerType = dividerType;
    }

    @Override
    public List<ViewItem> buildItems(ProductListGson data, ProductItemContext listener) {
        // data.data must be non-null; an empty list yields an empty result.
        List<ProductInfo> products = data.data;
        List<ViewItem> items = new ArrayList<ViewItem>();
        int len = products.size();
        for(int i = 0; i < len; i++) {
            ProductInfo info = products.get(i);
            ProductViewData vd = new ProductViewData().bindProductInfo(info);
            vd.listener = listener;
            // On a page that is not the last, every product keeps dividerType 0 from the
            // constructor.
            if(i == len - 1 && data.currentPage == data.totalPage) {
                vd.setDividerType(-1);
            }
            items.add(new ProductItem2(vd));
        }
        return items;
    }

}
