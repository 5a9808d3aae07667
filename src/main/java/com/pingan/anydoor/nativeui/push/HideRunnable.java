/*
 * The delayed exit step: it runs the bar's scale and fade with the given mode, then slides the
 * text the same way.
 */
package com.pingan.anydoor.nativeui.push;

import android.widget.TextView;

final class HideRunnable implements Runnable{

	
	private PushMessageBar outer;
	private int mode;
	private TextView view;
	
	HideRunnable(PushMessageBar outer,int mode,TextView view) {

		this.outer = outer;
		this.mode = mode;
		this.view = view;
	}
	@Override
	public void run() {
		
		outer.animateBar(mode);
		outer.slideBar(view,mode);
		
	}
	
}
