/*
 * Wires insurance features in when the component is initialized: two product entries are
 * registered with ProductRegistry, then a new InsuranceFacade is registered with EventBus2. The
 * first entry matches strips that FinanceUtils.isSixPrefixed accepts and carries a label, an H5
 * subtitle URL and PlatformInsuranceProductDetailH5UiPlugin. The second entry has only a matcher
 * over insurance strips and two ActionTags. release performs no cleanup.
 */
package com.garrira.android.v2.insurance;

import android.content.Context;

import com.garrira.android.config.ConfigStorage;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.v2.app.finance.bridge.InsuranceFacade;
import com.garrira.android.v2.app.finance.model.LaunchConfig;
import com.garrira.android.v2.app.finance.ui.fragment.insurance.PlatformInsuranceProductDetailH5UiPlugin;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.ProductRegistry;
import com.garrira.android.v2.app.action.ActionTag;
import com.garrira.android.v2.app.finance.action.ProductRouteHandler;
import com.garrira.android.v2.app.finance.util.ProductDetailNavigator;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.lifecycle.BaseComponent;

import java.util.ArrayList;

public class InsuranceComponent extends BaseComponent {

    @Override
    public void init(Context context) {
        registerH5Plugins();
        registerBusFacade();
    }

    @Override
    public void release() {

    }

    private static void registerH5Plugins() {
        // The subtitle URL is joined once, when init runs, from whatever getMresUrl returns at
        // that moment.
        ProductRegistry.newProduct().setLabel("PrudentFinance")
                .setSubTitle(HybridUpdateManager.getMresUrl() + "/PrudentFinance/index.html")
                .setPrimaryActivity(PlatformInsuranceProductDetailH5UiPlugin.class)
                .setMatcher(new LaunchConfig.TagMatcher() {
                    @Override
                    public boolean matches(String strip, LaunchConfig.PageTag pageTag) {
                        // Both matchers ignore pageTag and decide from the strip alone.
                        return FinanceUtils.isSixPrefixed(strip);
                    }
                })
                .register();

        // The list keeps insertion order, ProductRouteHandler before ProductDetailNavigator, when
        // handed to setTags.
        ArrayList<ActionTag> tagList = new ArrayList<>();
        tagList.add(new ProductRouteHandler());
        tagList.add(new ProductDetailNavigator());

        ProductRegistry.newProduct().setMatcher(new LaunchConfig.TagMatcher() {
            @Override
            public boolean matches(String strip, LaunchConfig.PageTag pageTag) {
                // Accepts a strip if any of the seven isInsuranceUrl checks or three further
                // FinanceUtils predicates holds, stopping at the first true one.
                return isInsuranceUrl(strip)
                        || FinanceUtils.isZhanghuxian(strip)
                        || FinanceUtils.isJiankangxian(strip)
                        || FinanceUtils.isNvshenxian(strip);
            }
        }).setTags(tagList).register();
    }

    /**
     * 保险接口开关是否打开
     */
    public static boolean isInsuranceApiEnabled() {
        // Reads the boolean stored in ConfigStorage under the key insuranceAPISwitch.
        return ConfigStorage.getBoolean("insuranceAPISwitch");
    }

    /**
     * The second product matcher calls this too, so changing these checks changes what that entry
     * matches.
     */
    public static boolean isInsuranceUrl(String strip) {
        return (FinanceUtils.isCarInsurance(strip)
                || FinanceUtils.isInsuranceNotCar(strip)
                || FinanceUtils.isTravelInsurance(strip)
                || FinanceUtils.isShuangbao(strip)
                || FinanceUtils.isYinbao(strip)
                || FinanceUtils.isKangshoubao(strip)
                || FinanceUtils.isZhuyuanxian(strip));
    }
    private void registerBusFacade() {
        // Each call to init creates and registers a fresh InsuranceFacade instance.
        EventBus2.getInstance().registerTarget(new InsuranceFacade());
    }
}
