/*
 * Base class for real-name authentication screens: subclasses supply the endpoint and result
 * handling, and may override hooks for image sizes, preset photos, an upload tip and change
 * notices. The front and back upload views send photo picks to one shared ImageUploadHelper. The
 * helper's callbacks record or drop server ids in uploadedImageIds and then call onImagesChanged.
 * submitRealNameAuth shows a loader, requests getAuthUrl(), passes a successful response to
 * onAuthResult and dismisses the loader in afterResponse. A login listener registered in onCreate
 * decides where a re-login during the flow leads, and the activity-result and destroy callbacks
 * are forwarded to the shared helper.
 */
package com.garrira.android.myaccount.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.ui.LeftGravityTextItem;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.api.entity.myaccount.GATRealNameAuthJsonDataModel;
import com.garrira.android.v2.app.api.entity.other.ImageUploadDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.ExampleViewFragment;
import com.garrira.android.v2.app.common.ui.fragment.widget.UploadImageView;
import com.garrira.android.v2.app.common.util.ImageUploadHelper;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.util.helper.StringUtils;
import service.garrira.common.LoginConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

/**
 * getAuthUrl and onAuthResult are abstract with package-private access, so only subclasses in this
 * package can implement them.
 */
abstract class AuthBaseFragment extends GarriraBaseFragmentV2 {
    /* ===== UI elements ===== */
    protected RelativeLayout container;
    /**
     * Subclasses must assign these views before calling the setup methods, which dereference them
     * without a null check.
     */
    protected LeftGravityTextItem infoItem;
    protected UploadImageView frontImageView;
    protected UploadImageView backImageView;

    /* ===== Presenter variables ===== */
    protected ImageUploadHelper imageUploader;

