/*
 * Lets Cordova plugins run inside an activity by handing their calls on to the first attached,
 * non-detached fragment that itself implements CordovaInterface. Every forwarding method looks
 * that fragment up again on each call, so the delegate follows fragments as they attach or detach,
 * and no delegate is cached between calls. When no such fragment exists, result requests are
 * skipped, onMessage yields null and getThreadPool falls back to the activity's own executor,
 * while getActivity always answers with this activity itself.
 */
package com.garrira.android.stock.page;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class GarriraCordovaActivity extends GarriraBaseActivityV2 implements CordovaInterface {
    /**
     * Fallback executor, one per activity instance, handed out by getThreadPool whenever no
     * fragment delegate exists or the delegate returns null.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    // first attached fragment that implements CordovaInterface, or null
    private CordovaInterface getCordovaFragment() {
        // count stays 0 when getFragments returns null, so the loop is skipped and null is
        // returned.
        int count = 0;
        CordovaInterface cordovaInterface = null;
        FragmentManager manager = this.getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        if (fragments != null)
            count = fragments.size();
        for (int i = 0; i < count; i++) {
            if (!(fragments.get(i) instanceof CordovaInterface)) {
                continue;
            }

            Fragment fragment = fragments.get(i);
            // Fragments that are not added, or are detached, are passed over; e.g. for [plain,
            // detached Cordova fragment, added Cordova fragment] the third one is chosen.
            if (!fragment.isAdded() || fragment.isDetached()) {
                continue;
            }

            cordovaInterface = (CordovaInterface) fragment;
            break;
        }

        return cordovaInterface;
    }

    @Override
    public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
        // Without a delegate fragment the request is not started and no callback is registered.
        CordovaInterface cordovaInterface = getCordovaFragment();
        if (cordovaInterface != null) {
            cordovaInterface.startActivityForResult(plugin, intent, requestCode);
        }
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        CordovaInterface cordovaInterface = getCordovaFragment();
        if (cordovaInterface != null) {
            cordovaInterface.setActivityResultCallback(plugin);
        }
    }

    @Override
    public Activity getActivity() {
        // Answered directly rather than delegated, so plugins reach the host activity even when no
        // Cordova fragment is attached.
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        CordovaInterface cordovaInterface = getCordovaFragment();
        if (cordovaInterface != null) {
            return cordovaInterface.onMessage(id, data);
        } else {
            return null;
        }
    }

    @Override
    public ExecutorService getThreadPool() {
        CordovaInterface cordovaInterface = getCordovaFragment();
        // Two-step fallback: the delegate's pool is preferred, and this activity's pool is used
        // when there is no delegate or it supplies null.
        ExecutorService threadPool = cordovaInterface == null ? null : cordovaInterface.getThreadPool();
        return threadPool == null ? this.threadPool : threadPool;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {

    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {

    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }
}
