/*
 * A message bar that cycles operation-message titles in a ViewFlipper, with a thin shadow strip on
 * the side facing the screen centre and an optional pulsing background colour. initView builds the
 * flipper and strip, orders them by the Anydoor top or bottom position, and prepares the slide,
 * colour and alpha animators unless the animation flag is "close". The first switch to VISIBLE
 * fills the flipper through updateMessages. After that, visibility changes and window attach or
 * detach start or stop the shared animators through startFlipping and stopAnimations. Tapping a
 * message opens its URL in a web activity; tapping the bar, or a message without a URL, opens the
 * main plugin screen.
 */
package com.pingan.anydoor.nativeui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.hybrid.activity.CacheableWebViewActivity;
import com.pingan.anydoor.hybrid.activity.MsgCenterWebviewActivity;
import com.pingan.anydoor.module.plugin.model.PluginInfo;
import com.pingan.anydoor.module.pmsg.BlueOperationMsgManager;
import com.pingan.anydoor.module.pmsg.model.OperationMsg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息广告条
 *
 */
@SuppressLint("ViewConstructor")
public final class InfoBar extends LinearLayout {

    /**
     * 标志是否为第一次显示
     */
    private boolean firstShow = true;

    private static final String TAG = "InfoBar";

    /**
     * Animates the flipper's background between two colours. It is replaced by createColorAnimator
     * whenever updateMessages picks new colours, and stays null while animation is closed.
     */
    private ValueAnimator backgroundColorAnimator;
    /**
     * Pulses the shadow strip's alpha. It is created only in initView's animated branch, so both
     * startFlipping and stopAnimations check it for null.
     */
    private ObjectAnimator alphaAnimator;

    /**
     * Read once at construction; later position changes don't reorder the children or flip the
     * slide directions.
     */
    private boolean isTopPosition;

    /**
     * A ViewFlipper which shows the information with animation.
     */
    private ViewFlipper flipper;
    /**
     * a shadow bar next to the information bar
     */
    private LinearLayout gradientBar;

    /**
     * Rebuilds the flipper from the message manager's current list. It chooses the background
     * colours from the first message, or from the second when the first is unread, and falls back
     * to resource colours when none parse. It then restarts the animators if the bar is showing.
     * Calling it before the bar is visible only fills the flipper; setVisibility starts the
     * flipping.
     */
    public final void updateMessages() {
        HFLogger.d(TAG, "Update Bluebar Information!");

        List<OperationMsg> operationMsgList;
        OperationMsg lastMsg;
        operationMsgList = BlueOperationMsgManager.getInstance().getOperationMsgs();

        String startColor1 = "";
        String endColor1 = "";
        // 移除所有的子View
        flipper.removeAllViews();

        // 判断是否有当前有展示的{@link OperationMsg}，如果有，则直接获取服务器返回的颜色

        if (operationMsgList.size() > 0) {
            // Example: messages [unread A, read B] take B's start and end colours. A single unread
            // message leaves both strings empty, so the default colours apply below.
            lastMsg = operationMsgList.get(0);
            if (lastMsg != null) {
                if (!lastMsg.isUnreadMsg()) {
                    startColor1 = CommonTools.rgbToHex(lastMsg.getStartColor());
                    endColor1 = CommonTools.rgbToHex(lastMsg.getEndColor());
                } else {
                    if (operationMsgList.size()>1) {
                      OperationMsg  lastMsg2 = operationMsgList.get(1);
                        startColor1 = CommonTools.rgbToHex(lastMsg2.getStartColor());
                        endColor1 = CommonTools.rgbToHex(lastMsg2.getEndColor());
                    }
                }

            }
            // Each non-null message becomes one TextView tagged with its OperationMsg;
            // itemClickListener reads that tag to find the URL and type.
            for (OperationMsg msg : operationMsgList) {
                TextView txt = createTextView();
                if (txt != null && msg!=null) {
                    txt.setText(ellipsizeText(txt,msg.getTitle()));
                    txt.setTag(msg);
                    txt.setOnClickListener(itemClickListener);
                    flipper.addView(txt);
                }
            }
        } else {
            // With no messages the flipper gets one slogan view with no tag or click listener, so
            // taps fall through to the bar's own listener.
            final String slogan = JarResources.getResources().getString(R.string.rym_center_bule_text);
            TextView txt = createTextView();
            if (txt != null&&flipper!=null) {
                txt.setText(ellipsizeText(txt,slogan));
                flipper.addView(txt);
            }
        }

        int startColor=0;
        int endColor=0;

        // Color.parseColor throws on a malformed string; the exception is logged, and whichever
        // colour was not parsed stays 0.
        try {
            if (!TextUtils.isEmpty(startColor1) && !TextUtils.isEmpty(endColor1)) {
                startColor = Color.parseColor(startColor1);
                endColor = Color.parseColor(endColor1);

            }
        } catch (Exception e) {
            HFLogger.e(TAG,e);
        }

        // 如果没有有效的颜色，则使用默认的样式
        if (startColor == 0 && endColor == 0) {
            startColor = JarResources.getResources().getColor(R.color.rym_blue_bar_mbg_01);
            endColor = JarResources.getResources().getColor(R.color.rym_blue_bar_mbg_010);
        }


        // 动画开关（如果是"close"，则不设置颜色渐变动画）
        if (PAAnydoor.getInstance().getAnydoorInfo() == null) {
            } else if ("close".equals(PAAnydoor.getInstance().getAnydoorInfo().isOpenBulueAnima)) {
        } else {
            // Replacing the animator here also ends any running one, so the stop and start below
            // picks up the new colours.
            createColorAnimator(startColor, endColor);
        }


        /**
         * 刷新完数据后，如果Bar是可见的，就重启播放动画
         */
        if (isVisible()) {
            // Stopping first lets the new colour animator start cleanly and restarts flipping over
            // the rebuilt children.
            stopAnimations();
            startFlipping();
        }

    }

