/*
 * Shows a group header row with a title and, when ProductListType.fromCode maps the icon code to a
 * nonzero resource id, an icon-font glyph beside it. createView reuses a recycled view only when
 * it carries this class's holder, and getData exposes the title.
 */
package com.garrira.android.v2.app.finance.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.util.ProductListType;

public class CategoryInfoItem implements ViewItem {
    protected class CategoryInfoViewHolder {
        TextView contentView;
        TextView iconView;
    }

    private String title;

    private String iconCode;

    @Override
    public Object getData() {
        return getTitle();
    }

    public CategoryInfoItem(String title, String code) {
        this.title = title;
        this.iconCode = code;
    }

    public int getLayoutId() {
        return R.layout.finance_category_set_info_v3;
    }

    @Override
    public View createView(final View convertView, final LayoutInflater inflater, int position) {

        View view = convertView;
        CategoryInfoViewHolder holder = null;

        // A convertView from another item type has a different tag class, so a fresh layout is
        // inflated rather than casting it.
        if(view == null || view.getTag() == null || view.getTag().getClass() != CategoryInfoViewHolder.class) {
            holder = new CategoryInfoViewHolder();
            view = inflater.inflate(getLayoutId(), null);
            holder.contentView = (TextView) view.findViewById(R.id.text_content);
            holder.iconView = (TextView) view.findViewById(R.id.text_icon);
            view.setTag(holder);
        } else {
            holder = (CategoryInfoViewHolder) view.getTag();
        }

        // With a null title nothing is bound, so the inflated or recycled view keeps whatever text
        // it had.
        if (title != null){
            holder.contentView.setText(title);
            int iconId = ProductListType.fromCode(iconCode);
            // A zero result means no icon, so the typeface and text are set only for a nonzero
            // string resource id.
            if (iconId != 0){
                holder.iconView.setTypeface(GlobalApp.iconFont);
                holder.iconView.setText(iconId);
            }
        }

        return view;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getType() {
        return 3;
    }
}
