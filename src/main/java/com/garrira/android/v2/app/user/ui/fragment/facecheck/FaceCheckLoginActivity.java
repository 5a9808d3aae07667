/*
 * Hosts FaceCheckFragment and acts on its outcome. onCreate reads the check type, the settings
 * flowId and a LoginSkipModel from the intent, then starts the fragment with those arguments.
 * onFaceCheckResult logs the user in after a successful login check, or after a successful
 * settings check records the face lock and returns a success result; every other outcome just
 * finishes. navigateAfterCheck reuses the launching intent to open the lock or login screen, and
 * onKeyBack publishes a login result before the default back handling.
 */
package com.garrira.android.v2.app.user.ui.fragment.facecheck;

import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.activity.LoginActivity;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.gesturelock.LockActivity;
import com.garrira.android.gesturelock.LoginHelper;
import com.garrira.android.user.R;
import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.app.api.entity.user.facecheck.FaceCheckOpenModel;
import com.garrira.android.v2.app.user.util.FaceCheckType;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.model.LoginSkipModel;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.h5.H5LoginCallbackHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import service.garrira.common.EventBus2;

public class FaceCheckLoginActivity extends GarriraBaseActivityV2 implements FaceCheckFragment.FaceCheckResultListener {

    private String faceCheckType;
    private String flowId;

    /**
     * The launching intent, kept so navigateAfterCheck can retarget it and carry its extras along.
     */
    private Intent loginIntent;
    /**
     * Starts as an empty model so onKeyBack and navigateAfterCheck always have one. onCreate
     * replaces it with the parcelled model or fills it from bundle fields.
     */
    private LoginSkipModel loginSkipModel = new LoginSkipModel();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginIntent = getIntent();
        if (loginIntent != null) {
            Bundle bundle = loginIntent.getExtras();
            if (bundle != null) {
                faceCheckType = bundle.getString("face_check_type");
                if (FaceCheckType.FACE_CHECK_FOR_SETTING.getCode().equals(faceCheckType)) {
                    flowId = bundle.getString("flowId");
                }
                if (bundle.getParcelable("LoginSkipModel") != null) {
                    loginIntent.setExtrasClassLoader(LoginSkipModel.class.getClassLoader());
                    loginSkipModel = (LoginSkipModel) loginIntent.getParcelableExtra("LoginSkipModel");
                } else {
                    loginSkipModel.loadFromBundle(bundle);
                }
            }
        }
        startFaceCheckFragment();

        // Every type except settings slides in from the bottom, matching the slide-out in
        // finish().
        if (!FaceCheckType.FACE_CHECK_FOR_SETTING.getCode().equals(faceCheckType)) {
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fix_black_screen_anim);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean handleNewIntent(Intent newIntent, Bundle newIntentBundle) {
        if (newIntentBundle != null) {
            // A new intent updates only the type; flowId and the skip model keep their earlier
            // values, and the fragment is not restarted here.
            faceCheckType = newIntentBundle.getString("face_check_type");
        }
        return super.handleNewIntent(newIntent, newIntentBundle);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the bottom slide-out is used; settings keeps the default
        // transition.
        if (!FaceCheckType.FACE_CHECK_FOR_SETTING.getCode().equals(faceCheckType)) {
            overridePendingTransition(0, R.anim.slide_out_to_bottom);
        }
    }

    private void startFaceCheckFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("face_check_type", faceCheckType);
        if (FaceCheckType.FACE_CHECK_FOR_SETTING.getCode().equals(faceCheckType)) {
            bundle.putString("flowId", flowId);
        }
        // Only the type and, for settings, flowId are passed, so the fragment's bankAccountId and
        // cardPurposeList stay null when it is started from here.
        FaceCheckBaseFragment.start(bundle, this, FaceCheckFragment.class);
    }

    @Override
    public void onFaceCheckResult(JsonModel jsonModel, String imageBase64) {
        // Success is resultId "00". Login casts the model to LoginJsonDataModel and settings to
        // FaceCheckOpenModel, so the model class must match the type or a ClassCastException is
        // thrown. A null model, another result code or another type just finishes.
        if (jsonModel != null) {
            if (FaceCheckType.FACE_CHECK_FOR_LOGIN.getCode().equals(faceCheckType)) {
                LoginJsonDataModel loginJsonDataModel = (LoginJsonDataModel) jsonModel;
                if ("00".equals(loginJsonDataModel.resultId)) {
                    // Returns without finishing; LoginHelper handles the login from the top
                    // activity.
                    LoginHelper.handleLogin(GlobalApp.topActivity, loginJsonDataModel, null, loginSkipModel, imageBase64);
                    return;
                }
            } else if (FaceCheckType.FACE_CHECK_FOR_SETTING.getCode().equals(faceCheckType)) {
                FaceCheckOpenModel faceCheckOpenModel = (FaceCheckOpenModel) jsonModel;
                if ("00".equals(faceCheckOpenModel.resultId)) {
                    // Turns face lock on for the profile user name, then returns result code 257
                    // with isSuccess true before finishing.
                    LoginPrefs.setFaceLock(GlobalApp.user.getUserName(), "1");
                    Intent intent = new Intent();
                    intent.putExtra("isSuccess", true);
                    setResult(257, intent);
                    finish();
                    return;
                }
            }
        }
        finish();
    }


    @Override
    public boolean onKeyBack(boolean isFromBackPress) {
        // Publishes result code 2 with the 401 flag on the "login" channel and notifies the H5
        // login callback, then runs the default back handling.
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_IS_LOGIN_FROM_401", loginSkipModel.loginFrom401);
        bundle.putInt(LoginStateListener.KEY_LOGIN_RESULT_NAME, 2);
        EventBus2.getInstance().publishWithData("login", null, bundle);
        H5LoginCallbackHelper.notifyLoginResult(true, loginSkipModel.loginFrom401);
        return super.onKeyBack(isFromBackPress);
    }

    /**
     * true opens LockActivity and false opens LoginActivity. The original intent is reused when
     * present, so its extras travel along. Going to the login screen also sets hideAccount.
     * CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of adding another, and
     * this activity finishes right after starting it.
     */
    public void navigateAfterCheck(boolean toLockWhenRelogin) {
        if (toLockWhenRelogin) {
            if (loginIntent == null) {
                loginIntent = new Intent(this, LockActivity.class);
            } else {
                loginIntent.setClass(this, LockActivity.class);
            }
        } else {
            if (loginIntent == null) {
                loginIntent = new Intent(this, LoginActivity.class);
            } else {
                loginIntent.setClass(this, LoginActivity.class);
            }
        }
        if (loginSkipModel == null) {
            loginSkipModel = new LoginSkipModel();
        }
        if (!toLockWhenRelogin) {
            loginSkipModel.hideAccount = true;
        }

        loginIntent.putExtra("LoginSkipModel", loginSkipModel);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        JumpRouter.from(FaceCheckLoginActivity.this).startForResult(loginIntent, RESULT_OK);
        finish();
    }
}