    @Override
    public final void setVisibility(int visibility) {
        // The superclass call comes first so that isVisible, and updateMessages' own visibility
        // check, see the new state.
        super.setVisibility(visibility);

        if (isVisible()) {
            if (firstShow) {
                HFLogger.i(TAG, "infoBar  首次可见   数据刷新 ");
                // 首次可见时更新数据
                updateMessages();
                // firstShow is cleared only after the update, which keeps onAttachedToWindow from
                // starting playback before the flipper has content.
                firstShow = false;

            }
            // updateMessages may already have started playback; startFlipping checks isRunning and
            // isFlipping, so this second call does not restart anything.
            startFlipping();
        } else {
            stopAnimations();
        }

    }

    // ======================================构造函数
    public InfoBar(Context context) {
        super(context);
        initView();
    }

    private InfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        Context context = getContext();
        // The position decides the child order and both slide directions, so it must be known
        // before the views and animations are built.
        isTopPosition = "top".equalsIgnoreCase(PAAnydoor.getInstance().getPosition());
        setOrientation(LinearLayout.VERTICAL);

        setContentDescription("lineMessage");

        if (context != null) {
            flipper = new ViewFlipper(context);
            flipper.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            // Each message stays on screen for 5000 ms; the 500 ms slide animations set below run
            // within that interval.
            flipper.setFlipInterval(5000);
        }

