/*
 * Scans a QR code through the camera preview and uses it to bind a mobile token to the logged-in
 * account. The decoded text must be JSON carrying userName, key and keyId. When userName matches
 * the current user, requestTokenBind posts the stored device id. A "00" reply stores the token
 * name, the clock offset and the keyId/key pair, and TokenActivity opens three seconds later.
 * Camera start hinges on hasSurface: initCamera runs at once when the surface exists, otherwise
 * surfaceCreated runs it, and a rejected code tears down captureHandler and the preview before
 * restartPreview starts them again.
 */
package com.garrira.android.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.cache.UserCache;
import com.garrira.android.cache2.CacheDbManager;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.ui.PopupManager;
import com.garrira.android.ui.zxing.camera.CameraManager;
import com.garrira.android.ui.zxing.decoding.CaptureActivityHandler;
import com.garrira.android.ui.zxing.decoding.CaptureView;
import com.garrira.android.ui.zxing.decoding.InactivityTimer;
import com.garrira.android.ui.zxing.view.ViewfinderView;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.util.ServerTimeUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.request.CommonApi;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.TitleView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class QRScanActivity extends GarriraBaseActivityV2 implements SurfaceHolder.Callback, CaptureView {
	private TitleView titleView;
	/**
	 * True from surfaceCreated until surfaceDestroyed; decides whether a start opens the camera
	 * directly or waits for the surface callback.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private SurfaceView previewView;
	private Bundle successBundle;
	private ViewfinderView viewfinderView;
	/**
	 * Built by initCamera only while null; every teardown quits it and sets it back to null so the
	 * next start builds a fresh one.
	 */
	private CaptureActivityHandler captureHandler;
	/**
	 * Only ever set to null in this class, so CaptureActivityHandler receives null formats and
	 * character set from here.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private boolean playBeep;
	private boolean vibrate;
	private MediaPlayer mediaPlayer;
	/**
	 * Filled from the scanned JSON in handleQrContent and read later by the bind callback, which
	 * saves userName as the token name and keyId/key as the token.
	 */
	String userName = "";
	String key = "";
	String keyId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// previewView is assigned in initViews, so that must have run before this point.
		SurfaceHolder surfaceHolder = previewView.getHolder();
		// Open the camera now if the surface already exists; otherwise register for
		// surfaceCreated, which opens it once the surface is ready.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		// The beep is dropped whenever the ringer is silent or vibrate-only, while vibration stays
		// on regardless.
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeep();
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Quit and clear the handler so initCamera builds a new one on the next resume.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.getInstance().stopPreview();
	}

	@Override
	protected void onDestroy() {
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
		}
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_capture);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		// CameraManager is initialised here, before any getInstance call in the resume and
		// teardown paths.
		CameraManager.init(getApplication());
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setLeftVisible(true);
		titleView.setTitle("开启手机令牌");

		previewView = (SurfaceView) findViewById(R.id.preview_view);
		previewView.getLayoutParams();
		// Width and height are 0 before layout, so the screen size is taken on the first global
		// layout, and the listener removes itself so the size is set only once.
		previewView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						previewView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						CameraManager.setScreenSize(new Point(previewView
								.getWidth(), previewView.getHeight()));
					}

				});
	}

	@Override
	protected void registerEvents() {

	}

	@Override
	public void handleDecode(Result rawResult) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String resultString = rawResult.getText();
		handleQrContent(resultString);
	}

	private void handleQrContent(final String resultString) {
		Logger.debug("QRCode", "resultString = " + resultString);
		// Null or empty text is rejected without parsing.
		if (resultString == null || "".equals(resultString)) {
			restartScanning();
			showToast("二维码无效，请重新扫描");
			restartScanning();
			return ;
		}
		JSONObject jsonObject;

		try {
			// For example, {"userName":"u1","key":"k1","keyId":"7"} passes all three checks;
			// dropping any one key, or text that is not a JSON object, ends in the invalid-code
			// toast and a restart.
			jsonObject = NBSJSONObjectInstrumentation.init(resultString);
			if (jsonObject.has("userName")) {
				if (jsonObject.has("key")) {
					if (jsonObject.has("keyId")) {
						userName = jsonObject.getString("userName");
						key = jsonObject.getString("key");
						keyId = jsonObject.getString("keyId");
						Logger.debug("QRScan", "userName = " + GarriraApplication.user.getUserName());
						// GarriraApplication.user must be set here; a logged-in name that differs
						// from the scanned one opens a dialog instead of binding.
						if (!userName.equals(GarriraApplication.user.getUserName())) {
							// Closing the dialog repeats restartPreview's steps so scanning
							// resumes.
							View.OnClickListener closeListener = new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);

									SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
									SurfaceHolder surfaceHolder = surfaceView.getHolder();

									if (hasSurface) {
										initCamera(surfaceHolder);
									} else {

										surfaceHolder.addCallback(QRScanActivity.this);
										surfaceHolder
												.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
									}
									decodeFormats = null;
									characterSet = null;

									playBeep = true;
									AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
									if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
										playBeep = false;
									}
									initBeep();
									vibrate = true;

									PopupManager.getInstance().dismissSafely(QRScanActivity.this);
									NBSEventTraceEngine.onClickEventExit();
								}
							};

							// Marks the user for re-login and opens the login page with the
							// SkipIntoQRScan flag set.
							View.OnClickListener reloginListener = new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									GarriraApplication.user.setNeedRelogin(true);
									PopupManager.getInstance().dismissSafely(QRScanActivity.this);
									Bundle bundle = new Bundle();
									bundle.putBoolean("SkipIntoQRScan", true);
									LoginNavigator.openLoginPage(QRScanActivity.this, bundle);
									NBSEventTraceEngine.onClickEventExit();
								}

							};

							PopupManager.getInstance().showLayoutDialog(
									QRScanActivity.this,
									R.layout.view_popupwindow2,
									R.layout.activity_capture,
									"账户信息不匹配",
									"本机与示例平台网站开启令牌的账户信息不匹配",
									"关闭", "重新登录", closeListener,
									reloginListener, null);
							// Decoding and the preview stop while the dialog is up, so no further
							// code is handled behind it.
							if (captureHandler != null) {
								captureHandler.quitSynchronously();
								captureHandler = null;
							}
							CameraManager.getInstance().stopPreview();
						} else {
							requestTokenBind();
						}
					} else {
						showToast("二维码无效，请重新扫描");
						restartScanning();
					}
				} else {
					showToast("二维码无效，请重新扫描");
					restartScanning();
				}
			} else {
				showToast("二维码无效，请重新扫描");
				restartScanning();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("二维码无效，请重新扫描");
			restartScanning();
		}

	}

	private void restartScanning() {
		// The handler must be quit and nulled before restartPreview, because initCamera keeps an
		// existing handler instead of creating one.
		viewfinderView.reset();
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.getInstance().stopPreview();
		restartPreview();
	}

	private void requestTokenBind() {
		LoadingHelper.getInstance().show(QRScanActivity.this);
		// The request carries only deviceId; key and keyId are kept in fields for the success
		// branch.
		final String deviceId = DeviceIdUtil.getStoredDeviceId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceId", deviceId);

		CommonApi.updateForm(params, new ResponseCallback() {

			@Override
			public void callback(String actionUrl, String html, NetResponse ex) {
				Logger.debug("QRScan", "html = " + html);
				// Code -101 takes a separate branch: the loading indicator is dismissed through
				// handler message 1, a tip dialog is shown, and scanning is not restarted.
				if (ex.getCode() == -101) {
					handler.sendEmptyMessage(1);
					PopupManager.getInstance().showTip(QRScanActivity.this, "当前网络不通，请检查您的设置","确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							PopupManager.getInstance().dismissSafely(QRScanActivity.this);
							NBSEventTraceEngine.onClickEventExit();
						}
					});
				} else {
					try {
						JSONObject result = NBSJSONObjectInstrumentation.init(html);
						// A resultId of "00" is success. Any other value shows resultMsg, or the
						// invalid-code toast when resultMsg is empty, and then restarts scanning.
						if ("00".equals(result.getString("resultId"))) {
							SharedPrefsHelper.getInstance().saveString(
									"TokenName", userName);
							long accurateServerTime = result.getLong("time");
							// The offset is local minus server time in milliseconds: a local clock
							// of 1000500 against a server time of 1000000 stores 500, and the same
							// value goes to both stores.
							long timeSpan = System.currentTimeMillis() - accurateServerTime;
							ServerTimeUtil.storeTimeSpan(timeSpan);
							UserCache.getInstance().getMobileDynCode().storeTimeSpan(timeSpan);

							Logger.debug("QRScan", "insert result = " + CacheDbManager.getInstance().saveToken(keyId, key));
							showToast("验证成功，即将打开令牌");
							// The 3000 ms delay lets the success toast show first. TokenActivity
							// then opens with BindSuccess set; CLEAR_TOP with SINGLE_TOP brings an
							// existing TokenActivity in the task to the front instead of stacking
							// a new one, and this activity finishes.
							viewfinderView.postDelayed(new Runnable() {

								@Override
								public void run() {
									successBundle = new Bundle();
									successBundle.putBoolean("BindSuccess", true);

									JumpRouter.with(QRScanActivity.this).withBundle(successBundle).start(TokenActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

									finish();

								}
							}, 3000L);

						} else {
							String resultMsg = result.optString("resultMsg");
							if (StringUtils.isEmpty(resultMsg)) {
								showToast("二维码无效，请重新扫描");
							} else {
								showToast(resultMsg);
							}
							restartScanning();
						}

					} catch (JSONException e) {
						showToast("二维码无效，请重新扫描");
						restartScanning();
						e.printStackTrace();
					}
					// Reached on every path other than -101, so the loading indicator is dismissed
					// whether binding succeeded or failed.
					LoadingHelper.getInstance().dismiss(QRScanActivity.this);
				}
			}
		});
	}

	private void showToast(String content) {
		Toasts.showText(content);
	}

	/**
	 * Restarts camera and beep state the same way onResume does, relying on hasSurface to choose
	 * between an immediate open and the surface callback.
	 */
	private void restartPreview() {
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();

		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {

			surfaceHolder.addCallback(QRScanActivity.this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeep();
		vibrate = true;
	}

	/**
	 * If the driver fails to open, this returns before building captureHandler, so no decoding
	 * runs until a later start succeeds.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(QRScanActivity.this,
					this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Only message 1 is handled, which dismisses the loading indicator; other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				LoadingHelper.getInstance().dismiss(QRScanActivity.this);
				break;
			}

		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next start register the surface callback instead of opening
		// the camera directly.
		hasSurface = false;
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public Handler getHandler() {
		// Null after a pause or teardown until initCamera runs again.
		return captureHandler;
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeep() {
		// Builds the player once, and only while beeping is allowed; a player from an earlier
		// start is reused.
		if (playBeep && mediaPlayer == null) {
			// Hardware volume keys then adjust the music stream the beep plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);
			try {
				AssetFileDescriptor file = getResources().openRawResourceFd(
						R.raw.beep);
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (Exception e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		// Sound needs both the flag and a prepared player; vibration lasts 200 ms.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}
	}
	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	protected String getScreenName() {
		return "myaccount_mobile_token_open";
	}

}
