/*
 * Builds a Bundle of launch extras for an H5 page fragment and hands it to JumpRouter. A caller
 * gets a Builder from create, sets the page data, UI plugin class and activity mode, then calls
 * launch. launch fills the bundle only from the fields that are set. It then either routes
 * straight to the fragment class or routes to CommonActivity, passing the fragment class name in
 * the extras.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.h5.uiplugin.AbsDeprecatedH5UiPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import garrira.android.fragment.H5PageData;

public class DeprecatedH5Launcher {

    public static Builder create(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private Context context;
        private boolean whiteTitle;
        private Class<? extends DeprecatedH5Fragment> fragmentClass;
        private Class<? extends AbsDeprecatedH5UiPlugin> uiPluginClass;
        private H5PageData pageData;

        private boolean useCommonActivity;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPageData(H5PageData pageData) {
            this.pageData = pageData;
            return this;
        }

        public Builder setUiPluginClass(Class<? extends AbsDeprecatedH5UiPlugin> uiPluginClass) {
            this.uiPluginClass = uiPluginClass;
            return this;
        }

        public Builder setUseCommonActivity(boolean useCommonActivity) {
            this.useCommonActivity = useCommonActivity;
            return this;
        }

        public void launch() {
            Bundle bundle = new Bundle();

            // fragmentClass falls back to DeprecatedH5Fragment when unset. The default is written
            // into the field, so a later launch on the same Builder keeps it.
            if (fragmentClass == null) {
                fragmentClass = DeprecatedH5Fragment.class;
            }

            // The plugin class is added only when set, so the fragment sees no "key_ui_plugin"
            // entry at all rather than a null one.
            if (uiPluginClass != null) {
                bundle.putSerializable("key_ui_plugin", uiPluginClass);
            }

            // whiteTitle is only assigned here through its field default, so the
            // "title_style_white" flag is written only when that field is true.
            if (whiteTitle) {
                bundle.putBoolean("title_style_white", true);
            }

            // The whole pageData travels under "LAST_PAGE_DATA". Its screenName is copied under
            // its own key only when it is non-empty.
            if (pageData != null) {
                bundle.putSerializable("LAST_PAGE_DATA", pageData);
                if (StringUtils.isNotEmpty(pageData.screenName)) {
                    bundle.putString("KEY_SCREEN_NAME", pageData.screenName);
                }
            }

            // In CommonActivity mode the router targets the host activity, so the fragment class
            // travels by name under "fragment_instace". The other branch routes to the fragment
            // class directly and omits that key.
            if (useCommonActivity) {
                bundle.putString("fragment_instace", fragmentClass.getName());
                JumpRouter.from(context).withExtras(bundle)
                        .toCommonActivity(CommonActivity.class);
            } else {
                JumpRouter.from(context).withExtras(bundle)
                        .to(fragmentClass);
            }
        }
    }
}
