/*
 * Shows a full-width banner image pinned to the bottom of its layout, with an optional second
 * image above it, then slides the banner off to the left after a configurable delay. A caller
 * passes the image to setDrawable, attaches the view and calls slideOutAfterDelay. The animation
 * listener reports show and hide to BannerManager, records the shown state on ControlAnimaManager,
 * posts bus events and logs display, dwell time and click events to TalkingData. A click opens the
 * banner link through BannerManager and, when that succeeds, cancels the slide and hides the view.
 * Detaching recycles whichever image setDrawable stored.
 */
package com.pingan.anydoor.nativeui.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.Anim.ControlAnimaManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.banner.BannerManager;

import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 运营位view
 */
public class BannerView extends RelativeLayout {

    /**
     * Bottom-aligned view that holds the banner image and takes clicks; it is created in init, so
     * setDrawable and bindClickListener depend on the constructor running init first.
     */
    private GifImageView gifView;

    /**
     * Set only by the gif branch of setDrawable and kept so onDetachedFromWindow can recycle it.
     */
    private GifDrawable gifDrawable;

    /**
     * Set only by the non-gif branch of setDrawable; its bitmap is recycled on detach.
     */
    private Drawable drawable;

    private static final String TAG = BannerView.class.getSimpleName();

    /**
     * Reads the delay in seconds from the "anyDoor_preferences" store and returns it in
     * milliseconds. A missing context, a missing key and a stored 0 all fall back to 3 seconds: a
     * stored 5 gives 5000, and no setting gives 3000. A negative stored value is passed through
     * unchanged.
     */
    private static int getDuration() {
        int duration = 0;
        Context context = PAAnydoor.getInstance().getContext();
        if (context != null) {
            SharedPreferences share = context.getSharedPreferences(
                    "anyDoor_preferences", Context.MODE_PRIVATE);
            duration = share.getInt("displayDuration", duration);
        }
        if (duration == 0) {
            // 默认3秒
            duration = 3;
        }
        return duration * 1000;
    }

    public BannerView(Context context) {
        super(context);

        init();

        bindClickListener();
    }

    private void init() {
        // The banner spans the screen width; its height is the default plugin width from
        // ScreenScale.
        int width = CommonTools.getScreenWidth(getContext());
        int height = ScreenScale.getInstance().getDefaultPluginWidth();

        gifView = new GifImageView(getContext());
        LayoutParams gifViewParams = new LayoutParams(width, height);
        gifViewParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(gifView, gifViewParams);

        // 今日品牌动画开启的话运营位需要添加动画区
        if (ControlAnimaManager.getInstance().isEnabled()) {
            // The extra image is scalePixels(190) wide and scalePixels(226) taller than the
            // banner. Both views are bottom-aligned, so it rises above the banner's top edge.
            LayoutParams imageViewParams = new LayoutParams(ScreenScale
                    .getInstance().scalePixels(190), height + ScreenScale
                    .getInstance().scalePixels(226));
            imageViewParams.addRule(ALIGN_PARENT_BOTTOM);
            ImageView image = new ImageView(getContext());
            image.setLayoutParams(imageViewParams);
            image.setImageDrawable(JarResources.getResources().getDrawable(
                    R.drawable.doraemon_banner));
            // It is added after gifView, so it is drawn over the banner where the two overlap.
            addView(image);
        }
    }

