/*
 * Registers the fund module with the app when the component is initialised. It adds a product
 * entry for the fund category that ties a hybrid detail page to its UI and task plugins, registers
 * a FundFacade as an EventBus2 target and marks the registration time, registers the common fund
 * H5 plugin, and then asks FundOnlineH5ConfigManager to load its online settings. release does no
 * cleanup.
 */
package com.garrira.android.v2.fund;

import android.content.Context;

import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.app.finance.util.ProductRegistry;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.lifecycle.BaseComponent;
import com.garrira.android.v2.base.h5.H5PluginRegistry;
import com.garrira.android.v2.fund.bridge.FundFacade;
import com.garrira.android.v2.fund.taskplugin.FundCommonH5Plugin;
import com.garrira.android.v2.fund.taskplugin.FundInvestDetailH5TaskPlugin;
import com.garrira.android.v2.fund.taskplugin.FundProductDetailH5TaskPlugin;
import com.garrira.android.v2.fund.uiplugin.FundInvestDetailH5UiPlugin;
import com.garrira.android.v2.fund.uiplugin.FundProductDetailUiPlugin;

public class FundModuleInit extends BaseComponent {

	@Override
	public void init(Context context) {
		registerProducts();
		EventBus2.getInstance().registerTarget(new FundFacade());
		EventBus2.getInstance().markRegisterTime();
		H5PluginRegistry.register(FundCommonH5Plugin.class);

        FundOnlineH5ConfigManager.loadOnlineConfig();
	}

	@Override
	public void release(){
	}


	private static void registerProducts(){
        // Builds one product entry for the JIJIN category code with caching switched off for its
        // page; the entry takes effect only once register() ends the chain.
        ProductRegistry.newProduct()
                .setCategory(ProductCategory.JIJIN.getCode())
                .setPageUrl("https://hybrid.example:8080/hybrid/finance/funddetail/finance_funddetail.html")
                .setUiPlugin(FundProductDetailUiPlugin.class)
                .setInvestUiPlugin(FundInvestDetailH5UiPlugin.class)
                .setTaskPlugin(FundProductDetailH5TaskPlugin.class)
                .setInvestTaskPlugin(FundInvestDetailH5TaskPlugin.class)
                .setCacheEnabled(false)
                .register();
	}


}
