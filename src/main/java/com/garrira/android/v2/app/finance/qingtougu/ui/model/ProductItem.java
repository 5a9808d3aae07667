/*
 * Section id paired with that section's title, built by the presenter for each section.
 */
package com.garrira.android.v2.app.finance.qingtougu.ui.model;

public class ProductItem {
    public int sectionId; //区块ID，作为区块判别标志
    public String header; //区块标题

    public ProductItem(int sectionId, String header) {
        this.sectionId = sectionId;
        this.header = header;
    }
}
