/*
 * Callbacks that create, bind, lay out, animate and toggle float content for data T;
 * FloatController hands one to its FloatMaskFrame, and each method takes a FloatMaskFrame.
 */
package com.garrira.android.common.widget.filter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

public interface FloatProvider<T> {
    View createView(FloatMaskFrame frame, T data, Context mContext);
    Animation createAnimation(FloatMaskFrame frame, int visibleType, boolean visible);
    void onToggleVisibility(FloatMaskFrame maskFrame, View floatContent, T data, boolean visible);
    void bindView(FloatMaskFrame frame, T data, View content);
    void layoutView(FloatMaskFrame frame, T data, View content, int l, int t, int r, int b);
}
