/*
 * A tag whose background depends on its type string: "PROMOTION" selects the filled promotion
 * drawable, and any other value, null included, selects the plain fill. isFeatureOrPromotion
 * separately checks a raw feature string for "FEATURE" or "PROMOTION".
 */
package com.garrira.android.v2.app.finance.ui.tag;

import com.garrira.android.insurance.R;
import com.garrira.android.v2.app.finance.model.TagItem;

public class PromotionTagItem extends TagItem {

    private String type = "";

    public PromotionTagItem(String text, String subText, String type) {
        super(text, subText);
        this.type = type;
    }

    @Override
    public int getBackgroundRes() {
        return isPromotion() ? R.drawable.tag_bk_cu_fill : R.drawable.tag_bk_fill;
    }

    public boolean isPromotion() {
        // The constant comes first, so a null type simply gives false.
        return "PROMOTION".equals(type);
    }

    public static boolean isFeatureOrPromotion(String feature) {
        return "FEATURE".equals(feature) || "PROMOTION".equals(feature);
    }
}
