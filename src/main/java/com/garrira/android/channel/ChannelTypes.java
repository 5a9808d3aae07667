package com.garrira.android.channel;

import com.garrira.android.v2.app.finance.util.ProductCategory;

/**
 * Business channels a global mask can be keyed by. A channel's value is the backend code of its
 * product category.
 */
public class ChannelTypes {

    public enum ChannelType {
        FUND(ProductCategory.JIJIN), INSURANCE(ProductCategory.INSURANCENOTCAR);

        private final ProductCategory category;

        ChannelType(ProductCategory category) {
            this.category = category;
        }

        public String getValue() {
            return category.getCode();
        }

        public String getCode() { return getValue(); }
    }
}
