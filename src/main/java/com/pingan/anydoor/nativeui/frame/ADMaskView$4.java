package com.pingan.anydoor.nativeui.frame;

import android.view.View;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.module.app.AppManager;

import java.util.HashMap;

final class ADMaskView$4 implements View.OnClickListener {
    private ADMaskView maskView;

    ADMaskView$4(ADMaskView view) {
    }

    @Override
    public final void onClick(View view) {
        // Tracking is recorded only when the clicked view is visible; the notify request and
        // events 26 and 67 are sent on every click.
        if (view.getVisibility() == View.VISIBLE) {
            HashMap<String, String> map = new HashMap<>();
            TalkingDataTracker.setTalkingData(JarResources.getResources().getString(R.string.rym_TalkingData_mian_interface), JarResources.getResources().getString(R.string.rym_main_interface_message_receive_click), map);
            HFLogger.i("redMsg", "red_ball_click_talkingdata");
        }
        AppManager.getInstance().requestNotify();
        // Event 67 is also posted after the plugin animation stops on event 69.
        EventBus.getDefault().post(new BusEvent(26, null));
        EventBus.getDefault().post(new BusEvent(67, null));
    }
}
