package com.pingan.anydoor.module.crop;

import android.net.Uri;

/**
 * The part of a picture the user kept: left, top, width and height as fractions of the picture,
 * the picture's Uri and the angle the user turned it by.
 */
public class OppositeInfo {

    private final Uri filename;
    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private final float angle;

    public OppositeInfo(Uri filename, float x, float y, float width, float height, float angle) {
        this.filename = filename;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.angle = angle;
    }

    public Uri getFilename() {
        return filename;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getAngle() {
        return angle;
    }

    @Override
    public String toString() {
        return "OppositeInfo{" + filename + ", x=" + x + ", y=" + y + ", w=" + width + ", h=" + height + ", angle=" + angle + "}";
    }
}
