/*
 * Wraps an optional delegate UI plugin for a third-party H5 page and lays an on-screen debug
 * console over its web view. The constructor builds the delegate by reflection. Lifecycle calls go
 * to the delegate first and then to the base class; boolean hooks reach the base only when the
 * delegate returns false; several getters answer from the delegate alone when one exists.
 * onCreateView frames the page, installs web and chrome clients, a JS bridge and a bottom bar,
 * then registers the URL rewriter. Page loads, errors, console lines, dispatched tasks and
 * rewritten URLs are all posted to one Handler, which appends them to a log view grouped by
 * category.
 */
package com.garrira.android.v2.app.third.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.component.SpanBuilder;
import com.garrira.android.common.widget.ViewSlideAnimation;
import com.garrira.android.http.HttpCallback;
import com.garrira.android.util.QuotaChromeClient;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * T is the concrete plugin type built from the class passed to the constructor; the wrapper still
 * extends the base plugin, so every override can fall back to super when no delegate exists.
 */
public class WrapUiPlugin<T extends DefaultThirdH5UiPlugin> extends DefaultThirdH5UiPlugin implements HttpCallback {

    /**
     * Message `what` codes for mHandler; each code selects the banner tag a log line is grouped
     * under, and any other code is ignored by the handler.
     */
    private static final int MSG_CONSOLE = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_TASK = 3;
    private static final int MSG_JSCALL = 4;
    private static final int MSG_LOAD = 5;

    /**
     * Stays null when no class is given or construction fails; every forwarding method checks it,
     * so the wrapper then acts as the plain base plugin plus the debug console.
     */
    T mDelegate = null;
    ScrollView mLogScroller = null;
    TextView mLogText = null;
    TextView mIndicateText = null;
    TextView mSettingText;
    EditText mEditText = null;
    LinearLayout mPannelSetting = null;
    TextView mPageUrl;
    /**
     * Scratch buffer reused by the handler to build each banner; it is emptied before every
     * message rather than reallocated.
     */
    StringBuilder mStrBuilder = new StringBuilder();
    /**
     * Category of the most recent log entry; a new banner is written only when an incoming
     * message's category differs from it, and the clear button resets it to null.
     */
    String mLastLogTag = null;


