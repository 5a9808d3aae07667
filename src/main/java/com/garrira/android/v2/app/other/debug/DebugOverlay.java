/*
 * Shows debug panels as overlay windows added straight to the WindowManager, on top of the app's
 * activities. toggleFloatView inflates one draggable panel per tag string and stores it in
 * taggedViews under that tag; calling it again for the same tag while the panel is attached
 * removes it. The three named toggles only choose the tag. toggleMemoryMonitor adds a single
 * pass-through text overlay and a Timer that samples memory and traffic on its own thread once a
 * second, then posts the text to the main looper. Both kinds of overlay take their window type
 * from overlayWindowType.
 */
package com.garrira.android.v2.app.other.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Process;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.component.GlobalApp;

import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class DebugOverlay {
    private static final String TAG = DebugOverlay.class.getSimpleName();
    private static View floatView = null;
    /**
     * Read in two places: toggleFloatView uses it to decide between removing and adding a panel,
     * and the drag listener uses it to find the view to move.
     */
    public static WeakHashMap<String, View> taggedViews = new WeakHashMap<String, View>(2);

    public static void togglePointInfo(final Activity act) {
        toggleFloatView(act, "埋点信息");
    }

    public static void toggleTaskInfo(final Activity act) {
        toggleFloatView(act, "Activity Task信息");
    }

    public static void toggleH5Info(final Activity act) {
        toggleFloatView(act, "H5测试信息");
    }


    public static void reset() {
    }



    /**
     * A panel counts as shown only if it is in the map and still has a parent. Otherwise a new one
     * is inflated and added, and put replaces any stale entry for the tag.
     */
    public static void toggleFloatView(final Activity act, final String tag) {
        final WindowManager wm
                = (WindowManager) act.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View anyView = taggedViews.get(tag);
        if (anyView != null && anyView.getParent() != null) {
            if (anyView != null) {
                wm.removeView(anyView);
                taggedViews.remove(tag);
            }
        } else {
            // Inflating with a null root ignores the layout root's own size attributes; the
            // WRAP_CONTENT window params below set the size instead.
            final View view = LayoutInflater.from(act).inflate(R.layout.rexy_float_activity_task_inf, null);
            view.setTag(tag);
            taggedViews.put(tag, view);
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = overlayWindowType();
            //不可获焦点
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            //默认在顶部
            params.gravity = Gravity.TOP;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            wm.addView(view, params);
            //设置拖动
            final View dragView = view.findViewById(R.id.aty_task_head);
            // The header carries the same tag, so the listener looks the panel up through
            // taggedViews instead of holding a reference to it.
            dragView.setTag(tag);
            // Being clickable makes the header's own touch handling consume ACTION_DOWN, so later
            // ACTION_MOVE events keep reaching this listener even though it returns false.
            dragView.setClickable(true);


            // Raw coordinates are screen-based, and each move shifts the shared params by the
            // finger's travel since the last event. For example, a down at (100,200) followed by a
            // move to (130,190) adds 30 to x and -10 to y, and the same params object is then
            // re-applied.
            dragView.setOnTouchListener(new View.OnTouchListener() {
                float startX;
                float startY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getRawX();
                            startY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float endX = event.getRawX();
                            float endY = event.getRawY();

                            //更新浮动窗口位置参数
                            params.x += (endX - startX);
                            params.y += (endY - startY);
                            startX = endX;
                            startY = endY;
                            if (taggedViews.get(v.getTag()) != null) {
                                wm.updateViewLayout(taggedViews.get(v.getTag()), params);
                            }
                            break;
                    }
                    return false;
                }
            });

        }
    }


    /**
     * Non-null exactly while the monitor overlay is shown, so it doubles as the on/off state; the
     * timer thread reads it too.
     */
    private static TextView memoryText;
    private static Timer refreshTimer;

    /**
     * Byte counters from the previous tick. Zero means no sample yet, so the first tick reports 0
     * KB.
     */
    private static long lastRxBytes = 0;
    private static long lastTxBytes = 0;

    /**
     * Works from the application context rather than an activity. Turning off removes the view,
     * cancels the timer and clears both fields, and the next call then builds everything anew.
     */
    public static void toggleMemoryMonitor() {
        Context ctx = GlobalApp.getApp();

        WindowManager wm;
        // The getSystemService(Class) overload exists only from API 23, which is why the lookup
        // branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            wm = ctx.getSystemService(WindowManager.class);
        } else {
            wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        }

        if (memoryText != null) {
            wm.removeView(memoryText);
            refreshTimer.cancel();
            memoryText = null;
            refreshTimer = null;
        } else {
            memoryText = new TextView(ctx);
            memoryText.setBackgroundColor(Color.argb(127, 0, 0, 0));

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = overlayWindowType();
            params.format = PixelFormat.RGBA_8888;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // Touches fall through to the windows beneath, unlike the draggable panels.
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            wm.addView(memoryText, params);

            refreshTimer = new Timer();
            // Runs immediately and then every 1000 ms on the Timer's own thread, so it never
            // touches the view directly.
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (memoryText == null) {
                        return;
                    }

                    // dalvikPss and nativePss are in kilobytes, so dividing by 1024.0 gives MB;
                    // for example, 20480 shows as 20.00 MB.
                    Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
                    Debug.getMemoryInfo(memInfo);

                    long rxBytes = TrafficStats.getUidRxBytes(Process.myUid());
                    long txBytes = TrafficStats.getUidTxBytes(Process.myUid());

                    if (lastRxBytes == 0) {
                        lastRxBytes = rxBytes;
                    }

                    if (lastTxBytes == 0) {
                        lastTxBytes = txBytes;
                    }

                    // The traffic figures are bytes since the previous tick, divided into KB. If
                    // receive grew from 1,000,000 to 1,051,200, the text shows 50.00 KB.
                    final String text = String.format("dalvik: %.2f MB, native: %.2f MB\nreceive: %.2f KB, transmit: %.2f KB",
                            memInfo.dalvikPss / 1024.0,
                            memInfo.nativePss / 1024.0,
                            (rxBytes - lastRxBytes) / 1024.0,
                            (txBytes - lastTxBytes) / 1024.0);

                    lastRxBytes = rxBytes;
                    lastTxBytes = txBytes;

                    // The TextView may only be changed on the main thread. The null check inside
                    // the Runnable catches a toggle-off that happens between post and run.
                    Handler handler = new Handler(ctx.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (memoryText != null) {
                                memoryText.setText(text);
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /**
     * Returns TYPE_TOAST for API 19 through 23 (KitKat up to, but not including, Nougat) and
     * TYPE_SYSTEM_ALERT below and above that range.
     */
    public static int overlayWindowType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                ? WindowManager.LayoutParams.TYPE_TOAST
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }
}
