/*
 * Shows a push message as a black strip along the bottom of an Activity's content, animates it in,
 * and hides it after a fixed delay. show loads the sizes and calls createBar, which adds the view,
 * stores tags for ClickListener and starts the entrance. The bar scales and fades in at once.
 * ShowRunnable slides the text in 100 ms later and posts a HideRunnable 3000 ms after that, which
 * reverses both. Mode 0 means enter and any other mode means leave. The singleton is dropped
 * whenever a bar animation starts.
 */
package com.pingan.anydoor.nativeui.push;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.module.push.model.ADPushMsgInfo;

/**
 * 底部推送消息条
 */
public final class PushMessageBar
{

    /**
     * animateBar's listener resets this to null, so a later getInstance can return a different
     * object.
     */
    protected static PushMessageBar instance;

    /**
     * Set by createBar and cleared when the leave animation ends. After that, animateBar starts no
     * animation.
     */
    private RelativeLayout messageBar;

    private static int defaultStatus;

    private static int status = 1;

    /** 消息栏高度 */
    private int barHeight;

    /** 消息文字距离左侧距离 **/
    private int barLeftMargin;

    /** 消息文字大小 **/
    private int textSize;

    private PushMessageBar()
    {
    }

    public static PushMessageBar getInstance()
    {
        if (instance == null)
        {
            instance = new PushMessageBar();
        }
        return instance;
    }

    /**
     * Without resources the sizes keep their previous values, which are 0 on a new instance.
     */
    private void loadDimensions()
    {
        if (JarResources.getResources() != null)
        {
            this.barHeight = (int) JarResources.getResources().getDimension(
                    R.dimen.rym_h5_messagebar_height);
            this.barLeftMargin = (int) JarResources.getResources().getDimension(
                    R.dimen.rym_h5_messageView_left_margin);
            this.textSize = (int) JarResources.getResources().getDimension(
                    R.dimen.rym_h5_message_text_size);
        }
    }

    private void release()
    {
        this.messageBar = null;
    }

    /**
     * View.setTag(int, Object) needs resource IDs as keys, so ids from R are used.
     */
    static final int TAG_INFO = R.id.anydoor_push_tag_info;
    static final int TAG_PLUGIN_ID = R.id.anydoor_push_tag_plugin_id;

    /**
     * 显示消息条
     * 
     * @param activity
     *            Activity
     * @param source
     *            ADPushMsgInfo
     * @param pluginId
     *            插件ID
     */
    public final void show(Activity activity, ADPushMsgInfo source, String pluginId)
    {
        // source must be non-null because createBar reads its content.
        if (activity == null)
        {
            return;
        }
        activity.getWindow().closeAllPanels();

        loadDimensions();
        createBar(activity, source, pluginId);
    }

    private void createBar(final Activity activity, ADPushMsgInfo source,
            String pluginId)
    {

        messageBar = new RelativeLayout(activity);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlParams.leftMargin = barLeftMargin;
        TextView messageText = new TextView(activity);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        messageText.setTextColor(Color.WHITE);
        messageText.setText(source.getContent());
        messageBar.addView(messageText, rlParams);
        // Hidden until slideBar runs with mode 0, 100 ms after the bar starts growing.
        messageText.setVisibility(View.INVISIBLE);
        messageBar.setBackgroundColor(Color.BLACK);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, barHeight);
        // The strip is full width, barHeight tall and pinned to the bottom, placed over the
        // existing content.
        params.gravity = Gravity.BOTTOM;
        activity.getWindow().addContentView(messageBar, params);

        // ClickListener reads these back with the same keys, so both sides must change
        // together.
        messageBar.setTag(TAG_INFO, source);
        messageBar.setTag(TAG_PLUGIN_ID, pluginId);
        startEntrance(messageText);

