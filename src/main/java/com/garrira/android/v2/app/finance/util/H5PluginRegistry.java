/*
 * Builds the app's table of product launch configurations. registerPlugins creates one
 * LaunchConfig per product through ProductRegistry.newProduct() and fills it with a key taken from
 * ProductCategory. It may also set a TagMatcher, a label, page URLs, UI and task plugin classes
 * and flags, then calls register(). After the product entries it runs registerDefaultConfigs,
 * which adds entries with the title bar turned off for further categories, and then
 * registerTaskPlugins, which passes three plugin classes to H5PluginManager. Each call builds and
 * registers a fresh set of configs, which ProductRegistry's lookups later choose among by key and
 * matcher.
 */
package com.garrira.android.v2.app.finance.util;

import android.text.TextUtils;

import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.model.LaunchConfig;
import com.garrira.android.v2.app.finance.ui.fragment.anyiplus.P2PPlusFinanceDetailH5UiPlugin;
import com.garrira.android.v2.app.finance.ui.fragment.brokerage.BrokerageDetailH5PluginV2;
import com.garrira.android.v2.app.finance.ui.fragment.lc.LCFinanceDetailH5UiPlugin;
import com.garrira.android.v2.app.finance.ui.fragment.linghuobao.LHBAccountH5UiPlugin;
import com.garrira.android.v2.app.finance.ui.fragment.stepfinance.StepFinanceAccountH5UiPlugin;
import com.garrira.android.v2.app.finance.ui.fragment.stepfinance.StepFinanceProductDetailH5UiPlugin;
import com.garrira.android.v2.app.finance.ui.fragment.trustdirect.TrustDirectAccountH5UiPlugin;
import com.garrira.android.v2.app.finance.ui.fragment.trustdirect.TrustDirectDetailH5UiPlugin;
import com.garrira.android.v2.app.finance.ui.fragment.trustfinance.TrustFinanceProductDetailH5UiPlugin;
import com.garrira.android.v2.app.finance.ui.fragment.ylxmonetaryfund.AccountYlxMonetaryFundH5UiPlugin;
import com.garrira.android.v2.app.finance.ui.fragment.ylxmonetaryfund.YlxMonetaryFundProductDetailH5UiPlugin;
import com.garrira.android.v2.app.finance.ui.fragment.zhongan.ZhongAnAccountH5UiPlugin;
import com.garrira.android.v2.app.finance.ui.fragment.zhongan.ZhongAnProductDetailH5UiPlugin;
import com.garrira.android.v2.app.h5.taskplugin.LHBT0H5TaskPlugin;
import com.garrira.android.v2.app.h5.taskplugin.StepFinanceProdcutDetailH5TaskPlugin;
import com.garrira.android.v2.app.h5.taskplugin.YlxMonetaryFundH5TaskPlugin;
import com.garrira.android.v2.app.h5.taskplugin.linghuobao.LingHuoBaoProductDetailH5TaskPlugin;
import com.garrira.android.v2.app.h5.taskplugin.myinvestvoucher.MyInvestVoucherH5TaskPlugin;
import com.garrira.android.v2.app.h5.taskplugin.trustfinance.TrustFinanceProductDetailH5TaskPlugin;
import com.garrira.android.v2.app.h5.uiplugin.linghuobao.LingHuoBaoUiPlugin;

public class H5PluginRegistry {

