/*
 * Hosts the main panel's overlay layer. One RelativeLayout holds a plugin switch button, an info
 * bar, an optional banner, a red message icon and several guide animations. The view registers on
 * the event bus when it is constructed and reacts to numbered events: it shows the banner once,
 * starts or stops the guide animations and refreshes the message icon. Whether the message icon
 * and the switch button show depends on shared state: the current screen index, the plugin scroll
 * offset compared with PLUGIN_THRESHOLD, and two enable flags. Callers feed that state in through
 * setCurrentScreen, updatePluginScrollX and the enable setters, and detaching from the window
 * unregisters the view and drops the banner.
 */
package com.pingan.anydoor.nativeui.frame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.Anim.ControlAnimaManager;
import com.pingan.anydoor.common.InitialConfig;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.app.AppManager;
import com.pingan.anydoor.module.banner.BannerManager;
import com.pingan.anydoor.module.msgcenter.MsgCenterManager;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.module.plugin.model.PluginData;
import com.pingan.anydoor.module.plugin.model.PluginInfo;
import com.pingan.anydoor.nativeui.banner.BannerView;
import com.pingan.anydoor.nativeui.frame.CenterAnim.DimOverlayView;
import com.pingan.anydoor.nativeui.frame.CenterAnim.LeftScreenView;
import com.pingan.anydoor.nativeui.frame.CenterAnim.RedMsgDoraemonView;
import com.pingan.anydoor.nativeui.frame.CenterAnim.RightScreenView;
import com.pingan.anydoor.nativeui.home.ExchangeButton;
import com.pingan.anydoor.nativeui.home.InfoBar;
import com.pingan.anydoor.nativeui.pcenter.RedMsgIcon;

import java.util.HashMap;
import java.util.List;

/**
 * 主面板遮罩View
 */
public class ADMaskView extends RelativeLayout {

    private static final String TAG = ADMaskView.class.getSimpleName();

    /**
     * Used two ways: a plugin list shorter than this hides the switch button, and on screen 2 it
     * is the scroll offset at which the message icon gives way to the switch button (offset 5
     * keeps the icon, 11 or more shows the button).
     */
    private static final int PLUGIN_THRESHOLD = 11;

    /**
     * Created lazily by updateMsgIcon only while unread messages exist and the switch value is
     * "Y". It is removed and set to null when either condition fails, so every use checks for
     * null.
     */
    private RedMsgIcon msgIcon;
    /**
     * Dimming layer shared by the center and ball animations. It is created on first need and
     * reused, and its touch listener is replaced by whichever of the two started last; event 102
     * removes it.
     */
    private DimOverlayView centerAnimMask;
    /**
     * The right-screen sequence last started. Each start puts a fresh view here, and the mask's
     * cancel listener acts on whatever this field holds at touch time.
     */
    RightScreenView centerAnim;
    /**
     * Set when the ball sequence starts and cleared by stopBallAnim after cancelling.
     */
    private LeftScreenView ballAnim;
    /**
     * Created once and then reused: stopPluginAnim only cancels its sequence, so a later
     * showPluginAnim makes it visible again and replays it.
     */
    private RedMsgDoraemonView pluginAnim;

    /**
     * Non-null only from the moment event 99 adds a banner until event 79 or a detach removes it.
     */
    private BannerView banner;

    /**
     * Guards event 99, so the banner decision and the checkCenterAnim call after it run at most
     * once per instance.
     */
    private boolean bannerShown = false;
    /**
     * 是否禁止小球动画
     */
    private boolean centerAnimDisabled = false;

    /**
     * Left margin of the message icon and the offset passed to showMsg, read once from a dimension
     * resource and truncated to whole pixels.
     */
    private int arcOutWidth = 0;
    /**
     * Last offset received by updatePluginScrollX, compared against PLUGIN_THRESHOLD by both
     * visibility rules.
     */
    private int pluginScrollX = 0;
    /**
     * Starts at 2. Screens 1, 2 and 3 each select different visibility rules for the icon and the
     * switch button.
     */
    private int mCurrentScreen = 2;
    /**
     * 消息中心View是否显示
     */
    private boolean msgIconEnabled = true;
    /**
     * When false, updatePluginView hides the switch button whatever the screen or scroll offset.
     */
    private boolean pluginEnabled = true;

