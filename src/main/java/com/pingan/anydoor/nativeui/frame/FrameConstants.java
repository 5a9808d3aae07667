/*
 * Holds one private static timeout of 1000 milliseconds.
 */
package com.pingan.anydoor.nativeui.frame;

public final class FrameConstants {
	private static int TIMEOUT_MS = 1000;

}
