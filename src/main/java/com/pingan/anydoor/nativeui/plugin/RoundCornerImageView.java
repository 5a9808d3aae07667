/*
 * An image view that turns a plugin icon bitmap into a rounded image sized to its parent tile.
 * setImageBitmap stores the bitmap and scales it to the parent's layout height. It then trims the
 * border margin from each side and draws the result with rounded corners over the colour from the
 * parent's PluginInfo tag. getDrawable returns the stored bitmap once one has been set.
 */
package com.pingan.anydoor.nativeui.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import pl.droidsonroids.gif.GifImageView;

public final class RoundCornerImageView extends GifImageView {

    private static final String TAG = "RoundCornerImageView";
    private Bitmap mBitmap;

    public RoundCornerImageView(Context context) {
        super(context);
        // The MATRIX scale type keeps the view from refitting the prepared bitmap.
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public final Drawable getDrawable() {
        return mBitmap == null ? super.getDrawable() : new BitmapDrawable(
                mBitmap);
    }

    @Override
    public final void setImageBitmap(Bitmap bitmap) {
        // The parent must be attached with layout params. Without a PluginInfo tag on the parent,
        // or if scaling yields null, the method returns without setting an image, though mBitmap
        // has already been replaced.
        if (bitmap != null) {
            mBitmap = bitmap;
            int PluginCircleMargin = (int) (JarResources.getResources().getDimension(R.dimen.rym_circleplugin_margin));
            int mRoundBorderWidth = PluginCircleMargin;

            View parentView = (View) getParent();
            ViewGroup.LayoutParams params = parentView.getLayoutParams();
            int width = params.width;
            int height = params.height;


            Bitmap mScaleBitmap = AnydoorDbHelper.VoiceTable.scaleBitmapToHeight(
                    bitmap, height);
            if (mScaleBitmap == null){
                return;
            }
            // Example: a 150×200 scaled bitmap in a 300×200 tile with a 10 px border gives a cut
            // of 130×180, a final size of 280×180 and a corner radius of 45.
            int scaleBitmapWidth  = mScaleBitmap.getWidth();
            int scaleBitmapHeight = mScaleBitmap.getHeight();

            //现将缩放后的bitmap只取中间无边框的部分
            int cutWidth = scaleBitmapWidth - 2 * mRoundBorderWidth;
            int cutHeight = scaleBitmapHeight - 2 * mRoundBorderWidth;
            int copyWidth = width - 2 * mRoundBorderWidth;
            int finalWidth = copyWidth;
            int finalHeight = height - 2 * mRoundBorderWidth;

            Object mTag = parentView.getTag();
            if (!(mTag instanceof PluginInfo)) {
                return;
            }
            String iconColor = ((PluginInfo) mTag).iconColor;
            bitmap = AnydoorDbHelper.VoiceTable.createRoundedBitmap(cutWidth, cutHeight, finalWidth, finalHeight,
                    mScaleBitmap, cutHeight / 4.0F, CommonTools.parseRgbColor(iconColor));
        }

        // A null bitmap is passed straight through here.
        super.setImageBitmap(bitmap);
    }


}
