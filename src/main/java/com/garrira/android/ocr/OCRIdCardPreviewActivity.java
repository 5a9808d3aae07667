/*
 * Two-sided ID card capture built on the camera base screen: the user photographs the front and
 * the back, and each shot is clipped and decoded into a thumbnail. On confirm, the front and back
 * uploads run one after the other, then OCR is requested on the front image and the back image is
 * reported. isFrontSide selects which side clicks and photos apply to, and updateUi redraws every
 * view from the bitmap state. firstRun keeps the back side locked until the first photo is
 * clipped. When recognition succeeds, the result goes out on the event bus, or the confirmation
 * fragment is opened if no subscriber takes it, and the activity finishes.
 */
package com.garrira.android.ocr;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.garrira.android.R;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.http.HttpClient2;
import com.garrira.android.http.LogListener;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.ImageUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.user.remote.CommonApi;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.util.HashMap;
import java.util.Map;

import service.garrira.common.EventBus2;
import service.garrira.common.RootControllerActivity;

public class OCRIdCardPreviewActivity extends OCRCameraPreviewActivity {

	/**
	 * Placeholders are decoded once and shown for any side that has no photo yet.
	 */
	Bitmap frontPlaceholder, backPlaceholder;
	Bitmap frontBitmap, backBitmap;
	boolean isFrontSide;
	boolean firstRun = true;
	String frontImagePath, backImagePath;
	/**
	 * These ids are set by the upload callbacks and used later in the OCR and report requests.
	 */
	int frontImageId, backImageId;//图片id（图片ID需上报后台）

