/*
 * Drives VideoSignChecker.checkArgs through its device checks and the call start. Without the
 * camera permission and camera info, isCameraCanUse is false: checkArgs then shows a dialog and
 * starts no activity. The other test grants both permissions, adds one back camera and a connected
 * wifi network, then fetches PAEngine's static listener by reflection and feeds it events in
 * order. The authorization status triggers the clientInit.do request, whose answer fills
 * GlobalVarHolder.account. The SIP registration status then starts the sign page and finishes the
 * calling activity.
 */
package com.android.pa.pavideosign.model;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.pa.pavideosign.VideoSignFragment;
import com.android.pa.pavideosign.http.RequestUtil;
import com.android.pa.pavideosign.imp.IRequestCallBack;
import com.android.pa.pavideosign.mode.VideoStateMachine;
import com.garrira.android.v2.base.net.LocalServer;
import com.google.gson.Gson;
import com.pingan.pavideo.jni.PAEngine;
import com.pingan.pavideo.main.GlobalVarHolder;
import com.pingan.pavideo.main.IAVCallStatusListener;

import com.android.pa.pavideosign.data.VideoData;
import com.garrira.android.common.component.CoreTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video sign's start: with camera, microphone and wifi the call is authorized and registered, then the sign page opens; a camera that can't be used stops at a dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class VideoSignCheckerTest {

    @Test
    public void unusableCameraShowsADialogAndOpensNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoSignChecker checker = new VideoSignChecker(activity);
        // Only the microphone permission is granted and no camera info is registered, so the
        // camera check is already false before checkArgs runs.
        assertTrue(!checker.isCameraCanUse());
        checker.checkArgs("tk1", new VideoData());
        // Idling runs any posted work, so a dialog shown from a posted task is also caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void usableDeviceAuthorizesRegistersAndOpensTheSignPage() throws Exception {
        local.answer("clientInit.do", "{\"code\":\"200\",\"account\":\"8001\",\"sbcIp\":\"127.0.0.1\",\"sbcPort\":\"5060\"}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera is registered under id 0 for the camera check to find.
        ShadowCamera.addCameraInfo(0, back);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The core URL handed to the checker is the local server's, without its trailing slash, so
        // the clientInit.do request lands on the rule's server.
        VideoData data = new Gson().fromJson("{\"sdkMcpCoreUrl\":\"" + local.server.url("").toString().replaceAll("/$", "")
                + "\",\"routeNo\":\"r1\"}", VideoData.class);

        new VideoSignChecker(activity).checkArgs("tk1", data);
        // The video engine (a stand-in here) reports the authorization, then the SIP registration.
        IAVCallStatusListener engine = ReflectionHelpers.getStaticField(PAEngine.class, "listener");
        engine.outputAVCallStatus(IRequestCallBack.STATUS_AUTH_SUCCESS, null);
        assertTrue(local.request("clientInit.do") != null);
        // The server's answer is handled off the test thread, so the account is polled until it
        // matches.
        assertTrue(LocalServer.await(() -> "8001".equals(GlobalVarHolder.account)));
        engine.outputAVCallStatus(VideoStateMachine.STATUS_SIP_REG_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent names the fragment class under the extra key exactly as spelled here,
        // and it carries the token passed to checkArgs.
        assertEquals(VideoSignFragment.class.getName(), started.getStringExtra("fragment_instace"));
        assertEquals("tk1", started.getStringExtra("token"));
        assertTrue(activity.isFinishing());
        // Stops RequestUtil's refresh timer at the end, as RequestUtilTest does in tearDown.
        RequestUtil.stopTimerRefresh();
    }
}
