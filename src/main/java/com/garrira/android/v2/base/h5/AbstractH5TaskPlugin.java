/*
 * Base for plugins that work for a root view controller without handling UI events. The controller
 * is held only through a weak reference, so every accessor can return null once it has been
 * collected. Lifecycle hooks are empty, and onNetChanged and onKeyBack return false.
 */
package com.garrira.android.v2.base.h5;

import android.app.Activity;

import com.garrira.android.util.Logger;

import java.lang.ref.WeakReference;

import service.garrira.controller.GarriraRootViewController;

/**
 * 
 * 任务插件（不处理ui事件）
 * 
 *
 */
public abstract class AbstractH5TaskPlugin implements H5TaskPlugin {

    private final static String TAG = AbstractH5TaskPlugin.class.getSimpleName();

    /**
     * Public and reassignable. A weak reference keeps the plugin from holding a finished
     * controller in memory.
     */
    public    WeakReference<GarriraRootViewController> controllerWeakReference;

    /**
     * 构造方法
     */
    public AbstractH5TaskPlugin(GarriraRootViewController controllerContext) {
        controllerWeakReference = new WeakReference<>(controllerContext);
    }


    /**
     * @return null 或 root view controller
     */
    public GarriraRootViewController getTaskVC() {
        // Null once the controller has been garbage collected.
        return controllerWeakReference.get();
    }

    /**
     * 获取 activity
     * 
     * @return null 或 activity
     */
    public Activity getActivity() {
        // Read once into a local, so the null check and the call see the same object.
        GarriraRootViewController rootControllerContext = getTaskVC();
        if (rootControllerContext != null) {
            return rootControllerContext.getActivity();
        } else {
            // A collected controller is logged as an error and null is returned.
            Logger.e(TAG, "task vc is null!!");
            return null;
        }
    }

    public H5UiPlugin getUiPlugin() {
        // Null when the controller is gone; otherwise it delegates to the controller's UI plugin.
        return controllerWeakReference.get() != null ? controllerWeakReference.get().getH5UiPlugin() : null;
    }

    @Override
    public void onResume() {
        
    }

    @Override
    public void onPause() {
        
    }

    @Override
    public void onStop() {
        
    }

    @Override
    public void onDestroy() {
        
    }


    @Override
    public boolean onNetChanged(int netType, int state) {
        return false;
    }

    @Override
    public boolean onKeyBack(boolean fromKeyBack) {
        return false;
    }

}
