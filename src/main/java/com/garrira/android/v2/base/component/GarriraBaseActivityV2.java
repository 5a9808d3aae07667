package com.garrira.android.v2.base.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.common.activity.BaseFragment2;
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.activity.FragmentOption;
import com.garrira.android.common.component.BroadcastManager;
import com.garrira.android.common.activity.IControllerCallback;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.jump.backtag.BackTagHost;
import com.garrira.android.v2.base.component.loading.ForegroundMonitor;
import com.garrira.android.v2.base.component.loading.GlobalClickTracer;

import java.util.HashSet;
import java.util.Set;

import garrira.android.fragment.GarriraBaseFragmentV2;
import service.garrira.common.PageHandler;

/**
 * Base activity of the app. It shows the fragment named by the extra "fragment_instace" (with the
 * extras as its arguments) in its content, keeps the back tags of its pages for BackStackManager,
 * runs the channel handlers of its pages when it comes back to the front, traces clicks while in
 * front (when switched on) and reports foreground and background to ForegroundMonitor.
 */
public class GarriraBaseActivityV2 extends BaseActivity2 implements BackTagHost, IControllerCallback,
        BroadcastManager.NetChangeListener {
    public static final String KEY_FRAGMENT = "fragment_instace";

    protected Intent mNewIntent;
    private ChannelHub channelHub = new ChannelHub();
    private FragmentExchanger fragMgr;
    private final Set<String> backTags = new HashSet<>();
    private boolean alive;
    private GlobalClickTracer clickTracer;
    private int blockClickThreshold = 500;
    private long lastTapTime;
    private long doubleClickUntil;
    private boolean tapBlocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = IntentExtras.getIntExtra(getIntent(), "theme", 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        fragMgr = new FragmentExchanger(this, android.R.id.content);
        BackStackManager.ensureRegistered(this, true);
        initViews();
        registerEvents();
        if (savedInstanceState == null) {
            showFragment(getIntent() == null ? null : getIntent().getExtras(), false);
        }
    }

    /** Sets the content view; runs inside onCreate. */
    protected void initViews() {
    }

    /** Adds listeners; runs after initViews. */
    protected void registerEvents() {
    }

    /**
     * Shows the fragment class named under KEY_FRAGMENT, with the extras as its arguments and
     * the optional "fragment_tag" (or else the class's simple name) as its tag.
     */
    protected boolean showFragment(Bundle extras, boolean addToBackStack) {
        String name = extras == null ? null : extras.getString(KEY_FRAGMENT);
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            Class<? extends Fragment> cls = Class.forName(name).asSubclass(Fragment.class);
            String tag = extras.getString("fragment_tag", cls.getSimpleName());
            Bundle args = new Bundle(extras);
            args.remove(KEY_FRAGMENT);
            fragMgr.show(new FragmentOption(cls, tag, args), addToBackStack);
            BackStackManager.registerTag(this, tag, false);
            return true;
        } catch (ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A tap that follows the last one within the threshold is dropped, so a double tap does not
     * run an action twice; postDoubleClick lets taps through for a while.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            long now = SystemClock.uptimeMillis();
            tapBlocked = now - lastTapTime < blockClickThreshold && now > doubleClickUntil;
            lastTapTime = now;
        }
        if (tapBlocked) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The shortest time in ms between two taps that both go through; 0 lets all through. */
    public void setBlockClickThreshold(int millis) {
        this.blockClickThreshold = millis;
    }

    /** Lets taps through the threshold for the next millis ms, so a double tap can arrive. */
    public void postDoubleClick(int millis) {
        this.doubleClickUntil = SystemClock.uptimeMillis() + millis;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mNewIntent = intent;
        handleNewIntent(intent, intent.getExtras());
    }

    /**
     * A page relaunched by BackStackManager goes back to the tagged page; a new fragment name is
     * shown over the current page.
     * @return true when the intent was handled
     */
    protected boolean handleNewIntent(Intent intent, Bundle extras) {
        if (extras == null) {
            return false;
        }
        BackModel model = BackModel.fromBundle(extras);
        if (model != null && extras.getBoolean("BUNDLE_KEY_FROM_BACKABLE_PAGE")) {
            return BackStackManager.handleBack(this, model);
        }
        return showFragment(extras, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ForegroundMonitor.onForeground(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        clickTracer = new GlobalClickTracer(getWindow().getDecorView());
    }

    /** Channel messages go out once the fragments are resumed too, so that a page's handler sees its page resumed. */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        channelHub.flush();
    }

    @Override
    protected void onPause() {
        clickTracer.stop(false);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ForegroundMonitor.onBackground(this);
    }

    @Override
    protected void onDestroy() {
        channelHub.clear();
        BackStackManager.ensureRegistered(this, false);
        super.onDestroy();
    }

    /** The name under which this screen is tracked. */
    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean onNetChanged(int netStatus, int prevStatus) {
        BaseFragment2 current = getCurrentFragment();
        return current instanceof GarriraBaseFragmentV2
                && ((GarriraBaseFragmentV2) current).onNetChanged(prevStatus, netStatus);
    }

    public FragmentExchanger getFragMgr() {
        return fragMgr;
    }

    public ChannelHub getChannelHelper() {
        return channelHub;
    }

    @Override
    public void registerChannel(String channel, PageHandler handler) {
        channelHub.register(channel, handler);
    }

    @Override
    public boolean hasBackTag(String tag) {
        return backTags.contains(tag) || getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    @Override
    public void registeBackTag(String tag, boolean customTag) {
        if (!TextUtils.isEmpty(tag)) {
            backTags.add(tag);
        }
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public void setAlive(boolean alive) {
        this.alive = alive;
    }
}
