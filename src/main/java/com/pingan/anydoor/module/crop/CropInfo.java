package com.pingan.anydoor.module.crop;

/** What H5 asks of the crop: action, crop aspect (width, height), max size in KB, picture type, quality, upload type (1 to H5), loading text, extra parameters. */
public class CropInfo implements java.io.Serializable {

    public int action;
    public int width;
    public int height;
    public int max;
    public int ptype;
    public int quality;
    public int utype;
    public String loadingText;
    public Exparam exparam;

    public int getAction() {
        return action;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMax() {
        return max;
    }

    public int getPtype() {
        return ptype;
    }

    public int getQuality() {
        return quality;
    }

    public int getUtype() {
        return utype;
    }

    public String getLoadingText() {
        return loadingText;
    }

    public Exparam getExparam() {
        return exparam;
    }
}
