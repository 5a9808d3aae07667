/*
 * Hooks the private equity module into the app at startup. It registers the private equity product
 * type with the product registry, using an H5 detail page plus detail and account UI plugins. It
 * also registers a PrivateEquityFacade instance as an EventBus2 target.
 */
package com.garrira.android.v2.privateequity;

import android.content.Context;

import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.app.finance.util.ProductRegistry;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.lifecycle.BaseComponent;
import com.garrira.android.v2.privateequity.bridge.PrivateEquityFacade;

public class PrivateEquityModuleInitializer extends BaseComponent {

    @Override
    public void init(Context context) {
        registerRoutes();
        EventBus2.getInstance().registerTarget(new PrivateEquityFacade());
    }

    @Override
    public void release() {
    }

    /**
     * Detail pages for this product type are H5 (setNativeDetail(false)) and load the
     * ProductDetail route under the hybrid resource base URL at registration time.
     */
    private static void registerRoutes() {
        ProductRegistry.newProduct()
                .setProductType(ProductCategory.PRIVATEEQUITY.getCode())
                .setModuleName("PrivateEquity")
                .setDetailUrl(HybridUpdateManager.getMresUrl() + "/PEChannel/index.html#ProductDetail")
                .setDetailUiPlugin(PrivateEquityProductDetailH5UiPlugin.class)
                .setAccountUiPlugin(PrivateEquityAccountH5UiPlugin.class)
                .setNativeDetail(false)
                .register();

    }
}