        this.bindClick(activity);

    }

    private void startEntrance(final TextView messageText)
    {
        animateBar(0);
        // The Handler uses the calling thread's Looper, so show must run on a thread that has one.
        Handler handler = new Handler();
        handler.postDelayed(new ShowRunnable(this,messageText), 100);
    }
    
    
    void slideBar(TextView messageText, int status)
    {
        if (messageText != null)
        {

            TranslateAnimation t;
            // Mode 0 slides the text up into place from one parent height below. Other modes slide
            // it down by the same amount.
            if (status == 0)
            {
                t = createSlide(0);
            }
            else
            {
                t = createSlide(1);
            }
            
            t.setDuration(600);

            messageText.startAnimation(t);

            if (status == 0)
            {
                messageText.setVisibility(View.VISIBLE);
            }
            else
            {
                messageText.setVisibility(View.INVISIBLE);
            }

        }
    }

    void scheduleHide(final TextView messageText, final int status)
    {

        Handler handler = new Handler();
        Runnable r = new HideRunnable(this, status, messageText);
        // Counted from when ShowRunnable runs, so the exit starts about 3.1 s after show.
        handler.postDelayed(r, 3000);

    }
    
    
     void animateBar(final int mode) {
    		
       
        ScaleAnimation s = null;
        // Mode 0 grows the bar's height from zero with its bottom edge fixed, fading from 0.3 to
        // 0.8 alpha. Other modes reverse both.
        if(mode == 0){
            s = createScale(0);
        }else{
            s = createScale(1);
        }
        s.setDuration(500);
        s.setFillAfter(false);
        AnimationSet aSet = new AnimationSet(false);
        aSet.addAnimation(s);
        AlphaAnimation a = null;
        if(mode == 0){
            a = createAlpha(0);
        }else{
            a = createAlpha(1);
        }
        a.setDuration(500);
        a.setFillAfter(false);
        aSet.addAnimation(a);
        
        // With no bar nothing animates, the listener never fires, and instance stays set.
        if(messageBar!=null){
             messageBar.startAnimation(aSet);
        }
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                // Later calls to show get a new object, while this one still runs its pending
                // runnables.
                if (instance != null) {
                    instance = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Only the leave animation hides the bar and drops the reference.
                if (mode == 1) {
                    if (messageBar != null) {
                        messageBar.setVisibility(View.GONE);
                        messageBar = null;
                    }
                }
            }
        });
    }

    /**
     * Y offsets are fractions of the parent's height; X never moves.
     */
    private static TranslateAnimation createSlide(int status)
    {
        TranslateAnimation t;
        if (status == 0)
        {
            t = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f);
        }
        else
        {
            t = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                    1.0f);
        }
        return t;
    }

    /**
     * Replays the entrance animation; status is not read.
     */
    private void restoreBar(int status)
    {
        animateBar(0);
    }

    private static AlphaAnimation createAlpha(int status)
    {
        AlphaAnimation a;
        if (status == 0)
        {
            a = new AlphaAnimation(0.3F, 0.8F);
        }
        else
        {
            a = new AlphaAnimation(0.8F, 0.3F);
        }
        return a;
    }

    private static ScaleAnimation createScale(int status)
    {
        ScaleAnimation s = null;
        if (status == 0)
        {
            s = new ScaleAnimation(1.0F, 1.0F, 0.0F, 1.0F,
                    Animation.RELATIVE_TO_SELF, 1.0F,
                    Animation.RELATIVE_TO_SELF, 1.0F);
        }
        else
        {
            s = new ScaleAnimation(1.0F, 1.0F, 1.0F, 0.0F,
                    Animation.RELATIVE_TO_SELF, 1.0F,
                    Animation.RELATIVE_TO_SELF, 1.0F);
        }
        return s;
    }

    /**
     * The listener gets the activity so that a click can check the toggle and open the message
     * there.
     */
    private void bindClick(Activity activity)
    {
        if (messageBar != null)
        {
            messageBar.setOnClickListener(new ClickListener(this,activity));
        }

    }

}
