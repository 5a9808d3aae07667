/*
 * Camera screen that photographs a bank card and hands the recognized number to
 * OCRBankCheckFragment. It fills in the base class's hooks: taking a photo, retaking, confirming
 * and exiting. A captured photo goes to ImageClipper, and the clipped path is stored in imagePath
 * and shown in result mode. On confirm the clipped image is compressed and uploaded; a successful
 * upload's id is sent for recognition. The result is merged with the ids from the launch intent,
 * then either published on the event bus or used to open a new check screen. The loading indicator
 * shown at capture is dismissed when clipping ends, when the upload fails or when recognition
 * answers.
 */
package com.garrira.android.ocr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.http.HttpClient2;
import com.garrira.android.http.LogListener;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.ImageUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.user.remote.CommonApi;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.garrira.android.v2.base.net.NetResponse;

import java.util.HashMap;
import java.util.Map;

import service.garrira.common.EventBus2;
import service.garrira.common.RootControllerActivity;

public class OCRBankPreviewActivity extends OCRCameraPreviewActivity {

    public static final String TAG = OCRBankPreviewActivity.class.getSimpleName();


    /**
     * Path of the clipped photo; null means there is no photo to confirm, and retaking clears it
     * again.
     */
    private String imagePath;
    /**
     * These ids come from the launch intent and are added to the recognition result for the check
     * fragment.
     */
    private String checkBankAccountId;
    private String bankAccountId;
    private String cardPurposeList;
    private String skipIntoPayCard;
    private String recordId;

    /**
     * Starts clipping once the camera has saved the picture; the width argument is not used.
     */
    private OcrCamera.TakePictureListener captureListener = new OcrCamera.TakePictureListener() {

        @Override
        public void onPictureSaved(String path, int width) {
            new ImageClipper(OCRBankPreviewActivity.this, cropListener).clipImage(path);
        }

    };

    private ImageClipper.ClipCallback cropListener = new ImageClipper.ClipCallback() {

        @Override
        public void onClipped(String path) {
            imagePath = path;
            // Only a sampled bitmap is decoded for the preview; the upload reads the file at
            // imagePath again.
            previewImageView.setImageBitmap(ImageUtils.decodeSampledFile(path, 400));
            setResultMode(true);
        }

    };

    @Override
    protected void initViews() {
        super.initViews();

        Intent intent = getIntent();
        if (intent != null) {
            checkBankAccountId = intent.getStringExtra("checkBankAccountId");
            bankAccountId = intent.getStringExtra("bankAccountId");
            cardPurposeList = intent.getStringExtra("cardPurposeList");
            skipIntoPayCard = intent.getStringExtra("skipIntoPayCard");
            recordId = intent.getStringExtra("recordId");
        }

        centerLayer.setVisibility(View.VISIBLE);
        centerTitleView.setText("持卡人: " + this.getIntent().getStringExtra("realName"));
        centerIconView.setTypeface(GarriraApplication.iconFont);
        idCardLayer.setVisibility(View.GONE);

        resetText.setText("重拍");

        descText.setText("请将您本人银行卡正面置于此区域并对齐扫描边框，点击右侧按钮拍摄");

        ViewGroup.LayoutParams params = resetText.getLayoutParams();

        // The 30dp right margin is applied only when the layout params support margins.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, DensityUtil.dpToPx(this, 30), 0);
        }