    /**
     * The class must expose a public constructor taking a ThirdH5Fragment; any reflective failure
     * is printed and swallowed, leaving mDelegate null.
     */
    public WrapUiPlugin(ThirdH5Fragment fragment, Class<? extends DefaultThirdH5UiPlugin> clazz) {
        super(fragment);
        if (clazz != null) {
            try {
                // Unchecked cast: the instance is only known to be a DefaultThirdH5UiPlugin
                // subclass, and the cast to T cannot be verified at runtime because of erasure.
                mDelegate = (T) clazz.getConstructor(ThirdH5Fragment.class).newInstance(fragment);
                mFlag.addFlag(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Either-or rather than chained: with a delegate, only the delegate shows or hides progress
     * and the base implementation is not called.
     */
    @Override
    public void showProgress(boolean show, String msg) {
        if (mDelegate == null) {
            super.showProgress(show, msg);
        } else {
            mDelegate.showProgress(show, msg);
        }
    }

    /**
     * Builds the page view, then wraps it in a new FrameLayout that also holds the bottom bar and
     * overlay, so callers receive that frame and not the page view itself.
     */
    @Override
    public View onCreateView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View realView = super.onCreateView(rootView, inflater, container, savedInstanceState);
        if (mDelegate != null) {
            // The delegate receives the base view and may return a replacement, which becomes the
            // view placed in the frame.
            realView = mDelegate.onCreateView(realView, inflater, container, savedInstanceState);
        }
        if (realView != null) {
            // These clients replace any default client on mWebView, so page and resource events
            // feed the log; the clients are installed only when a view exists.
            this.mWebView.setDefaultWebClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Posted through mHandler instead of touching mLogText here, so the append
                    // happens on the handler's thread.
                    Message.obtain(mHandler, MSG_LOAD, String.format("PAGE:%s", url)).sendToTarget();
                    // Routed through this class's showProgress, so a delegate's progress UI is
                    // used when one exists.
                    showProgress(true, null);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    showProgress(false, null);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Logs code, description and URL, for example "CODE:-2,ERR:...,URL:...", then
                    // hides progress and asks for the reload view.
                    Message.obtain(mHandler, MSG_ERROR, String.format("CODE:%d,ERR:%s,URL:%s", errorCode, description, failingUrl)).sendToTarget();
                    showProgress(false, null);
                    // Goes through the chained showWebViewReload below, so the delegate gets first
                    // chance to show its own reload UI.
                    showWebViewReload(failingUrl);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    if (!DebugConfig.sslEnabled) {
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    // Every sub-resource request is logged under LOAD with a "RES:" prefix, as
                    // distinct from "PAGE:" entries for page starts.
                    Message.obtain(mHandler, MSG_LOAD, String.format("RES:%s", url)).sendToTarget();
                    super.onLoadResource(view, url);
                }
            });
            this.mWebView.setDefaultWebChrome(new QuotaChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage msg) {
                    // The console line number and text are logged, and the call still returns the
                    // parent client's result so its own console handling is kept.
                    Message.obtain(mHandler, MSG_CONSOLE, String.format("LINE:%d,MSG:%s", msg.lineNumber(), msg.message())).sendToTarget();
                    return super.onConsoleMessage(msg);
                }
            });
        }
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Leaves a 35dp strip at the bottom of the page view, which matches the bar's minimum
        // height of 7 x 5dp set in installOptionBottomMenu.
        mlp.bottomMargin = DensityUtil.dp2px(35.0f);
        root.addView(realView, mlp);
        // Must follow adding the page view: FrameLayout draws later children on top, so the bar
        // and log overlay sit above the page.
        installOptionBottomMenu(root, context);
        // The bridge is attached only when the delegate has a task plugin; its module key names
        // the JavaScript object, with "AndroidBridge" used when the key is empty.
        if (mWebView != null && mDelegate != null && mDelegate.mTaskPlugin != null) {
            String moduleKey = mDelegate.mTaskPlugin.getModuleKey();
            if (StringUtils.isEmpty(moduleKey)) {
                moduleKey = "AndroidBridge";
            }

            // Removing any interface already bound under that name first means this JsBridge
            // replaces it instead of stacking a second registration.
            mWebView.removeJavascriptInterface(moduleKey);
            mWebView.addJavascriptInterface(new JsBridge(), moduleKey);
        }
        // Registers this plugin as the fragment's URL rewriter, so URLs passed through it reach
        // rewriteUrl and can be logged as JSCALL entries.
        if (getTaskVC() != null) {
            getTaskVC().setUrlRewriter(this);
        }
        return root;
    }

    /**
     * Builds the bottom bar (settings, clear, log toggle) and an overlay frame above it holding
     * the settings panel and the log scroller. Both overlay children start GONE. It fills
     * mSettingText, mIndicateText, mPannelSetting, mPageUrl, mEditText, mLogScroller and mLogText,
     * which the click handlers and mHandler use later.
     */
    private void installOptionBottomMenu(FrameLayout root, Context context) {
        // All sizes derive from one 5dp unit: miniHeight is 35dp and bigPadding is 15dp, converted
        // to pixels once here.
        int padding = DensityUtil.dp2px(5.0f);
        int miniHeight = padding * 7;
        int bigPadding = padding * 3;
        LinearLayout optionMenu = new LinearLayout(context);
        optionMenu.setMinimumHeight(miniHeight);
        optionMenu.setOrientation(LinearLayout.HORIZONTAL);
        optionMenu.setBackgroundColor(0xFF000000);
        this.mSettingText = new TextView(context);
        this.mSettingText.setText("设置");
        this.mSettingText.setTextSize(16);
        this.mSettingText.setTextColor(0xFF55ACEE);
        this.mSettingText.setPadding(padding, padding, padding, padding);
        // Toggles the settings panel by sliding it; the tag on mSettingText remembers the current
        // state across clicks.
        this.mSettingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // A tag that was never set reads as the string "null", giving 0; so the first
                // click passes 0, the animation end sets the tag to true, and the next click
                // passes 1.
                int visibility = String.valueOf(mSettingText.getTag()).equals("true") ? 1 : 0;
                ViewSlideAnimation.slide(mPannelSetting, visibility, 250, View.GONE, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Filled when the animation starts, so the panel shows the web view's
                        // current URL each time it moves.
                        mPageUrl.setText(String.format("当前PAGE:%s", mWebView.getUrl()));
                        mEditText.setText(mWebView.getUrl());
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The tag flips only once the animation ends, so a click during the
                        // animation still reads the old state.
                        boolean visibility = String.valueOf(mSettingText.getTag()).equals("true");
                        mSettingText.setTag(!visibility);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = bigPadding;
        optionMenu.addView(mSettingText, lp);

        TextView clsText = new TextView(context);
        clsText.setText("清空");
        clsText.setTextSize(16);
        clsText.setTextColor(0xFF55ACEE);
        clsText.setPadding(padding, padding, padding, padding);
        // Clears the log text and hides the scroller. It also resets mLastLogTag so the next
        // message writes a fresh banner, without a leading blank line.
        clsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mLogText.setText(null);
                mLogScroller.setVisibility(View.GONE);
                // A null tag reads as not "true", so the next toggle click treats the log as
                // hidden and passes 0.
                mIndicateText.setTag(null);
                mLastLogTag = null;
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        optionMenu.addView(clsText, lp);

        this.mIndicateText = new TextView(context);
        this.mIndicateText.setText("展开日志");
        this.mIndicateText.setGravity(Gravity.RIGHT);
        this.mIndicateText.setTextSize(20);
        this.mIndicateText.setTextColor(0xFF55ACEE);
        this.mIndicateText.setPadding(0, padding, bigPadding, padding);
        // Same tag-flip scheme as the settings button, applied to the log scroller, with the label
        // switched as well.
        this.mIndicateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                int visibility = String.valueOf(WrapUiPlugin.this.mIndicateText.getTag()).equals("true") ? 1 : 0;
                ViewSlideAnimation.slide(WrapUiPlugin.this.mLogScroller, visibility, 250, View.GONE, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Reads the state before the flip: starting from a null tag, visibility is
                        // false, the tag becomes true and the label changes to the collapse text.
                        boolean visibility = String.valueOf(WrapUiPlugin.this.mIndicateText.getTag()).equals("true");
                        WrapUiPlugin.this.mIndicateText.setTag(!visibility);
                        if (visibility) {
                            WrapUiPlugin.this.mIndicateText.setText("展开日志");
                        } else {
                            WrapUiPlugin.this.mIndicateText.setText("收起日志");
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Zero width with weight 1 makes the toggle take all remaining bar width, and its right
        // gravity pushes its text to the bar's right end.
        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1.0f;
        lp.gravity = Gravity.CENTER_VERTICAL;
        optionMenu.addView(this.mIndicateText, lp);
        // The bar is pinned to the bottom of the root frame, over the 35dp margin left below the
        // page view.
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        root.addView(optionMenu, lp2);

        // Translucent overlay sized by its content and placed just above the bar; its minimum
        // height of 1 applies when both children are GONE.
        FrameLayout parent = new FrameLayout(context);
        parent.setMinimumHeight(1);
        parent.setBackgroundColor(0xCC000000);

        this.mPannelSetting = new LinearLayout(context);
        this.mPannelSetting.setOrientation(LinearLayout.VERTICAL);
        // Making the panel clickable lets it consume touches, so taps on it do not fall through to
        // the web view beneath.
        this.mPannelSetting.setClickable(true);
        this.mPannelSetting.setBackgroundColor(0xDD000000);
        this.mPannelSetting.setPadding(bigPadding, bigPadding, bigPadding, bigPadding);
        this.mPannelSetting.setVisibility(View.GONE);
        mPageUrl = new TextView(context);
        mPageUrl.setTextColor(0xFFFC7946);
        mPageUrl.setTextSize(16);
        mPannelSetting.addView(mPageUrl);


        LinearLayout lineSettingPannel = new LinearLayout(context);
        lineSettingPannel.setOrientation(LinearLayout.HORIZONTAL);
        this.mEditText = new EditText(context);
        this.mEditText.setTextSize(15);
        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1.0f;
        lp.gravity = Gravity.CENTER_VERTICAL;
        lineSettingPannel.addView(mEditText, lp);
        TextView txt;

        txt = new TextView(context);
        txt.setText("设置");
        txt.setTextSize(15);
        txt.setTextColor(0xFFFC7946);
        txt.setPadding(padding, padding, padding, padding);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lineSettingPannel.addView(txt, lp);
        // Loads whatever URL is typed in the edit field into the web view; an empty field does
        // nothing.
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                String url = mEditText.getText().toString();
                if (StringUtils.isNotEmpty(url)) {
                    mWebView.loadUrl(url);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.mPannelSetting.addView(lineSettingPannel, lp);


        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp3.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        parent.addView(this.mPannelSetting, lp3);

        // Starts hidden; only the indicator toggle shows it, and the clear button hides it again.
        mLogScroller = new ScrollView(context);
        mLogScroller.setVisibility(View.GONE);
        mLogScroller.setVerticalScrollBarEnabled(false);
        mLogText = new TextView(context);
        mLogText.setMinimumHeight(DensityUtil.dp2px(padding * 10));
        mLogText.setTextColor(0xFFFFFFFF);
        mLogText.setTextSize(15);
        mLogScroller.addView(mLogText);
        FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp4.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp4.topMargin = bigPadding;
        lp4.rightMargin = bigPadding;
        lp4.leftMargin = bigPadding;
        parent.addView(mLogScroller, lp4);
        FrameLayout.LayoutParams lp5 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp5.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Bottom margin equal to the bar's minimum height keeps the overlay from covering the bar.
        lp5.bottomMargin = miniHeight;
        root.addView(parent, lp5);
    }

    /**
     * Every task string is logged before dispatch, whichever handler then runs it.
     */
    @Override
    protected void parseTaskDispatcher(String strTask) throws Exception {
        Message.obtain(this.mHandler, MSG_TASK, strTask).sendToTarget();
        // The delegate runs the task only if it has a task plugin; the return stops the base class
        // from dispatching the same task again.
        if (mDelegate != null) {
            if (mDelegate.mTaskPlugin != null) {
                mDelegate.parseTaskDispatcher(strTask);
                return;
            }

        }
        super.parseTaskDispatcher(strTask);
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * plugin; all logging goes through it so views are only touched there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String tag = null;
            if (msg.what == MSG_CONSOLE) {
                tag = "CONSOLE";
            } else if (msg.what == MSG_ERROR) {
                tag = "ERROR";
            } else if (msg.what == MSG_TASK) {
                tag = "TASK";
            } else if (msg.what == MSG_JSCALL) {
                tag = "JSCALL";
            } else if (msg.what == MSG_LOAD) {
                tag = "LOAD";
            }
            if (tag != null) {
                // Emptied on every message, but only filled and used when the category changes.
                mStrBuilder.delete(0, mStrBuilder.length());
                // Consecutive messages of the same category share one banner; for example LOAD,
                // LOAD, ERROR gives a LOAD banner, two lines, a blank line, an ERROR banner and
                // one line.
                if (!TextUtils.equals(mLastLogTag, tag)) {
                    if (mLastLogTag != null) {
                        mLogText.append("\n");
                    }
                    mLastLogTag = tag;
                    mStrBuilder.append("<---------- BEGIN ").append(mLastLogTag).append(" ---------->").append('\n');
                    // Only the banner is coloured, across its whole length from 0 to the builder's
                    // length; message lines are appended as plain text.
                    mLogText.append(new SpanBuilder(mStrBuilder).foregroundColor(0, mStrBuilder.length(), 0xFFFC7946).into((TextView) null));
                }
                // The object is turned into text by string concatenation and always ends with a
                // newline, so the next banner's extra newline leaves a blank line between groups.
                mLogText.append(msg.obj + "\n");

            }
        }
    };


    /**
     * The lifecycle forwards from here to onDestroy all notify the delegate first and then the
     * base class.
     */
    @Override
    public void onResume() {
        if (mDelegate != null) {
            mDelegate.onResume();
        }
        super.onResume();
    }


    @Override
    public void onPause() {
        if (mDelegate != null) {
            mDelegate.onPause();
        }
        super.onPause();
    }


    @Override
    public void onStop() {
        if (mDelegate != null) {
            mDelegate.onStop();
        }
        super.onStop();
    }


    @Override
    public void onDestroy() {
        if (mDelegate != null) {
            mDelegate.onDestroy();
        }
        super.onDestroy();
    }


    /**
     * Boolean hooks from here on share one pattern: the delegate is asked first, and because of
     * the short-circuit OR the base class runs only when the delegate returns false or is absent.
     */
    @Override
    public boolean onNetChanged(int netType, int netState) {
        boolean ret = false;
        if (mDelegate != null) {
            ret = mDelegate.onNetChanged(netType, netState);
        }
        // If the delegate returns true, the base class is not told about the network change at
        // all.
        return ret || super.onNetChanged(netType, netState);
    }

    @Override
    public boolean onKeyBack(boolean hasHandle) {
        boolean ret = false;
        if (mDelegate != null) {
            ret = mDelegate.onKeyBack(hasHandle);
        }
        return ret || super.onKeyBack(hasHandle);
    }

    /**
     * With a delegate, its fragment is used and the base class's value is ignored; onCreateView
     * and isContextAlive rely on this result.
     */
    @Override
    public ThirdH5Fragment getTaskVC() {
        if (mDelegate == null) {
            return super.getTaskVC();
        }
        return mDelegate.getTaskVC();
    }

    /**
     * Returns false whenever no fragment is available from getTaskVC, without asking the base
     * class; otherwise the base class decides.
     */
    @Override
    public boolean isContextAlive() {
        boolean ret = false;
        if (getTaskVC() != null) {
            ret = super.isContextAlive();
        }
        return ret;
    }

    @Override
    public <X extends View> X view(View container, int id) {
        return super.view(container, id);
    }

    /**
     * Unlike showProgress, creation and view-created calls reach both the delegate and the base
     * class, the delegate first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (mDelegate != null) {
            mDelegate.onCreate(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (mDelegate != null) {
            mDelegate.onViewCreated(view, savedInstanceState);
        }
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onViewAppear() {
        if (mDelegate != null) {
            mDelegate.onViewAppear();
        }
        super.onViewAppear();
    }

    @Override
    public boolean onBackToTarget(BackModel bm) {
        boolean ret = false;
        if (mDelegate != null) {
            ret = mDelegate.onBackToTarget(bm);
        }
        return ret || super.onBackToTarget(bm);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ret = false;
        if (mDelegate != null) {
            ret = mDelegate.onActivityResult(requestCode, resultCode, data);
        }
        return ret || super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getScreenName() {
        if (mDelegate == null) {
            return super.getScreenName();
        }
        return mDelegate.getScreenName();
    }

    @Override
    public boolean requestDisallowLogScreen() {
        if (mDelegate == null) {
            return super.requestDisallowLogScreen();
        }
        return mDelegate.requestDisallowLogScreen();
    }

    @Override
    public boolean jvWebViewShouldOverrideUrlLoading(WebView view, String url) {
        boolean ret = false;
        if (mDelegate != null) {
            ret = mDelegate.jvWebViewShouldOverrideUrlLoading(view, url);
        }
        return ret || super.jvWebViewShouldOverrideUrlLoading(view, url);
    }

    /**
     * A delegate returning true suppresses the base class's reload view entirely; onReceivedError
     * above relies on this chain.
     */
    @Override
    public boolean showWebViewReload(String url) {
        boolean ret = false;
        if (mDelegate != null) {
            ret = mDelegate.showWebViewReload(url);
        }

        return ret || super.showWebViewReload(url);
    }

    @Override
    public boolean hideWebViewReload() {
        boolean ret = false;
        if (mDelegate != null) {
            ret = mDelegate.hideWebViewReload();
        }
        return ret || super.hideWebViewReload();
    }


    @Override
    public boolean onPreHandleHttpCode(int code, ResponseContext context) {
        boolean ret = false;
        if (mDelegate != null) {
            ret = mDelegate.onPreHandleHttpCode(code, context);
        }
        return ret || super.onPreHandleHttpCode(code, context);
    }

    @Override
    public boolean onAfterHandleHttpCode(int code, ResponseContext context, boolean isKnownCode) {
        boolean ret = false;
        if (mDelegate != null) {
            ret = mDelegate.onAfterHandleHttpCode(code, context, isKnownCode);
        }
        return ret || super.onAfterHandleHttpCode(code, context, isKnownCode);
    }

    @Override
    public String rewriteUrl(String url) {
        // only urls without a scheme are logged as JS calls
        if (!url.matches("\\w+:///?.*")) {
            Message.obtain(mHandler, MSG_JSCALL, url).sendToTarget();
        }
        return url;
    }

    /**
     * Either-or like showProgress: with a delegate, only the delegate hears visibility changes.
     */
    @Override
    public void onFragmentVisibleChanged(boolean newVisibility, boolean immediately) {
        if (mDelegate == null) {
            super.onFragmentVisibleChanged(newVisibility, immediately);

        } else {
            mDelegate.onFragmentVisibleChanged(newVisibility, immediately);
        }
    }
}
