/*
 * Shows a full-width banner image whose height comes from the screen width and the item's ratio
 * string. It then loads the image URL with FIT_XY scaling over a placeholder drawable.
 */
package com.garrira.android.v2.app.finance.rankinglist.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.finance.R;
import com.garrira.android.recycler.adapter.MultiTypeAdapter;
import com.garrira.android.recycler.holder.BaseViewHolder;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.SingleImageItem;

public class SingleImageViewHolder extends BaseViewHolder<SingleImageItem> {

    public SingleImageViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(SingleImageItem item, int position, MultiTypeAdapter adapter) {
        SimpleDraweeView singleImage = (SimpleDraweeView) findView(R.id.single_image);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) singleImage.getLayoutParams();
        if (params != null) {
            // The height is the screen width times the inverse ratio: a width of 1080 with ratio
            // "2" gives 540. The cast assumes the image sits inside a LinearLayout.
            params.height = (int) (AppStateCache.getInstance().getScreenWidth() * getAspectRatio(item));
            singleImage.setLayoutParams(params);
        }
        // With no item, the placeholder drawable is displayed in place of a URL.
        if (item != null) {
            ImageDisplayer.with(singleImage).scaleType(ScalingUtils.ScaleType.FIT_XY).holderImage(R.drawable.adv_empty_pic).display(item.imageUrl);
        } else {
            ImageDisplayer.with(singleImage).scaleType(ScalingUtils.ScaleType.FIT_XY).display(R.drawable.adv_empty_pic);
        }
        singleImage.setClickable(false);
    }

    /**
     * Treats ratio as width over height and returns its inverse. It falls back to 0.25, a 4:1
     * image, when the string is empty, unparsable or not above 0.001. That threshold keeps 1 / tmp
     * from producing an infinite or huge height on zero or tiny values.
     */
    private float getAspectRatio(SingleImageItem item) {
        float ratio = 0.25f;
        if (item != null && StringUtils.isNotEmpty(item.ratio)) {
            try {
                float tmp = Float.parseFloat(item.ratio);
                if (tmp > 0.001) {
                    ratio = 1 / tmp;
                }
            } catch (Exception e) {
            }
        }
        return ratio;
    }
}
