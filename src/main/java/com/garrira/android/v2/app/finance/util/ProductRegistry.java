/*
 * Holds the registered LaunchConfig lists and looks configs up by product type, searching
 * priorityProducts before products. Entries in priorityProducts must also pass an eligibility
 * check driven by a type argument, while entries in products need only match the key or matcher.
 * The first match in list order wins.
 */
package com.garrira.android.v2.app.finance.util;

import java.util.ArrayList;
import java.util.List;

import com.garrira.android.v2.app.finance.model.LaunchConfig;

public class ProductRegistry {

    public static volatile List<LaunchConfig> products = new ArrayList<>();
    public static volatile ArrayList<LaunchConfig> priorityProducts = new ArrayList<>();
    public static volatile int version = 0;

    public static LaunchConfig findProduct(String productType, String type) {
        for (LaunchConfig product : priorityProducts) {
            if (product.matchesKey(productType) && isEligible(product, type)) {
                return product;
            }
        }
        for (LaunchConfig product : products) {
            if (product.matchesKey(productType)) {
                return product;
            }
        }
        return null;
    }

    public static LaunchConfig findProductWithAccount(String productType, LaunchConfig.PageTag pageTag, String type) {
        for (LaunchConfig product : priorityProducts) {
            if (product.matches(productType, pageTag) && isEligible(product, type)) {
                return product;
            }
        }
        for (LaunchConfig product : products) {
            if (product.matches(productType, pageTag)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Type "2" rejects configs whose title is "1", type "1" rejects configs whose url is "1", and
     * any other type only requires a non-null config. For example, type "1" with url "1" gives
     * false whatever the title is.
     */
    private static boolean isEligible(LaunchConfig target, String type) {
        return (target != null && (!"2".equals(type) || !"1".equals(target.getTitle())))
                && (target != null && (!"1".equals(type) || !"1".equals(target.getUrl())));
    }

    /**
     * Looks the config up with type "1" and returns its enableTitle, or false when no config
     * matches.
     */
    public static boolean isEnabledFor(String productType, LaunchConfig.PageTag tag) {
        LaunchConfig product = findProductWithAccount(productType, tag, "1");
        return product != null ? product.enableTitle : false;
    }

    public static LaunchConfig newProduct() {
        return new LaunchConfig();
    }
}
