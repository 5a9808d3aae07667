/*
 * Collects the settings for one embed frame (a type code, flags, click listener, view factory,
 * offset and payload) and hands itself to EmbedDynamicFrame to display. Callers start from
 * of(type), chain the setters and finish with into or show. The frame reads the values back
 * through the getters.
 */
package com.garrira.android.common.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.component.BitFlags;

public class EmbedFrameBuilder {
    /**
     * Single-bit values that are combined through addFlag, removeFlag and hasFlag.
     */
    public static int flagOne = 0x1;
    public static int flagTwo = 0x2;
    public static int flagFour = 0x4;
    public static int flagEight = 0x8;
    public static int flagSixteen = 0x10;
    public static int flagThirtyTwo = 0x20;
    public static int flagSixtyFour = 0x40;
    /**
     * Combines the bits from 0x4 to 0x40, giving 0x7c; flagOne and flagTwo are not part of it.
     */
    public static int flagMask = flagFour | flagEight | flagSixteen | flagThirtyTwo | flagSixtyFour;

    /**
     * Every builder starts with flagTwo set.
     */
    private BitFlags flags = BitFlags.obtain(flagTwo);
    private String tag;

    private int lastType = -1;

    private int offset = 0;
    private int type = 0;
    /**
     * getPadding returns this same object, so callers change it in place.
     */
    private Rect padding = new Rect(0, 0, 0, 0);

    private EmbedDynamicFrame.ClickInterceptor listener = null;
    private EmbedDynamicFrame.ViewFactory viewProvider = null;
    private Object payload;
    private int duration = 250;

    /**
     * Protected so that instances come from of or from a subclass.
     */
    protected EmbedFrameBuilder(int type) {
        this.type = type;
    }

    /**
     * An existing EmbedDynamicFrame is reused and told to show this builder. Any other view goes
     * to the static showInFrame, and the frame it returns is passed back.
     */
    public EmbedDynamicFrame into(View target) {
        EmbedDynamicFrame rootFrame;
        if (target instanceof EmbedDynamicFrame) {
            rootFrame = (EmbedDynamicFrame) target;
            rootFrame.showInFrame(null, this);
        } else {
            rootFrame = EmbedDynamicFrame.showInFrame(target, this);
        }
        return rootFrame;
    }

    /**
     * Same as into; the ViewGroup parameter only narrows what callers may pass.
     */
    public EmbedDynamicFrame show(ViewGroup target) {
        return into(target);
    }

    public EmbedFrameBuilder setListener(EmbedDynamicFrame.ClickInterceptor listener) {
        this.listener = listener;
        return this;
    }

    public EmbedFrameBuilder setViewProvider(EmbedDynamicFrame.ViewFactory viewProvider) {
        this.viewProvider = viewProvider;
        return this;
    }

    public EmbedFrameBuilder setPayload(Object payload) {
        this.payload = payload;
        return this;
    }

    public Object getPayload() {
        return payload;
    }

    public int getDuration() {
        return duration;
    }

    public String getTag() {
        return tag;
    }

    public boolean isType(int type) {
        return this.type == type;
    }

    public int getType() {
        return type;
    }

    public Rect getPadding() {
        return padding;
    }

    public EmbedFrameBuilder setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public EmbedDynamicFrame.ViewFactory getViewProvider() {
        return viewProvider;
    }

    public EmbedDynamicFrame.ClickInterceptor getListener() {
        return listener;
    }

    public int getOffset() {
        return offset;
    }

    public int getLastType() {
        return lastType;
    }

    /**
     * Delegates to the BitFlags set, so for a mask of several bits the result depends on how
     * contains treats them.
     */
    public boolean hasFlag(int mask) {
        return flags.contains(mask);
    }

    public EmbedFrameBuilder addFlag(int flag) {
        flags.add(flag);
        return this;
    }

    public EmbedFrameBuilder removeFlag(int flag) {
        flags.remove(flag);
        return this;
    }

    public static EmbedFrameBuilder of(int type) {
        return new EmbedFrameBuilder(type);
    }

    public static boolean hasFrameFlag(View target, int flag) {
        return EmbedDynamicFrame.dismissFrameDelayed(target, true, flag);
    }

    public static boolean isFrameVisible(View target) {
        return EmbedDynamicFrame.dismissFrame(target, true);
    }

    /**
     * Any code other than 0 to 5 yields UNKNOW.
     */
    public static String typeName(int type) {
        return type == 4 ? "EMPTY_CONTENT"
                : type == 3 ? "EMPTY_RELOAD"
                : type == 2 ? "EMPTY_NETWORK"
                : type == 0 ? "PROGRESS_HORIZONAL"
                : type == 1 ? "PROGRESS_CIRCLE"
                : type == 5 ? "CUSTOM"
                : "UNKNOW";
    }

}
