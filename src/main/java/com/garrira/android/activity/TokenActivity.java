/*
 * Hosts a TokenStatusFragment in a container and decides, when an intent arrives, whether to show
 * that fragment afresh, open the QR scan screen or ask the existing fragment to recheck its token.
 * TokenUtil.resolveTokenState with the current user drives both this choice and the title bar: a
 * result of 0 hides the right button, and any other result shows it with a QR code icon. The
 * fragment is added under TokenStatusFragment.TAG, which is how refreshTokenStatus and the title
 * button find it later. Back presses pop this activity's fragment back stack before leaving.
 */
package com.garrira.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.activity.fragments.mobiletoken.TokenStatusFragment;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.util.TokenUtil;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import extra.view.TitleView;

public class TokenActivity extends GarriraBaseActivityV2 implements OnClickListener {
    private static final String TAG = TokenActivity.class.getSimpleName();
    private TitleView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setDefaultTitleBarStyle(this, titleView);
        showTokenStatus();
    }

    /**
     * Each call builds a new fragment and replaces whatever is in layout_token_container;
     * commitAllowingStateLoss lets this run even after the activity state was saved, at the cost
     * that the change may not survive a restore.
     */
    private void showTokenStatus() {
        TokenStatusFragment statusFragment = new TokenStatusFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_token_container, statusFragment, TokenStatusFragment.TAG)
                .commitAllowingStateLoss();
    }

    private Bundle savedBundle;

    @Override
    protected boolean handleNewIntent(Intent intent, Bundle savedInstanceState) {
        // State 0 shows the status fragment and ignores the saved flags; any other state falls
        // through to the BindSuccess and NeedCheckDeviceId flags, which stay false when
        // savedInstanceState is null.
        if (TokenUtil.resolveTokenState("", GarriraApplication.user, false) == 0) {
            showTokenStatus();
        } else {
            boolean bindSuccess = false;
            boolean needCheckDeviceId = false;
            savedBundle = savedInstanceState;
            if (savedBundle != null) {
                bindSuccess = savedBundle.getBoolean("BindSuccess");
                needCheckDeviceId = savedBundle.getBoolean("NeedCheckDeviceId", false);
            }
            if (bindSuccess) {
                showTokenStatus();
            } else if (needCheckDeviceId) {
                String deviceId = DeviceIdUtil.getStoredDeviceId();
                // The literal-first equals also copes with a null id, so both an empty and a
                // missing stored device id end in the toast instead of the scan screen.
                if (!"".equals(deviceId) && deviceId != null) {
                    JumpRouter.with(this).start(QRScanActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {
                    Toasts.showText("请检查当前网络状态");
                }
            } else {
                // With neither flag set, only an already attached status fragment is refreshed;
                // nothing new is shown.
                refreshTokenStatus();
            }
        }
        return super.handleNewIntent(intent, savedInstanceState);
    }


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_token);
        titleView = (TitleView) findViewById(R.id.titleView);
        setupTitle();

    }

    @Override
    protected void registerEvents() {

        titleView.setRightOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GarriraApplication.user.isLoggedIn()) {
                    LoginNavigator.openLoginPage(TokenActivity.this);
                } else {
                    refreshTokenStatus();
                }
            }
        });
    }

    private void setupTitle() {
        titleView.setTitle("手机令牌");
        int tokenState = TokenUtil.resolveTokenState("", GarriraApplication.user, false);
        if (tokenState == 0) {
            titleView.setRightVisible(false);
        } else {
            titleView.setRightVisible(true);
            titleView.setRightButtonResource(R.drawable.qrcode);
        }
    }

    @Override
    public void onClick(View view) {
    }


    private void refreshTokenStatus() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TokenStatusFragment.TAG);
        // Does nothing when no fragment carries the tag, for example before showTokenStatus has
        // run.
        if (fragment != null && fragment instanceof TokenStatusFragment) {
            ((TokenStatusFragment) fragment).checkTokenValid();
        }
    }


    @Override
    public boolean onKeyBack(boolean isKeyDown) {
        boolean handled;
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Logger.debug(TAG, "size = " + count);
        // Back stack entries are popped one per key press first; only when the stack is empty does
        // the base class handle back.
        if (count > 0) {
            getSupportFragmentManager().popBackStack();
            handled = true;
        } else {
            handled = super.onKeyBack(isKeyDown);
        }
        return handled;
    }
}
