/*
 * Keeps a fixed table of known product categories, each with a numeric code, a text key, a display
 * label and a type, and looks entries up by key, code or type. A missed lookup does not fail: find
 * builds a throwaway category with type 0 around the given key, and findByType can build an "all"
 * default. getLabel and isCustom treat type 0 categories specially, giving fixed labels to some
 * known keys and calling a key custom when it is not purely digits.
 */
package com.garrira.android.v2.app.finance.model;

import com.garrira.android.util.helper.StringUtils;

import java.util.ArrayList;

public class ProductCategory {

    /**
     * Filled by the static block in table order; lookups return the first match, so order decides
     * which entry wins when keys or codes repeat.
     */
    private static ArrayList<ProductCategory> categories = new ArrayList<ProductCategory>(16);

    static {
        if (categories == null) {
            categories = new ArrayList<ProductCategory>(16);
        } else {
            categories.clear();
        }
        categories.add(new ProductCategory("1000", "xinke", "新客专区", 1));
        categories.add(new ProductCategory("1008", "wsqb", "零活宝", 2));
        categories.add(new ProductCategory("1003", "zhuanxiang", "专享理财", 3));
        categories.add(new ProductCategory("1009", "dianjin", "点金计划", 4));
        categories.add(new ProductCategory("1002", "ane", "稳盈-安e", 5));
        categories.add(new ProductCategory("1010", "jijin", "基金", 6));
        categories.add(new ProductCategory("2001", "b2c_transfer", "专享理财", 7));
        categories.add(new ProductCategory("2000", "p2p_transfer", "稳盈-安e", 8));
        categories.add(new ProductCategory("1007", "zjrs", "珠江人寿", 9));
        categories.add(new ProductCategory("1006", "piaoju", "安盈-票据", 10));
        categories.add(new ProductCategory("1001", "ylx", "富盈人生", 11));
        categories.add(new ProductCategory("1004", "vip", "VIP专区", 12));
        // Listed last with type -1, so findByType(-1, ...) finds it and isCustom returns false for
        // it.
        categories.add(new ProductCategory("1005", "1005", "特别推荐", -1));
    }

    /**
     * Matches either the key or the code: "wsqb" and "1008" both return the same entry. A null,
     * empty or unknown key yields a new category with a null code, the given key, an empty label
     * and type 0.
     */
    public static ProductCategory find(String key) {
        if (StringUtils.isNotEmpty(key)) {
            int size = categories == null ? 0 : categories.size();
            for (int i = 0; i < size; i++) {
                ProductCategory category = categories.get(i);
                if (category.matchesKey(key)) {
                    return category;
                }
            }
        }
        return new ProductCategory(null, key, "", 0);
    }

    /**
     * Type 0 never searches the table; useDefault then decides between a new "all" category and
     * null. Example: findByType(-1, false) returns the "1005" entry and findByType(99, false)
     * returns null.
     */
    public static ProductCategory findByType(int type, boolean useDefault) {
        if (type != 0) {
            int size = categories == null ? 0 : categories.size();
            for (int i = 0; i < size; i++) {
                ProductCategory category = categories.get(i);
                if (category.type == type) {
                    return category;
                }
            }
        }
        return useDefault ? new ProductCategory(null, "all", "理财项目", 0) : null;
    }

    private String key;
    private String code;
    private String label;
    private int type;

    private ProductCategory(String code, String key, String label, int type) {
        this.code = code;
        this.key = key;
        this.label = label;
        this.type = type;
    }

    private boolean matchesKey(String key) {
        // Only table entries reach this, and each of them has a non-null key and code.
        return this.key.equals(key) || this.code.equals(key);
    }

    /**
     * Type 0 never matches, even against 0, so fallback categories built by find or findByType
     * match no type.
     */
    public boolean matchesType(int type) {
        return this.type != 0 && this.type == type;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        // Only type 0 categories get these fixed labels by key, case ignored; e.g. find("Mixed")
        // yields "快速投资" even though its stored label is empty.
        if (type == 0) {
            if ("mixed".equalsIgnoreCase(key)) {
                return "快速投资";
            } else if ("insurance".equalsIgnoreCase(key)) {
                return "稳健理财";
            } else if ("bianxiantong".equalsIgnoreCase(key)) {
                return "稳盈-变现通";
            } else if ("yuegujiao".equalsIgnoreCase(key)) {
                return "粤股交";
            } else if ("all".equalsIgnoreCase(key)) {
                return "理财项目";
            }
        }
        return label;
    }

    /**
     * Positive types are custom, type 0 is custom only when the key is not all digits, and
     * negative types never are. Example: find("mixed") is custom, find("12345") is not, and the
     * "1005" entry with type -1 is not.
     */
    public boolean isCustom() {
        boolean result = type > 0;
        if (!result && type == 0) {
            result = !key.matches("[0-9]+");
        }
        return result;
    }
}
