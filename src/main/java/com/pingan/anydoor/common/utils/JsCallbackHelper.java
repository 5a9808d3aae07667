/*
 * Reports the outcome of a hybrid JavaScript call by posting an HFHybridEvent on the default
 * EventBus. The event carries the stored callback parameter, result code 1001 for success or 1002
 * for failure, and the payload string.
 */
package com.pingan.anydoor.common.utils;

import android.os.Debug;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfhybird.HFHybridEvent;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;

/**
 * Js Call back Helper
 */
public class JsCallbackHelper {

    public HFJsCallbackParam mParam;

    //native 堆内存阈值（MB），超过时主动触发一次垃圾回收
    private static long heapThresholdMb = 14;

    /**
     * Leaves mParam null, so events posted from such an instance carry no callback parameter.
     */
    private JsCallbackHelper() {

    }

    private static void gcIfHeapHigh() {
        // Integer division truncates: 15,000,000 allocated bytes becomes 14 MB, which meets the
        // threshold and triggers a collection.
        long mb = Debug.getNativeHeapAllocatedSize() / 1024 / 1024;
        if (mb >= heapThresholdMb) {
            System.gc();
        }
    }

    public static void forceGc() {
        System.gc();
    }

    /**
     * 成功回调
     */
    public void success(String data) {
        HFHybridEvent hfEvent;
        hfEvent = new HFHybridEvent(mParam, 1001, data);
        EventBus.getDefault().post(hfEvent);
    }

    /**
     * 失败回调
     */
    public void fail(String s) {
        HFHybridEvent hfEvent;
        hfEvent = new HFHybridEvent(mParam, 1002, s);
        EventBus.getDefault().post(hfEvent);
    }

    public JsCallbackHelper(HFJsCallbackParam mParam) {
        this.mParam = mParam;
    }
}
