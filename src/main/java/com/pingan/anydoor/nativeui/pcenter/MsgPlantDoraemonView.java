/*
 * Shows a single image that fades in, stays about three seconds, fades out and then hides the
 * whole view, driven by bus events. While attached to a window the view is registered on the
 * EventBus: an event of type 76 carries the bottom margin to show at, and type 77 hides at once.
 * Showing depends on DoraemonGuideManager allowing it, and hiding records through the same manager
 * that the image was shown. The image view is built on first show and reused afterwards.
 */
package com.pingan.anydoor.nativeui.pcenter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.Anim.ControlAnimaManager;
import com.pingan.anydoor.common.Anim.DoraemonGuideManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.utils.JarResources;

public class MsgPlantDoraemonView extends LinearLayout {
	private ImageView doraemonImage;
	private AlphaAnimation fadeInAnimation;
	private long lastShownAt;
	/**
	 * The fade-in's end listener reads this field when the fade-in finishes, so it must hold the
	 * fade-out by then.
	 */
	AlphaAnimation fadeOutAnimation;
	private long lastHiddenAt ;

	

	/**
	 * Receives each BusEvent posted while registered; other types are ignored. For type 76 the
	 * param must be an Integer, or the cast throws.
	 */
	public void onEventMainThread(BusEvent event) {
		switch (event.getType()) {
        case 76: {
            int height = (Integer) event.getParam();
            showAtHeight(height);            
            break;
        }
        case 77: {
        	hideDoraemon();
        	break;
        }
		}
	}
	/**
	 * Registration follows attach and detach so events arrive only while the view is in a window.
	 */
	protected void onAttachedToWindow () {
        super.onAttachedToWindow ();
        EventBus.getDefault().register(this);        
    }
    
    protected void onDetachedFromWindow () {
        super.onDetachedFromWindow ();
        EventBus.getDefault().unregister(this);
    }
    
    private void showAtHeight(int bottomMargin) {
        
        // When the manager refuses, nothing is shown, yet markShowed below still runs.
        if (DoraemonGuideManager.getInstance().canShowMsgPlant(PAAnydoor.getInstance().getContext())) {            
            if (getVisibility() == View.GONE) {
                setVisibility(View.VISIBLE);
            }

            // Margins are fixed on the first show only; later calls reuse the view and its params,
            // so a new height does not move the image. The bottom margin is the passed value minus
            // a dimension, e.g. 200 minus 40 gives 160.
            if (doraemonImage == null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) JarResources.getResources().getDimension(R.dimen.rym_msg_plant_doraemon_width) , 
                           (int) JarResources.getResources().getDimension(R.dimen.rym_msg_plant_doraemon_height));
                params.bottomMargin = bottomMargin - (int) JarResources.getResources().getDimension(R.dimen.rym_msg_doraemon_margin_bottom);
                params.leftMargin = (int) JarResources.getResources().getDimension(R.dimen.rym_msg_plant_doraemon_left);
                params.gravity = Gravity.BOTTOM;
                doraemonImage = new ImageView(getContext());
                doraemonImage.setImageDrawable(JarResources.getResources().getDrawable(R.drawable.rym_msgplant_doraemon));
                addView(doraemonImage, params);
                
            } 
            
            // Fades from 0 to 1 over 500 ms; fillAfter keeps the view opaque until the fade-out
            // replaces it.
            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(500);           
            fadeInAnimation.setFillAfter(true);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Chains to the fade-out, which waits 3000 ms and then fades over 500 ms, so
                    // the image is visible about 4 s in all.
                    setAnimation(fadeOutAnimation);
                    fadeOutAnimation.start();
                }
            });
            
            setAnimation(fadeInAnimation);
            fadeInAnimation.start();
            
            // Created after the fade-in starts; the fade-in's listener reads the field only when
            // it ends 500 ms later, by which time it holds this animation.
            fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f); 
            fadeOutAnimation.setDuration(500);           
            fadeOutAnimation.setStartOffset(3000);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                   // When the fade-out ends the view is hidden and the guide is marked as shown.
                   hideDoraemon();
                }
            });
        }
        // Runs whether or not the image was shown; 5 is passed as given.
        ControlAnimaManager.getInstance().markShowed(getContext(), 5, true);
    }
  
    
    
    public MsgPlantDoraemonView(Context context) {
        super(context);
    }
        
    /**
     * Same fade-in, hold and fade-out sequence as showAtHeight, without the manager check or the
     * markShowed call.
     */
    private void showAtHeightQuietly(int bottomMargin) {
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        if (doraemonImage == null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) JarResources.getResources().getDimension(R.dimen.rym_msg_plant_doraemon_width),
                    (int) JarResources.getResources().getDimension(R.dimen.rym_msg_plant_doraemon_height));
            params.bottomMargin = bottomMargin - (int) JarResources.getResources().getDimension(R.dimen.rym_msg_doraemon_margin_bottom);
            params.leftMargin = (int) JarResources.getResources().getDimension(R.dimen.rym_msg_plant_doraemon_left);
            params.gravity = Gravity.BOTTOM;
            doraemonImage = new ImageView(getContext());
            doraemonImage.setImageDrawable(JarResources.getResources().getDrawable(R.drawable.rym_msgplant_doraemon));
            addView(doraemonImage, params);

        }

        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setAnimation(fadeOutAnimation);
                fadeOutAnimation.start();
            }
        });

        setAnimation(fadeInAnimation);
        fadeInAnimation.start();

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setStartOffset(3000);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideDoraemon();
            }
        });
    }
    
    /**
     * Cancels both animations and clears the view's animation before hiding. GONE and
     * markMsgPlantShowed happen only when the view was visible, so a second call records nothing
     * new.
     */
    final void hideDoraemon(){
    	if(fadeInAnimation!=null){
    		fadeInAnimation.cancel();
    	}
    	if(fadeOutAnimation!=null){
    		fadeOutAnimation.cancel();
    	}
		clearAnimation();
        if (getVisibility() == View.VISIBLE) { 
           setVisibility(View.GONE);   
           DoraemonGuideManager.getInstance().markMsgPlantShowed(getContext(), true);
        }
    }
}
