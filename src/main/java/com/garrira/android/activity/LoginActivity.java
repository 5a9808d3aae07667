/*
 * Shows either the login form (index 0) or the registration form (index 1) and switches between
 * them. The starting index comes from the KEY_FRAGMENT_INDEX extra. After recreation it comes
 * instead from whichever fragment the system restored into the content container. Fragments are
 * cached in a SparseArray by index, with this activity as their BundleCallback listener. A
 * fragment's onResult asks to switch to the index passed as code once the keyboard is hidden, and
 * handleNewIntent switches when a new intent carries a different index. Leaving with back sends a
 * login result of 2 on EventBus2 and to H5LoginCallbackHelper.
 */
package com.garrira.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.garrira.android.activity.fragments.AbsLoginAndRegisterFragment;
import com.garrira.android.activity.fragments.LoginFragment;
import com.garrira.android.activity.fragments.RegisterFragment;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.listener.BundleCallback;
import com.garrira.android.ui.LoginAndRegisterScrollView;
import com.garrira.android.user.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.tracking.Analytics;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.model.LoginSkipData;
import com.garrira.android.v2.app.user.model.LoginSkipModel;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.h5.H5LoginCallbackHelper;

import service.garrira.common.EventBus2;

public class LoginActivity extends GarriraBaseActivityV2 implements BundleCallback {

    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Filled by applyLoginSkipModel, exposed through getLoginModel and read in onKeyBack.
     */
    private LoginSkipData loginModel = new LoginSkipData();
    private SparseArray<AbsLoginAndRegisterFragment> fragments = new SparseArray<AbsLoginAndRegisterFragment>();
    /**
     * Index 1 builds RegisterFragment; createFragment treats every other value as login.
     */
    private int fragmentIndex = 0;

    /**
     * get登录信息
     */
    public LoginSkipData getLoginModel() {
        return loginModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fix_black_screen_anim);

        if (getIntent() != null)
            fragmentIndex = getIntent().getIntExtra("KEY_FRAGMENT_INDEX", 0);

