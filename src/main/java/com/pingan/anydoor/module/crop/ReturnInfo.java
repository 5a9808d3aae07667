package com.pingan.anydoor.module.crop;

/** The crop result handed to H5: the image as base64, or its URL. */
public class ReturnInfo {

    public String imgBase64;
    public String imgUrl;

    public String getImgBase64() {
        return imgBase64;
    }

    public void setImgBase64(String imgBase64) {
        this.imgBase64 = imgBase64;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
