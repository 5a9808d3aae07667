/*
 * Renders a list of tag descriptions, each row showing a styled title badge and its content text.
 * The ArrayListAdapter base drives the flow. createView inflates the row, createViewHolder builds
 * a TagViewHolder, initView looks up the three text views, and updateView styles and fills them
 * for each entity. Styling depends on the entity id. "riskLevel" gets a star icon and a stroked
 * title coloured 0xffffa421, "promo" gets white text on tag_bk_cu_fill, and any other id gets
 * white text on tag_bk_fill.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.ArrayListAdapter;
import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.gson.TagDescriptionModel;

import java.util.List;

public class TagDescriptionAdapter extends ArrayListAdapter<TagDescriptionModel.TagDescriptionDataEntity> {

    public TagDescriptionAdapter(Context context, List<TagDescriptionModel.TagDescriptionDataEntity> tags) {
        super(context,tags);
    }

    @Override
    protected View createView(int pos, ViewGroup parent, LayoutInflater inflater) {

        // Inflated without a parent, so the row root's layout parameters are not resolved against
        // the list.
        return inflater.inflate(R.layout.finance_list_tag_des_item,null);
    }

    @Override
    protected ViewHolder createViewHolder(int viewType) {

        return new TagViewHolder(viewType);
    }

    public class TagViewHolder extends ViewHolder<TagDescriptionModel.TagDescriptionDataEntity> {

        TextView iconText;
        TextView contentText;
        TextView titleText;

        public TagViewHolder(int viewType) {

            super(viewType);
        }

        @Override
        protected void initView(View view, int position) {

            // The views are looked up once here, so updateView only has to restyle them and set
            // their text.
            iconText = (TextView) view.findViewById(R.id.tag_des_title_icon);
            titleText = (TextView) view.findViewById(R.id.tag_des_title);
            contentText = (TextView) view.findViewById(R.id.tag_des_content);
        }

        @Override
        protected void updateView(TagDescriptionModel.TagDescriptionDataEntity entity, boolean isSelected) {

            // Only riskLevel shows the icon: R.string.star is rendered in GlobalApp.iconFont, as
            // white text on the filled left-side background. Every other id hides the icon with
            // GONE, which also resets a recycled row.
            if("riskLevel".equals(entity.id)) {
                ViewUtils.setVisibilityIfChanged(iconText, View.VISIBLE);
                iconText.setTypeface(GlobalApp.iconFont);
                iconText.setTextColor(Color.WHITE);
                iconText.setBackgroundResource(R.drawable.tag_bk_cu_fill_ffa421_left);
                String str = iconText.getResources().getString(R.string.star);
                iconText.setText(str);
            } else {
                ViewUtils.setVisibilityIfChanged(iconText, View.GONE);
            }

            // For riskLevel, the stroked right-side background pairs with the filled left-side
            // icon background set above. Each branch sets both the text colour and the background,
            // so no style carries over from a reused row.
            if("riskLevel".equals(entity.id)) {
                titleText.setTextColor(0xffffa421);
                titleText.setBackgroundResource(R.drawable.tag_bk_cu_stroke_ffa421_right);
            } else if("promo".equals(entity.id)){
                titleText.setTextColor(Color.WHITE);
                titleText.setBackgroundResource(R.drawable.tag_bk_cu_fill);
            } else {
                titleText.setTextColor(Color.WHITE);
                titleText.setBackgroundResource(R.drawable.tag_bk_fill);
            }
            // Whatever StringUtils.isEmpty reports as empty is replaced with "", so setText always
            // receives a String from these two locals.
            String tagTitle = (StringUtils.isEmpty(entity.title))?"":entity.title;
            String tagContent = (StringUtils.isEmpty(entity.content))?"":entity.content;
            titleText.setText(tagTitle);
            contentText.setText(tagContent);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentText.getLayoutParams();
            // Only the last row gets a 38dp bottom margin, converted to pixels by DensityUtil.
            // Every other row resets the margin to 0, since the same holder may be reused at
            // another position.
            if (position == TagDescriptionAdapter.this.getCount() - 1) {
                params.bottomMargin = DensityUtil.dpToPx(38f);
            } else {
                params.bottomMargin = 0;
            }
        }
    }
}
