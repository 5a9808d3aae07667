/*
 * Scales each non-null bitmap to a height with AnydoorDbHelper.VoiceTable.scaleBitmapToHeight and
 * shows the result as a BitmapDrawable.
 */
package com.pingan.anydoor.nativeui.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.pingan.anydoor.common.db.AnydoorDbHelper;

import pl.droidsonroids.gif.GifImageView;

/**
 * 支持自动缩放的GifImageView
 */
public final class ScaledGifImageView extends GifImageView {
    /**
     * 0 by default, so the parent's height is used until setTargetSize sets 10 or more.
     */
    private int targetSize;

    public ScaledGifImageView(Context context) {
        super(context);
    }

    /**
     * 设置缩放的目标尺寸
     *   如果传入的尺寸小于10，则按照父视图的高度缩放
     * @param size 目标尺寸
     */
    public final void setTargetSize(int size) {
        this.targetSize = size;
    }

    public final void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            Bitmap bitmap;
            if (this.targetSize < 10) {
                View parent = (View) getParent();
                // Without a parent there is no height to scale to, so the call returns and the
                // current image stays.
                if (parent == null) {
                    return;
                }
                bitmap = AnydoorDbHelper.VoiceTable.scaleBitmapToHeight(bm, parent.getLayoutParams().height);
            } else {
                bitmap = AnydoorDbHelper.VoiceTable.scaleBitmapToHeight(bm, this.targetSize);
            }
            // A null result from scaling leaves the current image. The drawable is built with this
            // view's resources, so it takes their density.
            if (bitmap != null) {
                super.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        }
    }
}