    /**
     * Detaches this view from its parent ViewGroup, or does nothing when it has none.
     */
    public void removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void slideOutAfterDelay() {
        int range = CommonTools.getScreenWidth(getContext());
        // The slide covers one full screen width, so the banner finishes completely off screen.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, -range, 0, 0);
        translateAnimation.setDuration(800);
        // The slide waits getDuration() milliseconds before its 800 ms run, which is 3000 ms when
        // no value is stored.
        translateAnimation.setStartOffset(getDuration());
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            // Holds the start timestamp until onAnimationEnd replaces it with the elapsed
            // milliseconds.
            private long startTime = 0;

            @Override
            public void onAnimationEnd(Animation animation) {
                // 关闭banner动画
                BannerManager.getInstance().notifyHide();

                if (BannerView.this.getParent() != null) {
                    ((ViewGroup) BannerView.this.getParent())
                            .removeView(BannerView.this);
                }

                // 修改现状为完成运营位展示
                ControlAnimaManager.getInstance().setShowedState(4, false);

                EventBus.getDefault().post(new BusEvent(66, null));
                EventBus.getDefault().post(new BusEvent(70, null));
                EventBus.getDefault().post(new BusEvent(43, null));

                // Elapsed time between onAnimationStart and this callback.
                startTime = System.currentTimeMillis() - startTime;
                Map<String, String> map = new HashMap<String, String>();
                // Integer division drops everything below 10 ms before the value is turned into
                // seconds: 3847 ms becomes 3840 and is logged as "3.84s".
                map.put("Duration", ((startTime / 10) * 10) / 1000f + "s"); // 精确到0.01
                String te = PreferencesUtils.getString3(PAAnydoor.getInstance().getContext(), "bnbannerName");
                // A null name is logged as the placeholder, but an empty name is logged unchanged.
                map.put("BannerName", te != null ? te : "未命名");
                TalkingDataTracker.setTalkingData("首屏运营位", "运营位停留时长", map);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                // 修改现状为开启动画展示
                ControlAnimaManager.getInstance().setShowedState(4, true);
                BannerManager.getInstance().notifyShow();

                startTime = System.currentTimeMillis();
            }
        });
        this.startAnimation(translateAnimation);

        // The display event is logged as soon as the slide is scheduled. Here both null and empty
        // names are replaced by the placeholder.
        Map<String, String> map = new HashMap<String, String>();
        String te = PreferencesUtils.getString3(PAAnydoor.getInstance().getContext(), "bnbannerName");
        map.put("BannerName", TextUtils.isEmpty(te) ? "未命名" : te);
        TalkingDataTracker.setTalkingData("首屏运营位", "运营位展示", map);
    }

    /**
     * The stored "bnimgType" decides how the image is shown. "gif" in any letter case requires a
     * GifDrawable, since the cast throws ClassCastException otherwise, and sets it as the
     * background. Any other type, including null, shows the drawable as a center-cropped image.
     */
    public void setDrawable(Drawable drawable) {

        BannerManager.getInstance();
        String type = PreferencesUtils.getString3(PAAnydoor
                .getInstance().getContext(), "bnimgType");

        String gif = "gif";
        if ((gif).equalsIgnoreCase(type)) {

            gifDrawable = (GifDrawable) drawable;

            gifView.setBackgroundDrawable(drawable);
        } else {

            this.drawable = drawable;

            gifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            gifView.setImageDrawable(drawable);
        }

    }

    private void bindClickListener() {

        gifView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // On true the slide is cancelled and the view is only set to GONE, so it stays in
                // its parent.
                final boolean b = BannerManager.getInstance().openBannerLink();

                if (b) {

                    BannerView.this.clearAnimation();

                    BannerView.this.setVisibility(View.GONE);
                }

                // The click is logged whether or not the link opened.
                Map<String, String> map = new HashMap<String, String>();
                String te = PreferencesUtils.getString3(PAAnydoor.getInstance().getContext(), "bnbannerName");
                map.put("BannerName", te != null ? te : "未命名");
                TalkingDataTracker.setTalkingData("首屏运营位", "运营位点击", map);
            }
        });

    }

    /**
     * Stops any animation and recycles the stored image. A recycled bitmap cannot be drawn, so the
     * view is not meant to be shown again after this.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        clearAnimation();

        // for gif
        if (null != gifDrawable && !gifDrawable.isRecycled()) {
            gifDrawable.recycle();
            gifDrawable = null;
        }

        // for png
        if (null != drawable) {
            // This cast requires the non-gif drawable passed to setDrawable to be a
            // BitmapDrawable.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (null != bitmapDrawable) {
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
