/*
 * Lists the product list kinds, each pairing a title string resource with a code, and resolves a
 * code to its title.
 */
package com.garrira.android.v2.app.finance.util;

import com.garrira.android.finance.R;

public enum ProductListType {
    DQLH(R.string.list_short_term,"1002"),
    JGSY(R.string.list_heighter_earnings,"1003"),
    TBTJ(R.string.list_special_recommend,"1004"),
    GDCP(R.string.list_more_project,"1005"),
    GDLC(R.string.list_high_end_project,"1006");
    private int titleRes;
    private String code;

    ProductListType(int titleRes, String code) {
        this.titleRes = titleRes;
        this.code = code;
    }

    /**
     * Compares case-insensitively and returns 0 when nothing matches; "1004" gives
     * R.string.list_special_recommend.
     */
    public static int fromCode(String code){
        int titleRes = 0;
        for(ProductListType listType : values()){
            if(code.equalsIgnoreCase(listType.code)){
                titleRes = listType.titleRes;
                break;
            }
        }
        return titleRes;
    }
}
