package com.pingan.anydoor.module.msgcenter;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.module.msgcenter.module.MsgItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages the panel has still to show: unread, unprotected and not yet displayed ("1" in
 * both status columns). Reloaded from the message store once the store is started.
 */
public final class MsgDisplayCache {

    private static final MsgDisplayCache INSTANCE = new MsgDisplayCache();

    private boolean started;
    private List<MsgItem> altMsgList = new ArrayList<MsgItem>();

    private MsgDisplayCache() {
    }

    public static MsgDisplayCache getInstance() {
        return INSTANCE;
    }

    /** Called once the message store is open; updates before that keep the list empty. */
    public void start() {
        started = true;
    }

    public void update() {
        if (!started) {
            return;
        }
        List<MsgItem> list = new ArrayList<MsgItem>();
        for (MsgItem item : MsgCenterManager.getInstance()
                .getUnprotectedMsgDataByReadStatus("1", 0, Integer.MAX_VALUE)) {
            if (item != null && "1".equals(item.isDisplayed)) {
                list.add(item);
            }
        }
        altMsgList = list;
        // The panel's red dot shows the new count (ADMaskView, ADCenterScreenView: event 70).
        EventBus.getDefault().post(new BusEvent(70, null));
    }

    public void refresh() {
        update();
    }

    /** The panel has shown the messages: all are marked displayed. */
    public void clear() {
        MsgCenterManager.getInstance().updateAllDisplayedStatus();
        altMsgList = new ArrayList<MsgItem>();
    }

    public int getSize() {
        return altMsgList.size();
    }

    public List<MsgItem> getAltMsgList() {
        return altMsgList;
    }
}
