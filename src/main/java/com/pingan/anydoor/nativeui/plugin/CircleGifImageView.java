/*
 * Shows a plugin icon as a rounded bitmap sized to its parent tile. setImageBitmap keeps the raw
 * bitmap and scales it to the parent's layout height. It then subtracts twice the circle margin to
 * get the inner sizes, and passes them with the plugin's icon color to
 * AnydoorDbHelper.VoiceTable.createRoundedBitmap. Once a bitmap has been set, getDrawable returns
 * that raw bitmap rather than the rounded one.
 */
package com.pingan.anydoor.nativeui.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import pl.droidsonroids.gif.GifImageView;

public final class CircleGifImageView extends GifImageView {
    private static final String TAG = "CircleImageView";
    /**
     * Raw bitmap from the last non-null setImageBitmap call; while it is null, getDrawable falls
     * back to the superclass drawable.
     */
    private Bitmap mBitmap;

    public CircleGifImageView(Context context) {
        super(context);
        super.setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Each call wraps the stored bitmap in a new BitmapDrawable, so callers get the unrounded
     * image, not the one drawn on screen.
     */
    public final Drawable getDrawable() {
        return this.mBitmap == null ? super.getDrawable() : new BitmapDrawable(this.mBitmap);
    }

    /**
     * Expects the view to have a parent with layout params; a null bitmap is ignored and leaves
     * the current image in place.
     */
    public final void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            this.mBitmap = bm;
            int margin = (int) JarResources.getResources().getDimension(R.dimen.rym_circleplugin_margin);
            View parent = (View) getParent();
            ViewGroup.LayoutParams lp = parent.getLayoutParams();
            int width = lp.width;
            int height = lp.height;
            Bitmap scaledBm = AnydoorDbHelper.VoiceTable.scaleBitmapToHeight(bm, height);
            if (scaledBm != null) {
                int bmWidth = scaledBm.getWidth();
                int bmHeight = scaledBm.getHeight();
                // Example: parent 200x100, margin 10 and scaled bitmap 150x100 give 130 here and
                // 80 on the next line. The swap below leaves rawCircleSize 80 and smoothCircleSize
                // 130, so the float argument passed later is 65.
                int rawCircleSize = (width < bmWidth ? width : bmWidth) - (margin * 2);
                int smoothCircleSize = (height < bmHeight ? height : bmHeight) - (margin * 2);
                int final_rawCircleSize = rawCircleSize;
                rawCircleSize = smoothCircleSize;
                smoothCircleSize = final_rawCircleSize;
                int bmCircleSize = width - (margin * 2);
                int rectHeight = height - (margin * 2);
                Object tag = parent.getTag();
                // The new image is set only when the parent carries a PluginInfo tag, whose
                // iconColor is parsed for the color argument; otherwise the bitmap is stored but
                // nothing new is drawn.
                if (tag instanceof PluginInfo) {
                    super.setImageBitmap(AnydoorDbHelper.VoiceTable.createRoundedBitmap(smoothCircleSize, rawCircleSize, bmCircleSize, rectHeight, scaledBm, ((float) smoothCircleSize) / 2.0f, CommonTools.parseRgbColor(((PluginInfo) tag).iconColor)));
                }
            }
        }
    }
}
