/*
 * Stores a new card-bind status on the logged-in user and publishes "_user_card_bind_status_" on
 * EventBus2. Empty values and values equal to the current status are ignored, so no event fires
 * for them.
 */
package com.garrira.android.authentication;

import com.garrira.android.GarriraApplication;
import com.garrira.android.util.helper.StringUtils;
import service.garrira.common.EventBus2;

public class CardBindStatusUpdater {
	public static void saveCardBindStatus(String status){
		if (StringUtils.isNotEmpty(status) && !status.equals(GarriraApplication.user.getUserInfo().getCardBindStatus())) {
			GarriraApplication.user.getUserInfo().setCardBindStatus(status);
			EventBus2.getInstance().publish("_user_card_bind_status_", (EventBus2.EventType) null);
		}
	}
}
