/*
 * Registers the JsBridge, AppStateCache and NetEventSubscriber classes with EventBus2, and
 * forwards a config model to RouteFacade. AppConfigLoader calls the registration only when a model
 * was parsed, while applyAppConfig runs on every non-empty response, possibly with null.
 */
package com.garrira.android.config;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.v2.app.api.entity.finance.AppConfigModel;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.NetEventSubscriber;

/**
 * Registers bus event subscribers and applies config-related side effects.
 */
public class BusRegistrar
{
    public static void registerBusSubscribers()
    {
        EventBus2.getInstance().registerClass(JsBridge.class);
        EventBus2.getInstance().registerClass(AppStateCache.class);
        EventBus2.getInstance().registerClass(NetEventSubscriber.class);
    }

    public static void applyAppConfig(AppConfigModel appConfig)
    {
        RouteFacade.notifyConfigComplete(appConfig);
    }
}