        centerIconView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.center_icon) {
            AlertHelper.newBuilderWithButtons(this, "持卡人说明", "为了您的账户资金安全，只能绑定持卡人本人的银行卡。", new CharSequence[]{""}).show();
        } else {
            super.onClick(v);
        }
    }


    @Override
    protected void onExit() {
        AnalyticsTracker.sendEvent("银行卡拍摄", "放弃", "", 0l);
    }

    @Override
    protected void onTakePhotoClick() {
        // This loader stays up until setResultMode dismisses it once clipping is done.
        LoadingHelper.getInstance().show(this, "", false);
        OcrCamera.getInstance().takePicture(captureListener, 1);
        AnalyticsTracker.sendEvent("银行卡拍摄", "拍照按钮", "", 0l);
    }

    private void setResultMode(boolean enable) {
        previewLayer.setVisibility(enable ? View.VISIBLE : View.GONE);
        takePicButton.setVisibility(enable ? View.GONE : View.VISIBLE);
        resetText.setVisibility(enable ? View.VISIBLE : View.GONE);
        // The mask is opaque black in result mode and half-transparent black during live preview.
        clipView.setMaskColor(enable ? 0xff000000 : 0x88000000);

        LoadingHelper.getInstance().dismiss(this);
    }

    @Override
    protected void onRetakeClick() {
        // Cleared so onConfirm rejects confirmation until a new photo is clipped.
        imagePath = null;
        setResultMode(false);
        OcrCamera.getInstance().startPreview(surfaceView.getHolder());
        AnalyticsTracker.sendEvent("银行卡拍摄", "重拍", "", 0l);
    }

    @Override
    protected void onConfirm() {
        AnalyticsTracker.sendEvent("银行卡拍摄", "使用", "", 0l);
        if (StringUtils.isEmpty(imagePath)) {
            AlertHelper.newBuilder(this).setMessage("请拍摄银行卡正面").setPositiveButton("确定").show();
        } else {
            uploadImage();
        }
    }

    void uploadImage() {
        // If compression returns null, nothing is sent and no loader is shown.
        byte[] fileData = ImageUtils.compressImageToBytes(imagePath, 1024, 80);

        if (fileData != null) {
            Map<String, String> fields = new HashMap<String, String>();
            fields.put("mediaType", "image");
            fields.put("type", "private");
            fields.put("fileType", "jpeg");
            fields.put("duration", "0");
            fields.put("source", "ANDROID");
            // Size of the compressed bytes actually sent, not of the file on disk.
            fields.put("fileSize", String.valueOf(fileData.length));

            HttpClient2.getInstance().post(UrlBuilder.buildMediaUrl("media/m-upload"), fields, fileData, new LogListener() {

                @Override
                public void warn(int status, String requestUrl, String result) {
                    Toasts.showText("网络异常，请稍后再试");
                    LoadingHelper.getInstance().dismiss(OCRBankPreviewActivity.this);
                }

                @Override
                public void debug(int status, String requestUrl, String result) {
                    GarriraJsonObject json = GarriraJsonObject.of(result);
                    // On "0000" the uploaded image's id goes to recognition and the loader stays
                    // up until that call answers; any other result dismisses it.
                    if ("0000".equals(json.getString("resultId"))) {
                        recognizeBankCard(json.getInt("id"));
                    } else {
                        Toasts.showText("识别失败，请重试");
                        LoadingHelper.getInstance().dismiss(OCRBankPreviewActivity.this);
                    }
                }
            });

            // Shown after the request is issued; both upload callbacks, or the recognition
            // callback, dismiss it.
            LoadingHelper.getInstance().show(this, "", false);
        }
    }

    void recognizeBankCard(int imageId) {

        GarriraJsonObject json = new GarriraJsonObject();
        json.put("source", "android").put("imgId", imageId).put("type", 3);

        CommonApi.queryExtraInfo(UrlBuilder.buildParams(json.toJsonString()), new ResponseCallback() {

            @Override
            public void callback(String code, String msg, NetResponse response) {
                LoadingHelper.getInstance().dismiss(OCRBankPreviewActivity.this);
                // The message is parsed whatever the code argument is; an unusable reply shows up
                // as a missing number or image below.
                GarriraMappJson json = GarriraMappJson.parse2("BankCard", msg);

                // These ids let OCRBankCheckFragment.onCreate pass them on to verification.
                json.put("bankAccountId", bankAccountId);
                json.put("checkBankAccountId", checkBankAccountId);
                json.put("cardPurposeList", cardPurposeList);
                json.put("skipIntoPayCard", skipIntoPayCard);
                json.put("recordId", recordId);

                String bankAcct = json.getString("bank_account");
                String numberImg = json.getString("number_image");

                // Both the number and the number image are required, because the check screen
                // shows the image and splits the number into fields.
                if (StringUtils.isNotEmpty(bankAcct) && StringUtils.isNotEmpty(numberImg)) {
                    // A false return is taken to mean no subscriber took the event, so a new check
                    // screen is opened with CLEAR_TOP and SINGLE_TOP. This activity finishes
                    // either way.
                    if (!EventBus2.getInstance().publishWithData("_ocr_bank_check_fragment_start_", null, json)) {
                        Bundle bundle = new OCRBankCheckFragment().getBundle("");
                        bundle.putParcelable("bankcardresult", json);
                        JumpRouter.from(OCRBankPreviewActivity.this).withBundle(bundle).startActivityWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    finish();
                } else {
                    Toasts.showText("识别失败，请重试");
                }
            }
        });

    }

}
