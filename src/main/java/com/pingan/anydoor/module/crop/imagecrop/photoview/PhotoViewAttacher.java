package com.pingan.anydoor.module.crop.imagecrop.photoview;

import android.graphics.Rect;

/** The crop screen's picture: the frame it must fill is asked of IGetImageBounds. */
public final class PhotoViewAttacher {

    private PhotoViewAttacher() {
    }

    /** The frame, in the picture view's coordinates, that the picture is kept covering. */
    public interface IGetImageBounds {
        Rect getImageBounds();
    }
}
