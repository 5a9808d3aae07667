package com.garrira.android.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A fragment to show, given as an instance or as a class with arguments, with its tag, launch
 * mode, transaction flags and animations.
 */
public class FragmentOption {
    private static int[] defaultAnimations = new int[4];

    public Fragment fragment;
    public Class<? extends Fragment> fragmentClass;
    public String tag;
    public Bundle bundle;
    public IControllerCallback callback;
    public int launchMode;
    public int flags;
    public int[] animations = defaultAnimations.clone();

    public FragmentOption(Fragment fragment, String tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    public FragmentOption(Class<? extends Fragment> fragmentClass, String tag) {
        this(fragmentClass, tag, null);
    }

    public FragmentOption(Class<? extends Fragment> fragmentClass, String tag, Bundle bundle) {
        this.fragmentClass = fragmentClass;
        this.tag = tag;
        this.bundle = bundle;
    }

    /**
     * Enter, exit, pop-enter and pop-exit animations used by every option made afterwards.
     */
    public static void setDefaultAnimations(int enter, int exit, int popEnter, int popExit) {
        defaultAnimations = new int[]{enter, exit, popEnter, popExit};
    }

    public FragmentOption setCallback(IControllerCallback callback) {
        this.callback = callback;
        return this;
    }

    public FragmentOption setLaunchMode(int launchMode) {
        this.launchMode = launchMode;
        return this;
    }

    public FragmentOption setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public FragmentOption setAnimations(int enter, int exit, int popEnter, int popExit) {
        this.animations = new int[]{enter, exit, popEnter, popExit};
        return this;
    }

    /**
     * Returns the given instance, or a new one of the class; the bundle becomes its arguments when
     * it has none yet, and a BaseFragment2 gets the callback.
     */
    public Fragment build(Context context) {
        Fragment f = fragment;
        if (f == null && fragmentClass != null) {
            f = Fragment.instantiate(context, fragmentClass.getName(), bundle);
        } else if (f != null && bundle != null && f.getArguments() == null) {
            f.setArguments(bundle);
        }
        if (f instanceof BaseFragment2 && callback != null) {
            ((BaseFragment2) f).setCallback(callback);
        }
        fragment = f;
        return f;
    }

    public String getTag() {
        if (tag == null) {
            Class<?> cls = fragment != null ? fragment.getClass() : fragmentClass;
            return cls == null ? null : cls.getSimpleName();
        }
        return tag;
    }
}
