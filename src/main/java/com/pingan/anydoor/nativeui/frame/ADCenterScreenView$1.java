package com.pingan.anydoor.nativeui.frame;

/**
 * Reports visible plugins with state; isUpdating stays set while the report runs.
 */
final class ADCenterScreenView$1 implements Runnable {
	private ADCenterScreenView owner;
	private int state;

	ADCenterScreenView$1(ADCenterScreenView v, int i) {
		this.owner = v;
		this.state = i;
	}

	@Override
	public final void run() {
		owner.isUpdating = true;
		if (owner.pluginView != null) {
			owner.pluginView.reportVisiblePlugins(state);
		}
		owner.isUpdating = false;
	}
}
