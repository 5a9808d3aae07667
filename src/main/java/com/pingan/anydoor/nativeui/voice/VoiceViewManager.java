/*
 * Builds and drives a voice input overlay on top of an activity's content. The overlay has a
 * record toolbar and a wave view pinned to the bottom, a text input panel wrapped in two linear
 * layouts, and a full-window blank view that is shown while the soft keyboard is up. show attaches
 * these views, looks up their child controls, tags them and binds one shared click listener, a
 * text watcher and a global-layout listener; clear undoes all of this and drops the references.
 * Mode switches and keyboard layout changes post a toBottom script on the event bus, carrying the
 * heights of the input area and keyboard in density-independent units. Callers drive the recording
 * state through startLoading, stopLoading, showWave, hideWave and setWaveAmplitude on the single
 * shared instance.
 */
package com.pingan.anydoor.nativeui.voice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.module.voice.ADVoiceManager;
import com.pingan.anydoor.module.voice.MatchVoiceCommand;
import com.pingan.anydoor.module.voice.VoiceUnderstanderManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 语音界面管理类
 */
public final class VoiceViewManager {
    private static final String TAG = "VoiceViewManager";
    /**
     * Tag values stored on the controls by setViewTags and read back by ToolbarClickListener to
     * choose its branch, so each value must stay distinct.
     */
    private static final int TAG_TOGGLE_KEYBOARD = 0;
    private static final int TAG_HIDE_KEYBOARD = 1;
    private static final int TAG_INPUT = 2;
    private static final int TAG_SEND = 3;
    private static final int TAG_RECORD = 4;
    private static final int TAG_STOP = 5;
    private VoiceWaveView waveView;
    private ImageView loadingIcon;
    private ImageView stopIcon;
    private VoiceRecordView toolbar;
    private TextInputView inputView;
    private BlankView keyboardView;
    private TextWatcher sendTextWatcher;
    private KeyboardLayoutListener keyboardLayoutListener;
    private View decorView;
    private ImageView recordButton;
    private ImageView keyboardButton;
    private ImageView voiceButton;
    private EditText inputEdit;
    private TextView sendButton;
    /**
     * Held so that stopLoading can cancel the spinner; null means that no spinner has been started
     * since the last stop.
     */
    private RotateAnimation loadingAnimation;
    /**
     * Taken from the display metrics in show and compared with the bottom of the visible window
     * frame to measure how much of the screen the keyboard covers.
     */
    private int screenHeight;
    /**
     * Toolbar height in pixels, read in initView. It is divided by density to give the resting
     * scroll values, and it is the threshold above which the keyboard counts as open.
     */
    private int inputHeight;
    private float density;
    /**
     * Plugin id from the latest show call, attached as Pluginid to every tracking event.
     */
    private String pluginId;

    /**
     * Private, so the only instance is the one held by SingletonHolder.
     */
    private VoiceViewManager() {
    }

