/*
 * Ties a page id and a fragment class to a cache tag and to the page's SaxoPageData. persist and
 * restore move that data to and from MetaCache under the tag.
 */
package com.garrira.android.finanace.saxo.model.entity;

import android.support.v4.app.Fragment;

import com.garrira.android.cache.MetaCache;
import com.garrira.android.common.component.GlobalApp;

/**
 * Page id, cache tag and fragment class of a page, with its cached data.
 */
public class PageInfo {
    String tag;
    int pageId = 0;
    SaxoPageData data;
    Class<? extends Fragment> fragmentClass;

    public PageInfo(int pageId, String tag, Class<? extends Fragment> fragmentClass) {
        // The tag combines a fixed prefix, the caller's tag and the page id, so pages with the
        // same tag but different ids get separate cache entries.
        this.tag = String.format("", "SAXO_PAGE_DATA", tag, pageId);
        this.pageId = pageId;
        this.fragmentClass = fragmentClass;
    }

    public void setData(SaxoPageData data) {
        this.data = data;
    }

    /**
     * Null data removes the cached entry instead of storing null. The result is whatever the cache
     * reports.
     */
    public boolean persist() {
        boolean success = false;
        if (tag != null) {
            success = data == null ?
                    MetaCache.getInstance(GlobalApp.getApp()).remove(tag) :
                    MetaCache.getInstance(GlobalApp.getApp()).put(tag, data)
            ;
        }
        return success;
    }

    /**
     * When the cache has no entry, the current data is kept and false is returned.
     */
    public boolean restore() {
        boolean success = false;
        if (tag != null) {
            SaxoPageData data = MetaCache.getInstance(GlobalApp.getApp())
                    .get(tag, SaxoPageData.class);
            if (data != null) {
                this.data = data;
                success = true;
            }
        }
        return success;
    }

    /**
     * The cast is unchecked and is resolved from the caller's target type.
     */
    @SuppressWarnings("unchecked")
    public <T extends SaxoPageData> T getData() {
        return (T) data;
    }

    public int getPageId() {
        return pageId;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }
}
