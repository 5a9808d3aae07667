/*
 * Tab entry whose constructor sets the inherited title and position fields.
 */
package com.garrira.android.v2.app.myaccount.ui.widget.calendar;

import com.garrira.android.common.widget.pageindicator.TabItem;

public class PageTab extends TabItem {

    public PageTab(CharSequence title, int position) {
        this.title = title;
        this.position = position;
    }
}
