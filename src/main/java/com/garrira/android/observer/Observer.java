package com.garrira.android.observer;

/**
 * 观察者接口
 */
public interface Observer {

	/**
	 * Receives the event type and payload exactly as passed to ObserverHub.dispatch.
	 */
	public void onEvent(int eventType, Object object);
}
