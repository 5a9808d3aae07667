/*
 * Places a second-level menu next to an anchor view by working out FrameLayout gravity and margins
 * from the anchor's on-screen position, the display size, and the SDK's configured position and
 * paddings. attachToAnchor does all the work and calls getContentTop for the top case. The gravity
 * and margins only take effect if the menu's parent is a FrameLayout.
 */
package com.pingan.anydoor.nativeui.plugin.secondmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pingan.anydoor.PAAnydoor;

/**
 * 二级菜单位置处理类。
 */
public final class MenuPositioner
{

    /**
     * 根据菜单位置,设置二级菜单的显示位置
     * 
     * @param anchor 看成二级菜单基准的菜单
     * @param menu 二级菜单
     * @return 菜单位于顶部时返回true
     */
    public static boolean attachToAnchor(View anchor, View menu)
    {
        if (anchor != null && menu != null)
        {
            // 以关联菜单为基准
            int[] location = new int[2];
            anchor.getLocationOnScreen(location); // 绝对位置

            int top = location[1]; // 距离顶部
            int left = location[0]; // 距离左侧

            Context context = anchor.getContext();
            if (context != null)
            {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // The full display size is used, so the margins below are distances from the
                // screen edges.
                int width = wm.getDefaultDisplay().getWidth();
                int height = wm.getDefaultDisplay().getHeight();

                int halfWidth = width / 2;
                // This is an eighth of the screen width: a 1080 px screen gives halfWidth 540 and
                // eighthWidth 135.
                int eighthWidth = halfWidth / 4;

                int gravity = 0; // 显示在什么方向
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);

                boolean flag = false;
                String position = PAAnydoor.getInstance().getPosition();
                // Any other value, including null, anchors the menu to the bottom so that it sits
                // above the anchor.
                if ("top".equals(position))
                {
                    flag = true;
                    gravity |= Gravity.TOP;
                    // Example: an anchor at y 200 that is 100 px tall gives 300. A content top of
                    // 75, a top padding of 20 and an anchor bottom padding of 5 then leave 200,
                    // plus SecondMenu.gap.
                    int bottom = top + anchor.getHeight();
                    bottom -= getContentTop(context);
                    bottom -= PAAnydoor.getInstance().getTopPadding();
                    bottom -= anchor.getPaddingBottom();
                    params.topMargin = bottom + SecondMenu.gap;
                }
                else
                {
                    gravity |= Gravity.BOTTOM;
                    // This is the distance from the anchor's top edge to the screen bottom, less
                    // the paddings, so the menu's bottom edge sits gap pixels above the anchor.
                    int bottom = height - top;
                    bottom -= PAAnydoor.getInstance().getBottomPadding();
                    bottom -= anchor.getPaddingTop();
                    params.bottomMargin = bottom + SecondMenu.gap;

                    int decorViewBottom = anchor.getRootView().getBottom();
                    // 部分魅族机型上根视图底部比屏幕高度小30以上时,修正下边距
                    if (("MX4".equalsIgnoreCase(Build.MODEL)
                            || "M351".equalsIgnoreCase(Build.MODEL)
                            || "M353".equalsIgnoreCase(Build.MODEL)
                            || "M355".equalsIgnoreCase(Build.MODEL) || "M356"
                                .equalsIgnoreCase(Build.MODEL))
                            && height - decorViewBottom > 30)
                    {
                        params.bottomMargin -= 144;
                    }
                }

                // The menu aligns left when the anchor starts before three eighths of the width.
                // With width 1080, left 400 gives 535 < 540 (left), and left 405 gives 540
                // (right).
                if (left + eighthWidth < halfWidth)
                {
                    gravity |= Gravity.LEFT;
                    if (left > 0)
                    {
                        // A zero or negative x keeps the default margin of 0.
                        params.leftMargin = left;
                    }
                }
                else
                {
                    gravity |= Gravity.RIGHT;
                    int right = width - (left + anchor.getWidth());
                    right += anchor.getPaddingRight();
                    if (right > 0)
                    {
                        params.rightMargin = right;
                    }
                    // This is applied even when right was not positive, in which case the margin
                    // ends at -15.
                    params.rightMargin -= 15;
                }
                params.gravity = gravity;
                menu.setLayoutParams(params);
                return flag;
            }

        }
        // Reached when anchor, menu or context is null, and then no params are set.
        return false;
    }

    /**
     * Returns the top of the window's visible display frame, or 0 for a null context. A non-null
     * context must be an Activity, or the cast throws.
     */
    private static int getVisibleTop(Context context)
    {
        int visibleTop = 0;

        if (context == null)
        {
            return visibleTop;
        }

        Rect rect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        visibleTop = rect.top;

        return visibleTop;
    }

    /**
     * Returns the content view's top within its parent, or 0 for a null context. The context must
     * be an Activity.
     */
    private static int getContentTop(Context context)
    {
        int contentTop = 0;

        if (context == null)
        {
            return contentTop;
        }
        Window window = ((Activity) context).getWindow();
        View contentView = window.findViewById(Window.ID_ANDROID_CONTENT);

        contentTop = contentView.getTop();
        return contentTop;
    }

}
