package com.pingan.anydoor.common.utils;

/**
 * Sizes of the opening animation on the centre screen: its height is a plugin's, and each door
 * sits one plugin width in from its side.
 */
public final class DoraemonAnimUtils {

    private static final DoraemonAnimUtils INSTANCE = new DoraemonAnimUtils();

    private DoraemonAnimUtils() {
    }

    public static DoraemonAnimUtils getInstance() {
        return INSTANCE;
    }

    public int getPlugin_height() {
        return ScreenScale.getInstance().getDefaultPluginWidth();
    }

    public int getLeft_doraemon_door_offset() {
        return ScreenScale.getInstance().getDefaultPluginWidth() + ScreenScale.getInstance().getDefaultPluginGap();
    }

    public int getRight_doraemon_door_offset() {
        return getLeft_doraemon_door_offset();
    }
}