    /**
     * STEPFINANCE and BROKERAGE are each registered twice with the same key, and the two entries
     * differ only in their matcher. A matcher-based lookup such as
     * ProductRegistry.findProductWithAccount can tell them apart, but a key-only lookup such as
     * findProduct cannot. Page URLs built from HybridUpdateManager.getMresUrl() are concatenated
     * while this method runs, so they hold the base URL as it was at that moment.
     */
    public static void registerPlugins() {
        // First StepFinance entry. Its matcher accepts only a non-empty STEPFINANCE product type
        // with a page tag whose type is "80601". A null tag or an empty tag type fails before any
        // string comparison, so the matcher never dereferences a null tag.
        ProductRegistry.newProduct()
                .setKey(ProductCategory.STEPFINANCE.getCode())
                .setMatcher(new LaunchConfig.TagMatcher() {
                    @Override
                    public boolean matches(String productType, LaunchConfig.PageTag pageTag) {
                        return StringUtils.isNotEmpty(productType) && pageTag != null
                                && StringUtils.isNotEmpty(pageTag.getType())
                                && ProductCategory.STEPFINANCE.getCode().equals(productType)
                                && "80601".equals(pageTag.getType());
                    }
                })
                .setLabel("StepFinance")
                .setSubTitle(HybridUpdateManager.getMresUrl() + "/StepFinance/index.html")
                .setPrimaryActivity(StepFinanceProductDetailH5UiPlugin.class)
                .addPlugin(StepFinanceProdcutDetailH5TaskPlugin.class)
                .setSecondaryActivity(StepFinanceAccountH5UiPlugin.class)
                .register();
        // Second StepFinance entry, with the same key and the same UI and task plugin classes as
        // the first. Only the required tag type "80602" and the StepFinance2 page differ, so the
        // page tag type alone decides which of the two pages opens.
        ProductRegistry.newProduct()
                .setKey(ProductCategory.STEPFINANCE.getCode())
                .setMatcher(new LaunchConfig.TagMatcher() {
                    @Override
                    public boolean matches(String productType, LaunchConfig.PageTag pageTag) {
                        return StringUtils.isNotEmpty(productType) && pageTag != null
                                && StringUtils.isNotEmpty(pageTag.getType())
                                && ProductCategory.STEPFINANCE.getCode().equals(productType)
                                && "80602".equals(pageTag.getType());
                    }
                })
                .setLabel("StepFinance")
                .setSubTitle(HybridUpdateManager.getMresUrl() + "/StepFinance2/index.html")
                .setPrimaryActivity(StepFinanceProductDetailH5UiPlugin.class)
                .addPlugin(StepFinanceProdcutDetailH5TaskPlugin.class)
                .setSecondaryActivity(StepFinanceAccountH5UiPlugin.class)
                .register();

        // TrustFinance and TrustDirect set no matcher, so whether they match a page tag depends on
        // how LaunchConfig behaves when no matcher is set. TrustFinance has a task plugin but no
        // secondary activity, while TrustDirect has a secondary activity but no task plugin.
        ProductRegistry.newProduct()
                .setKey(ProductCategory.TRUSTFINANCE.getCode())
                .setLabel("TrustFinance")
                .setSubTitle(HybridUpdateManager.getMresUrl() + "/TrustFinance/index.html")
                .setPrimaryActivity(TrustFinanceProductDetailH5UiPlugin.class)
                .addPlugin(TrustFinanceProductDetailH5TaskPlugin.class)
                .register();

        ProductRegistry.newProduct()
                .setKey(ProductCategory.TRUSTDIRECT.getCode())
                .setLabel("TrustDirect")
                .setSubTitle(HybridUpdateManager.getMresUrl() + "/TrustDirect/index.html")
                .setPrimaryActivity(TrustDirectDetailH5UiPlugin.class)
                .setSecondaryActivity(TrustDirectAccountH5UiPlugin.class)
                .register();

        // The money-fund entry registers the same task plugin class for the primary page through
        // addPlugin and for the secondary page through addSecondaryPlugin. It is the only entry in
        // this file that passes false to setEnableBack.
        ProductRegistry.newProduct()
                .setKey(ProductCategory.YLXMONETARYFUND.getCode())
                .setLabel("RichBaby")
                .setSubTitle(HybridUpdateManager.getMresUrl() + "/RichBaby/index.html")
                .setPrimaryActivity(YlxMonetaryFundProductDetailH5UiPlugin.class)
                .addPlugin(YlxMonetaryFundH5TaskPlugin.class)
                .setSecondaryActivity(AccountYlxMonetaryFundH5UiPlugin.class)
                .addSecondaryPlugin(YlxMonetaryFundH5TaskPlugin.class)
                .setEnableBack(false)
                .register();

        // Key-only entry: no label, page, plugin or matcher is set, so every field except the key
        // keeps the default that LaunchConfig gives it.
        ProductRegistry.newProduct()
                .setKey(ProductCategory.BIANXIANTONG.getCode())
                .register();

        ProductRegistry.newProduct()
                .setKey(ProductCategory.ZJRS.getCode())
                .register();

        // LHB sets no label or subtitle; only its primary and secondary UI classes and its detail
        // task plugin are configured.
        ProductRegistry.newProduct()
                .setKey(ProductCategory.LHB.getCode())
                .setSecondaryActivity(LHBAccountH5UiPlugin.class)
                .addPlugin(LingHuoBaoProductDetailH5TaskPlugin.class)
                .setPrimaryActivity(LingHuoBaoUiPlugin.class)
                .register();

        // The matcher delegates the whole decision to FinanceUtils.isDianjinPeriod, passing the
        // tag's id. When the tag is null it passes an empty string instead, so a missing tag never
        // causes a null dereference here.
        ProductRegistry.newProduct()
                .setKey(ProductCategory.DIANJINJIHUA.getCode())
                .setMatcher(new LaunchConfig.TagMatcher() {
                    @Override
                    public boolean matches(String productType, LaunchConfig.PageTag pageTag) {
                        return FinanceUtils.isDianjinPeriod(productType, pageTag != null ? pageTag.getId() : "");
                    }
                })
                .register();

        ProductRegistry.newProduct()
                .setKey(ProductCategory.YUEGUJIAO.getCode())
                .register();

        // P2PPlus has a primary detail page and is cacheable, but it has no secondary activity and
        // no task plugin.
        ProductRegistry.newProduct()
                .setKey(ProductCategory.ANYIPLUS.getCode())
                .setLabel("P2PPlus")
                .setSubTitle(HybridUpdateManager.getMresUrl() + "/P2PPlus/index.html")
                .setPrimaryActivity(P2PPlusFinanceDetailH5UiPlugin.class)
                .setCacheable(true)
                .register();

        // ANYIDAI2 and BAILINGDAI share the same page and an identical matcher. A null tag is
        // rejected outright; otherwise FinanceUtils.isTransferRequest decides from the product
        // type and the tag's category. Both keys are registered again, without a matcher, in
        // registerDefaultConfigs.
        ProductRegistry.newProduct()
                .setKey(ProductCategory.ANYIDAI2.getCode())
                .setLabel("")
                .setSubTitle(HybridUpdateManager.getMresUrl() + "/WenYingAnE/index.html")
                .setEnableBack(true)
                .setCacheable(true)
                .setMatcher(new LaunchConfig.TagMatcher() {
                    @Override
                    public boolean matches(String productType, LaunchConfig.PageTag pageTag) {
                        return pageTag == null ? false : FinanceUtils.isTransferRequest(productType, pageTag.getCategory());
                    }
                })
                .register();

        ProductRegistry.newProduct()
                .setKey(ProductCategory.BAILINGDAI.getCode())
                .setLabel("")
                .setSubTitle(HybridUpdateManager.getMresUrl() + "/WenYingAnE/index.html")
                .setEnableBack(true)
                .setCacheable(true)
                .setMatcher(new LaunchConfig.TagMatcher() {
                    @Override
                    public boolean matches(String productType, LaunchConfig.PageTag pageTag) {
                        return pageTag == null ? false : FinanceUtils.isTransferRequest(productType, pageTag.getCategory());
                    }
                })
                .register();

        ProductRegistry.newProduct()
                .setKey(ProductCategory.LUMONEY.getCode())
                .setLabel("LUMoney")
                .setSubTitle(HybridUpdateManager.getMresUrl() + "")
                .setEnableBack(true)
                .setCacheable(true)
                .register();

        ProductRegistry.newProduct()
                .setKey(ProductCategory.LC.getCode())
                .setLabel("")
                .setSubTitle(HybridUpdateManager.getMresUrl() + "")
                .setPrimaryActivity(LCFinanceDetailH5UiPlugin.class)
                .register();

        // Besides its page, WYEX sets a description URL that points at the investmentDetail route
        // of the same page. It also turns on clearStack and caching.
        ProductRegistry.newProduct()
                .setKey(ProductCategory.WYEX.getCode())
                .setLabel("WenYingEXiang")
                .setSubTitle(HybridUpdateManager.getMresUrl() + "/WenYingEXiang/index.html")
                .setDescription(HybridUpdateManager.getMresUrl() + "/WenYingEXiang/index.html#/investmentDetail")
                .setClearStack(true)
                .setCacheable(true)
                .register();


        // ZhongAn has separate product-detail and account UI classes and keeps back navigation
        // enabled.
        ProductRegistry.newProduct()
                .setKey(ProductCategory.ZHONGAN.getCode())
                .setLabel("PeopleSafeTaller")
                .setSubTitle(HybridUpdateManager.getMresUrl() + "/PeopleSafeTaller/index.html")
                .setPrimaryActivity(ZhongAnProductDetailH5UiPlugin.class)
                .setSecondaryActivity(ZhongAnAccountH5UiPlugin.class)
                .setEnableBack(true)
                .register();

        // The two Brokerage entries are the only ones here with absolute page URLs rather than
        // URLs built from getMresUrl. They are also the only ones that set tabRoot and
        // enableAnimation. This matcher takes tag category "1", the next entry takes "0", and any
        // other category, including null, matches neither.
        ProductRegistry.newProduct()
                .setKey(ProductCategory.BROKERAGE.getCode())
                .setMatcher(new LaunchConfig.TagMatcher() {//可以自定义Matcher
                    @Override
                    public boolean matches(String productType, LaunchConfig.PageTag pageTag) {
                        // TextUtils.equals returns false for a null category instead of throwing,
                        // so a tag without a category simply fails to match.
                        return StringUtils.isNotEmpty(productType) && pageTag != null && ProductCategory.BROKERAGE.getCode().equals
                                (productType) &&
                                TextUtils.equals(pageTag.getCategory(),"1");
                    }
                })
                .setLabel("Brokerage")
                .setSubTitle("https://m.invest.example/m-h5/product/brokerage#/brokeragedetailfloat")
                .setDescription("https://m.invest.example/m-h5/investment/brokerage#/inverstmentDetail")
                .setTabRoot(true)
                .setCacheable(true)
                .setEnableAnimation(true)
                .register();

        // Second Brokerage entry, with the same key and flags as the first. It differs only in the
        // required tag category "0" and in its detail and description routes.
        ProductRegistry.newProduct()
                .setKey(ProductCategory.BROKERAGE.getCode())
                .setMatcher(new LaunchConfig.TagMatcher() {//可以自定义Matcher
                    @Override
                    public boolean matches(String productType, LaunchConfig.PageTag pageTag) {
                        return StringUtils.isNotEmpty(productType) && pageTag != null && ProductCategory.BROKERAGE.getCode().equals
                                (productType) &&
                                TextUtils.equals(pageTag.getCategory(),"0");
                    }
                })
                .setLabel("Brokerage")
                .setSubTitle("https://m.invest.example/m-h5/product/brokerage#/brokeragedetail")
                .setDescription("https://m.invest.example/m-h5/investment/brokerage#/myDetail")
                .setTabRoot(true)
                .setCacheable(true)
                .setEnableAnimation(true)
                .register();

        // LHBT0 gets only a key entry here; its task plugin, LHBT0H5TaskPlugin, is registered
        // separately in registerTaskPlugins.
        ProductRegistry.newProduct()
                .setKey(ProductCategory.LHBT0.getCode()).setLabel("").setDescription("").register();


        // Runs after all the product entries, so the BAILINGDAI and ANYIDAI2 defaults are
        // registered after their matcher-based entries above.
        registerDefaultConfigs();

        // Task plugins go to H5PluginManager rather than ProductRegistry, so none of them is
        // attached to a product key.
        registerTaskPlugins();

    }