    /**
     * The holder class is initialised on the first call, so the instance is created lazily, and
     * the JVM's class initialisation makes that creation thread-safe.
     */
    public static VoiceViewManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Attaches the overlay to the activity's window, with margin lifting the toolbar, the wave and
     * the input panel above the bottom edge. Views still held from an earlier call are reused
     * rather than rebuilt. Nothing is attached when the jar resources are null.
     */
    public final void show(final Activity activity,String plugId, int margin) {
        // Views kept from an earlier show still have a parent, and adding a view that already has
        // a parent throws, so they are detached first.
        detachAllViews();
        pluginId = plugId;
        ADVoiceManager.getInstance().init();
        if (JarResources.getResources() != null) {
            int tHeight = (int) JarResources.getResources().getDimension(R.dimen.rym_voice_voiceinput_height);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    tHeight);
            Context mContext = PAAnydoor.getInstance().getContext();
            params.gravity = Gravity.BOTTOM;
            params.setMargins(0, 0, 0, margin);
            if (toolbar == null) {
                toolbar = new VoiceRecordView(mContext);
            }
            toolbar.setVisibility(View.VISIBLE);
            if (waveView == null) {
                waveView = new VoiceWaveView(mContext);
            }
            // The wave starts hidden and shares the toolbar's layout params, so when showWave
            // makes it visible it covers the same bottom strip.
            waveView.setVisibility(View.GONE);
            // The wave is added after the toolbar, so it draws above the toolbar in the content
            // frame.
            activity.getWindow().addContentView(toolbar, params);
            activity.getWindow().addContentView(waveView, params);
            int textInputBackgroundColor = JarResources.getResources().getColor(R.color.rym_voice_textinput_background);
            FrameLayout.LayoutParams paramsInput = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            paramsInput.gravity = Gravity.BOTTOM;
            if (inputView == null) {
                inputView = new TextInputView(mContext);
            }
            inputView.setVisibility(View.GONE);
            inputView.setBackgroundColor(textInputBackgroundColor);
            // The input panel sits in a wrap-content row that carries the bottom margin. That row
            // sits in an outer row capped at the edit max height, which is added full-window at
            // the bottom.
            LinearLayout ll = new LinearLayout(mContext);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llParams.setMargins(0, 0, 0, margin);
            llParams.gravity = Gravity.BOTTOM;
            ll.addView(inputView, llParams);
            LinearLayout llll = new LinearLayout(mContext);
            LinearLayout.LayoutParams llllParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) JarResources.getResources().getDimension(R.dimen.rym_voice_edit_max_height));
            llllParams.gravity = Gravity.BOTTOM;
            llll.addView(ll, llllParams);
            activity.getWindow().addContentView(llll, paramsInput);
            llll.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams keyboardParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // Full-window blank view, hidden until keyboard mode. The layout listener sets its
            // bottom margin to the panel height so that it ends where the panel begins.
            if (keyboardView == null) {
                keyboardView = new BlankView(mContext);
            }
            activity.getWindow().addContentView(keyboardView, keyboardParams);
            keyboardView.setVisibility(View.GONE);
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            if (dm != null) {
                density = dm.density;
                screenHeight = dm.heightPixels;
            }
            // Watches every layout pass of the decor view so that a keyboard opening or closing
            // resizes the blank view and rescrolls the page.
            keyboardLayoutListener = new KeyboardLayoutListener();
            decorView = activity.getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
            // initView reads children of the input panel and toolbar created above, and it must
            // run before setViewTags and bindListeners, which skip any group whose controls are
            // still null.
            initView();
            setViewTags();
            bindListeners(mContext);
            // Both arguments are the toolbar height in dp; for example, 150 px at density 3 gives
            // javascript:toBottom(50.0,50.0).
            final String script = buildScrollScript(inputHeight / density, inputHeight / density);
            // A Handler built without an argument binds to the calling thread's looper, so show
            // must run on a looper thread, and the script is sent on a later turn of that looper.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    postJsEvent(script);
                }
            });
        }
    }

    /**
     * Detaches the views and empties the input panel and toolbar, then drops every view reference,
     * so the next show builds every view anew. loadingAnimation, inputHeight, density and pluginId
     * keep their values.
     */
    public final void clear() {
        detachAllViews();
        // Must run before the fields below are nulled, because its null checks would otherwise
        // skip removing the listeners.
        unbindListeners();
        if (inputView != null) {
            inputView.removeAllViews();
        }
        if (toolbar != null) {
            toolbar.removeAllViews();
        }
        waveView = null;
        loadingIcon = null;
        stopIcon = null;
        recordButton = null;
        keyboardButton = null;
        voiceButton = null;
        inputEdit = null;
        sendButton = null;
        toolbar = null;
        inputView = null;
        keyboardView = null;
        sendTextWatcher = null;
        keyboardLayoutListener = null;
        decorView = null;
    }

    /**
     * Removes only the four held views; null or unattached views are skipped, so nothing happens
     * on the first show.
     */
    private void detachAllViews() {
        removeFromParent(waveView);
        removeFromParent(toolbar);
        removeFromParent(inputView);
        removeFromParent(keyboardView);
    }

    /**
     * Does nothing for a null view or one without a parent; the parent is cast to ViewGroup
     * because only a ViewGroup can hold children.
     */
    private static void removeFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Tags are set in two groups, and each group only when all of its views exist, so a single
     * missing view leaves its whole group untagged.
     */
    private void setViewTags() {
        if (keyboardButton != null && voiceButton != null && inputEdit != null) {
            keyboardButton.setTag(TAG_TOGGLE_KEYBOARD);
            voiceButton.setTag(TAG_HIDE_KEYBOARD);
            inputEdit.setTag(TAG_INPUT);
        }

        if (sendButton != null && recordButton != null && toolbar != null) {
            sendButton.setTag(TAG_SEND);
            recordButton.setTag(TAG_RECORD);
            toolbar.setTag(TAG_STOP);
        }
    }

    /**
     * One click listener serves all five clickable views and tells them apart by tag. The watcher
     * is kept in a field so that unbindListeners can remove that same instance.
     */
    private void bindListeners(Context mContext) {
        final ToolbarClickListener clickListener = new ToolbarClickListener(mContext);

        if (keyboardButton != null && voiceButton != null && inputEdit != null) {
            keyboardButton.setOnClickListener(clickListener);
            voiceButton.setOnClickListener(clickListener);
            sendTextWatcher = new SendTextWatcher();
            inputEdit.addTextChangedListener(sendTextWatcher);
        }

        if (sendButton != null && recordButton != null && toolbar != null) {
            sendButton.setOnClickListener(clickListener);
            recordButton.setOnClickListener(clickListener);
            toolbar.setOnClickListener(clickListener);
        }
    }

    /**
     * Removes the layout listener, the text watcher and the five click listeners, in two groups
     * that each run only when all of their views are still held.
     */
    private void unbindListeners() {
        if (decorView != null && inputEdit != null && keyboardButton != null) {
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
            inputEdit.removeTextChangedListener(sendTextWatcher);
            keyboardButton.setOnClickListener(null);
        }

        if (voiceButton != null && sendButton != null && recordButton != null && toolbar != null) {
            voiceButton.setOnClickListener(null);
            sendButton.setOnClickListener(null);
            recordButton.setOnClickListener(null);
            toolbar.setOnClickListener(null);
        }
    }

    /**
     * Pulls the child controls out of the input panel and the toolbar, so both must be non-null,
     * which show ensures by creating them first. inputHeight uses the same dimension as the
     * toolbar height.
     */
    private void initView() {
        if (JarResources.getResources() != null) {
            sendButton = inputView.getSendButton();
            voiceButton = inputView.getSwitchImage();
            inputEdit = inputView.getInputEdit();
            recordButton = toolbar.getRecordImage();
            stopIcon = toolbar.getRecognizeRecordImage();
            loadingIcon = toolbar.getRecognizeCircleImage();
            keyboardButton = toolbar.getKeyboardImage();
            inputHeight = (int) JarResources.getResources().getDimension(R.dimen.rym_voice_voiceinput_height);
        }
    }

    /**
     * Joins the values with commas inside a toBottom call; for example, (50.0f, 20.0f) gives
     * javascript:toBottom(50.0,20.0). Every caller in this class passes exactly two values.
     */
    private static String buildScrollScript(float... scrolls) {
        StringBuilder sb = new StringBuilder();
        String pattern = "javascript:toBottom(";
        sb.append(pattern);
        for (int i = 0, length = scrolls.length; i < length; i++) {
            sb.append(scrolls[i]);
            if (i == length - 1) {
                sb.append(")");
            } else {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private void setInputBottomMargin(boolean toZero, int margin) {
        if (inputView != null) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) inputView.getLayoutParams();
            if (linearParams != null) {
                if (toZero) {
                    linearParams.bottomMargin = 0;
                } else {
                    linearParams.bottomMargin = margin;
                }
                inputView.setLayoutParams(linearParams);
            }
        }
    }

    /**
     * Swaps the record button for the stop icon and a spinner that turns about its own centre once
     * per second, endlessly, at constant speed. Nothing happens unless all three views exist.
     */
    public final void startLoading() {
        if (recordButton != null && stopIcon != null && loadingIcon != null) {
            recordButton.setVisibility(View.GONE);
            stopIcon.setVisibility(View.VISIBLE);
            loadingIcon.setVisibility(View.VISIBLE);
            loadingAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            loadingAnimation.setDuration(1000);
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            loadingAnimation.setInterpolator(new LinearInterpolator());
            // Clears any earlier animation on the icon first, so only the new spinner runs; the
            // field then points at the new one, which is the one stopLoading cancels.
            loadingIcon.clearAnimation();
            loadingIcon.startAnimation(loadingAnimation);
        }
    }

    /**
     * Hides the spinner and the stop icon only when a spinner was started. The record and keyboard
     * buttons are shown in every case, undoing both startLoading and the record click, which hides
     * them.
     */
    public final void stopLoading() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
            loadingAnimation = null;
            if (loadingIcon != null) {
                loadingIcon.clearAnimation();
                loadingIcon.setVisibility(View.GONE);
            }
            if (stopIcon != null) {
                stopIcon.setVisibility(View.GONE);
            }
        }
        if (recordButton != null) {
            recordButton.setVisibility(View.VISIBLE);
        }
        if (keyboardButton != null) {
            keyboardButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The check runs on the caller's thread, but the change is posted to the view and so is
     * applied on the UI thread. animating is set before the view becomes visible, so the first
     * draw already keeps requesting frames.
     */
    public final void showWave() {
        if (waveView != null && waveView.getVisibility() != View.VISIBLE) {
            final VoiceWaveView wave = waveView;
            wave.post(new Runnable() {
                @Override
                public void run() {
                    wave.animating = true;
                    wave.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Clearing animating ends the redraw loop in onDraw after the frame that is drawing; the view
     * is hidden in the same posted step.
     */
    public final void hideWave() {
        if (waveView != null && waveView.getVisibility() != View.GONE) {
            final VoiceWaveView wave = waveView;
            wave.post(new Runnable() {
                @Override
                public void run() {
                    wave.animating = false;
                    wave.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Passed straight to the wave view, which clamps negative values to zero and uses the new
     * value on its next frame.
     */
    public final void setWaveAmplitude(float amplitude) {
        if (waveView != null) {
            waveView.setAmplitude(amplitude);
        }
    }

    /**
     * Wraps the script in a BusEvent with code 23 and posts it on the default EventBus.
     */
    private static void postJsEvent(final String script) {
        EventBus.getDefault().post(new BusEvent(23, script));
    }

    private static final class SingletonHolder {
        private static final VoiceViewManager INSTANCE = new VoiceViewManager();

        private SingletonHolder() {
        }
    }

    /**
     * The input method manager, the event id and the labels are fetched once, at construction. The
     * strings stay empty when resources are null, and keyboard mode is never entered when the
     * manager is null.
     */
    private final class ToolbarClickListener implements View.OnClickListener {
        private InputMethodManager inputMethodManager;
        private String eventId = "";
        private String recordEventLabel = "";
        private String keyboardEventLabel = "";
        private Handler mHandler = new Handler();

        ToolbarClickListener(Context context) {
            if (context != null) {
                inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            if (JarResources.getResources() != null) {
                eventId = JarResources.getResources().getString(R.string.rym_voice_talkingdata_event);
                recordEventLabel = JarResources.getResources().getString(R.string.rym_voice_talkingdata_record_event_lable);
                keyboardEventLabel = JarResources.getResources().getString(R.string.rym_voice_talkingdata_keyboard_event_lable);
            }
        }

        @Override
        public void onClick(View v) {
            // Unboxing assumes that the clicked view carries one of the tags set by setViewTags.
            int tag = (Integer) v.getTag();
            switch (tag) {
                case TAG_TOGGLE_KEYBOARD:
                    if (inputMethodManager != null) {
                        // Switches to keyboard mode: the soft input is toggled, the blank view and
                        // the input panel replace the toolbar, focus moves to the edit field, and
                        // the switch is tracked with the plugin id.
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        if (keyboardView != null) {
                            keyboardView.setVisibility(View.VISIBLE);
                        }
                        if (inputView != null && toolbar != null && inputEdit != null) {
                            inputView.setVisibility(View.VISIBLE);
                            toolbar.setVisibility(View.GONE);
                            inputEdit.requestFocus();
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Pluginid", pluginId);
                            TalkingDataTracker.setTalkingData(eventId, keyboardEventLabel, params);
                        }
                    }
                    break;
                case TAG_HIDE_KEYBOARD:
                    // Returns to voice mode. The panel and the blank view go at once and the
                    // keyboard is asked to hide; after 200 ms the toolbar comes back and both
                    // scroll values reset to the toolbar height in dp.
                    if (inputView != null && inputMethodManager != null && keyboardView != null) {
                        inputView.setVisibility(View.GONE);
                        if (keyboardView.getVisibility() != View.GONE) {
                            keyboardView.setVisibility(View.GONE);
                        }
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (toolbar != null) {
                                    toolbar.setVisibility(View.VISIBLE);
                                }
                                String script = buildScrollScript(inputHeight / density, inputHeight / density);
                                postJsEvent(script);
                            }
                        }, 200);
                    }
                    break;
                case TAG_SEND:
                    // The text is trimmed and the field cleared before the emptiness check, so
                    // whitespace-only input still empties the field but posts nothing.
                    if (inputEdit != null && inputEdit.getText() != null) {
                        String input = inputEdit.getText().toString().trim();
                        inputEdit.setText("");
                        if (!TextUtils.isEmpty(input)) {
                            // Each character is escaped into an entity before the text is posted.
                            // No replacement inserts a character that a later step matches, so
                            // nothing is escaped twice. For example, a"b\ becomes a&quot;b&#92;.
                            input = input.replaceAll("\n", "<br/>");
                            input = input.replaceAll("\"", "&quot;");
                            input = input.replaceAll("'", "&apos;");
                            input = input.replaceAll("\\\\", "&#92;");
                            MatchVoiceCommand.getInstance().postResult(input,"keyInput");
                        }
                    }
                    break;
                case TAG_RECORD:
                    // Both buttons stay hidden until stopLoading shows them again; the click is
                    // tracked before listening starts.
                    if (keyboardButton != null && recordButton != null) {
                        keyboardButton.setVisibility(View.GONE);
                        recordButton.setVisibility(View.GONE);
                        final Map<String, String> recordParams = new HashMap<String, String>();
                        recordParams.put("Pluginid", pluginId);
                        TalkingDataTracker.setTalkingData(eventId, recordEventLabel, recordParams);
                        MatchVoiceCommand.getInstance().startListening();
                    }
                    break;
                case TAG_STOP:
                    // A tap on the toolbar's free area stops listening, but only while the wave is
                    // showing; at any other time the tap does nothing.
                    if (waveView != null && waveView.getVisibility() == View.VISIBLE) {
                        VoiceUnderstanderManager.getInstance().stopListening();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * After every edit, colours the send button with the resource colour when the field is empty
     * and black otherwise.
     */
    private final class SendTextWatcher implements TextWatcher {
        private VoiceViewManager manager = VoiceViewManager.this;

        SendTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                if (manager.sendButton != null && JarResources.getResources() != null) {
                    manager.sendButton.setTextColor(JarResources.getResources()
                            .getColor(R.color.rym_voice_sendtext_color));
                }
            } else if (manager.sendButton != null) {
                manager.sendButton.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Acts only while the input panel is visible. The keyboard height is the screen height minus
     * the bottom of the visible frame; when that exceeds the toolbar height, the keyboard counts
     * as open.
     */
    private final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private VoiceViewManager manager = VoiceViewManager.this;

        @Override
        public void onGlobalLayout() {
            if (manager.inputView != null && manager.inputView.getVisibility() == View.VISIBLE) {
                final Rect rect = new Rect();
                if (manager.decorView != null) {
                    manager.decorView.getWindowVisibleDisplayFrame(rect);
                }
                final int tempIH = manager.inputView.getHeight();
                // For example, with screenHeight 2000 and a visible bottom of 1200 the height is
                // 800, which is above a 150 px toolbar, so the blank view is shown. If decorView
                // is null, rect stays zero and height equals the full screen height.
                final int height = manager.screenHeight - rect.bottom;
                if (manager.keyboardView != null) {
                    if (height > manager.inputHeight) {
                        FrameLayout.LayoutParams keyboardParams = (FrameLayout.LayoutParams) manager.keyboardView.getLayoutParams();
                        // A bottom margin equal to the panel height makes the full-window blank
                        // view end at the top of the panel.
                        keyboardParams.bottomMargin = tempIH;
                        manager.keyboardView.setLayoutParams(keyboardParams);
                        manager.keyboardView.setVisibility(View.VISIBLE);
                    } else {
                        manager.keyboardView.setVisibility(View.GONE);
                    }
                }
                // The first value is the panel plus the keyboard, the second is the panel alone,
                // both in dp; for example, a 300 px panel, an 800 px keyboard and density 2 give
                // toBottom(550.0,150.0).
                final String script = buildScrollScript((tempIH + height) / manager.density, tempIH / manager.density);
                postJsEvent(script);
            }
        }
    }
}
