/*
 * Holds one frame's bytes, width and height, fixed at construction; the array is kept as given,
 * not copied, so reusing the caller's buffer changes this frame too.
 */
package com.pingan.paeauth.bean;

/**
 * One YUV preview frame queued for detection.
 */
public class ImageData {
    private final byte[] image;
    private final int width;
    private final int height;

    public ImageData(byte[] image, int width, int height) {
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public byte[] getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
