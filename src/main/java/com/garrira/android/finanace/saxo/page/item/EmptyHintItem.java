/*
 * Shrinks a row that has no title. When the bound item's type is 0 and its title is blank, the
 * title view is cut to a 10dp minimum height with no padding, so it acts as a small spacer.
 */
package com.garrira.android.finanace.saxo.page.item;

import com.garrira.android.finanace.saxo.model.entity.Item;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;

public class EmptyHintItem extends SaxoBaseItem {

    public EmptyHintItem(int type) {
        super(type);
    }

    @Override
    protected void updateView(Item item, boolean firstBind) {
        super.updateView(item, firstBind);
        if ((this.titleView != null) && (item != null)
                && (item.getType() == 0)
                && (StringUtils.isBlank(item.getTitle()))) {
            int i = DensityUtil.dpToPx(10.0F);
            // Both the text view's own minimum height and the view-level one are set, since the
            // larger of the two is what applies.
            this.titleView.setMinHeight(i);
            this.titleView.setMinimumHeight(i);
            this.titleView.setPadding(0, 0, 0, 0);
        }
    }
}
