/*
 * Routes product tracking events to TrackingHelper according to a mode and a category.
 * trackProduct sorts an untyped product into a ProductInfo or a gson Product and passes both to
 * trackProductDetail, where at least one of them is null. trackProductDetail chooses the tracking
 * call, while trackWithType and trackByCategory cover events that have no product.
 */
package com.garrira.android.v2.app.finance.util;

import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.util.helper.StringUtils;

public class ProductTracker {
    /**
     * An object of neither type, including null, leaves both references null, and
     * trackProductDetail then handles it as an event without a product.
     */
    public static void trackProduct(Object product, String category, String mode, String source) {
        ProductInfo products = null;
        Product newProduct = null;
        if (product instanceof ProductInfo) {
            products = (ProductInfo) product;
        } else if (product instanceof com.garrira.android.v2.app.api.gson.Product) {
            newProduct = (com.garrira.android.v2.app.api.gson.Product) product;
        }
        trackProductDetail(products, newProduct, category, mode, source);
    }

    public static void trackProductDetail(ProductInfo product, Product newProduct, String category, String mode, String source) {
        // Modes "mixed" and "all" look only at the ProductInfo, so a gson Product passed with
        // either mode is tracked as if no product were given. Flags go out as the strings "1" and
        // "0"; for example, isTopProduct() returning true gives "1".
        if ("mixed".equals(mode)) {
            if (null != product) {
                TrackingHelper.trackQuickInvest(source, product.displayName, product.id, product.isTopProduct() ? "1" : "0");
            } else if ("all".equals(category)) {
                TrackingHelper.trackQuickInvest(source, "more", null, null);
            } else {
                TrackingHelper.trackQuickInvest(source, category, null, null);
            }
        } else if ("all".equals(mode)) {
            if (product != null) {
                TrackingHelper.trackFinancialList(product.displayName, product.id, product.isTopProduct() ? "1" : "0");
            } else {
                TrackingHelper.trackFinancialList(source, null, null);
            }
        } else {
            if (product != null) {
                // For any other mode the ProductInfo checks run in order: AnE products first, then
                // a non-empty extProductNameDisplay, then product type ANYI_BOOKING. The
                // ANYI_BOOKING branch differs from the final fallback only in its last flag, "1"
                // instead of "0".
                if (product.isAnE()) {
                    // The fifth argument is "1" when extSameAnyiProductCounts exceeds 1, so 2
                    // gives "1" and 1 gives "0". The sixth argument is "1" whenever
                    // extAnyiRemainInvestAmount is non-null.
                    TrackingHelper.trackProductSyn(mode,
                            product.displayName,
                            product.id,
                            product.isTopProduct() ? "1" : "0",
                            product.extSameAnyiProductCounts > 1 ? "1" : "0",
                            product.extAnyiRemainInvestAmount != null ? "1" : "0");

                } else if (StringUtils.isNotEmpty(product.extProductNameDisplay)) {

                    TrackingHelper.trackCategoryTitle(mode, product.extProductNameDisplay);

                } else if ("ANYI_BOOKING".equals(product.productType)) {
                    TrackingHelper.trackProductSynWithBook(mode,
                            product.displayName,
                            product.id,
                            product.isTopProduct() ? "1" : "0",
                            null, null,
                            "1");
                } else {

                    TrackingHelper.trackProductSynWithBook(mode,
                            product.displayName,
                            product.id,
                            product.isTopProduct() ? "1" : "0",
                            null, null,
                            "0");
                }
            } else if (newProduct != null && StringUtils.isNotEmpty(newProduct.productName)) {
                TrackingHelper.trackCategoryTitle(mode, newProduct.productName);
            } else {
                TrackingHelper.trackProductSyn(mode, source, null, null, null, null);
            }
        }
    }

    public static void trackWithType(String mode, String category, String source) {
        // Here "mixed" is tested against category rather than mode, and mode goes in the argument
        // position where trackProductDetail passes a category.
        if ("mixed".equals(category)) {
            TrackingHelper.trackQuickInvest(source, mode, null, null);
        } else {
            trackByCategory(category, mode);
        }
    }

    /**
     * mode becomes the first argument of trackFinancialList, while category becomes the first
     * argument of trackProductSyn, with mode second.
     */
    public static void trackByCategory(String category, String mode) {
        if ("all".equals(category)) {
            TrackingHelper.trackFinancialList(mode, null, null);
        } else {
            TrackingHelper.trackProductSyn(category, mode, null, null, null, null);
        }
    }
}
