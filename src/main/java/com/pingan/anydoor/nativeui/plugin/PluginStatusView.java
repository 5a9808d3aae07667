/*
 * Shows the animated "new" status badge for a plugin tile, placed partly above the tile's top
 * edge. setTag reads the PluginInfo, picks the one-span or two-span animation drawable and adds an
 * image view holding it. onLayout then places that image using fixed fractions of this view's
 * size, chosen by the same colSpan. The tag has to be set before the first layout, because
 * onLayout uses the image view that setTag creates.
 */
package com.pingan.anydoor.nativeui.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.module.plugin.NewStatusAnimManager;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

public final class PluginStatusView extends ViewGroup {//对小板块显示新状态左上角类
    /**
     * Set to 1 by the public constructor, so the first onLayout subtracts the NewStatusAnimManager
     * anim state from the height once and then clears it.
     */
    private int pendingOffset;
    public ImageView iconView = new ImageView(getContext());
    private static float iconHeightOneSpan_Y1 = 0.35042736f;
    private static float iconHeightOneSpan_Y2 = 0.42735043f;
    private static int initialFlag = 1;
    private ImageView statusImage;
    /**
     * Gives one-span geometry until a tag with a colSpan arrives.
     */
    private String colSpan = "1";

    @Override
    public final void setTag(Object tag) {
        super.setTag(tag);
        statusImage = new ImageView(getContext());
        PluginInfo pluginInfo = (PluginInfo) getTag();
        if (pluginInfo != null) {
            colSpan = pluginInfo.colSpan;
            Drawable animation = JarResources.getResources().getDrawable(R.drawable.new_status_anima_one);
            if ("2".equals(colSpan)) {
                animation = JarResources.getResources().getDrawable(R.drawable.new_status_anima_two);
            }
            // setBackground(Drawable) exists only from API 16, so on older versions the image is
            // added without the animation drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                statusImage.setBackground(animation);
            }
            addView(statusImage);
        }
    }

    private PluginStatusView(Context context) {
        super(context);
    }

    public PluginStatusView(Context context, int animState) {
        super(context);
        pendingOffset = 1;
    }

    private void init() {
        statusImage = new ImageView(getContext());
        PluginInfo pluginInfo = (PluginInfo) getTag();
        if (pluginInfo != null) {
            colSpan = pluginInfo.colSpan;
            Drawable animation = JarResources.getResources().getDrawable(R.drawable.new_status_anima_one);
            if ("2".equals(colSpan)) {
                animation = JarResources.getResources().getDrawable(R.drawable.new_status_anima_two);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                statusImage.setBackground(animation);
            }
            addView(statusImage);
        }
    }

    /**
     * Bounds may be negative or larger than the measured size, which puts the badge partly outside
     * this view; the int casts truncate toward zero.
     */
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (pendingOffset == 1) {
            height -= NewStatusAnimManager.getInstance().getAnimState();
            pendingOffset = 0;
        }

        if ("2".equals(colSpan)) {
            // Two-span tiles inset the badge on both sides; with width 200 and height 100 it spans
            // x 21 to 178 and y -42 to 14.
            statusImage.layout((int) (((float) width) * 0.10683761f), (int) (-0.42735043f * ((float) height)), (int) (((float) width) - (((float) width) * 0.10683761f)), (int) (((float) height) * 0.14957266f));
        } else {
            // One-span tiles widen the badge past both sides; at 100 by 100 it spans x -7 to 107
            // and y -35 to 17.
            statusImage.layout((int) (-0.07692308f * ((float) width)), (int) (-0.35042736f * ((float) height)), (int) (((float) width) + (0.07692308f * ((float) width))), (int) (((float) height) * 0.17094018f));
        }
    }
}