    /**
     * Starts GONE; only the plugin visibility rules show it.
     */
    private ExchangeButton homeTitleView;
    /**
     * Starts INVISIBLE; setHomeIconVisible shows it, and events 5 and 70 refresh its messages.
     */
    private InfoBar homeIconView;

    /**
     * Registers on the bus before anything else so events can reach the view from construction on.
     * Children are drawn in the order added, so the banner, mask, icon and animations added later
     * sit above the switch button and info bar.
     */
    public ADMaskView(Context context) {
        super(context);
        EventBus.getDefault().register(this);
        setClipChildren(false);
        setClipToPadding(false);
        arcOutWidth = (int) JarResources.getResources().getDimension(R.dimen.rym_pcenter_arc_out_width);
        homeTitleView = new ExchangeButton(context);
        // Line mode comes from the plugin manager; event 6 later forces multi-line.
        homeTitleView.setSingleLine(PluginManager.getInstance().getSingleLine());
        homeTitleView.setVisibility(View.GONE);
        addView(homeTitleView);
        homeIconView = new InfoBar(context);
        homeIconView.setVisibility(View.INVISIBLE);
        addView(homeIconView);
        BannerManager.getInstance().requestBannerIfDue();
    }

    /**
     * Resets the animation manager's shown states, unregisters from the bus (matching the
     * constructor's registration), and removes the banner from whatever parent currently holds it
     * before dropping the reference.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HFLogger.d(TAG, "onDetachedFromWindow()");
        ControlAnimaManager.getInstance().initShowedStates();
        EventBus.getDefault().unregister(this);
        if (banner != null) {
            ViewGroup parent = (ViewGroup) banner.getParent();
            if (parent != null) {
                parent.removeView(banner);
            }
        }
        banner = null;
    }

    /**
     * Bus handler for every BusEvent, dispatched on its type code. Codes not listed are ignored,
     * and some branches post further events.
     */
    public void onEventMainThread(BusEvent event) {
        switch (event.getType()) {
            case 5:
                stopHomeIconAnim();
                break;
            // Shows the red icon with its unread count, then refreshes the info bar.
            case 70:
                updateMsgIcon(true);
                stopHomeIconAnim();
                break;
            case 101:
                showPluginAnim();
                break;
            // Cancels the plugin animation, then posts event 67, the same event a click on the
            // icon posts.
            case 69:
                stopPluginAnim();
                EventBus.getDefault().post(new BusEvent(67, null));
                break;
            case 71:
                HFLogger.i(TAG, "收到EVENT_CHECK_CENTER_ANIM~");
                checkCenterAnim();
                break;
            // Handles only the first signal. bannerShown stays true even when no banner ends up
            // shown.
            case 99:
                if (!bannerShown) {
                    bannerShown = true;
                    // The banner path runs when the animation manager is off or allows animation
                    // type 4. Otherwise only checkCenterAnim below runs.
                    if (!ControlAnimaManager.getInstance().isEnabled()
                            || ControlAnimaManager.getInstance().shouldShowAnim(getContext(), 4)) {
                        HFLogger.d(TAG, "showBannerView()");
                        // At the top position nothing is shown here, not even the red icon.
                        if ("top".equals(PAAnydoor.getInstance().getPosition())) {
                            HFLogger.i(TAG, "任意门在顶部不显示");
                        } else {
                            // No network, an expired period or a missing image each fall back to
                            // the red icon with its count.
                            if ("INVALID".equals(CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext()))) {
                                HFLogger.i(TAG, "无网络显示红点");
                                updateMsgIcon(true);
                            } else {
                                if (!BannerManager.getInstance().isInValidPeriod()) {
                                    HFLogger.i(TAG, "广告时间无效，显示红点");
                                    updateMsgIcon(true);
                                } else {
                                    Drawable drawable = BannerManager.getInstance().loadDrawable();
                                    if (drawable != null) {
                                        banner = new BannerView(getContext());
                                        banner.setDrawable(drawable);
                                        // Full width and wrapped height. Added last, so it draws
                                        // above the earlier children.
                                        addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        BannerManager.getInstance().notifyShow();
                                        banner.slideOutAfterDelay();
                                        HFLogger.i(TAG, "显示广告");
                                    } else {
                                        HFLogger.i(TAG, "广告图片为空,显示红点");
                                        updateMsgIcon(true);
                                    }
                                }
                            }
                        }
                    }
                    // Runs after the banner decision whatever its outcome, so guide animations can
                    // start while a banner is on screen.
                    checkCenterAnim();
                }
                break;
            case 79:
                // The null check makes repeated removal events harmless.
                if (banner != null) {
                    ViewGroup parent = (ViewGroup) banner.getParent();
                    if (parent != null) {
                        parent.removeView(banner);
                    }
                    banner = null;
                }
                break;
            case 102:
                // Tears down the dim mask; the next animation that needs one creates a new mask.
                if (centerAnimMask != null) {
                    centerAnimMask.setVisibility(View.GONE);
                    ViewGroup vg = (ViewGroup) centerAnimMask.getParent();
                    if (vg != null)
                        vg.removeView(centerAnimMask);
                    centerAnimMask = null;
                }
                break;
            case 103:
                // Blocks the ball branch of showPluginAnim from now on; nothing in this class
                // clears the flag.
                centerAnimDisabled = true;
                break;
            case 43:
                // Replays the bounce only while the icon is visible.
                if (msgIcon != null && msgIcon.getVisibility() == View.VISIBLE) {
                    msgIcon.playBounceAnim();
                }
                break;
            case 6:
                homeTitleView.setSingleLine(false);
                break;
            default:
                break;
        }
    }

    /**
     * Decides whether the switch button shows. It hides if a known plugin list has fewer than
     * PLUGIN_THRESHOLD entries or pluginEnabled is false; missing data or a null list does not
     * hide it. Otherwise it shows on screen 3, or on screen 2 once the offset reaches the
     * threshold. With 12 plugins on screen 2, offset 20 shows it and offset 5 hides it; any other
     * screen hides it.
     */
    private void updatePluginView() {
        boolean disableExchangerButton = false;
        PluginData data = PluginManager.getInstance().getSdkPluginData();
        if (data != null) {
            List<PluginInfo> list = data.getData();
            if (list != null && list.size() < PLUGIN_THRESHOLD) {
                disableExchangerButton = true;
            }
        }
        if (!pluginEnabled || disableExchangerButton) {
            setPluginVisibility(View.GONE);
            return;
        }

        if (mCurrentScreen == 2 && pluginScrollX >= PLUGIN_THRESHOLD) {
            setPluginVisibility(View.VISIBLE);
        } else if (mCurrentScreen == 3) {
            setPluginVisibility(View.VISIBLE);
        } else {
            setPluginVisibility(View.GONE);
        }
    }

    /**
     * 消息中心接口动画调用
     */
    public final void checkCenterAnim() {
        // Priority order: the right-screen sequence when type 2 is allowed, else whatever
        // showPluginAnim can start. Only when neither starts is event 66 posted, 1000 ms later
        // through this view's message queue.
        if (ControlAnimaManager.getInstance().shouldShowAnim(getContext(), 2)) {
            if (centerAnimMask == null) {
                centerAnimMask = new DimOverlayView(getContext());
                addView(centerAnimMask);
            }
            // Set even on a reused mask, replacing a ball-stop listener left from an earlier ball
            // animation.
            centerAnimMask.setOnTouchListener(new CenterAnimCancelTouchListener(this));
            // Each call adds a new sequence view; earlier ones stay as children.
            centerAnim = new RightScreenView(getContext());
            addView(centerAnim);
            centerAnim.playSequence();
        } else if (!showPluginAnim()) {
            postDelayed(new Runnable() {
                @Override
                public final void run() {
                    EventBus.getDefault().post(new BusEvent(66, null));
                }
            }, 1000L);
        }
    }

    /**
     * 显示点左（消息中心）小球动画或者右侧（推荐位）小球动画
     */
    private boolean showPluginAnim() {
        // Returns whether any animation was started. checkCenterAnim relies on a false result to
        // post event 66.
        boolean ret = true;
        // The message-icon animation wins when the icon is visible and type 5 is allowed. That
        // branch hides the dim mask instead of using it.
        if ((msgIcon != null && msgIcon.getVisibility() == View.VISIBLE) && ControlAnimaManager.getInstance().shouldShowAnim(getContext(), 5)) {
            if (centerAnimMask != null && centerAnimMask.getVisibility() == View.VISIBLE) {
                centerAnimMask.setVisibility(View.GONE);
            }
            if (pluginAnim == null) {
                pluginAnim = new RedMsgDoraemonView(getContext());
                addView(pluginAnim);
            } else {
                if (pluginAnim.getVisibility() == View.GONE) {
                    pluginAnim.setVisibility(View.VISIBLE);
                }
            }
            pluginAnim.playSequence();
        } else if (ControlAnimaManager.getInstance().shouldShowAnim(getContext(), 1)
                && !centerAnimDisabled) {
            // The ball branch needs type 1 allowed and no event 103 received yet. It reuses or
            // creates the mask and makes a touch on it stop the ball sequence.
            if (centerAnimMask == null) {
                centerAnimMask = new DimOverlayView(getContext());
                addView(centerAnimMask);
            }
            centerAnimMask.setOnTouchListener(new BallAnimStopTouchListener(this));
            ballAnim = new LeftScreenView(getContext());
            addView(ballAnim);
            ballAnim.playSequence();
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Disabling sets INVISIBLE directly, while a later updatePluginView with the flag false sets
     * GONE. Enabling re-runs the full rule.
     */
    public final void setPluginEnabled(boolean pluginEnabled) {
        this.pluginEnabled = pluginEnabled;
        if (pluginEnabled) {
            updatePluginView();
        } else {
            setPluginVisibility(View.INVISIBLE);
        }
    }

    /**
     * Slides or shrinks the red icon as the left screen scrolls. With the icon at window x 300,
     * scrollTo 100 and scrollX 200: d is 400 and rate is (300-200)/400 = 0.25 with distance 0, so
     * the icon stays in place at a quarter of its maximum size. With scrollX 350 its content is
     * scrolled by -50 and its size rate is 0.
     */
    public final void updateLeftScreenScroll2(int scrollTo, int scrollX) {
        HFLogger.d(TAG, "updateLeftScreenScroll(), distance = " + scrollTo);
        int[] roundLocation = new int[2];
        if (msgIcon != null) {
            msgIcon.getLocationInWindow(roundLocation);

            HFLogger.d(TAG, "locationX = " + scrollX + ", redMsgIconLocation[0] = " + roundLocation[0]);
            int d = roundLocation[0] + scrollTo;
            float rate;
            int distance;
            if (scrollX < roundLocation[0]) {
                rate = (float) (roundLocation[0] - scrollX) / d;
                distance = 0;
            } else {
                distance = roundLocation[0] - scrollX;
                rate = 0;
            }
            scrollMsgIconTo(distance, 0, rate);
        }
    }

    /**
     * 切换当前屏幕
     */
    public final void setCurrentScreen(int currentScreen) {
        // Acts only on a change of screen. Entering screen 1 only replays the icon animation and
        // leaves visibility as it was. Any other screen re-runs updateMsgIcon without touching the
        // count, and then updatePluginView.
        if (mCurrentScreen != currentScreen) {
            this.mCurrentScreen = currentScreen;

            if (currentScreen == 1) {
                if (msgIcon != null) {
                    msgIcon.playRedMsgIconAnim();
                }
            } else {
                updateMsgIcon(false);
                updatePluginView();
            }

        }
    }

    /**
     * 更新消息中心红点
     */
    private void updateMsgIcon(boolean showMsgCount) {
        // The icon exists only with a positive unread count and a switch value of exactly "Y".
        // Otherwise any existing icon is removed and cleared.
        int unDisplayNum = MsgCenterManager.getInstance().getSize();
        HFLogger.d(TAG, "unDisplayNum = " + unDisplayNum);
        if (unDisplayNum > 0 && "Y".equals(InitialConfig.getInstance().getMsgCenterSwitch())) {
            // Creation is skipped while the banner manager reports that it is showing. In that
            // case an absent icon stays absent until a later call.
            if (msgIcon == null && !BannerManager.getInstance().isShowing()) {
                msgIcon = new RedMsgIcon(getContext());
                // View.generateViewId exists from API 17, so older devices keep the default id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    msgIcon.setId(View.generateViewId());
                }
                LayoutParams msgIconParams = new LayoutParams((int) msgIcon.getMaxIconSize(), (int) msgIcon.getMaxIconSize());
                msgIconParams.leftMargin = arcOutWidth;
                if ("top".equals(PAAnydoor.getInstance().getPosition())) {
                    // Centers the icon within a strip the default plugin width wide at the panel's
                    // top or bottom edge. A width of 120 and an icon of 60 give a 30 px margin;
                    // integer division drops any half pixel.
                    msgIconParams.topMargin = (ScreenScale.getInstance().getDefaultPluginWidth() - (int) msgIcon.getMaxIconSize()) / 2;
                    msgIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                } else {
                    msgIconParams.bottomMargin = (ScreenScale.getInstance().getDefaultPluginWidth() - (int) msgIcon.getMaxIconSize()) / 2;
                    msgIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                }
                // Starts GONE; refreshMsgIconVisibility below decides whether it shows.
                msgIcon.setVisibility(View.GONE);
                msgIcon.setClickable(true);
                msgIcon.setOnClickListener(new MsgIconClickListener(this));
                addView(msgIcon, msgIconParams);
            }
            if (msgIcon != null) {
                // The count text changes only when asked, so scroll and screen updates leave it as
                // it was.
                if (showMsgCount) {
                    msgIcon.showMsg(arcOutWidth, String.valueOf(unDisplayNum));
                }
                refreshMsgIconVisibility();
            }
        } else {
            if (msgIcon != null) {
                removeView(msgIcon);
                msgIcon = null;
            }
        }
    }

    /**
     * Clears any running animation first so it does not override the new offset and size. Rate
     * scales both icon and text from their maximums, so 0.5 with a 60 px maximum gives a 30 px
     * icon.
     */
    private void scrollMsgIconTo(int distance, int y, float rate) {
        HFLogger.i(TAG, "scrollRedMsgIconTo-->x=" + distance + ",y=0,rate=" + rate);
        if (msgIcon != null) {
            msgIcon.clearAnimation();
            msgIcon.scrollTo(distance, 0);

            // The window location is read only for the debug log.
            int[] location = new int[2];
            msgIcon.getLocationInWindow(location);
            HFLogger.d(TAG, "test, mRedMsgIcon in window, x = " + location[0] + ", y = " + location[1]);

            msgIcon.setIconSize(msgIcon.getMaxIconSize() * rate);
            msgIcon.setTextSize(msgIcon.getMaxTextSize() * rate);
            msgIcon.postInvalidate();
        }
    }

    /**
     * Plays the bounce only when the icon is visible, the same as event 43.
     */
    private void stopMsgIconAnim() {
        if (msgIcon != null && msgIcon.getVisibility() == View.VISIBLE) {
            msgIcon.playBounceAnim();
        }
    }

    /**
     * Refreshes the info bar's messages unless the bar reports its first showing.
     */
    private void stopHomeIconAnim() {
        if (homeIconView != null && !homeIconView.isFirstShow()) {
            homeIconView.updateMessages();
        }
    }

    /**
     * 显示广告图
     */
    private void showBannerView2() {
        // Runs the banner decision chain without a one-time guard or the animation-manager check.
        // At the top position nothing shows; no network, an expired period or a null image fall
        // back to the red icon with its count.
        if ("top".equals(PAAnydoor.getInstance().getPosition())) {
            HFLogger.i(TAG, "任意门在顶部不显示");
        } else {
            if ("INVALID".equals(CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext()))) {
                HFLogger.i(TAG, "无网络显示红点");
                updateMsgIcon(true);
            } else {
                if (!BannerManager.getInstance().isInValidPeriod()) {
                    HFLogger.i(TAG, "广告时间无效，显示红点");
                    updateMsgIcon(true);
                } else {
                    Drawable drawable = BannerManager.getInstance().loadDrawable();
                    if (drawable != null) {
                        banner = new BannerView(getContext());
                        banner.setDrawable(drawable);
                        addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        BannerManager.getInstance().notifyShow();
                        banner.slideOutAfterDelay();
                        HFLogger.i(TAG, "显示广告");
                    } else {
                        HFLogger.i(TAG, "广告图片为空,显示红点");
                        updateMsgIcon(true);
                    }
                }
            }
        }
    }

    /**
     * Mask plus right-screen sequence, as in the first branch of checkCenterAnim; each call adds a
     * new sequence view.
     */
    private void showCenterAnimView() {
        if (centerAnimMask == null) {
            centerAnimMask = new DimOverlayView(getContext());
            addView(centerAnimMask);
        }
        centerAnimMask.setOnTouchListener(new CenterAnimCancelTouchListener(this));
        centerAnim = new RightScreenView(getContext());
        addView(centerAnim);
        centerAnim.playSequence();
    }

    /**
     * Mask whose touch stops the ball, plus a new left-screen sequence.
     */
    private void showBallAnimView() {
        if (centerAnimMask == null) {
            centerAnimMask = new DimOverlayView(getContext());
            addView(centerAnimMask);
        }
        centerAnimMask.setOnTouchListener(new BallAnimStopTouchListener(this));
        ballAnim = new LeftScreenView(getContext());
        addView(ballAnim);
        ballAnim.playSequence();
    }

    /**
     * Builds, positions and adds a GONE, clickable icon with the same layout rules as
     * updateMsgIcon, but without its count or banner checks.
     */
    private void createMsgIcon() {
        msgIcon = new RedMsgIcon(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            msgIcon.setId(View.generateViewId());
        }
        LayoutParams msgIconParams = new LayoutParams((int) msgIcon.getMaxIconSize(), (int) msgIcon.getMaxIconSize());
        msgIconParams.leftMargin = arcOutWidth;
        if ("top".equals(PAAnydoor.getInstance().getPosition())) {
            msgIconParams.topMargin = (ScreenScale.getInstance().getDefaultPluginWidth() - (int) msgIcon.getMaxIconSize()) / 2;
            msgIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else {
            msgIconParams.bottomMargin = (ScreenScale.getInstance().getDefaultPluginWidth() - (int) msgIcon.getMaxIconSize()) / 2;
            msgIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        msgIcon.setVisibility(View.GONE);
        msgIcon.setClickable(true);
        msgIcon.setOnClickListener(new MsgIconClickListener(this));
        addView(msgIcon, msgIconParams);
    }

    private void removeMsgIcon() {
        if (msgIcon != null) {
            removeView(msgIcon);
            msgIcon = null;
        }
    }

    /**
     * 尝试显示红点
     */
    private void refreshMsgIconVisibility() {
        // Shows the icon only on screen 2 with an offset below PLUGIN_THRESHOLD, and only while
        // the global screen index is not 3. Screen 1, and screen 2 with that index at 3, leave
        // visibility untouched. Screen 2 with an offset of 11 or more, or any other screen, hides
        // it.
        if (!msgIconEnabled) {
            setMsgIconVisibility(View.GONE);
            return;
        }
        if (mCurrentScreen == 2 && pluginScrollX < PLUGIN_THRESHOLD) {
            // Reads a second screen index from the global instance, separate from mCurrentScreen.
            if (PAAnydoor.getInstance().getmCurrentScreen() != 3) {
                setMsgIconVisibility(View.VISIBLE);
                return;
            }
        } else if (mCurrentScreen == 1) {
        } else {
            setMsgIconVisibility(View.GONE);
            return;
        }
    }

    private boolean isMsgIconShowing() {
        return msgIcon != null && msgIcon.getVisibility() == View.VISIBLE;
    }

    private void resetMsgIcon() {
        if (msgIcon != null) {
            msgIcon.playRedMsgIconAnim();
        }
    }

    /**
     * Same steps as the first branch of showPluginAnim, without its checks.
     */
    private void showPluginAnimView() {
        if (centerAnimMask != null && centerAnimMask.getVisibility() == View.VISIBLE) {
            centerAnimMask.setVisibility(View.GONE);
        }
        if (pluginAnim == null) {
            pluginAnim = new RedMsgDoraemonView(getContext());
            addView(pluginAnim);
        } else {
            if (pluginAnim.getVisibility() == View.GONE) {
                pluginAnim.setVisibility(View.VISIBLE);
            }
        }
        pluginAnim.playSequence();
    }

    /**
     * Performs the same setup as the constructor, including bus registration, adding both child
     * views and the banner request.
     */
    private void initView(Context context) {
        EventBus.getDefault().register(this);
        setClipChildren(false);
        setClipToPadding(false);
        arcOutWidth = (int) JarResources.getResources().getDimension(R.dimen.rym_pcenter_arc_out_width);
        homeTitleView = new ExchangeButton(context);
        homeTitleView.setSingleLine(PluginManager.getInstance().getSingleLine());
        homeTitleView.setVisibility(View.GONE);
        addView(homeTitleView);
        homeIconView = new InfoBar(context);
        homeIconView.setVisibility(View.INVISIBLE);
        addView(homeIconView);
        BannerManager.getInstance().requestBannerIfDue();
    }

    /**
     * Writes only on a change, so repeated updates from scrolling leave the view alone.
     */
    private void setPluginVisibility(int visibility) {
        if (homeTitleView != null && visibility != homeTitleView.getVisibility()) {
            homeTitleView.setVisibility(visibility);
        }
    }

    /**
     * Clears any running animation before a change so it does not keep acting on the icon; a call
     * with the same value does nothing.
     */
    private void setMsgIconVisibility(int visibility) {
        if (msgIcon != null && msgIcon.getVisibility() != visibility) {
            msgIcon.clearAnimation();
            msgIcon.setVisibility(visibility);
        }
    }

    public final void startHomeIconAnimation(Animation animation) {
        if (homeIconView != null) {
            homeIconView.startAnimation(animation);
        }
    }

    /**
     * Cancels and forgets the sequence; the mask stays until event 102.
     */
    public final void stopCenterAnim() {
        if (centerAnim != null) {
            centerAnim.cancelSequence();
            centerAnim = null;
        }
    }

    /**
     * Also used by the mask's ball-stop touch listener; the null check makes repeated touches
     * harmless.
     */
    public final void stopBallAnim() {
        if (ballAnim != null) {
            ballAnim.cancelSequence();
            ballAnim = null;
        }
    }

    /**
     * Keeps the reference so showPluginAnim can make the same view visible and replay it.
     */
    public final void stopPluginAnim() {
        if (pluginAnim != null) {
            pluginAnim.cancelSequence();
        }
    }

    public final void setHomeIconVisible(boolean visible) {
        if (homeIconView != null) {
            homeIconView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Disabling hides the icon at once. Enabling re-applies the screen rules, which can still
     * leave it hidden.
     */
    public final void setMsgIconEnabled(boolean enabled) {
        msgIconEnabled = enabled;
        if (msgIconEnabled) {
            refreshMsgIconVisibility();
        } else {
            setMsgIconVisibility(View.GONE);
        }
    }

    /**
     * Acts only on a changed offset, then refreshes the icon without updating its count and
     * recomputes the switch button.
     */
    public final void updatePluginScrollX(int scrollX) {
        HFLogger.d(TAG, "updateCenterPluginViewScrollX() = " + scrollX);
        if (this.pluginScrollX != scrollX) {
            this.pluginScrollX = scrollX;

            updateMsgIcon(false);
            updatePluginView();
        }
    }

    /**
     * Cancels whichever sequence centerAnim holds at touch time. Returning false leaves the touch
     * unconsumed.
     */
    static final class CenterAnimCancelTouchListener implements View.OnTouchListener {
        private ADMaskView maskView;

        CenterAnimCancelTouchListener(ADMaskView view) {
            this.maskView = view;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            this.maskView.centerAnim.cancelSequence();
            return false;
        }
    }

    /**
     * Stops the ball sequence through stopBallAnim. Returning false leaves the touch unconsumed.
     */
    static final class BallAnimStopTouchListener implements View.OnTouchListener {
        private ADMaskView maskView;

        BallAnimStopTouchListener(ADMaskView view) {
            this.maskView = view;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            this.maskView.stopBallAnim();
            return false;
        }
    }

    /**
     * Click handler for the red icon. The tracking record is sent only when the clicked view is
     * visible, but the notify request and events 26 and 67 go out on every click.
     */
    static final class MsgIconClickListener implements View.OnClickListener {
        private ADMaskView maskView;

        MsgIconClickListener(ADMaskView view) {
        }

        @Override
        public final void onClick(View view) {
            if (view.getVisibility() == View.VISIBLE) {
                HashMap<String, String> map = new HashMap<>();
                // Event and label strings come from resources; the attribute map is empty.
                TalkingDataTracker.setTalkingData(JarResources.getResources().getString(R.string.rym_TalkingData_mian_interface), JarResources.getResources().getString(R.string.rym_main_interface_message_receive_click), map);
                HFLogger.i("redMsg", "red_ball_click_talkingdata");
            }
            AppManager.getInstance().requestNotify();
            EventBus.getDefault().post(new BusEvent(26, null));
            EventBus.getDefault().post(new BusEvent(67, null));
        }
    }
}