        if (context != null) {
            gradientBar = new LinearLayout(context);
            // A 10-pixel strip whose gradient is set only when animation is enabled; with
            // animation closed it stays in the layout without a background.
            gradientBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 10));

            if (PAAnydoor.getInstance().getAnydoorInfo() == null) {
                } else if ("close".equals(PAAnydoor.getInstance().getAnydoorInfo().isOpenBulueAnima)) {
            } else {
                // create background gradient
                GradientDrawable gradientDrawable = null;
                if (isTopPosition) {
                    // 0x888888 has no alpha byte, so the gradient fades from gray to fully
                    // transparent, starting at the edge next to the flipper.
                    gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{Color.GRAY, 0x888888});
                } else {
                    gradientDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.GRAY,
                            0x888888});
                }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    gradientBar.setBackground(gradientDrawable);
                } else {
                    gradientBar.setBackgroundDrawable(gradientDrawable);
                }
            }
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, (int) JarResources
                .getResources().getDimension(R.dimen.rym_bule_height));
        // At the top the flipper comes first and the shadow strip below it; at the bottom the
        // order is reversed, so the strip always lies on the side away from the screen edge.
        if (isTopPosition) {
            addView(flipper, layoutParams);

            if (gradientBar != null) {
                addView(gradientBar);
            }
        } else {
            if (gradientBar != null) {
                addView(gradientBar);
            }

            addView(flipper, layoutParams);
        }

        // 根据是否开启动画，初始化动画（如果关闭，则设置默认背景色）
        if (PAAnydoor.getInstance().getAnydoorInfo() == null
                || "close".equals(PAAnydoor.getInstance().getAnydoorInfo().isOpenBulueAnima)) {
            try {
                setBackgroundColor(JarResources.getResources().getColor(R.color.rym_blue_bar_mbg_01));
            } catch (Exception e) {
                HFLogger.e(TAG, e);
            }
        } else {
            // prepare animations
            try {
                Resources resources = JarResources.getResources();
                int color1 = resources.getColor(R.color.rym_blue_bar_mbg_01);
                int color2 = resources.getColor(R.color.rym_blue_bar_mbg_010);
                createColorAnimator(color1, color2);

            } catch (Exception e) {
                HFLogger.e(TAG, e);
            }

            // Pulses the strip's alpha between 0.8 and 0.1 over 2000 ms, reversing endlessly until
            // stopAnimations ends it.
            alphaAnimator = ObjectAnimator.ofFloat(gradientBar, "alpha", 0.8f, 0.1f);
            alphaAnimator.setDuration(2000);
            alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);

            TranslateAnimation animationInTop;
            TranslateAnimation animationOutTop;
            // At the top, the outgoing message slides down one parent height and the incoming one
            // enters from above; at the bottom the directions are mirrored, so messages always
            // move away from the screen edge.
            if (isTopPosition) {
                animationOutTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 1);
                animationInTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1,
                        Animation.RELATIVE_TO_PARENT, 0);
            } else {
                animationOutTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, -1);
                animationInTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1,
                        Animation.RELATIVE_TO_PARENT, 0);
            }
            animationOutTop.setDuration(500);
            animationInTop.setDuration(500);
            if (flipper != null) {

                flipper.setInAnimation(animationInTop);
                flipper.setOutAnimation(animationOutTop);
            }
        }

        // Taps on the bar itself, and on the slogan view, are logged to TalkingData and open the
        // main plugin screen; -1 and true are passed unchanged to showMainScreenPluginView.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HFLogger.i("blueMsg", "点击信息条");

                Map<String, String> eventData = new HashMap<String, String>();
                TalkingDataTracker.setTalkingData(JarResources.getResources().getString(R.string.rym_TalkingData_The_msgcenter),
                        JarResources.getResources().getString(R.string.rym_TalkingData_sdk_breath_bar), eventData);
                if (PAAnydoor.getInstance() != null
                        && PAAnydoor.getInstance().getAnydoorView() != null) {
                    PAAnydoor.getInstance().getAnydoorView()
                            .showMainScreenPluginView(-1, true);
                }
            }
        });

        // These params assume a RelativeLayout parent and pin the bar to the parent's top or
        // bottom to match the position read above.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        if ("top".equalsIgnoreCase(PAAnydoor.getInstance().getPosition())) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }

        setLayoutParams(rlp);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // generateViewId exists only from API 17, so on older systems the bar keeps no id.
            setId(View.generateViewId());
        }
    }

    /**
     * Shortens text to one screen line ending in an ellipsis. It returns an empty string for null
     * text or when the view's text size is zero, which also keeps the division below off zero.
     */
    private String ellipsizeText(TextView textview,String ellipsizeText) {
        String tempText ="";
        if (ellipsizeText == null) {
            return tempText;
        }
        TextPaint paint = textview.getPaint();
        float width = textview.getTextSize();
        float measureText = paint.measureText("...");
        if (width < 1e-06 && width > -1e-06) {
            return tempText;
        }
        int screenWidth = CommonTools.getScreenWidth(getContext());
        // width * (screenWidth / width) reduces to screenWidth, so the space is the screen width
        // minus horizontal padding minus the width of "...". Example: 1080 px screen, 30 px left
        // padding, "..." measuring 20 px gives 1030 px.
        ellipsizeText = (String) TextUtils.ellipsize((CharSequence) ellipsizeText,
                paint, width * (screenWidth / width) - textview.getPaddingRight() - textview.getPaddingLeft() - measureText,
                TextUtils.TruncateAt.END);
        return ellipsizeText;
    }
    /**
     * Add new messages to the information bar.
     *
     * @param message the message
     */
    @SuppressWarnings("unused")
    private void addText(String message) {
        // Appends one untagged message view; because it has no tag, a tap on it is handled by the
        // bar's own click listener.
        TextView txt = createTextView();
        if (txt != null  && flipper != null) {
            txt.setText(ellipsizeText(txt,message));
            flipper.addView(txt);
        }
    }

    @SuppressWarnings("unused")
    private void initGradientBar(Context context) {
        if (context != null) {
            gradientBar = new LinearLayout(context);
            gradientBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 10));

            if (PAAnydoor.getInstance().getAnydoorInfo() == null) {
                } else if ("close".equals(PAAnydoor.getInstance().getAnydoorInfo().isOpenBulueAnima)) {
            } else {
                // create background gradient
                GradientDrawable gradientDrawable = null;
                if (isTopPosition) {
                    gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{Color.GRAY, 0x888888});
                } else {
                    gradientDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.GRAY,
                            0x888888});
                }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    gradientBar.setBackground(gradientDrawable);
                } else {
                    gradientBar.setBackgroundDrawable(gradientDrawable);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void initFlipper(Context context) {
        if (context != null) {
            flipper = new ViewFlipper(context);
            flipper.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            flipper.setFlipInterval(5000);
        }
    }

    @SuppressWarnings("unused")
    private void initAnimations() {

        // prepare animations
        try {
            Resources resources = JarResources.getResources();
            int color1 = resources.getColor(R.color.rym_blue_bar_mbg_01);
            int color2 = resources.getColor(R.color.rym_blue_bar_mbg_010);
            createColorAnimator(color1, color2);

        } catch (Exception e) {
            HFLogger.e(TAG, e);
        }

        alphaAnimator = ObjectAnimator.ofFloat(gradientBar, "alpha", 0.8f, 0.1f);
        alphaAnimator.setDuration(2000);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);

        TranslateAnimation animationInTop;
        TranslateAnimation animationOutTop;
        if (isTopPosition) {
            animationOutTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 1);
            animationInTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1,
                    Animation.RELATIVE_TO_PARENT, 0);
        } else {
            animationOutTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, -1);
            animationInTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1,
                    Animation.RELATIVE_TO_PARENT, 0);
        }
        animationOutTop.setDuration(500);
        animationInTop.setDuration(500);
        if (flipper != null) {
            flipper.setInAnimation(animationInTop);
            flipper.setOutAnimation(animationOutTop);
        }
    }

    /**
     * @return TextView 或 null
     */
    private TextView createTextView() {
        TextView txt = null;
        // Any failure while styling is logged and turns into a null return, so callers check for
        // null before adding the view.
        try {
            txt = new TextView(getContext());
            txt.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setSingleLine(true);
            int padding = (int) JarResources.getResources().getDimension(
                    R.dimen.rym_bule_padding_left);
            txt.setPadding(padding, 0, 0, 0);
            txt.setTextColor(JarResources.getResources().getColor(R.color.rym_white));
            float rsize = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_center_bule_text);
            int screenWidth = CommonTools.getScreenWidth(getContext());
            float px2dp = CommonTools.px2dp(getContext(), screenWidth);
            // Screens between 450 and 600 px wide that measure between 358 and 370 dp, for example
            // 540 px at density 1.5 (360 dp), get a fixed 26 px text size instead of the scaled
            // dimension.
            if (screenWidth < 600
                    && screenWidth > 450
                    && (px2dp > 358 && px2dp < 370)) {
                rsize = 26;
            }
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, rsize);
        } catch (Exception e) {
            HFLogger.e(TAG, e);
            txt = null;
        }

        return txt;
    }

    /**
     * Starts only what is not running yet, so repeated calls from setVisibility, updateMessages
     * and onAttachedToWindow are harmless. The colour and alpha pulses run only when animation is
     * enabled.
     */
    private void startFlipping() {

        if (PAAnydoor.getInstance().getAnydoorInfo() == null) {
        } else if ("close".equals(PAAnydoor.getInstance().getAnydoorInfo().isOpenBulueAnima)) {
        } else {
            if (backgroundColorAnimator != null && !backgroundColorAnimator.isRunning()) {
                backgroundColorAnimator.start();
            }
            if (alphaAnimator != null && !alphaAnimator.isRunning()) {
                alphaAnimator.start();
            }
        }

        if (flipper != null && !flipper.isFlipping()) {
            // A flipper with exactly one child, such as the slogan alone, is not cycled, so a lone
            // view doesn't slide out and back in.
            if (flipper.getChildCount() != 1) {
                flipper.startFlipping();
            }
        }
    }

    /**
     * Shared by every message view. A second tap within 500 ms is ignored, as judged by the
     * PullTimeTable check.
     */
    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getTag() instanceof OperationMsg) {
                if (!AnydoorDbHelper.PullTimeTable.isRapidRepeatWithin(500L)) {
                    OperationMsg msg = (OperationMsg) v.getTag();

                    final String url = msg.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        // Type 2 messages open MsgCenterWebviewActivity and all others open
                        // CacheableWebViewActivity; the URL reaches either one inside a
                        // PluginInfo.
                        if (msg.getType() == 2) {
                            startPluginActivity(MsgCenterWebviewActivity.class, url);
                        } else {
                            startPluginActivity(CacheableWebViewActivity.class, url);
                        }

                        Map<String, String> eventData = new HashMap<String, String>();
                        eventData.put("URL", url);
                        TalkingDataTracker.setTalkingData(JarResources.getResources().getString(R.string.rym_TalkingData_mian_interface),
                                JarResources.getResources().getString(R.string.rym_TalkingData_blue_bar), eventData);
                    } else {
                        // A message without a URL behaves like a tap on the bar and opens the main
                        // plugin screen.
                        InfoBar.this.performClick();
                    }
                }
            }
        }

        private void startPluginActivity(Class<?> clazz, String url) {
            try {
                Intent intent = new Intent(getContext(), clazz);
                PluginInfo pluignInfo = new PluginInfo();
                pluignInfo.setUrl(url);
                Bundle bundle = new Bundle();
                // A clone of the PluginInfo is stored under the "plugin" key. Failures such as a
                // missing activity are only logged, so a tap can silently do nothing.
                bundle.putSerializable("plugin", pluignInfo.clone());
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            } catch (Exception e) {
                HFLogger.e(TAG, e.getMessage());
            }
        }
    };

    /**
     * end() jumps each animator to its final value instead of freezing mid-pulse, and flipping
     * stops on the message currently shown.
     */
    private void stopAnimations() {
        if (backgroundColorAnimator != null && backgroundColorAnimator.isRunning()) {
            backgroundColorAnimator.end();
        }
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.end();
        }
        if (flipper != null && flipper.isFlipping()) {
            flipper.stopFlipping();
        }
    }

    private boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Before the first show, attaching does nothing, because setVisibility's first VISIBLE
        // call both loads the messages and starts playback.
        if (!firstShow && isVisible()) {
            startFlipping();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Animations are stopped before the superclass detaches, so no infinite animator keeps
        // updating a view that is off the window.
        stopAnimations();
        super.onDetachedFromWindow();
    }

    /**
     * Any running animator is ended before the field is overwritten, so the one it replaces does
     * not keep running on the flipper. The new animator is not started here; startFlipping starts
     * it when the bar is showing.
     */
    private void createColorAnimator(int color1, int color2) {

        if (backgroundColorAnimator != null && backgroundColorAnimator.isRunning()) {
            backgroundColorAnimator.end();
        }
        backgroundColorAnimator = ObjectAnimator.ofInt(flipper, "backgroundColor", color1, color2);
        backgroundColorAnimator.setDuration(2000);
        // ArgbEvaluator blends each colour channel separately; plain integer interpolation between
        // two packed colours would pass through unrelated hues.
        backgroundColorAnimator.setEvaluator(new ArgbEvaluator());
        backgroundColorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        backgroundColorAnimator.setRepeatMode(ValueAnimator.REVERSE);
    }

    /**
     * Stays true until the bar has been made visible once, which is when updateMessages first runs
     * from setVisibility.
     */
    public final boolean isFirstShow() {
        return firstShow;
    }



}
