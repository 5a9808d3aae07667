package com.garnonia.hyperion.core.hfmessage;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Used for posting messages to c++ engine
 */
public class HFMessage {
	
	/**
	 * Boundary between the two routes: ids up to and including 0x1000 go to the native engine,
	 * higher ids go to Java handlers. For example, 0x1000 goes native and 0x1001 goes to handlers.
	 */
	public static final int HF_ENGINE_MSG_ID = 0x1000;
	
	private static final List<HFHandler> handlers = new ArrayList<HFHandler>();

    /**
     * Register the HFHandler to be observed
     * 
     * @param handler
     *            The specific HFHandler to be register.
     */
	public static void registerMessageHandler(HFHandler handler) {
		handlers.add(handler);
	}

    /**
     * Unregister the HFHandler
     * 
     * @param handler
     *            The specific HFHandler to be unregister.
     */
	public static void unRegisterMessageHandler(HFHandler handler) {
		handlers.remove(handler);
	}
	
    /**
     * Dispatches the message; the last parameter is unused.
     * 
     * @param id
     *            The msg id of concern.
     * @param arg1 arg2
     *            The params of the message.
     */
	public static void postMessage(int id, int arg1, int arg2, int Misc) {
		// Misc is dropped, and the Message is built with a null obj.
		dispatchMessage(id, arg1, arg2);
	}

	public static void dispatchMessage(int id, int arg1, int arg2) {

		if (id <= HF_ENGINE_MSG_ID) {
			OnUserCommand(id, arg1, arg2);
		} else {

			if (handlers != null && !handlers.isEmpty()) {
				HFHandler handler = null;
				// Loops over a snapshot, so registering or unregistering during dispatch does not
				// disturb this loop.
				List<HFHandler> temp = new ArrayList<HFHandler>();
				temp.addAll(handlers);
				int len = temp.size();
				for (int i = 0; i < len; i++) {
					handler = temp.get(i);
					if (handler != null && handler.isObserved(id)) {
						// Each observing handler gets its own Message, with what=id, delivered on
						// that handler's looper.
						Message.obtain(handler, id, arg1, arg2, null)
								.sendToTarget();
					}
				}
			}

		}
	}
	
	private static native void OnUserCommand(int msgId, int arg1, int arg2);
}
