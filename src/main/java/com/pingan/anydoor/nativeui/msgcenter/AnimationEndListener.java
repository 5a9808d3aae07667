package com.pingan.anydoor.nativeui.msgcenter;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

/** An animator listener for the message list's animations that handles only what it overrides. */
public abstract class AnimationEndListener extends AnimatorListenerAdapter {
}
