/*
 * One shake step: it rotates its view about its own centre from 0 to the given angle over 166 ms
 * and holds the end angle.
 */
package com.pingan.anydoor.nativeui.plugin.Anima;

import android.view.animation.RotateAnimation;

public final class RotateShakeAnimation extends RotateAnimation {
	
	private static int duration = 166;

	public RotateShakeAnimation(float toDegrees) {
		super(0.0f, toDegrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		setDuration(duration);
		setFillAfter(true);
	}

}
