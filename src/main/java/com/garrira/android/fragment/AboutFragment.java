/*
 * Shows the app's About screen and runs a silent update check when the layout is first built, so
 * the "new version" badge can be refreshed. Taps on the screen all go to onClick, which sends a
 * named event (under getScreenName) and then opens a copy popup, a call dialog, the app-store page
 * or a user-started update check. checkUpdate feeds both paths: the silent one only refreshes the
 * badge, while the user-started one also shows a loading dialog and then a toast or the update
 * dialog.
 */
package com.garrira.android.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.authentication.CopyPopup;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.entity.AppUpdateResponse;
import com.garrira.android.ui.PopupManager;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.update.UpdateDialog;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.util.ChannelInfo;
import com.garrira.android.v2.app.myaccount.service.UserInfoLoader;
import com.garrira.android.v2.base.component.loading.LoadingHelper;

import extra.view.TitleView;

public class AboutFragment extends GarriraBaseUIFragment implements View.OnClickListener {
    public static String TAG = AboutFragment.class.getSimpleName();
    /**
     * Number passed to the dialer when the user confirms the call dialog; the dialog itself shows
     * a separately formatted string.
     */
    private final String servicePhone = "4000000000";
    private TextView websiteValue, wechatValue;
    private RelativeLayout pingfenLayout, phoneLayout, checkUpdateLayout;
    private TextView newVersionText;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // The views are wired before the update check starts, because the check's callback may
        // write to newVersionText.
        View rootView = inflater.inflate(R.layout.fragment_about, container);
        initViews(rootView);
        setupTitle(titleView);
        // Passing false makes this check silent: no loading dialog and no toasts, so only the
        // badge can change.
        checkUpdate(false);
    }

    private void initViews(View rootView) {
        websiteValue = (TextView) rootView.findViewById(R.id.tv_about_website_value);
        websiteValue.setOnClickListener(this);

        wechatValue = (TextView) rootView.findViewById(R.id.tv_about_wechat_value);
        wechatValue.setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.tv_about_version)).setText("示例理财  Ver " + DeviceUtils2.getVersionName(GlobalApp.getApp(), false));
        ((TextView) rootView.findViewById(R.id.tv_about_channel)).setText("渠道号: " + ChannelInfo.getChannel());

        ((TextView) rootView.findViewById(R.id.tv_about_website)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.openUrl(getActivity(), "http://www.finance.example/?from=ms");
            }
        });

        pingfenLayout = (RelativeLayout) rootView.findViewById(R.id.about_pingfen_layout);
        pingfenLayout.setOnClickListener(this);

        checkUpdateLayout = (RelativeLayout) rootView.findViewById(R.id.about_check_update_layout);
        checkUpdateLayout.setOnClickListener(this);
        newVersionText = (TextView) rootView.findViewById(R.id.tv_newversion_right);

        phoneLayout = (RelativeLayout) rootView.findViewById(R.id.about_phone_layout);
        phoneLayout.setOnClickListener(this);
    }

    private void setupTitle(TitleView titleView) {
        titleView.setTitle("关于");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setLeftVisible(true);
    }

    @Override
    public String getScreenName() {
        return "account_setting_about";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_about_website_value:
                // Both the website and WeChat value labels share the copy popup, which highlights
                // the tapped label until it is dismissed.
                showPopupForView((TextView) v);
                break;
            case R.id.tv_about_wechat_value:
                showPopupForView((TextView) v);
                break;
            case R.id.about_phone_layout:
                UserInfoLoader.reportEvent(getScreenName(), "telephone");
                showCallDialog();
                break;
            case R.id.about_pingfen_layout:
                UserInfoLoader.reportEvent(getScreenName(), "rateus");
                // The market URI is built from this app's own package name, so it opens this app's
                // store listing.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toasts.showText("Couldn't launch the market!");
                }
                break;
            case R.id.about_check_update_layout:
                UserInfoLoader.reportEvent(getScreenName(), "checkupdate");
                checkUpdate(true);
                break;
        }
    }

    /**
     * check is true only for a user tap; it decides whether the loading dialog, the toasts and the
     * update dialog appear.
     */
    private void checkUpdate(final boolean check) {
        // The manager's stored check time is reset before every request from this screen.
        HybridUpdateManager.getInstance().resetUpdateCheckTime();
        if (check) {
            showCheckingUpdateDialog();
        }
        HybridUpdateManager.getInstance().checkAppUpdate(getActivity(), new HybridUpdateManager.UpdateCallback() {
            @Override
            public void onUpdateResult(AppUpdateResponse.AppUpdateInfo appUpdateInfo) {
                // Dismissed on every result, including silent checks where the dialog was never
                // shown.
                dismissCheckingUpdateDialog();
                // If the fragment is no longer visible, the result is dropped without touching any
                // view.
                if (!isVisible()) {
                    return;
                }
                if (null != appUpdateInfo) {
                    // A non-zero updateType means an update exists; with updateType 0 the badge is
                    // not refreshed and keeps its layout text.
                    if (appUpdateInfo.updateType != 0) {
                        updateVersionStatus();
                        if (check) {
                            // The update dialog only opens for a user-started check; a silent
                            // check only sets the badge.
                            new UpdateDialog(getActivity(), appUpdateInfo).startUpdate();
                        }
                    } else if (check) {
                        AlertHelper.showToast("您的软件版本已是最新版本，不需要更新");
                    }
                } else {
                    // A null result means the check failed; a silent check stays quiet about it.
                    if (check) {
                        AlertHelper.showToast("获取更新信息失败");
                    }
                }
            }
        });
    }

    private void updateVersionStatus() {
        // The label follows the manager's isUpdateAvailable flag, not the updateType of the result
        // that triggered this call.
        if (HybridUpdateManager.getInstance().isUpdateAvailable()) {
            newVersionText.setText("有新版");
            newVersionText.setTextColor(getResources().getColor(R.color.white));
            newVersionText.setBackgroundResource(R.drawable.new_version_bg_red);
        } else {
            newVersionText.setText("已是最新版");
            newVersionText.setTextColor(getResources().getColor(R.color.color_common_2));
            newVersionText.setBackgroundResource(R.drawable.new_version_bg);
        }
    }

    private void showPopupForView(final TextView view) {
        // The light highlight shows which value the popup belongs to; the dismiss listener clears
        // it to fully transparent.
        view.setBackgroundColor(Color.parseColor("#edf2f6"));
        CopyPopup cp = new CopyPopup(getActivity());
        cp.show(view, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setBackgroundColor(Color.parseColor("#00000000"));
            }
        });
    }

    private void showCheckingUpdateDialog() {
        LoadingHelper.getInstance().show(getActivity(), "检查更新中");
    }

    private void dismissCheckingUpdateDialog() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    private void showCallDialog() {
        // Both buttons send their own event and close the shared PopupManager dialog; only the
        // confirm button dials servicePhone.
        PopupManager.getInstance().showHintDialog((Context) getActivity(), R.layout.view_popupwindow2, R.layout.fragment_singlewebview, "", (CharSequence) "4000-0000-00", "取消", "呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoLoader.reportEvent(getScreenName(), "telephone_cancel");
                PopupManager.getInstance().dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoLoader.reportEvent(getScreenName(), "telephone_call");
                IntentUtils.dial(getActivity(), servicePhone);
                PopupManager.getInstance().dismiss();
            }
        }, (Handler) null);
    }

    @Override
    public boolean onKeyBack(boolean isSlide) {
        // The back event is sent before the base class handles the key, so it is logged whatever
        // the base returns.
        UserInfoLoader.reportEvent(getScreenName(), "back");
        return super.onKeyBack(isSlide);
    }
}