    protected String userType;
    // The ids of already uploaded images. The key is image id, value is web server id.
    protected HashMap<String, String> uploadedImageIds = new HashMap<>();
    /**
     * Stays null until a subclass fills it, for example from filterExamples; showExampleDialog
     * passes it to the dialog as is.
     */
    protected List<ExampleViewFragment.ExampleItem> exampleImages = null;
    protected String currentKey = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerChannel(LoginConstants.loginType, new LoginStateListener() {
            @Override
            public void onLoginResult(LoginResult loginResult) {
                if (loginResult != null) {
                    // 同一用户登录下,退出本页面
                    if (GlobalApp.user.getUserId()
                            .equalsIgnoreCase(SharedPrefsHelper.getInstance().getString2("lastUserId"))) {
                        // Pops back to the entry tagged "firstStep" as a custom tag, leaving the
                        // rest of the authentication flow.
                        BackStackManager.handleBack(AuthBaseFragment.this.getActivity(), BackModel.ofTag("firstStep").setCustomTag(true));
                    }
                    // 不同用户或未登录
                    else {
                        // Leaves the flow entirely by opening the home screen on the account tab.
                        HomeJumpBuilder.create(AuthBaseFragment.this.getActivity()).setTab(NaviTab.NAVI_ACCOUNT).jump();
                    }
                }
            }

            @Override
            public String getPageName() {
                return getClass().getName();
            }
        });
    }

    /**
     * 前正面照片
     */
    protected void setupFrontUpload() {
        // Lazy creation means setupFrontUpload and setupBackUpload can run in either order and
        // still share one helper.
        if (imageUploader == null) {
            imageUploader = new ImageUploadHelper(this);
        }
        // These hooks return null by default; a subclass overrides the ones it needs.
        frontImageView.setImageSize(getImageSizes());
        frontImageView.setImageItems(getFrontPhotos());
        frontImageView.setBottomTip(getUploadTip());
        frontImageView.setPhotoPickerListener(new UploadImageView.PhotoPickerListener() {
            @Override
            public void onPickRequested(RelativeLayout layout, UploadImageView.PickerCallback callback) {
                // The view's layout and callback go to the helper, so the picked image comes back
                // to the view that asked for it.
                imageUploader.pickImage(layout, callback);
            }
        });
        imageUploader.setListener(new ImageUploadHelper.UploadCallback() {
            @Override
            public void onUploadSuccess(String key, ImageUploadDataModel jsonDataModel) {
                // A null model is ignored, so no id is stored and onImagesChanged is not called.
                // Otherwise a model id of 123 is stored as the string "123" under the upload key.
                if (jsonDataModel != null) {
                    uploadedImageIds.put(key, String.valueOf(jsonDataModel.id));
                    Logger.debug("bandit", key + ":" + jsonDataModel.id);
                    onImagesChanged();
                }
            }

            @Override
            public void onUploadFailed(String key) {
                // The notice fires only when an entry was actually removed, so a failed first
                // upload for a key does not trigger onImagesChanged.
                if (uploadedImageIds.containsKey(key)) {
                    uploadedImageIds.remove(key);
                    onImagesChanged();
                }
            }
        });
    }

    /**
     * 反面照片
     */
    protected void setupBackUpload() {
        if (imageUploader == null) {
            imageUploader = new ImageUploadHelper(this);
        }
        backImageView.setImageSize(getImageSizes());
        backImageView.setImageItems(getBackPhotos());
        backImageView.setBottomTip(getUploadTip());
        backImageView.setPhotoPickerListener(new UploadImageView.PhotoPickerListener() {
            @Override
            public void onPickRequested(RelativeLayout layout, UploadImageView.PickerCallback callback) {
                imageUploader.pickImage(layout, callback);
            }
        });
        // These callbacks are identical to the front setup's, and both views record ids in the
        // same uploadedImageIds map, keyed by upload key.
        imageUploader.setListener(new ImageUploadHelper.UploadCallback() {
            @Override
            public void onUploadSuccess(String key, ImageUploadDataModel jsonDataModel) {
                if (jsonDataModel != null) {
                    uploadedImageIds.put(key, String.valueOf(jsonDataModel.id));
                    Logger.debug("bandit", key + ":" + jsonDataModel.id);
                    onImagesChanged();
                }
            }

            @Override
            public void onUploadFailed(String key) {
                // Drops the stored id for the key and sends the change notice if something was removed.
                if (uploadedImageIds.containsKey(key)) {
                    uploadedImageIds.remove(key);
                    onImagesChanged();
                }
            }
        });
    }

    /**
     * The default hooks below return null or do nothing; subclasses override them to configure the
     * upload views and react to changes.
     */
    protected int[] getImageSizes() {
        return null;
    }

    protected List<UploadImageView.ImageItem> getFrontPhotos() {
        return null;
    }

    protected List<UploadImageView.ImageItem> getBackPhotos() {
        return null;
    }

    protected String getUploadTip() {
        return null;
    }

    protected void onImagesChanged() {
    }

    protected void onFormChanged() {
    }

    /**
     * 认证接口路径
     */
    abstract String getAuthUrl();

    /**
     * 提交认证
     */
    protected void submitRealNameAuth() {
        // A loader with an empty message is shown before the request and dismissed in
        // afterResponse.
        LoadingHelper.getInstance().show(getActivity(), "", true);
        AccountRequests.fetchRealNameAuth(getAuthUrl(), new ResponseCallback(getActivity()) {

            @Override
            public void onMappFailure(JsonModel jsonData, ResponseInfo responseInfo) {
                // The response is cast to GATRealNameAuthJsonDataModel, so any other model type
                // throws ClassCastException here and in onMappSuccess.
                handleFailure((GATRealNameAuthJsonDataModel) jsonData, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonData, ResponseInfo responseInfo) {
                handleSuccess((GATRealNameAuthJsonDataModel) jsonData, responseInfo);
            }

            public void handleSuccess(GATRealNameAuthJsonDataModel jsonData, ResponseInfo responseInfo) {
                // Only a successful response reaches the subclass's onAuthResult.
                AuthBaseFragment.this.onAuthResult(jsonData);
            }

            public void handleFailure(GATRealNameAuthJsonDataModel jsonData, ResponseInfo responseInfo) {

            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(AuthBaseFragment.this.getActivity());
            }
        });
    }
    /**
     * auth result callback
     */
    abstract void onAuthResult(GATRealNameAuthJsonDataModel result);

    /**
     * Keeps only entries whose key equals key and whose type equals index, copying type to group,
     * url to imageUrl, title to label and content to notes. For example, with key "a" and index
     * "1", an entry ("a", "1") is kept and an entry ("a", "2") is dropped. key and index must be
     * non-null, because equals is called on them. A null or empty input yields an empty list,
     * never null.
     */
    protected List<ExampleViewFragment.ExampleItem> filterExamples(List<GATRealNameAuthJsonDataModel.ExampleImages> examplesItems, String key, String index) {
        List<ExampleViewFragment.ExampleItem> items = new ArrayList<>();
        if (examplesItems != null && examplesItems.size() > 0) {
            for (GATRealNameAuthJsonDataModel.ExampleImages eim : examplesItems) {
                if (eim != null && key.equals(eim.key) && index.equals(eim.type)) {
                    ExampleViewFragment.ExampleItem ei = new ExampleViewFragment.ExampleItem();
                    ei.group = eim.type;
                    ei.imageUrl = eim.url;
                    ei.label = eim.title;
                    ei.notes = eim.content;
                    items.add(ei);
                }
            }
        }
        return items;
    }

    protected void showExampleDialog() {
        ExampleViewFragment dialog = new ExampleViewFragment();
        Bundle bundle = new Bundle();
        // The raw cast requires exampleImages to be an ArrayList or null; any other List
        // implementation throws ClassCastException.
        bundle.putSerializable("examples", (ArrayList) exampleImages);
        dialog.setArguments(bundle);
        dialog.showDialog(getActivity().getSupportFragmentManager(), dialog.getClass().getName());
        // Records the "sample" event each time the dialog is opened.
        trackEvent("sample");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the helper has a selector, the result goes only to the selector and super is
        // skipped.
        if (imageUploader != null && imageUploader.getSelector() != null) {
            imageUploader.getSelector().onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (imageUploader != null) {
            // Frees the helper's bitmaps before the fragment is destroyed; this is skipped if no
            // upload view was ever set up.
            imageUploader.recycleBitmaps();
        }
        super.onDestroy();
    }

    /**
     * 埋点
     *
     * @param title      title
     * @param id_belongs id_belongs
     */
    protected void trackEvent(String title, String id_belongs) {
        // category is always the screen name, and ID_belongs is added only when it is non-empty.
        HashMap<String, Object> values = new HashMap<>();
        values.put("category", getScreenName());
        values.put("title", title);
        if (StringUtils.isNotEmpty(id_belongs)) {
            values.put("ID_belongs", id_belongs);
        }
        EventTracker.trackEvent("category", "title", null, null, values);
    }

    protected void trackEvent(String title) {
        // Sends the event without an ID_belongs entry.
        trackEvent(title, null);
    }

}
