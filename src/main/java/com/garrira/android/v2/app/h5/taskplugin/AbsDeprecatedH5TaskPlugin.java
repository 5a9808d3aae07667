/*
 * Base for task plugins bound to a DeprecatedH5Fragment, held through a weak reference so the
 * plugin does not keep the fragment alive. Subclasses reach the fragment and its UI plugin through
 * the two getters and override only the lifecycle, network and back-key hooks they need; the rest
 * are no-ops.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.base.h5.H5TaskPlugin;
import com.garrira.android.v2.base.h5.H5UiPlugin;

import java.lang.ref.WeakReference;

/**
 * Abstract api for H5TaskPlugin.
 */
public abstract class AbsDeprecatedH5TaskPlugin implements H5TaskPlugin {

    /**
     * Cleared once the fragment is garbage collected, after which getTaskVC and getUiPlugin both
     * return null.
     */
    public WeakReference<DeprecatedH5Fragment> controllerWeakReference;

    public AbsDeprecatedH5TaskPlugin(DeprecatedH5Fragment fragmentVC) {
        controllerWeakReference = new WeakReference<>(fragmentVC);
    }

    public DeprecatedH5Fragment getTaskVC() {
        return controllerWeakReference.get();
    }

    public H5UiPlugin getUiPlugin() {
        return controllerWeakReference.get() != null
                ? controllerWeakReference.get().getH5UiPlugin()
                : null;
    }

    @Override
    public final String getModuleKey() {
        return "_DEPRECATED_MODULE_";
    }

    @Override
    public void onResume() {
        // default do nothing
    }

    @Override
    public void onPause() {
        // default do nothing
    }

    @Override
    public void onStop() {
        // default do nothing
    }

    @Override
    public void onDestroy() {
        // default do nothing
    }

    @Override
    public boolean onNetChanged(int oldState, int newState) {
        // default do nothing
        return false;
    }

    @Override
    public boolean onKeyBack(boolean clickEvent) {
        // default do nothing
        return false;
    }
}
