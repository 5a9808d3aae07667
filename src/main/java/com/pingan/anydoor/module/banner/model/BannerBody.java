package com.pingan.anydoor.module.banner.model;

/** Body of the banner answer: its data version and the banner. */
public class BannerBody {

    public String dataVersion;
    public BannerItem data;

    public String getDataVersion() {
        return dataVersion;
    }

    public BannerItem getData() {
        return data;
    }
}
