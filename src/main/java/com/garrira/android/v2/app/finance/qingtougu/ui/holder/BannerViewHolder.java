/*
 * Binds one section's banner image. The image height follows the screen width and an aspect value
 * carried in bannerType as text. The image is then loaded with a placeholder, or only the
 * placeholder is shown when there is no data.
 */
package com.garrira.android.v2.app.finance.qingtougu.ui.holder;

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
import com.garrira.android.v2.app.finance.qingtougu.ui.item.BannerData;

public class BannerViewHolder extends BaseViewHolder<BannerData> {
    public BannerViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(BannerData data, int position, MultiTypeAdapter adapter) {
        SimpleDraweeView draweeView = (SimpleDraweeView) findView(R.id.single_image);
        LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) draweeView.getLayoutParams();
        if (itemParams != null) {
            // Height is screen width times the ratio: width 1080 with bannerType "3" gives 360,
            // and the default quarter ratio gives 270.
            itemParams.height = (int) (AppStateCache.getInstance().getScreenWidth() * getRatio(data));
            draweeView.setLayoutParams(itemParams);
        }
        if (data != null) {
            // FIT_XY stretches the image to the computed box, so a wrong ratio distorts it rather
            // than cropping it.
            ImageDisplayer.with(draweeView).scaleType(ScalingUtils.ScaleType.FIT_XY).holderImage(R.drawable.adv_empty_pic).display(data.imgUrl);
        } else {
            ImageDisplayer.with(draweeView).scaleType(ScalingUtils.ScaleType.FIT_XY).display(R.drawable.adv_empty_pic);
        }
        draweeView.setClickable(false);
    }

    private float getRatio(BannerData data) {
        float ratio = 1f / 4f;
        // Empty, unparseable or near-zero values (at most 0.001) keep the 1/4 default, which also
        // prevents dividing by zero.
        if (data != null && StringUtils.isNotEmpty(data.bannerType)) {
            try {
                float type = Float.parseFloat(data.bannerType);
                if (type > 0.001) {
                    ratio = 1f / type;
                }
            } catch (Exception e) {
            }
        }
        return ratio;
    }
}
