/*
 * Runs 100 ms after the entrance: it slides the text in with mode 0, then queues the mode 1 exit
 * three seconds later.
 */
package com.pingan.anydoor.nativeui.push;

import android.widget.TextView;

final class ShowRunnable implements Runnable{
	
	private PushMessageBar outer;
	private TextView messageText;
	
	ShowRunnable(PushMessageBar outer,TextView messageText) {
		this.messageText = messageText;
		this.outer = outer;
	}

	@Override
	public void run() {
		
		outer.slideBar(messageText,0);
		outer.scheduleHide(messageText,1);
	}
	
}
