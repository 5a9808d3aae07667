/*
 * Runs danmu playback on a looper thread: the public methods only post messages, and handleMessage
 * changes the playback state and calls into DanmuSurfaceView. The playback position is the
 * wall-clock time minus baseTime. It is fed to DanmuClock, and the difference that tick returns
 * decides whether a frame is drawn or the next tick is delayed. A start request is retried every
 * 100 ms until the ready message has been handled. After that, each frame tick schedules the next
 * one until a clear or destroy message sets stopped. Destroy also quits the looper unless it is
 * the main looper.
 */
package com.garrira.android.lumiworld.Danmu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.LinkedList;

public class DanmuPlayHandler extends Handler {


    public interface PlaybackListener {
        void onReady();

        void onTick(DanmuClock clock);
    }

    /**
     * Target spacing between frames in ms; the spare time returned by drawDanmus is compared
     * against it.
     */
    private static final int FRAME_INTERVAL = 16;

    private static final int MSG_DESTROY = 6;
    private static final int MSG_CLEAR_QUEUE = 7;
    private static final int MSG_HIDE = 9;
    private static final int MSG_RESET_START = 1;
    private static final int MSG_FRAME_TICK = 2;
    private static final int MSG_START_PLAY = 3;
    private static final int MSG_SEEK_TO = 4;
    private static final int MSG_READY = 5;
    private static final int MSG_START_SHOW = 8;

    private PlaybackListener listener;
    private DanmuSurfaceView surfaceView;

    private long position = 0L;
    private boolean stopped = true;
    private boolean ready;
    private boolean visible = true;
    /**
     * Wall-clock ms at which playback position zero would have been, e.g. starting at position
     * 5000 when the wall clock reads 1,000,000 gives baseTime 995,000.
     */
    private long baseTime;

    private LinkedList<Long> timestamps = new LinkedList<>();

    private DanmuClock clock;

    public DanmuPlayHandler(Looper looper, DanmuSurfaceView surfaceView, boolean show) {
        super(looper);
        this.visible = show;
        if (clock == null) {
            clock = new DanmuClock();
        }
        setSurfaceView(surfaceView);
    }

    private void setSurfaceView(DanmuSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void reset() {
        // Every pending message is dropped first, so the destroy message is not queued behind
        // frame ticks or start retries.
        removeCallbacksAndMessages(null);
        sendEmptyMessage(MSG_DESTROY);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RESET_START:
                // A null obj restarts from position zero.
                Long time = (Long) msg.obj;
                if (time != null) {
                    this.position = time;
                } else {
                    this.position = 0L;
                }
                surfaceView.reset();
                // falls through to start playback from the new position
            case MSG_START_PLAY:
                stopped = false;
                if (ready) {
                    baseTime = System.currentTimeMillis() - position;
                    // Sets lastTime to the start position, so the first frame tick's difference is
                    // measured from here and not from an older value.
                    clock.tick(position);
                    // Cancels any queued start retries so only one frame loop begins.
                    removeMessages(MSG_START_PLAY);
                    sendEmptyMessage(MSG_FRAME_TICK);
                    surfaceView.drawDanmus();
                } else {
                    // stopped is already false, so this retry keeps trying every 100 ms until the
                    // ready flag is set.
                    sendEmptyMessageDelayed(MSG_START_PLAY, 100L);
                }
                break;
            case MSG_FRAME_TICK:
                if (!stopped) {
                    long nowTime = System.currentTimeMillis();
                    // The elapsed playback ms since the previous tick; for example, now 1,010,000
                    // with baseTime 995,000 gives position 15,000.
                    long clockTick = clock.tick(nowTime - baseTime);

                    if (listener != null) {
                        listener.onTick(clock);
                    }

                    if (clockTick < 0) {
                        // we are ahead of time, wait for a while
                        this.removeMessages(MSG_FRAME_TICK);
                        // A tick of -20 gives a delay of 80 ms before the next frame.
                        this.sendEmptyMessageDelayed(MSG_FRAME_TICK, 60 - clockTick);
                        break;
                    } else {
                        // draw danmu
                        long spareTime = surfaceView.drawDanmus();
                        this.removeMessages(MSG_FRAME_TICK);
                        // A result of -1 from drawDanmus skips the normal pacing and retries after
                        // 100 ms.
                        if (spareTime == -1) {
                            this.sendEmptyMessageDelayed(MSG_FRAME_TICK, 100);
                            break;
                        }
                        if (spareTime <= FRAME_INTERVAL) {
                            this.sendEmptyMessage(MSG_FRAME_TICK);
                            // The next tick is posted first, but sleep blocks this looper thread,
                            // so it runs only afterwards; a spare time of 6 sleeps for 10 ms.
                            SystemClock.sleep(FRAME_INTERVAL - spareTime);
                        } else {
                            this.sendEmptyMessage(MSG_FRAME_TICK);
                        }
                    }
                }
                break;
            case MSG_CLEAR_QUEUE:
            case MSG_DESTROY:
                // Both clear and destroy stop the loop, and position keeps the clock's last value
                // so a later start resumes from there.
                removeCallbacksAndMessages(null);
                stopped = true;
                timestamps.clear();
                position = clock.lastTime;
                // Only destroy quits, and never the main looper, which the platform does not allow
                // to quit.
                if (msg.what == MSG_DESTROY && getLooper() != Looper.getMainLooper()) {
                    getLooper().quit();
                }
                break;
            case MSG_READY:
                // Drops duplicate ready messages that are still queued.
                removeMessages(MSG_READY);
                if (listener != null) {
                    listener.onReady();
                }
                // Pending start retries see this flag on their next attempt and then begin
                // drawing.
                ready = true;
                break;
            case MSG_SEEK_TO:
                Long offset = (Long) msg.obj;
                // A positive offset lowers baseTime, so the position moves forward: position 10000
                // with offset 3000 becomes 13000.
                baseTime -= offset;
                clock.tick(System.currentTimeMillis() - baseTime);
                position = clock.lastTime;
                removeMessages(MSG_START_PLAY);
                // The restart recomputes baseTime from the updated position and restarts the frame
                // loop.
                sendEmptyMessage(MSG_START_PLAY);
                break;
            case MSG_START_SHOW:
                Long startTime = (Long) msg.obj;
                if (surfaceView != null) {
                    surfaceView.clearDanmus();
                    // The reset message sets the position from startTime and then falls through to
                    // start playback.
                    obtainMessage(MSG_RESET_START, startTime).sendToTarget();
                }
                visible = true;
                break;
            case MSG_HIDE:
                if (surfaceView != null) {
                    surfaceView.clearDanmus();
                }
                // This only clears what is drawn and changes the flag; the frame loop keeps
                // running unless it is stopped separately.
                visible = false;
                break;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void start() {
        // The work happens later on the handler's looper thread, not on the caller's thread.
        sendEmptyMessage(MSG_START_PLAY);
    }

    public void signalReady() {
        sendEmptyMessage(MSG_READY);
    }

    public void stop() {
        sendEmptyMessage(MSG_CLEAR_QUEUE);
    }

    public boolean isVisible() {
        return visible;
    }


}
