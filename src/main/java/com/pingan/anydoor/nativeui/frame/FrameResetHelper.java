/*
 * Posts bus events 69 and 77, both without payload, to the default event bus in that order. After
 * that it dismisses the second menu if it is showing.
 */
package com.pingan.anydoor.nativeui.frame;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.nativeui.plugin.secondmenu.SecondMenu;

public final class FrameResetHelper {
	// 发送重置事件，并关闭正在显示的二级菜单
	public static void postResetEvents() {
		EventBus.getDefault().post(new BusEvent(69, null));
		EventBus.getDefault().post(new BusEvent(77, null));
		if (SecondMenu.getInstance().isShowing()) {
			SecondMenu.getInstance().dismiss();
		}
	}
}
