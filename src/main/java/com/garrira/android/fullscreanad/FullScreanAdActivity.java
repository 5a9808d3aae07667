/*
 * Shows a full-screen splash ad for 3.5 seconds, then moves on. initViews takes the current ad
 * from FullScreanAdManager and loads its cached image. onResume starts a Timer whose task posts
 * message 1000 to timerHandler, which stops the countdown and calls enterNextScreen. Tapping skip
 * leaves at once, and tapping the ad opens its schema when it has one. Leaving opens the help
 * screen after an install or update, or otherwise just finishes; shows, skips and clicks are
 * reported to analytics.
 */
package com.garrira.android.fullscreanad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.R;
import com.garrira.android.activity.UserHelpActivity;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.fullscreanad.FullScreanAdConfigModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class FullScreanAdActivity extends GarriraBaseActivityV2 implements View.OnClickListener {

    // UI
    private View rootView;
    private SimpleDraweeView adImage;
    private TextView versionText;
    private Button skipButton;

    // Timer
    private Timer timer = new Timer();
    private FullScreanAdConfigModel.FullScreanAdBean adBean;

    /**
     * The TimerTask runs on the Timer's own thread, so it only sends a message here and the screen
     * change happens on the handler's thread.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    int count = msg.arg1;
                    stopCountdown();
                    enterNextScreen();
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void initViews() {
        rootView = getLayoutInflater().inflate(R.layout.activity_fullscrean_ad, null);
        adImage = (SimpleDraweeView) rootView.findViewById(R.id.full_ad);
        versionText = (TextView) rootView.findViewById(R.id.app_version);
        skipButton = (Button) rootView.findViewById(R.id.skip_btn);

        skipButton.setOnClickListener(this);
        adImage.setOnClickListener(this);

        setContentView(rootView);

        loadCurrentAd();
        setAdLayout();
        loadAdImage();
        versionText.setText("V" + DeviceUtils2.getAppVersion());
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCountdown();
        trackAdEvent("shanping_show");
    }

    private void startCountdown() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(1000);
            }
        };
        // The delay is 3500 ms, scheduled once for each onResume.
        timer.schedule(task, 3500L);
    }

    private void loadCurrentAd() {
        adBean = FullScreanAdManager.getInstance().getCurrentAd();
        // With no ad, or an ad without an id, the screen finishes at once. initViews still goes on
        // to lay out and load the image afterwards.
        if (adBean == null || StringUtils.isEmpty(adBean.id)) {
            enterNextScreen();
        }
    }

    private void setAdLayout() {
        float width = AppStateCache.getInstance().getScreenWidth();
        // The image is sized to the screen width with a 2:3 width-to-height ratio; a width of 1080
        // px gives 1080 by 1620.
        float height = width * 1.5f;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) width, (int) height);
        adImage.setLayoutParams(layoutParams);
        adImage.setAnimation(null);
    }

    private void loadAdImage() {
        // getAdUri returns null when the current ad's file is missing, so display receives a null
        // URI in that case.
        ImageDisplayer.with(adImage).scaleType(ScalingUtils.ScaleType.FIT_XY).display(FullScreanAdManager.getInstance().getAdUri());
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.skip_btn:
                stopCountdown();
                enterNextScreen();
                trackAdEvent("shanping_skip");
                break;
            case R.id.full_ad:
                // Ad taps count only when the ad has both a schema and an id; otherwise the tap is
                // ignored and the countdown continues.
                if (hasValidAd()) {
                    stopCountdown();
                    openAdLink();
                    trackAdEvent("shanping_click");
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private boolean hasValidAd() {
        return adBean != null && !StringUtils.isEmpty(adBean.schema) && !StringUtils.isEmpty(adBean.id);
    }

    /**
     * Besides cancelling the timer, this makes the ad and the skip button unclickable, so a second
     * tap cannot start another navigation.
     */
    public void stopCountdown() {
        if (timer != null) {
            timer.cancel();
        }
        adImage.setClickable(false);
        skipButton.setClickable(false);
    }

    /**
     * Compares the version saved under current_app_version with the running one. If they differ,
     * it saves the new version and opens UserHelpActivity. app_status is new_install when nothing
     * was saved before and update otherwise. When the versions match, it only finishes.
     */
    private void enterNextScreen() {
        String previous = SharedPrefsHelper.getInstance().getStringOrDefault("current_app_version", "");
        String current = DeviceUtils2.getAppVersion();

        if (!previous.equals(current)) {
            SharedPrefsHelper.getInstance().saveString("current_app_version", current);
            Intent intent = new Intent(this, UserHelpActivity.class);
            if (StringUtils.isEmpty(previous)) {
                intent.putExtra("app_status", "new_install");
            } else {
                intent.putExtra("app_status", "update");
            }
            IntentUtils.start2(this, intent);
        }
        finish();
    }

    private void openAdLink() {
        Bundle b = new Bundle();
        HomeJumpBuilder.create(this).setTab(NaviTab.NAVI_MAIN).setExtras(b).setSchema(adBean.schema).jump();
        finish();
    }

    private void trackAdEvent(String title) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("category", "shanping");
        if (StringUtils.isNotEmpty(title)) {
            map.put("title", title);
        }
        if (StringUtils.isNotEmpty(adBean.id)) {
            map.put("shanping_id", adBean.id);
        }
        EventTracker.trackEvent("category", "title", null, null, map);
    }
}
