/*
 * Shows the account profile screen: each time the view appears, and on pull-down refresh,
 * UserInfoLoader fills the shared AccountModel and the request callback redraws the rows from it.
 * The avatar is downloaded on a background task and stored in AvatarImageCache, whose listener
 * (registered in onCreate, removed in onDestroy) updates the image view. Row clicks lead to the
 * real-name auth, bank card, address and phone-change flows. The avatar row opens a photo dialog;
 * camera or gallery results return through onActivityResult with request codes 18 and 19 and open
 * an avatar preview page with the image path. onCreate must create accountController before
 * ensureUI or onViewAppear can use it.
 */
package com.garrira.android.v2.app.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.image.BitmapDownloadUtil;
import com.garrira.android.R;
import com.garrira.android.address.AddressCrudController;
import com.garrira.android.avatar.AvatarImageCache;
import com.garrira.android.avatar.SecurityAvatarPreviewFragment;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.ui.LinearLayoutWithLine;
import com.garrira.android.ui.dialog.BottomPhotoDialog;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.util.helper.ImageUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.common.TaskExecutor;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSecChannelModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.finance.ui.fragment.paycard.MyBankCardFragment;
import com.garrira.android.v2.app.myaccount.service.AssetControlManager;
import com.garrira.android.v2.app.myaccount.service.UserInfoLoader;
import com.garrira.android.v2.app.myaccount.model.AccountModel;
import com.garrira.android.v2.app.myaccount.ui.fragment.AssetControlSecSelectFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.TradePwdErrorFragment;
import com.zalderel.quote.view.CircleImageView;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;
import extra.view.TitleView;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.PageJumpRouter;

public class UserInfoFragment extends GarriraPullableFragment implements View.OnClickListener {

    private LinearLayoutWithLine avatarLayout;
    private CircleImageView avatarView;
    private TextView usernameText;
    private TextView mobileText;
    private LinearLayout authLayout;
    private RelativeLayout phoneLayout;
    private IconFontTextView phoneArrow;
    private TextView authNameText;
    private IconFontTextView authArrow;
    private LinearLayoutWithLine bankCardLayout;
    private TextView bankCardCountText;
    private LinearLayoutWithLine addressLayout;
    private TextView addressCountText;
    /**
     * Set just before the camera intent starts and read again in onActivityResult for request code
     * 18, because the captured image is written to this URI rather than returned in the result
     * intent.
     */
    private Uri photoUri;

    /**
     * Built around the userInfo instance below; refreshUserInfo reads that same object after every
     * load callback, so loads must fill it in place rather than replace it.
     */
    private UserInfoLoader accountController;
    private AccountModel userInfo = new AccountModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountController = new UserInfoLoader(userInfo);
        // Paired with removeListener in onDestroy; without the removal the singleton cache would
        // keep calling into a destroyed fragment's views.
        AvatarImageCache.getInstance().addListener(avatarListener);
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // With a non-null root, inflate attaches the layout to container and returns container, so
        // all the findViewById calls in bindViews search inside it.
        View rootView = inflater.inflate(R.layout.fragment_user_info, container);
        setupTitle(titleView);
        bindViews(rootView);