        // On a fresh start a fragment is created; after recreation the fragment manager has
        // already restored one, so it is only rebound and no second fragment is stacked.
        if (savedInstanceState == null)
            showInitialFragment();
        else
            restoreFragment();
    }

    /**
     * The listener and cache entry of a restored fragment exist only in memory, so both are set
     * again and fragmentIndex is realigned to the fragment found.
     */
    private void restoreFragment() {
        Fragment restored = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (restored instanceof RegisterFragment) {
            fragmentIndex = 1;
            ((RegisterFragment) restored).setListener(this);
            fragments.put(1, (RegisterFragment) restored);
        } else if (restored instanceof LoginFragment) {
            fragmentIndex = 0;
            applyLoginSkipModel();
            ((LoginFragment) restored).setListener(this);
            fragments.put(0, (LoginFragment) restored);
        } else {
            // If nothing was restored, a new fragment is created for the current index.
            showInitialFragment();
        }
    }

    private void showInitialFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(android.R.id.content, createFragment(fragmentIndex));
        // commitAllowingStateLoss lets the add go through even after state was saved, at the risk
        // of the transaction being lost on a later restore.
        transaction.commitAllowingStateLoss();
    }

    private AbsLoginAndRegisterFragment createFragment(int index) {
        AbsLoginAndRegisterFragment fragment;
        if (index == 1) {
            fragment = (RegisterFragment) RegisterFragment.instantiate(this, RegisterFragment.class.getName());
            ((RegisterFragment) fragment).setListener(this);
            fragments.put(1, fragment);
        } else {
            // Skip data is read again from the intent each time a login fragment is created.
            applyLoginSkipModel();
            // 取得前页的阶段信息跟登陆后需要跳转至的阶段信息
            fragment = (LoginFragment) LoginFragment.instantiate(this, LoginFragment.class.getName());
            ((LoginFragment) fragment).setListener(this);
            fragments.put(0, fragment);
        }
        return fragment;
    }

    private void applyLoginSkipModel() {
        // 取得前页的跳转信息
        Intent intent = getIntent();
        if (intent == null) return;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;

        Parcelable parcelable = bundle.getParcelable("LoginSkipModel");
        // 兼容通过Parcelable传输
        if (parcelable != null) {
            bundle.setClassLoader(LoginSkipModel.class.getClassLoader());
            loginModel.loginSkipModel = (LoginSkipModel)bundle.getParcelable("LoginSkipModel");
        } else
            loginModel.loginSkipModel.loadFromBundle(bundle);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the exit slides down, the reverse of the slide-up
        // entry set in onCreate.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 触摸时隐藏软键盘
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Only ACTION_DOWN hides the keyboard, and only when a focused view with a window token
        // exists; the event still goes on to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.debug("TouchEvent", "ActionDown");
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs only when a user id is present.
        if (StringUtils.isNotEmpty((CharSequence) GlobalApp.user.getUserId())) {
            ResponseHandler.create(GlobalApp.topActivity, 1).findHandler(GlobalApp.user.getUserId());
        }

    }

    /**
     * @功能简述 事件监听设定
     */
    @Override
    protected void registerEvents() {
    }

    private void switchFragment(boolean transparent, Bundle arguments) {

        // Reuses the cached fragment for the index and creates it only on first use.
        AbsLoginAndRegisterFragment fragment = fragments.get(fragmentIndex);
        if (fragment == null) {
            fragment = createFragment(fragmentIndex);
            fragments.put(fragmentIndex, fragment);
        }
        // Every cached fragment gets the register mode flag, not just the target. Registration
        // forms are also cleared and receive the new arguments, merged into their existing
        // arguments when present.
        for (int i = 0; i < fragments.size(); i++) {
            AbsLoginAndRegisterFragment f = fragments.valueAt(i);
            if (f instanceof RegisterFragment) {
                ((RegisterFragment) f).resetForm();
                if (arguments != null) {
                    Bundle oldArgs = f.getArguments();
                    if (oldArgs != null)
                        oldArgs.putAll(arguments);
                    else
                        f.setArguments(arguments);
                }
            }
            f.setRegisterMode(transparent);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // replace removes whatever fragment is in the content container before adding the target.
        transaction.replace(android.R.id.content, fragment);
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyBack(boolean systemBack) {
        Bundle data = new Bundle();
        // Listeners on the login channel receive result 2 and the from-401 flag before the base
        // back handling runs.
        data.putInt(LoginStateListener.KEY_LOGIN_RESULT_NAME, 2);
        data.putBoolean("KEY_IS_LOGIN_FROM_401", loginModel.loginSkipModel.loginFrom401);
        EventBus2.getInstance().publishWithData("login", null, data);
        H5LoginCallbackHelper.notifyLoginResult(true, loginModel.loginSkipModel.loginFrom401);
        if (getCurrentFocus() != null)
            InputMethodUtil.hideSoftInputToken(getCurrentFocus().getWindowToken());


        return super.onKeyBack(systemBack);
    }

    @Override
    protected boolean handleNewIntent(Intent intent, Bundle extras) {
        // getInt returns 0 when the key is absent, so a new intent without the extra switches back
        // to login while registration is shown.
        if (extras != null && extras.getInt("KEY_FRAGMENT_INDEX") != fragmentIndex) {
            fragmentIndex = extras.getInt("KEY_FRAGMENT_INDEX");
            switchFragment(false, null);
            return true;
        }
        return super.handleNewIntent(intent, extras);
    }

    @Override
    public void onResult(final int code, final Bundle data) {
        // needCancelAny is true if any cached fragment reports login mode, and then the switch
        // request is ignored.
        boolean needCancelAny = false;
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++)
                needCancelAny |= fragments.valueAt(i).getLoginMode();
        }
        if (!needCancelAny) {
            AbsLoginAndRegisterFragment fragment = fragments.get(fragmentIndex);
            if (fragment != null && fragment.getScrollView() != null) {
                LoginAndRegisterScrollView view = fragment.getScrollView();
                // The switch waits until the keyboard is hidden: code becomes the new index, and
                // data goes to the registration forms. Without a scroll view, no switch happens.
                view.whenKeyboardHidden(new LoginAndRegisterScrollView.OnKeyboardHiddenListener() {
                    @Override
                    public void onKeyboardHidden() {
                        fragmentIndex = code;
                        switchFragment(true, data);
                    }
                });
            }
        }
    }


}
