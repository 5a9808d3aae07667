/*
 * Computes one screen-dependent scale factor and applies it to pixel sizes. On the first
 * getInstance the holder class creates the singleton, whose constructor buckets the display width
 * into a size level and divides that level by the 152 medium level. The factor is never recomputed
 * afterwards. The public helpers multiply a value or a dimen resource by the factor and round half
 * up; the resource-based ones return 0 when no Resources are available.
 */
package com.pingan.anydoor.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.module.plugin.PAAnydoorPlugin;

public final class ScreenScale {

    /**
     * 基准的幅宽
     */
    private static final int PLUGIN_HYBIRD_BASE_WIDTH = 152;

    /**
     * small 幅宽
     */
    private static final int SIZE_SMALL = 136;

    /**
     * medium 幅宽
     */
    private static final int SIZE_MEDIUM = 152;

    /**
     * large 幅宽
     */
    private static final int SIZE_LARGE = 234;

    /**
     * xlarge 幅宽
     */
    private static final int SIZE_XLARGE = 330;

    /**
     * 缩放比。
     */
    private float scale;

    /**
     * 按屏幕宽度取得的size级别
     * 136(小尺寸)
     * 152(标准尺寸)
     * 234(大尺寸)
     * 330(超大尺寸，插件类型为2时为276)
     */
    private int baseSizeLevel;

    private static ScreenScale instance;

    /**
     * 单例的持有类
     */
    static final class InstanceHolder {
        /**
         * Class initialization runs only on first access and the JVM serializes it, so creation is
         * lazy and thread-safe without explicit locks.
         */
        static final ScreenScale INSTANCE = new ScreenScale();

        private InstanceHolder() {}
    }

    private ScreenScale() {
        init();
    }

    public static ScreenScale getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 取得基准宽度
     *
     * @return 基准宽度
     */
    public static int getBaseWidth() {
        return PLUGIN_HYBIRD_BASE_WIDTH;
    }

    /**
     * 按缩放比缩放指定数值。
     *
     * @param value 要缩放的数值
     * @return 缩放后的数值
     */
    private float scaleValue(float value) {
        return scale * value;
    }

    /**
     * 缩放比.
     *
     * @return 缩放比
     */
    private float getScale() {
        return scale;
    }

    private void init() {
        Context context = PAAnydoor.getInstance().getContext();
        if (context == null) {
            // Without a context, resources or display metrics, scale stays 0 and every scaled size
            // becomes 0.
            baseSizeLevel = 0;
            scale = 0;
        } else {
            Resources resources = context.getResources();
            if (resources == null) {
                baseSizeLevel = 0;
                scale = 0;
            } else {
                DisplayMetrics metrics = resources.getDisplayMetrics();
                if (metrics == null) {
                    baseSizeLevel = 0;
                    scale = 0;
                } else {
                    int screenWidth = metrics.widthPixels;
                    // Width is in pixels for the orientation at creation time. Example: 1080 px
                    // falls in the third band, giving level 234 and a scale of 234/152, about
                    // 1.54; 720 px gives level 152 and a scale of 1.0.
                    if (screenWidth <= 576.0) {
                        baseSizeLevel = SIZE_SMALL;
                    } else if (screenWidth <= 864.0) {
                        baseSizeLevel = SIZE_MEDIUM;
                    } else if (screenWidth <= 1296.0) {
                        baseSizeLevel = SIZE_LARGE;
                    } else {
                        baseSizeLevel = SIZE_XLARGE;
                        // Above 1296 px, plugin type 2 uses level 276 instead of 330, giving a
                        // scale of about 1.82 instead of about 2.17.
                        if (PAAnydoorPlugin.getInstance().getmType() == 2) {
                            baseSizeLevel = 276;
                        }
                    }
                    scale = baseSizeLevel / (float) SIZE_MEDIUM;

                }
            }
        }

    }

    /**
     * 缩放并取得整型的实际像素值
     *
     * @param value the value to scale
     * @return 缩放后的值
     */
    public final int scalePixels(int value) {
        // Adding 0.5 before the cast rounds half up for positive results. With scale 234/152, 100
        // gives 153.95 + 0.5 and becomes 154. Negative results are truncated toward zero instead.
        return (int) (value * scale + 0.5f);
    }

    //获取插件的默认宽度（已按缩放比缩放）
    public final int getDefaultPluginWidth() {
        int defaultWidth = 0;
        try {
            Resources resources = ResourceUtils.getResources();
            if (resources != null) {
                // getDimension already returns pixels for the current display, and the screen
                // scale is applied on top of that. Any exception, such as a missing resource,
                // yields 0.
                float width = resources.getDimension(R.dimen.rym_plugindefault_width);
                defaultWidth = (int) (width * scale + 0.5f);
            }
        } catch (Exception e) {

        }

        return defaultWidth;
    }


    //获取插件之间的间隙
    public final int getDefaultPluginGap() {
        // Unlike the width helper, exceptions from the resource lookup are not caught here.
        Resources resources = ResourceUtils.getResources();
        if (resources == null) {
            return 0;
        }

        float gap = resources.getDimension(R.dimen.rym_plugindefault_gap);
        return (int) (gap * scale + 0.5f);
    }


    /**
     * 获取按照缩放比例缩放其它尺寸项数值。<br>
     * 此方法先取得dimen资源的数值，然后按缩放比计算并四舍五入取整。
     *
     * @param resId R资源文件中的资源ID
     * @return 缩放后的值
     */
    public final int getScaledDimension(int resId) {
        int width = 0;

        Resources res = ResourceUtils.getResources();
        if (res != null) {
            width = (int) (res.getDimension(resId) * scale + 0.5f);
        }

        return width;
    }


}
