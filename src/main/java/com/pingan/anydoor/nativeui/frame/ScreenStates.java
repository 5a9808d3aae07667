/*
 * Declares three private static state codes: closed 1, half 2, open 3.
 */
package com.pingan.anydoor.nativeui.frame;

public final class ScreenStates {
	// 状态
	private static int STATE_CLOSED = 1;
	private static int STATE_HALF = 2;
	private static int STATE_OPEN = 3;

}
