/*
 * Wraps a ProductInfo.TagInfo name and description with display flags, and picks the tag's
 * drawables and text color. highlighted wins over every other choice; otherwise isStyled chooses
 * the styled variants, and it is true for selected items or for names that start with "促" or equal
 * "荐". The setters return the item, so several flags can be set in one chained expression.
 */
package com.garrira.android.v2.app.finance.model;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;

public class TagItem {

    public ProductInfo.TagInfo tag = new ProductInfo.TagInfo();
    /**
     * -1 means not yet computed. isStyled stores 1 or 0 from the name on its first call, so
     * changing tag.name afterwards does not change the cached result.
     */
    public int cachedStyle = -1;
    public boolean selected = false;
    public boolean outlined = false;
    public boolean iconFont = false;
    public boolean highlighted = false;

    public TagItem() {

    }

    public TagItem(String name, String description) {

        tag.name = name;
        tag.desc = description;
    }

    public TagItem setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        return this;
    }

    public TagItem setIconFont(boolean iconFont) {
        this.iconFont = iconFont;
        return this;
    }

    public TagItem setOutlined(boolean outlined) {
        this.outlined = outlined;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public TagItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    // 0: no description (single text view), 1: name and description
    public int getDescVisibility() {
        return StringUtils.isEmpty(tag.desc) ? 0 : 1;
    }

    public int getBackgroundRes() {

        // The order is highlighted fill, then the stroke drawable for outlined items, then styled
        // fill, then plain fill; for example, an outlined selected item gets tag_bk_cu_stroke.
        return highlighted ? R.drawable.tag_bk_cu_fill_ffa421 : (outlined ? getStrokeRes() : (isStyled() ? R.drawable.tag_bk_cu_fill : R.drawable.tag_bk_fill));

    }

    public int getStrokeRes() {

        return highlighted ? R.drawable.tag_bk_cu_stroke_ffa421 : (isStyled() ? R.drawable.tag_bk_cu_stroke : R.drawable.tag_bk_stroke);
    }

    public int getTextColor() {
        return highlighted ? 0xffffa421 : (isStyled() ? 0xfffe864a : 0xff759afa);
    }

    public boolean isStyled() {

        if (cachedStyle == -1) {
            if (StringUtils.isNotEmpty(tag.name) && (tag.name.startsWith("促") || tag.name.equals("荐"))) {
                cachedStyle = 1;
            } else {
                cachedStyle = 0;
            }
        }

        // selected is read on every call rather than cached, so toggling it takes effect at once.
        return cachedStyle == 1 || selected;
    }

    public String getName() {
        return tag.name;
    }

    public String getDesc() {
        return tag.desc;
    }
}
