/*
 * Shows customer service entries as list rows, each with a title, a description and a logo loaded
 * from the entry's logo value. createView inflates the row layout, the holder looks up its views
 * once, and bindData fills them. The bottom view appears under every row except the last, so it
 * acts as a separator between rows.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.common.widget.ArrayListAdapter;
import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.gson.TagDescriptionModel;

import java.util.List;

public class CustomerServiceAdapter extends ArrayListAdapter<TagDescriptionModel.CustomerServiceDataEntity> {

    public CustomerServiceAdapter(Context activity, List<TagDescriptionModel.CustomerServiceDataEntity> list) {
        super(activity, list);
    }

    @Override
    protected View createView(int i, ViewGroup viewGroup, LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.finance_list_customer_service_item, null);
    }

    @Override
    protected ViewHolder createViewHolder(int i) {
        return new CustomerServiceHolder(i);
    }

    public class CustomerServiceHolder extends ViewHolder<TagDescriptionModel.CustomerServiceDataEntity>
    {
        private TextView titleText;
        private TextView descText;
        private View bottomView;
        private SimpleDraweeView logoImage;

        public CustomerServiceHolder(int position) {
            super(position);
        }

        @Override
        protected void initView(View view, int position) {
            titleText = (TextView)view.findViewById(R.id.title_text);
            descText = (TextView)view.findViewById(R.id.desc_text);
            bottomView = view.findViewById(R.id.bottom_view);
            logoImage = (SimpleDraweeView)view.findViewById(R.id.imageView);
        }

        @Override
        protected void bindData(TagDescriptionModel.CustomerServiceDataEntity data, boolean update) {
            titleText.setText(data.title);
            descText.setText(data.content);
            // The same default drawable serves as both the loading placeholder and the failure
            // image, each with FIT_XY, so a missing logo still fills the image frame.
            ImageDisplayer.with(logoImage).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).holderImage(R.drawable.defult_lu)
                    .failureImage(logoImage.getResources().getDrawable(R.drawable.defult_lu), com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                    .display(data.logo);

            // The item count is read when the row is bound, so after items are added, the former
            // last row has to be rebound before its bottom view shows.
            if(position == getItems().size() -1){
                bottomView.setVisibility(View.GONE);
            }else{
                bottomView.setVisibility(View.VISIBLE);
            }
        }
    }
}
