/*
 * A ProgressBar that advances itself by posting itself as a Runnable to its own Handler, one unit
 * per tick. start resets to 0 of 100 and, with autoProgress on, ticks every 12ms until elapsed
 * reaches 80, then stops and waits. finish clears loading, so ticks resume every 10ms up to 100,
 * where the dismiss animation plays and the bar is hidden. With autoProgress off, start goes
 * straight to finish, which hides the bar at once.
 */
package garrira.android.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.garrira.android.component.R;

public class ListProgressBar extends ProgressBar implements Runnable {

    private Handler handler;
    private Animation dismissAnimation;

    private int elapsed;
    private boolean loading;
    private boolean autoProgress;

    public ListProgressBar(Context context) {
        super(context);
        // Handler() binds to the looper of the thread running the constructor, so run executes on
        // that thread.
        handler = new Handler();
        elapsed = 0;
        loading = false;
        autoProgress = true;
        initAnimation();
    }

    public ListProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        handler = new Handler();
        elapsed = 0;
        loading = false;
        autoProgress = true;
        initAnimation();
    }

    public ListProgressBar(Context context, AttributeSet attributeSet,
                           int defStyle) {
        super(context, attributeSet, defStyle);
        handler = new Handler();
        elapsed = 0;
        loading = false;
        autoProgress = true;
        initAnimation();
    }

    private void initAnimation() {
        dismissAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.progress_dismiss);
    }

    @Override
    public void run() {
        // progress and elapsed rise together from 0 after start, so the bar shows elapsed out of
        // 100.
        ++elapsed;

        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }

        incrementProgressBy(1);

        if (loading) {
            // Example: from start, 80 ticks 12ms apart take about 960ms to reach 80%.
            if (elapsed >= 80) {
                handler.removeCallbacks(this);
            } else {
                handler.postDelayed(this, 12);
            }
        } else {
            if (elapsed >= 100) {
                startAnimation(dismissAnimation);
                setVisibility(View.GONE);
                handler.removeCallbacks(this);
            } else {
                handler.postDelayed(this, 10);
            }
        }
    }

    public void setAutoProgress(boolean autoProgress) {
        this.autoProgress = autoProgress;
    }

    public void start() {
        setMax(100);
        setProgress(0);
        loading = true;

        if (autoProgress) {
            elapsed = 0;
            handler.post(this);
        } else {
            finish();
        }
    }

    public void finish() {
        loading = false;

        if (autoProgress) {
            // A bar that is still visible resumes from its current count; a hidden one only has
            // elapsed reset.
            if (getVisibility() == VISIBLE) {
                handler.post(this);
            } else {
                elapsed = 0;
            }
        } else {
            startAnimation(dismissAnimation);
            setVisibility(View.GONE);
            handler.removeCallbacks(this);
            elapsed = 0;
        }
    }
}
