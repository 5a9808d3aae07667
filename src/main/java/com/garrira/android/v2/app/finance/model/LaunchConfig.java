/*
 * Describes how one product page or module is launched: an identity key and label, display texts,
 * a matcher, UI switches, a target url, action tags, and the H5 task and UI plugin classes for a
 * primary and a secondary screen. Instances are built with chained setters that return this, many
 * of them aliases that write the same field under another name. matches and matchesKey decide
 * whether a config answers a given key or PageTag, and register adds the finished config to one of
 * two ProductRegistry lists depending on tabRoot.
 */
package com.garrira.android.v2.app.finance.model;

import com.garrira.android.v2.app.action.ActionTag;
import com.garrira.android.v2.app.finance.util.ProductRegistry;
import com.garrira.android.v2.base.h5.H5TaskPlugin;
import com.garrira.android.v2.base.h5.H5UiPlugin;

import java.util.ArrayList;

public class LaunchConfig {
    // identity
    public String key;
    public String label;

    // basic information
    public String title;
    public String subTitle;
    public String description;

    // matcher
    public TagMatcher matcher;

    // attributes
    public boolean enableTitle;
    public boolean enableClose;
    public boolean enableRefresh;
    public boolean enableAnimation;
    public boolean enableBack;
    public boolean enableCache;
    public boolean tabRoot;

    // target
    public String url;
    /**
     * Left null by the constructor until setTags is called.
     */
    public ArrayList<ActionTag> tags;
    public ArrayList<Class<? extends H5TaskPlugin>> plugins;
    public ArrayList<Class<? extends H5TaskPlugin>> secondaryPlugins;
    public Class<? extends H5UiPlugin> primaryActivity;
    public Class<? extends H5UiPlugin> secondaryActivity;

    public boolean clearStack;
    public boolean animated;

    /**
     * key and label start empty so the equals calls in matches and matchesKey have a receiver
     * until setKey replaces it; title, url, matcher, tags and both activity classes stay null.
     * Title, close, refresh and back start on, while cache, tab root, animation, clearStack and
     * animated start off.
     */
    public LaunchConfig() {
        key = "";
        label = "";

        subTitle = "";
        description = "";

        plugins = new ArrayList<Class<? extends H5TaskPlugin>>();
        secondaryPlugins = new ArrayList<Class<? extends H5TaskPlugin>>();

        enableTitle = true;
        enableClose = true;
        enableRefresh = true;
        enableBack = true;
        enableCache = false;
        tabRoot = false;
        enableAnimation = false;
    }

    /**
     * When a matcher is set it alone decides, even if the key differs; otherwise the key must
     * equal this.key exactly. Example: with no matcher and key "fund", ("fund", any tag) matches
     * but ("Fund", any tag) does not.
     */
    public boolean matches(String key, PageTag tag) {
        return matcher != null ? matcher.matches(key, tag) : this.key.equals(key);
    }

    /**
     * Unlike matches, an equal key is enough even when a matcher exists, and the matcher is asked
     * with a fresh PageTag whose fields are all empty strings.
     */
    public boolean matchesKey(String key) {
        return this.key.equals(key) || (matcher != null && matcher.matches(key, PageTag.create()));
    }

    public LaunchConfig setKey(String key) {
        this.key = key;
        return this;
    }

    public LaunchConfig setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public LaunchConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public LaunchConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public LaunchConfig setClearStack(boolean clear) {
        clearStack = clear;
        return this;
    }

    public LaunchConfig setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public LaunchConfig setDescription(String description) {
        this.description = description;
        return this;
    }

    public LaunchConfig addPlugin(Class<? extends  H5TaskPlugin> plugin) {
        plugins.add(plugin);
        return this;
    }

    public LaunchConfig setPrimaryActivity(Class<? extends H5UiPlugin> primaryActivity) {
        this.primaryActivity = primaryActivity;
        return this;
    }

    public LaunchConfig addSecondaryPlugin(Class<? extends H5TaskPlugin> plugin) {
        secondaryPlugins.add(plugin);
        return this;
    }

    public LaunchConfig setSecondaryActivity(Class<? extends H5UiPlugin> secondaryActivity) {
        this.secondaryActivity = secondaryActivity;
        return this;
    }

    public LaunchConfig setMatcher(TagMatcher matcher) {
        this.matcher = matcher;
        return this;
    }

    public LaunchConfig setTags(ArrayList<ActionTag> tags) {
        this.tags = tags;
        return this;
    }

