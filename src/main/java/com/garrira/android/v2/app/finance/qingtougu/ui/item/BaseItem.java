/*
 * Root of every list item, holding the section id.
 */
package com.garrira.android.v2.app.finance.qingtougu.ui.item;

public class BaseItem {
    public int sectionId; //区块ID，作为区块判别标志
}
