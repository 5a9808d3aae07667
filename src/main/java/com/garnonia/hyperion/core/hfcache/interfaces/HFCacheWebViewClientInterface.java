package com.garnonia.hyperion.core.hfcache.interfaces;

import com.garnonia.hyperion.core.hfcache.HFCache;

/**
 * A WebViewClient that serves pages from an offline cache.
 */
public interface HFCacheWebViewClientInterface {

    HFCache getHFCache();

    void setHFCache(HFCache cache);
}
