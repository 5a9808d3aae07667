/*
 * Provides a "like" toggle drawn with an icon font, whose liked state is saved in private shared
 * preferences under the view's tag. Setting a tag loads the saved state and applies it without
 * animation. Calling updateLikeState with animation shows the liked icon and plays a scale pulse.
 * When the pulse ends, true is written under the current tag, so a like is stored only after its
 * animation finishes and is never stored as false.
 */
package com.garrira.android.stock.page.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Checkable;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.stock.R;

public class AnimTextView extends TextView implements Checkable {
    /**
     * Names the preferences file, which holds one boolean per tag string.
     */
    private final String likeStatusKey = getClass().getSimpleName() + ".KEY_LIKE_STATUS";
    private final String checkedStatusKey = "CHECKED_STAUTS_KEY";
    private Context context;
    private boolean checked;
    private Animation scaleAnimation;

    public AnimTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AnimTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The glyphs come from this shared icon typeface, so the like strings render as icons rather
     * than plain characters.
     */
    private void init(Context context) {
        setTypeface(GlobalApp.iconFont);
        this.context = context;
    }

    public void updateLikeState(boolean checked, boolean isAnimate) {
        this.checked = checked;
        if (!checked) {
            setText(R.string.icon_font_like_default);
            setTextColor(context.getResources().getColor(R.color.color_common_3));
        } else {
            setText(R.string.icon_font_like_focus);
            setTextColor(context.getResources().getColor(R.color.color_strong_1));
        }

        // Animating always switches to the liked icon, even when checked is false, while the
        // colour and the checked field follow the checked argument.
        if (isAnimate) {
            setText(R.string.icon_font_like_focus);
            playScaleAnimation();
        }
    }


    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // Tags are read as String.valueOf(tag), so a null tag reads and writes under the key
        // "null".
        setChecked(readCheckedState(String.valueOf(tag)));
    }

    private boolean readCheckedState(String tag) {
        SharedPreferences preferences = getContext().getSharedPreferences(likeStatusKey, Context.MODE_PRIVATE);
        return preferences.getBoolean(tag, false);
    }

    private void saveCheckedState() {
        String tag = String.valueOf(getTag());
        SharedPreferences preferences = getContext().getSharedPreferences(likeStatusKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(tag, true);
        editor.commit();
    }

    @Override
    public void setChecked(boolean checked) {
        updateLikeState(checked, false);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {

    }

    private void createScaleAnimation() {
        // The view grows from 1.0 to 1.2 times its size around a pivot fixed at 50 by 50 pixels.
        // There is no fill-after, so it snaps back to normal size at the end of the 600ms run.
        scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, 50f, 50f);
        scaleAnimation.setDuration(600);
        scaleAnimation.setInterpolator(new DecelerateInterpolator() {
                    public float getInterpolation(float input) {
                        return super.getInterpolation(input);
                    }
                }
        );
    }

    private void playScaleAnimation() {
        // A new animation is built for every play, so each pulse gets its own listener and saves
        // state once.
        createScaleAnimation();
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("AnimImageView", "start");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.i("AnimImageView", "start");
                saveCheckedState();
            }
        });

        startAnimation(scaleAnimation);
    }
}
