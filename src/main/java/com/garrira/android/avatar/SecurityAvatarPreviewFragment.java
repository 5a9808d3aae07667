/*
 * Lets the user crop a chosen image into a square avatar, upload it and register it with the
 * service. onCreate reads imagePath from the "imagepath" argument. ensureUI builds the square crop
 * frame and calls setupView, which adds the confirm button and loads the image off the main
 * thread. Confirming runs clipImage, uploadAvatar and then bindAvatar. The bind reply arrives in
 * onReceiveData, which on success stores the cropped bitmap in AvatarImageCache and closes the
 * screen. The bitmap field carries the crop from clipImage to that reply.
 */
package com.garrira.android.avatar;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.R;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.http.HttpClient2;
import com.garrira.android.http.HttpError;
import com.garrira.android.http.HttpResponse2;
import com.garrira.android.http.LogListener;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.ui.ClipImageView;
import com.garrira.android.ui.ClipView;
import com.garrira.android.update.AsyncTaskRunner;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.ImageUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.other.ImageUploadDataModel;
import com.garrira.android.v2.app.common.request.MediaUploader;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.StringCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import service.garrira.controller.LuwaViewController;
import service.garrira.model.LuJson;
import service.garrira.model.LuwaRequestModel;
import service.garrira.model.LuwaViewModel;

