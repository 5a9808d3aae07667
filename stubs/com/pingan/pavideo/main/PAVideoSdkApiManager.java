package com.pingan.pavideo.main;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.UUID;

/**
 * Stand-in for the video SDK's call manager (the video engine is a device library that can't be
 * had). It keeps the registration, the views and the call id, and places no real call.
 */
public class PAVideoSdkApiManager {
    private static PAVideoSdkApiManager instance;
    private boolean registered;
    private boolean micMuted;
    private String custom;
    private String uuid;
    private ViewGroup contentView;
    private SurfaceView localView;
    private SurfaceView remoteView;

    public static synchronized PAVideoSdkApiManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new PAVideoSdkApiManager();
        }
        return instance;
    }

    public void initAPI(String appId, String appKey, String appSecret, String serverUrl) {
    }

    public void register(int regType) {
        registered = true;
    }

    public boolean isRegisterState() {
        return registered;
    }

    public void unregister() {
        registered = false;
    }

    public void hangup() {
        uuid = null;
    }

    public void initVideoView(ViewGroup contentView, SurfaceView localView, SurfaceView remoteView) {
        this.contentView = contentView;
        this.localView = localView;
        this.remoteView = remoteView;
    }

    public SurfaceView getSvLocalView() {
        return localView;
    }

    public void openLocalView() {
    }

    /** Puts the local view into the content view when it has no parent yet. */
    public void addLocalViewToSurface() {
        if (contentView != null && localView != null && localView.getParent() == null) {
            contentView.addView(localView);
        }
    }

    public void openRemoteView() {
        if (contentView != null && remoteView != null && remoteView.getParent() == null) {
            contentView.addView(remoteView, 0);
        }
    }

    public void reduceLocalView() {
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void voiceAndVideoCall(int type) {
        uuid = UUID.randomUUID().toString();
    }

    public String getUUID() {
        return uuid;
    }

    public void MuteMic(boolean mute) {
        micMuted = mute;
    }

    public void toggleCamera() {
    }

    public void switchView() {
    }

    public void freeRes() {
        registered = false;
        uuid = null;
        contentView = null;
        localView = null;
        remoteView = null;
    }
}