	@Override
	protected void initViews() {
		super.initViews();

		frontPlaceholder = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_id_front);
		backPlaceholder = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_id_back);

		// isFrontSide starts false, so this simulated click goes through onFrontSideClick, sets
		// the front side and draws the first UI. It also sends the front-side analytics event.
		frontFrame.performClick();
	}

	/**
	 * Sets thumbnails, frame highlights, the description and either the live camera or the
	 * captured preview for the current side. It ends by dismissing the loading overlay that
	 * onTakePhotoClick shows.
	 */
	private void updateUi(boolean animated) {
		frontIconView.setVisibility(frontBitmap == null ? View.INVISIBLE : View.VISIBLE);
		frontImageView.setImageBitmap(frontBitmap == null ? frontPlaceholder : frontBitmap);
		backIconView.setVisibility(backBitmap == null ? View.INVISIBLE : View.VISIBLE);
		backImageView.setImageBitmap(backBitmap == null ? backPlaceholder : backBitmap);

		if (isFrontSide) {
			frontFrame.setBackgroundColor(getResources().getColor(R.color.color_4cd964));
			// 300ms fades bring the selected frame to full alpha and the other frame to 0.75.
			ObjectAnimator.ofFloat(frontFrame, "alpha", 0.75f, 1f).setDuration(300).start();

			backFrame.setBackgroundColor(Color.TRANSPARENT);
			ObjectAnimator.ofFloat(backFrame, "alpha", 1f, 0.75f).setDuration(300).start();

			descText.setText("请将您本人身份证正面置于此区域并对齐扫描边框，点击右侧按钮拍摄");
			// With a photo taken, an opaque mask hides the live camera, the captured image is
			// shown and the shutter is swapped for the retake text. Without one, the mask is
			// translucent and the preview is restarted so this side can be shot.
			if (frontBitmap != null) {
				clipView.setMaskColor(0xff000000);

				previewImageView.setImageBitmap(frontBitmap);
				previewLayer.setVisibility(View.VISIBLE);
				takePicButton.setVisibility(View.GONE);
				resetText.setVisibility(View.VISIBLE);
				resetText.setText("重拍正面");
			} else {
				clipView.setMaskColor(0x88000000);

				previewLayer.setVisibility(View.GONE);
				takePicButton.setVisibility(View.VISIBLE);
				resetText.setVisibility(View.GONE);
				OcrCamera.getInstance().startPreview(surfaceView.getHolder());
			}

			// Only a fresh capture animates: the thumbnail slides up from one view-height below
			// into place.
			if (animated) {
				ObjectAnimator.ofFloat(frontImageView, "translationY", frontImageView.getHeight(), 0f)
						.setDuration(300).start();
			}

		} else {
			frontFrame.setBackgroundColor(Color.TRANSPARENT);
			ObjectAnimator.ofFloat(frontFrame, "alpha", 1f, 0.75f).setDuration(300).start();

			backFrame.setBackgroundColor(getResources().getColor(R.color.color_4cd964));
			ObjectAnimator.ofFloat(backFrame, "alpha", 0.75f, 1f).setDuration(300).start();

			descText.setText("请将您本人身份证反面置于此区域并对齐扫描边框，点击右侧按钮拍摄");
			if (backBitmap != null) {
				clipView.setMaskColor(0xff000000);

				previewImageView.setImageBitmap(backBitmap);
				previewLayer.setVisibility(View.VISIBLE);
				takePicButton.setVisibility(View.GONE);
				resetText.setVisibility(View.VISIBLE);
				resetText.setText("重拍反面");
			} else {
				clipView.setMaskColor(0x88000000);

				previewLayer.setVisibility(View.GONE);
				takePicButton.setVisibility(View.VISIBLE);
				resetText.setVisibility(View.GONE);
				OcrCamera.getInstance().startPreview(surfaceView.getHolder());
			}

			if (animated) {
				ObjectAnimator.ofFloat(backImageView, "translationY", backImageView.getHeight(), 0f).setDuration(300)
						.start();
			}
		}

		LoadingHelper.getInstance().dismiss(this);
	}

	@Override
	protected void onExit() {
		AnalyticsTracker.sendEvent("身份证拍摄", "放弃", "", 0L);
	}

	@Override
	protected void onBackSideClick() {
		AnalyticsTracker.sendEvent("身份证拍摄", "反面", "", 0L);
		// Ignored until the first photo is clipped, and also when the back side is already
		// selected.
		if (!firstRun) {
			if (isFrontSide) {
				isFrontSide = false;
				updateUi(false);
			}
		}
	}

	@Override
	protected void onFrontSideClick() {
		AnalyticsTracker.sendEvent("身份证拍摄", "正面", "", 0L);
		if (!isFrontSide) {
			isFrontSide = true;
			updateUi(false);
		}
	}

	@Override
	protected void onRetakeClick() {
		AnalyticsTracker.sendEvent("身份证拍摄", isFrontSide ? "重拍正面" : "重拍反面", "", 0L);
		// Only the current side's photo is cleared, and updateUi then shows the camera again for
		// that side.
		if (isFrontSide) {
			frontImagePath = null;
			frontBitmap = null;
		} else {
			backImagePath = null;
			backBitmap = null;
		}

		updateUi(false);
	}

	@Override
	protected void onTakePhotoClick() {
		// The loading overlay stays up until the clip callback runs updateUi. The side argument is
		// always 1, and the clip callback decides the side from isFrontSide instead.
		LoadingHelper.getInstance().show(this, "", false);
		OcrCamera.getInstance().takePicture(cameraCallback, 1);
		AnalyticsTracker.sendEvent("身份证拍摄", "拍照按钮", "", 0L);
	}

	@Override
	protected void onConfirm() {
		AnalyticsTracker.sendEvent("身份证拍摄", "使用照片", "", 0L);
		// Both sides must have a clipped photo, otherwise confirm does nothing.
		if (StringUtils.isEmpty(frontImagePath) || StringUtils.isEmpty(backImagePath)) {
			return;
		}

		String msg = null;
		if (StringUtils.isNotEmpty(msg)) {
			AlertHelper.newBuilder(this).setMessage(msg).setButtons((CharSequence) "确定").show();
		} else {
			uploadImage(true);
		}
	}

	/**
	 * Recursive chain: uploadImage(true), on success, calls uploadImage(false), and that, on
	 * success, calls recognizeFrontImage. If compression returns null, no request is sent.
	 */
	void uploadImage(final boolean isFront) {
		String imagePath = isFront ? frontImagePath : backImagePath;
		byte[] imageBytes = ImageUtils.compressImageToBytes(imagePath, 1024, 80);
		if (imageBytes != null) {
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("mediaType", "image");
			headerParams.put("type", "private");
			headerParams.put("fileType", "jpeg");
			headerParams.put("duration", "0");
			headerParams.put("source", "ANDROID");
			// The size sent is the compressed byte count, not the original file size.
			headerParams.put("fileSize", String.valueOf(imageBytes.length));

			HttpClient2.getInstance().upload(UrlBuilder.buildApiUrl("media/m-upload"), headerParams, imageBytes, new LogListener() {

				@Override
				public void debug(int id, String result, String succUrl) {
					GarriraJsonObject json = GarriraJsonObject.parse(succUrl);
					// Only the result id "0000" counts as success. Any other result or a network
					// failure shows a toast, dismisses the loading overlay and stops the chain, so
					// the next confirm starts again from the front upload.
					if ("0000".equals(json.getString("resultId"))) {
						if (isFront) {
							frontImageId = json.getInt("id");
							uploadImage(false);
						} else {
							backImageId = json.getInt("id");
							recognizeFrontImage();
						}
					} else {
						Toasts.showText("识别失败，请重试");
						LoadingHelper.getInstance().dismiss(OCRIdCardPreviewActivity.this);
					}
				}

				@Override
				public void warn(int id, String result, String failUrl) {
					Toasts.showText("网络异常，请稍后再试");
					LoadingHelper.getInstance().dismiss(OCRIdCardPreviewActivity.this);
				}
			});

			// The loading overlay is shown after the upload request is issued, and again for the
			// back upload.
			LoadingHelper.getInstance().show(this, "", false);
		}
	}

	void recognizeFrontImage() {
		GarriraJsonObject params = new GarriraJsonObject();
		// The front image is queried with type 1, and reportBackImage sends the back image with
		// type 2.
		params.putString("source", "android").putInt("imgId", frontImageId).putInt("type", 1);
		Map<String, String> url = UrlBuilder.buildOcrQueryUrl(params.toJsonString());
		CommonApi.queryExtraInfo(url, new ResponseCallback() {

			@Override
			public void callback(String url, String body, NetResponse response) {
				// The loading overlay is dismissed on every response, whether or not recognition
				// succeeds.
				LoadingHelper.getInstance().dismiss(OCRIdCardPreviewActivity.this);

				GarriraMappJson result = GarriraMappJson.fromResponse("IdCard", body);
				String idNo = result.getString("id_no");
				String numberImage = result.getString("number_image");
				// Success needs both id_no and number_image. When publishWithData returns false,
				// the confirmation fragment is opened in RootControllerActivity with CLEAR_TOP and
				// SINGLE_TOP, which reuse an existing instance. The activity finishes on both
				// success paths.
				if (StringUtils.isNotEmpty(idNo) && StringUtils.isNotEmpty(numberImage)) {
					if (!EventBus2.getInstance().publishWithData("_ocr_id_card_check_fragment_start_", null, result)) {
						Bundle bundle = new OCRIdCardCheckFragment().getBundle("");
						bundle.putParcelable("idcardresult", result);
						JumpRouter.from(OCRIdCardPreviewActivity.this).withBundle(bundle)
								.start(RootControllerActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					}
					finish();
				} else {
					Toasts.showText("识别失败，请重试");
				}

				//上报反面图片
				reportBackImage();
			}
		});
	}

	void reportBackImage() {
		GarriraJsonObject params = new GarriraJsonObject();
		params.putString("source", "android").putInt("imgId", backImageId).putInt("type", 2);
		Map<String, String> url = UrlBuilder.buildOcrQueryUrl(params.toJsonString());
		CommonApi.queryExtraInfo(url, new ResponseCallback() {

			@Override
			public void callback(String url, String body, NetResponse response) {
			}
		});
	}

	/* 拍照完成后回调 */
	private OcrCamera.TakePictureListener cameraCallback = new OcrCamera.TakePictureListener() {

		@Override
		public void onPictureSaved(String path, int side) {
			// Each saved photo is cropped by ImageClipper, and the cropped file's path goes to
			// decodeCallback.
			ImageClipper clipper = new ImageClipper(OCRIdCardPreviewActivity.this, decodeCallback);
			clipper.clipImage(path);
		}
	};

	private ImageClipper.ClipCallback decodeCallback = new ImageClipper.ClipCallback() {

		@Override
		public void onClipped(String path) {
			// The side is taken from isFrontSide at the moment clipping completes.
			if (isFrontSide) {
				frontImagePath = path;
				if (frontBitmap != null) {
					// The previous bitmap for this side is recycled before it is replaced by a
					// sampled decode of the new file.
					frontBitmap.recycle();
				}
				frontBitmap = ImageUtils.decodeSampledFile(frontImagePath, 400);
			} else {
				backImagePath = path;
				if (backBitmap != null) {
					backBitmap.recycle();
				}
				backBitmap = ImageUtils.decodeSampledFile(backImagePath, 400);
			}

			updateUi(true);

			// Cleared after the first clipped photo, which unlocks switching to the back side.
			firstRun = false;
		}
	};
}
