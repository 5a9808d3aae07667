/*
 * Helpers for placing views: one detaches a view from its parent, the other turns a four-string
 * rect in the x,y,width,height form returned by SizeUtility.rectFromMyFrameStr into RelativeLayout
 * parameters.
 */
package jv.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * @fileOverview View的相关工具方法
 */
public class ViewUtility {
    /**
     * 从父视图移除自己
     *
     * @param view
     */
    public static void removeFromSuperview(View view) {
        ViewGroup viewparent = (ViewGroup) view.getParent();
        // A view without a parent is left as is; the cast assumes any parent is a ViewGroup.
        if (viewparent != null)
            viewparent.removeView(view);
    }

    /**
     * 根据rect创建RelativeLayout的LayoutParams
     *
     * @param rect
     * @return
     */
    public static RelativeLayout.LayoutParams getRelativeLayoutParams(String[] rect) {
        // Position becomes left and top margins rounded to the nearest pixel; width or height -1
        // and -2 select MATCH_PARENT and WRAP_CONTENT, e.g. {"0","12.6","-1","40.4"} gives margins
        // 0 and 13, MATCH_PARENT width and height 40.
        int x = Math.round(Float.parseFloat(rect[0]));
        int y = Math.round(Float.parseFloat(rect[1]));
        int width;
        if (Float.parseFloat(rect[2]) == -1) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (Float.parseFloat(rect[2]) == -2) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            width = Math.round(Float.parseFloat(rect[2]));
        }

        int height;
        if (Float.parseFloat(rect[3]) == -1) {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (Float.parseFloat(rect[3]) == -2) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            height = Math.round(Float.parseFloat(rect[3]));
        }

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, height);
        param.leftMargin = x;
        param.topMargin = y;

        return param;
    }
}
