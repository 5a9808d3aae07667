/*
 * Holds one banner's type, link, title and weight together with its entries, each carrying a
 * title, link, image URL and an untyped payload. entries starts as an empty list, so it is
 * non-null unless reassigned.
 */
package com.garrira.android.v2.app.finance.model;

import java.util.ArrayList;
import java.util.List;

public class BannerModel {

    public String type;
    public String link;
    public String title;
    public float weight;

    public List<BannerEntry> entries = new ArrayList<BannerEntry>();

    public static class BannerEntry {

        public String title;
        public String link;
        public String imageUrl;

        public Object payload;

        public BannerEntry(String title, String link, String imageUrl) {
            this.title = title;
            this.link = link;
            this.imageUrl = imageUrl;
        }

    }
}