    public LaunchConfig setEnableBack(boolean enable) {
        enableBack = enable;
        return this;
    }

    public LaunchConfig setCacheable(boolean cacheable) {
        enableCache = cacheable;
        return this;
    }

    public LaunchConfig setEnableTitle(boolean enable) {
        enableTitle = enable;
        return this;
    }

    public LaunchConfig setEnableClose(boolean enable) {
        enableClose = enable;
        return this;
    }

    public LaunchConfig setTabRoot(boolean tabRoot) {
        this.tabRoot = tabRoot;
        return this;
    }

    public LaunchConfig setEnableAnimation(boolean enableAnimation) {
        this.enableAnimation = enableAnimation;
        return this;
    }

    /**
     * These aliases only forward: category and product type both become the key, and module name
     * becomes the label.
     */
    public LaunchConfig setCategory(String category) { return setKey(category); }

    public LaunchConfig setProductType(String productType) { return setKey(productType); }

    public LaunchConfig setModuleName(String moduleName) { return setLabel(moduleName); }

    /**
     * Both url aliases write subTitle, not url; url is set only through setUrl.
     */
    public LaunchConfig setPageUrl(String url) { return setSubTitle(url); }

    public LaunchConfig setDetailUrl(String url) { return setSubTitle(url); }

    /**
     * Plain and detail UI plugins share primaryActivity, invest and account share
     * secondaryActivity, so the later call wins.
     */
    public LaunchConfig setUiPlugin(Class<? extends H5UiPlugin> plugin) { return setPrimaryActivity(plugin); }

    public LaunchConfig setDetailUiPlugin(Class<? extends H5UiPlugin> plugin) { return setPrimaryActivity(plugin); }

    public LaunchConfig setInvestUiPlugin(Class<? extends H5UiPlugin> plugin) { return setSecondaryActivity(plugin); }

    public LaunchConfig setAccountUiPlugin(Class<? extends H5UiPlugin> plugin) { return setSecondaryActivity(plugin); }

    /**
     * Appends rather than replaces, so repeated calls add up to several task plugins.
     */
    public LaunchConfig setTaskPlugin(Class<? extends H5TaskPlugin> plugin) { return addPlugin(plugin); }

    public LaunchConfig setInvestTaskPlugin(Class<? extends H5TaskPlugin> plugin) { return addSecondaryPlugin(plugin); }

    public LaunchConfig setCacheEnabled(boolean cacheable) { return setCacheable(cacheable); }

    /** Product details always open as H5 pages, never natively, so there is nothing to keep. */
    public LaunchConfig setNativeDetail(boolean nativeDetail) { return this; }

    /**
     * tabRoot configs go to the priority list and all others to the regular product list, so
     * tabRoot must be set before this call.
     */
    public void register() {
        if (tabRoot) {
            ProductRegistry.priorityProducts.add(this);
        } else {
            ProductRegistry.products.add(this);
        }
    }

    /**
     * Lookup tag handed to matchers; every field starts as an empty string and setters ignore
     * null, so getters never return null. Instances come only from create or of, since the
     * constructor is private.
     */
    public static class PageTag {
        private String id = "";
        private String category = "";
        private String type = "";
        private String status = "";
        private String source = "";

        private PageTag() {
        }

        public static PageTag create() {
            return new PageTag();
        }

        public String getSource() {
            return source;
        }

        public PageTag setSource(String source) {
            if (source != null) {
                this.source = source;
            }
            return this;
        }

        public String getCategory() {
            return category;
        }

        public PageTag setCategory(String category) {
            if (category != null) {
                this.category = category;
            }
            return this;
        }

        public String getType() {
            return type;
        }

        public PageTag setType(String type) {
            if (type != null) {
                this.type = type;
            }
            return this;
        }

        public PageTag setStatus(String status) {
            if (status != null) {
                this.status = status;
            }
            return this;
        }

        public String getId() {
            return id;
        }

        public PageTag setId(String id) {
            if (id != null) {
                this.id = id;
            }
            return this;
        }

        /**
         * Builds a tag in one call; any null argument leaves that field empty.
         */
        public static PageTag of(String id, String category, String type, String status, String source) {
            return PageTag.create()
                    .setId(id)
                    .setCategory(category)
                    .setType(type)
                    .setStatus(status)
                    .setSource(source);
        }

    }

    /**
     * Decides whether a config answers a key and tag; once set, it replaces the plain key check in
     * matches.
     */
    public interface TagMatcher {
        public boolean matches(String key, PageTag tag);
    }
}