        pullableViewGroup.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FrameLayout>() {
            @Override
            public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                // Only a pull from the top reloads; any other mode does nothing and leaves the
                // refresh indicator as it is.
                switch (refreshView.getCurrentMode()) {
                    case PULL_FROM_START:
                        accountController.loadUserInfo(getActivity(), "userInfo,accountSecurity", accountCallback);
                        break;
                }
            }
        });
    }

    @Override
    public void onViewAppear() {
        super.onViewAppear();
        // The loading overlay shown here is dismissed in accountCallback.onStart, not in the
        // result methods.
        LoadingHelper.getInstance().show(getActivity());
        // Runs on every appearance, not only the first, so returning from a page opened here
        // fetches the profile again.
        accountController.loadUserInfo(getActivity(), "userInfo,accountSecurity", accountCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AvatarImageCache.getInstance().removeListener(avatarListener);
    }


    private void setupTitle(TitleView titleView) {
        titleView.setTitle("个人信息");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setLeftVisible(true);
    }

    private void bindViews(View rootView) {
        avatarLayout = (LinearLayoutWithLine) rootView.findViewById(R.id.user_info_avatar_layout);
        avatarLayout.setOnClickListener(this);
        avatarView = (CircleImageView) rootView.findViewById(R.id.user_info_avatar);
        usernameText = (TextView) rootView.findViewById(R.id.user_info_username);
        mobileText = (TextView) rootView.findViewById(R.id.user_info_mobile);

        authLayout = (LinearLayout) rootView.findViewById(R.id.user_info_auth_layout);
        authNameText = (TextView) rootView.findViewById(R.id.user_info_auth_name);
        authArrow = (IconFontTextView) rootView.findViewById(R.id.user_info_auth_right_arrow);

        phoneLayout = (RelativeLayout) rootView.findViewById(R.id.user_info_phone_layout);
        phoneArrow = (IconFontTextView) rootView.findViewById(R.id.phone_arrow);
        // Must run after phoneLayout and phoneArrow are bound. It reads the verify switch only
        // once, when the views are bound.
        updatePhoneArrow();
        bankCardLayout = (LinearLayoutWithLine) rootView.findViewById(R.id.user_info_bank_card_layout);
        bankCardLayout.setOnClickListener(this);
        bankCardCountText = (TextView) rootView.findViewById(R.id.user_info_bank_card_count);

        addressLayout = (LinearLayoutWithLine) rootView.findViewById(R.id.user_info_address_layout);
        addressLayout.setOnClickListener(this);
        addressCountText = (TextView) rootView.findViewById(R.id.user_info_address_count);
    }

    private void updatePhoneArrow() {
        // When the switch is off, the phone row gets no click listener, so tapping it does
        // nothing.
        if (AppStateCache.getInstance().isSafeVerifySwitch()) {
            phoneLayout.setOnClickListener(this);
            phoneArrow.setVisibility(View.VISIBLE);
        } else {
            phoneArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Success and failure both redraw from userInfo, so after a failed load the rows show whatever
     * the model already holds, which is empty fields on a first load.
     */
    private RequestCallback accountCallback = new RequestCallback() {

        @Override
        public void onSuccess(Object response, ResponseCallback.ResponseInfo responseInfo) {
            refreshUserInfo();
        }

        @Override
        public void onFailure(ResponseCallback.ResponseInfo responseInfo) {
            refreshUserInfo();
        }

        @Override
        public void onStart() {
            LoadingHelper.getInstance().dismiss(getActivity());
            pullableViewGroup.onRefreshComplete();
        }
    };

    private void refreshUserInfo() {
        // An empty or null URL skips the download, so the avatar view keeps its current image.
        if (!TextUtils.isEmpty(userInfo.headUrl)) {
            loadAvatar(userInfo.headUrl);
        }

        usernameText.setText(userInfo.userName);
        mobileText.setText(userInfo.mobileNo);
        // The auth and bank card texts come as HTML markup and are rendered into styled text for
        // the views.
        authNameText.setText(Html.fromHtml(userInfo.nameAuthHtml));
        bankCardCountText.setText(Html.fromHtml(userInfo.cardBindHtml));

        // Any status other than the exact string "1", including null, shows the arrow and makes
        // the row clickable.
        if (!"1".equals(userInfo.nameAuthStatus)) {
            authLayout.setOnClickListener(this);
            authArrow.setVisibility(View.VISIBLE);
        } else {
            authArrow.setVisibility(View.GONE);
        }

        // For example, "2" is shown as is, while null or "" hides the count view entirely.
        if (!TextUtils.isEmpty(userInfo.addressCount)) {
            addressCountText.setText(userInfo.addressCount);
            addressCountText.setVisibility(View.VISIBLE);
        } else {
            addressCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Queries the security channels with "5". A non-empty channel list opens the channel selection
     * page for "modifyPhoneNo". With no channels but a phone number it opens TradePwdErrorFragment
     * with that number. A failed query, a null result, or neither channels nor a number leads
     * nowhere.
     */
    public void gotoModifyPhone() {
        // The activity is captured now because the result arrives later; the inner getActivity
        // returns this captured reference.
        final Activity activity = getActivity();
        new AssetControlManager().querySecChannel("5",
            new AssetControlManager.ResultCallback<AssetControlSecChannelModel, Activity>() {
                @Override
                public void deliverResult(AssetControlSecChannelModel result, boolean success) {
                    if (success && result != null) {
                        if (result.channelList != null && result.channelList.size() > 0) {
                            JumpRouter.with(activity).withArguments(AssetControlSecSelectFragment.createArguments("modifyPhoneNo", result))
                                .fragment(AssetControlSecSelectFragment.class)
                                .start(RootControllerActivity.class);
                        } else {
                            if (StringUtils.isNotEmpty(result.phoneNo)) {
                                JumpRouter.with(activity).withArguments(TradePwdErrorFragment.createArguments(result.phoneNo, "修改手机号码"))
                                    .fragment(TradePwdErrorFragment.class)
                                    .start(RootControllerActivity.class);
                            }
                        }
                    }
                }

                @Override
                public Activity getActivity() {
                    return activity;
                }
            });
    }

    @Override
    public void onClick(View v) {
        // Opens the click-tracing bracket that onClickEventExit closes at the end. The id checks
        // are separate ifs, but the ids differ, so at most one branch runs.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.user_info_avatar_layout) {
            UserInfoLoader.reportEvent("account_setting_profile", "profilepicture");
            showAvatarDialog();
        }
        if (id == R.id.user_info_auth_layout) {
            // go to auth page
            setBackCustomTag("UserInfoFragment");
            // Navigation to the auth page goes through an event bus topic, with the activity as
            // the payload.
            EventBus2.getInstance().post("MyAccountFacade/gotoInvestPrepare", getActivity());
        }
        if (id == R.id.user_info_bank_card_layout) {
            UserInfoLoader.reportEvent("account_setting_profile", "bankcard");
            // go to bank card page
            setBackCustomTag("UserInfoFragment");
            JumpRouter.with(getActivity()).fragment(MyBankCardFragment.class).start(RootControllerActivity.class);
        }
        if (id == R.id.user_info_address_layout) {
            UserInfoLoader.reportEvent("account_setting_profile", "address");
            // go to address page
            Bundle args = AddressCrudController.getBundle();
            // Marks the address page as opened from the account screen.
            args.putString("FROM", "ACCOUNT");
            PageJumpRouter.navigate(getActivity(), PageJumpRouter.JumpTarget.COMMON, args);
        }
        if (id == R.id.user_info_phone_layout) {
            // The phone row is tracked through EventTracker with this screen's name, unlike the
            // other rows, which use reportEvent.
            EventTracker.trackEvent(getScreenName(), "tel", null);
            gotoModifyPhone();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void showAvatarDialog() {
        BottomPhotoDialog photoDialog = new BottomPhotoDialog(getActivity(), new BottomPhotoDialog.PhotoPickCallback() {
            @Override
            public void onCamera() {
                UserInfoLoader.reportEvent("account_setting_profile", "profilepicture_takephoto");
                // The URI is kept in the photoUri field so onActivityResult can find the captured
                // file.
                photoUri = ImageUtils.createImageUri(getActivity());
                // Request code 18 is matched in onActivityResult as the camera result.
                IntentUtils.captureImage(UserInfoFragment.this, photoUri, 18);
            }

            @Override
            public void onGallery() {
                UserInfoLoader.reportEvent("account_setting_profile", "profilepicture_gallery");
                // Request code 19 is matched in onActivityResult as the gallery result, whose
                // image URI arrives in the result intent.
                IntentUtils.pickImage(UserInfoFragment.this, 19, "选择图片");
            }

            @Override
            public void onCancel() {
                super.onCancel();
                UserInfoLoader.reportEvent("account_setting_profile", "profilepicture_cancel");
            }
        });
        photoDialog.show();
    }

    /**
     * A null bitmap from the cache falls back to the unset-avatar placeholder drawable.
     */
    private final AvatarImageCache.BitmapCallback avatarListener = new AvatarImageCache.BitmapCallback() {
        @Override
        public void onLoaded(Bitmap bitmap) {
            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
            } else {
                avatarView.setImageResource(R.drawable.user_security_head_for_unset);
            }
        }
    };

    private void loadAvatar(final String path) {
        // The download runs on TaskExecutor, off the calling thread. Only a non-null bitmap is
        // stored in the cache, so a failed download leaves the current avatar in place.
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapDownloadUtil.getBitmap(path, false);
                if (bitmap != null) {
                    AvatarImageCache.getInstance().setBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed picks are ignored; only RESULT_OK opens the preview.
        if (resultCode == Activity.RESULT_OK) {
            String imagePath;
            // The camera result needs the stored photoUri. If it is null, neither branch runs,
            // because the gallery branch requires code 19.
            if (requestCode == 18 && null != photoUri) {
                Bundle bundle = new SecurityAvatarPreviewFragment().getBundle("");
                imagePath = ImageUtils.getRealPath(getActivity(), photoUri);
                bundle.putString("imagepath", imagePath);
                // Opens the avatar preview page with the resolved path under "imagepath", using
                // FLAG_ACTIVITY_SINGLE_TOP.
                JumpRouter.with(getActivity()).withArguments(bundle).startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else if (requestCode == 19) {
                Bundle bundle = new SecurityAvatarPreviewFragment().getBundle("");
                // The gallery result carries the picked image URI in data, which this branch reads
                // without a null check.
                imagePath = ImageUtils.getRealPath(getActivity(), data.getData());
                bundle.putString("imagepath", imagePath);
                JumpRouter.with(getActivity()).withArguments(bundle).startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "account_setting_profile";
    }

    @Override
    public boolean onKeyBack(boolean isBackKey) {
        // Reports the back event, then leaves the return value to the base class.
        UserInfoLoader.reportEvent("account_setting_profile", "back");
        return super.onKeyBack(isBackKey);
    }
}