    /**
     * None of these three classes appears in any LaunchConfig in this file; they are registered
     * with the H5 plugin manager by class alone.
     */
    private static void registerTaskPlugins() {
        com.garrira.android.v2.base.h5.H5PluginManager.register(BrokerageDetailH5PluginV2.class);
        com.garrira.android.v2.base.h5.H5PluginManager.register(MyInvestVoucherH5TaskPlugin.class);
        com.garrira.android.v2.base.h5.H5PluginManager.register(LHBT0H5TaskPlugin.class);
    }

    /**
     * Every entry here turns the title bar off, and ProductRegistry.isEnabledFor reports that
     * setting through enableTitle. BAILINGDAI and ANYIDAI2 reuse the keys of their matcher-based
     * entries in registerPlugins but set no matcher, and both are marked cacheable.
     */
    public static void registerDefaultConfigs() {//设定默认的Configs
        ProductRegistry.newProduct().setKey(ProductCategory.PIAOJU.getCode()).setEnableTitle(false).register();
        ProductRegistry.newProduct().setKey(ProductCategory.FUYING.getCode()).setEnableTitle(false).register();
        ProductRegistry.newProduct().setKey(ProductCategory.HUIFU.getCode()).setEnableTitle(false).register();
        ProductRegistry.newProduct().setKey(ProductCategory.ANXIN.getCode()).setEnableTitle(false).register();
        ProductRegistry.newProduct().setKey(ProductCategory.CAIHONG.getCode()).setEnableTitle(false).register();
        ProductRegistry.newProduct().setKey(ProductCategory.JYT.getCode()).setEnableTitle(false).register();
        ProductRegistry.newProduct().setKey(ProductCategory.ANYIDAI.getCode()).setEnableTitle(false).register();
        ProductRegistry.newProduct().setKey(ProductCategory.BAILINGDAI.getCode())
                .setLabel("").setCacheable(true)
                .setEnableTitle(false).register();

        ProductRegistry.newProduct().setKey(ProductCategory.ANYIDAI2.getCode())
                .setCacheable(true)
                .setLabel("").setEnableTitle(false).register();
    }

}