public class SecurityAvatarPreviewFragment extends LuwaViewController {
    public static final String TAG = SecurityAvatarPreviewFragment.class.getSimpleName();
    private String imagePath;
    private ClipImageView avatarImageView;
    private Bitmap bitmap;
    private ClipView clipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.imagePath = getArguments().getString("imagepath");
        }
    }

    @Override
    public String getIocString(String classname) {
        // The class name is ignored; a default view model is always returned as JSON.
        LuwaViewModel viewModel = new LuwaViewModel();
        viewModel.setDefaultValue();
        return viewModel.toControllerJsonString();
    }

    @Override
    public void ensureUI(ViewGroup container) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_security_avatar_preview, container, false);
        container.addView(view);
        clipView = (ClipView) view.findViewById(R.id.clip);
        avatarImageView = (ClipImageView) view.findViewById(R.id.avatar_image);

        // The crop square uses the shorter screen side, so a 1080 by 1920 screen gives a 1080 by
        // 1080 frame in both the overlay and the image view.
        int width = Math.min(AppStateCache.getInstance().getScreenWidth(), AppStateCache.getInstance().getScreenHeight());
        clipView.setRectSize(width, width);
        avatarImageView.setClipSize(width, width);
        setupView();
    }

    /**
     * Nothing here is used; the only reply this screen handles arrives in onReceiveData.
     */
    @Override
    public void refreshData(LuJson data, String requestFrom) {

    }

    private void setupView() {
        // Without an image path there is no confirm button and nothing is loaded.
        if (StringUtils.isNotEmpty(imagePath)) {
            titleView.setRightText("确定");
            titleView.setRightVisible(true);
            titleView.setRightOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (StringUtils.isNotEmpty(imagePath)) {
                        clipImage();
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            AsyncTaskRunner.execute(new AsyncTaskRunner.BackgroundTask() {
                @Override
                public Object call() {
                    return loadRotatedBitmap();
                }

                // Decodes the image and rotates it upright according to its EXIF orientation
                public Bitmap loadRotatedBitmap() {
                    // The file is decoded downsampled for the screen width before any rotation,
                    // which keeps the bitmap small.
                    Bitmap bitmap = ImageUtils.decodeSampledFile(imagePath, AppStateCache.getInstance().getScreenWidth());
                    android.media.ExifInterface exif;
                    try {
                        exif = new android.media.ExifInterface(imagePath);
                        // A missing orientation tag makes parseInt throw, which is caught below
                        // and yields the unrotated bitmap.
                        int attribute = Integer.parseInt(exif.getAttribute(android.media.ExifInterface.TAG_ORIENTATION));

                        int rotation = 0;
                        switch (attribute) {
                            case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                                rotation = 90;
                                break;
                            case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                                rotation = 180;
                                break;
                            case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                                rotation = 270;
                                break;

                            // Every other orientation value, flips included, keeps rotation at 0,
                            // which still passes through createBitmap with an identity matrix.
                            default:
                                break;
                        }
                        Matrix matrix = new Matrix();
                        matrix.preRotate(rotation);
                        // A 90 or 270 rotation swaps the bitmap's width and height.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } catch (Exception e) {
                    }
                    return bitmap;
                }
            }, new AsyncTaskRunner.ResultCallback<Bitmap>() {
                @Override
                public void onResult(Bitmap bitmap) {
                    avatarImageView.setImageBitmap(bitmap);
                }
            });
        }
    }

    @Override
    public void pullFromEndData(LuJson data, String requestFrom) {

    }

    @Override
    public void onReceiveData(String url, String response, boolean isHistory) {
        // The loading dialog shown by bindAvatar is dismissed before the result is checked.
        LoadingHelper.getInstance().dismiss(getActivity());
        GarriraMappJson garriraMappJson = GarriraMappJson.parse2(url, response);
        if (garriraMappJson.isSuccess()) {
            // This publishes the cropped bitmap kept by clipImage so other screens listening to
            // the cache update.
            AvatarImageCache.getInstance().setBitmap(bitmap);
            finish();
        } else {
            Toasts.showText("头像设置失败，请重试");
        }
    }

    public void clipImage() {
        ByteArrayOutputStream baos = null;
        try {
            bitmap = avatarImageView.getClippedBitmap();
            // Only the width is checked. A 1080 by 1080 crop is centre-cropped and scaled to 120
            // by 120.
            if (bitmap.getWidth() != 120) {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 120, 120);
            }
            baos = new ByteArrayOutputStream();
            // JPEG at quality 100; the resulting bytes are both the upload body and the reported
            // file size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            uploadAvatar(baos.toByteArray());
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public void uploadAvatar(byte[] data) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mediaType", "image");
        params.put("type", "private");
        params.put("fileType", "jpeg");
        params.put("duration", "0");
        params.put("source", "ANDROID");
        // The size is the byte count of the encoded JPEG.
        params.put("fileSize", String.valueOf(data.length));
        HttpClient2.getInstance().upload(UrlBuilder.buildServiceUrl("/media/m-upload"), params, data, new LogListener() {
            @Override
            public void debug(int responseCode, String requestData, String response) {
                Logger.debug(TAG, "uploadAvatar>>>" + response);
                GarriraJsonObject jsonObject = GarriraJsonObject.of(response);
                // A resultId of "0000" counts as success, and the returned media id is then bound.
                if ("0000".equals(jsonObject.getString("resultId"))) {
                    bindAvatar(jsonObject.getInt("id"));
                } else {
                    Toasts.showText("头像设置失败，请重试");
                }
                LoadingHelper.getInstance().dismiss(getActivity());
            }

            @Override
            public void warn(int responseCode, String requestData, String response) {
                Logger.debug(TAG, "uploadAvatar>>>" + response);
                Toasts.showText("头像设置失败，请重试");
                LoadingHelper.getInstance().dismiss(getActivity());
            }
        });
        // The loading dialog is shown after the upload call is issued; each of the two listener
        // paths dismisses it.
        LoadingHelper.getInstance().show(getActivity(), "上传中", false);
    }

    public void uploadAvatarV2(byte[] data) {
        LoadingHelper.getInstance().show(getActivity(), "上传中", false);
        MediaUploader.uploadImage(data, new StringCallback() {
            @Override
            protected void onSuccess(Object o, HttpResponse2 httpResponse2) {
                Logger.debug(TAG, "uploadAvatar>>>" + o);
                ImageUploadDataModel d = ImageUploadDataModel.convertToImageUploadDataModel(o);
                // A null model or any other resultId is treated as failure.
                if (d != null && "0000".equals(d.resultId)) {
                    bindAvatar(d.id);
                } else {
                    Toasts.showText("头像设置失败，请重试");
                }
            }

            @Override
            protected void onFailure(HttpError httpError) {
                Logger.debug(TAG, "uploadAvatar>>>" + httpError.getMessage());
                Toasts.showText("头像设置失败，请重试");
                LoadingHelper.getInstance().dismiss(getActivity());
            }

            // Runs after either outcome, so the dialog also closes on the success path.
            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(getActivity());
            }
        });
    }

    public void bindAvatar(int id) {
        LuwaRequestModel model = new LuwaRequestModel();
        model.url = "/mapp/service/private";
        model.methodName = "M2160";
        // The request's own loading indicator is off because this method shows LoadingHelper
        // instead.
        model.isShowLoading = "0";
        model.method = "post";
        // The id is sent as a JSON string, so 42 becomes {"imgId":"42"}. The reply comes back
        // through onReceiveData.
        model.setPostData(model.methodName, "{\"imgId\":\"" + id + "\"}");
        httpRequest().requestByRequestModel(model);
        LoadingHelper.getInstance().show(getActivity(), "上传中", false);
    }

    public void finish() {
        // When nothing can be popped from the back stack, the whole activity is finished instead.
        if (!getFragmentManager().popBackStackImmediate()) {
            getActivity().finish();
        }
    }
}
