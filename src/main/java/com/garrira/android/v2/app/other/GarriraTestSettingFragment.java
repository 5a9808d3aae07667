/*
 * Builds a debug settings screen: ensureUI inflates the layout and initViews binds the controls,
 * seeding them from static flags in DebugConfig, CatConfig and LuConfig or from saved preferences,
 * then attaching listeners that write changes back. Checkbox and text-watcher listeners update
 * static fields at once, while host and IP text is saved only when its submit button reaches
 * onClick, which dispatches on the clicked view's id. Tag layouts toggle DebugOverlay panels or
 * open other test screens through JumpRouter. Offline-package data is cleared or reset on
 * background threads behind a loading dialog, and checkDevJar checks an external jar's signature
 * and age.
 */
package com.garrira.android.v2.app.other;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.garrira.android.DebugConfig;
import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.activity.FastRegisterActivity;
import com.garrira.android.activity.fragments.FastRegisterFragmentStep1;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.cat.CatConfig;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.common.view.IoUtils;
import com.garrira.android.common.widget.FadeTextButton;
import com.garrira.android.common.widget.TagLayout;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.fragment.inforetrieve.LoginPwdResetOTPSecStepFragment;
import com.garrira.android.lixianbao.LiXianBaoService;
import com.garrira.android.lixianbao.tools.LocalStorage;
import com.garrira.android.myaccount.ui.AccountBillContainerFragment;
import com.garrira.android.ui.RefreshLayout;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.AppExitHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.ui.fragment.RefreshUiFragment;
import com.garrira.android.v2.app.common.util.otp.OpenMobileTokenOTPHelper;
import com.garrira.android.v2.app.common.util.otp.OtpVerifier;
import com.garrira.android.v2.app.finance.model.LaunchConfig;
import com.garrira.android.v2.app.finance.ui.fragment.LinghuobaoRedirectFragment;
import com.garrira.android.v2.app.finance.ui.widget.PaymentConfirmWidget;
import com.garrira.android.v2.app.finance.util.ProductRegistry;
import com.garrira.android.v2.app.other.debug.DebugOverlay;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.loading.SignatureUtil;
import com.garrira.android.v2.base.component.storage.DefaultStorage;
import com.garrira.android.v2.base.net.NetConfig;

import org.json.JSONObject;

import extra.config.LuConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import service.garrira.common.RootControllerActivity;

/**
 * Fragment whose controls read and write process-wide debug state, so anything changed here
 * affects the rest of the running app rather than just this screen.
 */
public class GarriraTestSettingFragment extends RefreshUiFragment implements View.OnClickListener {
    private EditText ipAddress;
    private EditText reactIpAddress;
    private EditText consultantIpAddress;
    private CheckBox logShowToastCb;
    private CheckBox printCatLogCb;
    private CheckBox catAddressReleaseCb;
    private CheckBox debugShowToastCb;
    private CheckBox useHttpsCb;
    private EditText hostEt;
    private EditText h5HostEt;
    /**
     * Kept so listeners that run after initViews can still look up views such as the log filter
     * row and its fields.
     */
    private View rootView;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // With a non-null container, the two-argument inflate attaches the layout to it and
        // returns the container itself, so rootView may be the parent rather than the layout root;
        // later lookups through it still find the inflated children.
        rootView = inflater.inflate(R.layout.fragment_test_setting, container);
        initViews(rootView);
        titleView.setTitle("测试页面");
    }

    private void initViews(View v) {
        ipAddress = (EditText) v.findViewById(R.id.ip_address);
        reactIpAddress = (EditText) v.findViewById(R.id.react_ip_address);
        logShowToastCb = (CheckBox) v.findViewById(R.id.set_log_show_toast_cb);
        printCatLogCb = (CheckBox) v.findViewById(R.id.set_print_cat_log);
        catAddressReleaseCb = (CheckBox) v.findViewById(R.id.set_cat_address_release);
        debugShowToastCb = (CheckBox) v.findViewById(R.id.set_debug_show_toast_cb);
        useHttpsCb = (CheckBox) v.findViewById(R.id.use_https_cb);
        hostEt = (EditText) v.findViewById(R.id.host_et);
        h5HostEt = (EditText) v.findViewById(R.id.h5_host_et);

        // Set before the listener at the bottom of the method is attached, so showing the current
        // value never re-saves the preference.
        useHttpsCb.setChecked(DebugConfig.httpsEnabled);
        // The listener is attached before setChecked below, so the initial setChecked fires it
        // only when the stored flag differs from the checkbox's layout default, and then writes
        // back the same value.
        printCatLogCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CatConfig.debugLog = isChecked;
            }
        });

        printCatLogCb.setChecked(CatConfig.debugLog);
        catAddressReleaseCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CatConfig.trace = isChecked;
            }
        });

        catAddressReleaseCb.setChecked(CatConfig.trace);

        // Checking this box both sets the flag and shows the filter row, filling its key and value
        // fields from the static text fields so earlier filter settings reappear.
        logShowToastCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugConfig.unusedFlagE = isChecked;
                rootView.findViewById(R.id.ll_log_filter).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (DebugConfig.unusedFlagE) {
                    ((TextView) rootView.findViewById(R.id.et_filter_key)).setText(DebugConfig.unusedText);
                    ((TextView) rootView.findViewById(R.id.et_filter_value)).setText(DebugConfig.unusedTextG);
                }
            }
        });
        // Called after the listener is attached so that a true flag runs the listener and reveals
        // the filter row; a false flag on an already unchecked box fires nothing, leaving the row
        // as the layout defines it.
        logShowToastCb.setChecked(DebugConfig.unusedFlagE);

        ((EditText) rootView.findViewById(R.id.et_filter_key)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                DebugConfig.unusedText = s.toString();
            }
        });

        ((EditText) rootView.findViewById(R.id.et_filter_value)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                DebugConfig.unusedTextG = s.toString();
            }
        });

        // Defaults to true when the key has never been saved; the listener is attached afterwards
        // so this seeding never writes to preferences.
        debugShowToastCb.setChecked(SharedPrefsHelper.getInstance().getBooleanOrDefault("debugToastOn", true));
        debugShowToastCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefsHelper.getInstance().saveBoolean("debugToastOn", isChecked);
            }
        });

        // Updates the in-memory flag for the running process and persists it under "useHttps" so
        // the choice survives a restart.
        useHttpsCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugConfig.httpsEnabled = isChecked;
                SharedPrefsHelper.getInstance().saveBoolean("useHttps", isChecked);
            }
        });
        // These buttons share the fragment's own onClick, which dispatches by view id.
        v.findViewById(R.id.btn_submit).setOnClickListener(this);
        v.findViewById(R.id.btn_restart).setOnClickListener(this);
        v.findViewById(R.id.react_submit).setOnClickListener(this);
        v.findViewById(R.id.lhb_btn).setOnClickListener(this);
        v.findViewById(R.id.fast_register_btn).setOnClickListener(this);
        v.findViewById(R.id.get_uuid_btn).setOnClickListener(this);
        v.findViewById(R.id.my_btn).setOnClickListener(this);
        v.findViewById(R.id.host_btn).setOnClickListener(this);
        v.findViewById(R.id.h5_host_btn).setOnClickListener(this);
        v.findViewById(R.id.check_devjar).setOnClickListener(this);
        v.findViewById(R.id.signBtn).setOnClickListener(this);

        // Falls back to NetConfig.defaultProxyIp when no proxy IP has been saved or the saved
        // value is empty.
        String garriraProxyIp = SharedPrefsHelper.getInstance().getString2("garrira_proxy_ip");

        if (StringUtils.isEmpty(garriraProxyIp)) {
            ipAddress.setText(NetConfig.defaultProxyIp);
        } else {
            ipAddress.setText(garriraProxyIp);
        }
        String garriraReactIp = SharedPrefsHelper.getInstance().getString2("garrira_react_ip");

        if (StringUtils.isEmpty(garriraReactIp)) {
            reactIpAddress.setText("http://" + ipAddress.getText().toString() + ":3000/Samples/index.html");
        } else {
            reactIpAddress.setText(garriraReactIp);
        }

        hostEt.setText(SharedPrefsHelper.getInstance().getString2("garrira_host"));
        h5HostEt.setText(SharedPrefsHelper.getInstance().getString2("garrira_h5_host"));

        // Tag clicks are dispatched by the clicked child's view id; ids not listed in the switch
        // are ignored.
        final TagLayout tl = (TagLayout) v.findViewById(R.id.tag_container);
        tl.setCenterEachLineIfNeed(true);
        tl.setOnTagClicker(new TagLayout.TagClicker() {
            @Override
            public void onTagClick(ViewGroup parent, View view, Object index) {
                switch (view.getId()) {
                    case R.id.watch_log: {
                        DebugOverlay.togglePointInfo(getActivity());
                    }
                    break;
                    case R.id.ftb_meminfo: {
                        DebugOverlay.toggleMemoryMonitor();
                    }
                    break;
                    case R.id.bt_aty_task_inf: {
                        DebugOverlay.toggleTaskInfo(getActivity());
                    }
                    break;
                    case R.id.btn_h5_test: {
                        DebugOverlay.toggleH5Info(getActivity());
                    }
                    break;
                }
            }
        });

        // Second tag group opens other test screens; the plugin and HTTP-code screens are hosted
        // in CommonActivity.
        TagLayout tag_container_2 = (TagLayout) v.findViewById(R.id.tag_container_2);
        tag_container_2.setOnTagClicker(new TagLayout.TagClicker() {
            @Override
            public void onTagClick(ViewGroup parent, View view, Object index) {
                switch (view.getId()) {
                    case R.id.ftb_h5_plugin_jump: {
                        JumpRouter.with(getActivity()).setFragment(GarriraTestPluginFragment.class).start(CommonActivity.class);
                    }
                    break;
                    case R.id.charles_ssl: {
                        IntentUtils.openUrl(getActivity(), "http://charlesproxy.com/getssl");
                    }
                    break;
                    case R.id.schema_test: {
                        JumpRouter.with(getActivity()).startFragment(GarriraTestSchemaFragment.class);
                    }
                    break;
                    case R.id.btn_http_code_alert: {
                        JumpRouter.with(getActivity()).setFragment(GarriraTestHttpCodeAlertFragment.class).start(CommonActivity.class);
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        // Crash-log group works on a text file under the external storage directory.
        TagLayout tag_container_crash = (TagLayout) v.findViewById(R.id.tag_container_crash);
        tag_container_crash.setOnTagClicker(new TagLayout.TagClicker() {
            @Override
            public void onTagClick(ViewGroup parent, View view, Object index) {
                switch (view.getId()) {
                    case R.id.btn_view_crash_log: {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // An empty file is created when none exists so the viewer always receives
                        // a file; if creation fails the stack trace is printed and the intent is
                        // still sent.
                        File file = new File(Environment.getExternalStorageDirectory(), "garrira/log/crash_log.txt");
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Uses a plain file URI with the text/plain type so any text viewer can be
                        // chosen.
                        intent.setDataAndType(Uri.fromFile(file), "text/plain");
                        startActivity(intent);

                    }
                    break;
                    case R.id.btn_clear_crash_log: {
                        // Deletion happens only after the confirm button in the dialog; cancelling
                        // leaves the log untouched.
                        AlertHelper.newBuilder(getActivity())
                                .setMessage("你真的确定吗？")
                                .setButtons("取消", "确定")
                                .setListener(new AlertHelper.AlertActionListener() {
                                    @Override
                                    public void onAlertAction(AlertBuilder builder, int which) {
                                        // 4 is the confirm button
                                        if (which == 4) {
                                            new File(Environment.getExternalStorageDirectory(), "garrira/log/crash_log.txt").delete();
                                        }
                                    }
                                })
                                .show();
                    }
                    break;
                    case R.id.btn_custom_test: {
                        // Opens the bill container with a fixed bill key and a translucent bottom
                        // theme, hosted in CommonActivity.
                        Bundle bundle = new Bundle();
                        bundle.putString("key_bill_date", "2017-04");
                        JumpRouter.with(getActivity()).setBundle(bundle)
                                .setFragment(AccountBillContainerFragment.class)
                                .setTheme(R.style.Translucent_Translate_Bottom_Activity_Theme)
                                .start(CommonActivity.class);
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        // The upload checkbox is read at click time, so its state when the button is pressed is
        // what GarriraTestFaceCheckFragment.start receives.
        v.findViewById(R.id.face_check_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GarriraTestFaceCheckFragment.start(((CheckBox) v.findViewById(R.id.is_need_upload)).isChecked(), getActivity());
            }
        });

        // Toggling this checkbox alone changes nothing; DebugConfig.unusedFlagD is only updated
        // when cp_button is pressed, and the toast then reports which environment is selected.
        final CheckBox cp_debug = ((CheckBox) v.findViewById(R.id.cp_debug));
        cp_debug.setChecked(DebugConfig.unusedFlagD);
        v.findViewById(R.id.cp_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugConfig.unusedFlagD = cp_debug.isChecked();
                Toasts.showText("银联开启" + (DebugConfig.unusedFlagD ? "测试环境" : "生产环境"));
            }
        });

        ((EditText) v.findViewById(R.id.et_bwrwx_productId)).setText("1");
        v.findViewById(R.id.btn_bwrwx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Hot-loader controls have their own wiring below.
        initHotLoader(v);


        // Offline-package, WebView and product-config buttons also go through onClick.
        v.findViewById(R.id.lixianbao_check_update).setOnClickListener(this);
        v.findViewById(R.id.lixianbao_use).setOnClickListener(this);
        v.findViewById(R.id.lixianbao_reset).setOnClickListener(this);
        v.findViewById(R.id.lixianbao_cpLixianbao2Sdcard).setOnClickListener(this);
        v.findViewById(R.id.checkWebView).setOnClickListener(this);

        v.findViewById(R.id.show_product_config).setOnClickListener(this);

        consultantIpAddress = (EditText)v.findViewById(R.id.consultant_ip_address);
        v.findViewById(R.id.consultant_submit).setOnClickListener(this);
        // The consultant field is filled only when a non-empty host was saved; otherwise it keeps
        // whatever the layout provides.
        String consultantIp = SharedPrefsHelper.getInstance().getString2("garrira_consultant_host");
        if (!TextUtils.isEmpty(consultantIp)) {
            consultantIpAddress.setText(consultantIp);
        }
    }

    /**
     * Wires the hot-loader section: the checkbox shows or hides the host and filter fields, and
     * the commit button copies them into static LuConfig fields and persists them through
     * PrefsManagerV2.
     */
    private void initHotLoader(View view) {
        final CheckBox box = ((CheckBox) view.findViewById(R.id.is_open_hot_loader));
        final EditText hot_loader_filter = ((EditText) view.findViewById(R.id.hot_loader_filter));
        final EditText hot_loader_ip = ((EditText) view.findViewById(R.id.hot_loader_ip));
        FadeTextButton hot_loader_commit = (FadeTextButton) view.findViewById(R.id.hot_loader_commit);
        // Registered before the final setChecked at the end of the method, so a restored true flag
        // makes the fields visible; a false flag on an unchecked box fires nothing and the fields
        // keep their layout visibility.
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hot_loader_filter.setVisibility(View.VISIBLE);
                    hot_loader_ip.setVisibility(View.VISIBLE);
                } else {
                    hot_loader_filter.setVisibility(View.GONE);
                    hot_loader_ip.setVisibility(View.GONE);
                }
            }
        });
        hot_loader_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored as an int, 1 for enabled and 0 for disabled.
                if (box.isChecked()) {
                    LuConfig.HOT_LOADER_FLAG = 1;
                } else {
                    LuConfig.HOT_LOADER_FLAG = 0;
                    hot_loader_filter.setText("");
                    hot_loader_filter.setText("");
                }
                // Host and filter are copied even when disabled, so after the filter is blanked an
                // unchecked commit stores an empty filter.
                LuConfig.HOT_LOADER_HOST = hot_loader_ip.getEditableText().toString();
                LuConfig.HOT_LOADER_FILTER = hot_loader_filter.getEditableText().toString();

                // All three values are persisted together so they stay consistent with the static
                // fields set just above.
                PrefsManagerV2.getInstance().setString("HOT_LOADER_HOST", LuConfig.HOT_LOADER_HOST);
                PrefsManagerV2.getInstance().setString("HOT_LOADER_FILTER", LuConfig.HOT_LOADER_FILTER);
                PrefsManagerV2.getInstance().setInt("HOT_LOADER_FLAG", LuConfig.HOT_LOADER_FLAG);

            }
        });
        // Saved host and filter text are restored only when the loader is enabled; otherwise the
        // fields stay as the layout defines them.
        if (LuConfig.HOT_LOADER_FLAG == 1) {
            box.setChecked(true);
            hot_loader_ip.setText(LuConfig.HOT_LOADER_HOST);
            hot_loader_filter.setText(LuConfig.HOT_LOADER_FILTER);
        } else {
            box.setChecked(false);
        }

    }

    @Override
    public void onClick(View v) {
        // Each case matches one id registered in initViews; ids not listed fall through to the
        // empty default.
        switch (v.getId()) {
            case R.id.btn_restart:
                AppExitHelper.exitApp(getActivity());

                break;
            case R.id.btn_submit:
                // An empty field is ignored, so the previously saved proxy IP stays in place.
                String ipAddressValue = ipAddress.getText().toString();
                if (StringUtils.isNotEmpty(ipAddressValue)) {
                    SharedPrefsHelper.getInstance().saveString("garrira_proxy_ip", ipAddressValue);
                }

                break;
            case R.id.host_btn:
                // Unlike the proxy IP, the host is saved even when empty, and the toast asks the
                // tester to restart.
                SharedPrefsHelper.getInstance().saveString("garrira_host", hostEt.getText().toString());
                Toasts.showText("设置完请重启");
                break;
            case R.id.h5_host_btn:
                SharedPrefsHelper.getInstance().saveString("garrira_h5_host", h5HostEt.getText().toString());
                Toasts.showText("设置完请重启");
                break;

            case R.id.react_submit:
                // The address is saved and pushed into GarriraReactTestFragment.reactServerIp only
                // when non-empty, but navigation happens in every case with the existing value.
                String reactIpAddressValue = reactIpAddress.getText().toString();
                if (StringUtils.isNotEmpty(reactIpAddressValue)) {
                    SharedPrefsHelper.getInstance().saveString("garrira_react_ip", reactIpAddressValue);
                    GarriraReactTestFragment.reactServerIp = reactIpAddressValue;
                }
                // FLAG_ACTIVITY_SINGLE_TOP reuses RootControllerActivity if it is already on top
                // instead of stacking a new one.
                JumpRouter.with(getActivity()).setBundle(GarriraReactTestFragment.getBundle()).startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);

                break;
            case R.id.consultant_submit:
                String consultantIp = this.consultantIpAddress.getText().toString();

                if (StringUtils.isNotEmpty(consultantIp)) {
                    SharedPrefsHelper.getInstance().saveString("garrira_consultant_host", consultantIp);
                }

                break;
            case R.id.lixianbao_check_update:
                LiXianBaoService.start();
                break;
            case R.id.lixianbao_use:
                JumpRouter.open(getActivity(), "http://offline-test.example");
                break;
            case R.id.lixianbao_reset:
                // Clearing local data runs on a plain thread so the UI stays responsive; the
                // dismissal is posted back to the UI thread with zero delay because dialogs must
                // be touched on that thread.
                LoadingHelper.getInstance().show(getActivity(), "清空离线包", true);

                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        LocalStorage.clearLocalData();
                        GarriraApplication.getApp().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingHelper.getInstance().dismiss(getActivity());
                            }
                        }, 0);
                    }
                }.start();

                break;
            case R.id.lixianbao_cpLixianbao2Sdcard:
                // Same show, background work, then dismiss-on-UI-thread pattern, here calling
                // LocalStorage.resetDownloadDir.
                LoadingHelper.getInstance().show(getActivity(), "拷贝离线包数据到sdcard", true);
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        LocalStorage.resetDownloadDir();
                        GarriraApplication.getApp().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingHelper.getInstance().dismiss(getActivity());
                            }
                        }, 0);
                    }
                }.start();
                break;
            case R.id.lhb_btn:
                // The dialog fragment is tagged with its class name in the fragment manager.
                LinghuobaoRedirectFragment fragment = new LinghuobaoRedirectFragment();
                fragment.showDialog(getActivity().getSupportFragmentManager(), fragment.getClass().getName());
                break;
            case R.id.fast_register_btn:
                JumpRouter.with(getActivity()).setFragment(FastRegisterFragmentStep1.class).start(FastRegisterActivity.class);
                break;
            case R.id.get_uuid_btn:
                // Copies the device uuid to the system clipboard under a fixed label, then shows
                // it in a toast.
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("Label", DensityUtil.getUuid(getActivity())));

                Toasts.showText("uuid:" + DensityUtil.getUuid(getActivity()) + " 已复制到剪贴板");
                break;
            case R.id.my_btn:

                // The widget is given rootView as its host view; its factory builds an OTP helper
                // around the password view and requests verification info straight away with false
                // as the argument.
                PaymentConfirmWidget pccW = new PaymentConfirmWidget(getActivity(), rootView);
                pccW.setTitle("开启令牌");
                pccW.setConfirmText("确定");
                pccW.setOtpHelperFactory(new PaymentConfirmWidget.OtpHelperFactory() {
                    @Override
                    public OtpVerifier create(View passwdView) {
                        OtpVerifier otpVerifier = new OpenMobileTokenOTPHelper(getActivity(), passwdView);
                        otpVerifier.sendGetOTPVerifyInfo(false);
                        return otpVerifier;
                    }
                });
                pccW.setOnPasswordSubmitListener(new PaymentConfirmWidget.OnPasswordSubmitListener() {
                    @Override
                    public void onPasswordSubmit(String otp) {

                    }
                });
                pccW.show();
                break;
            case R.id.check_devjar:
                checkDevJar();
                break;
            case R.id.signBtn:
                JumpRouter.open(getActivity(), "garrira://myinvestlist?needlogin=1&status=request");
                break;
            case R.id.checkWebView:
                Toasts.showText("当前SystemWebView version: " + DeviceUtils2.getWebViewVersion(getActivity()));
                break;
            case R.id.show_product_config:
                // Version is read from the finance_config storage; when its list is non-empty each
                // product list gets a header with that version, native first, then online after a
                // run of blank lines.
                int currentVersion = DefaultStorage.getInstance2().getInt("finance_config", "versionCode");
                List<LaunchConfig> nativeConfigs = ProductRegistry.products;
                List onlineReferences = ProductRegistry.priorityProducts;

                StringBuilder configs = new StringBuilder();

                if (null != nativeConfigs && nativeConfigs.size() > 0) {
                    configs.append("---------currentVersion = "+currentVersion+"以下是native配置：\n");
                    for (int i = 0; i < nativeConfigs.size(); i++) {
                        configs.append(describeProduct(nativeConfigs.get(i), false)).append("\n");
                    }
                }

                if (null != onlineReferences && onlineReferences.size() > 0) {
                    configs.append("\n\n\n\n\n");
                    configs.append("---------currentVersion = "+currentVersion+"以下是online配置：\n");
                    for (int i = 0; i < onlineReferences.size(); i++) {
                        // The online list is raw, so every element must be a LaunchConfig or this
                        // cast throws ClassCastException.
                        configs.append(describeProduct((LaunchConfig) onlineReferences.get(i), true)).append("\n");
                    }
                }

                ((TextView)getActivity().findViewById(R.id.show_product_config_tv)).setText(configs.toString());
                // The result is written into a TextView found through the activity, not rootView.
                break;
            case R.id.resize_layout:
                Bundle bundle = new Bundle();
                bundle.putString("type", "5");
                JumpRouter.with(getActivity()).setBundle(bundle).setFragment(LoginPwdResetOTPSecStepFragment.class).start(CommonActivity.class);
                break;
            default:
                break;
        }


    }

    /**
     * Joins product fields with " || " after fixed labels; a null product yields an empty string.
     * For key A, description d and subTitle s the result is "productCategory : A ||
     * accountDetailPageUrl : d || financeDetailPageUrl : s", and online entries append title and
     * url under two more labels.
     */
    private String describeProduct(LaunchConfig product, boolean online) {
        StringBuilder matchers = new StringBuilder();
        if (null != product) {

            matchers.append("productCategory : ").append(product.key).append(" || ").append("accountDetailPageUrl : ")
                    .append(product.description).append(" || ").append("financeDetailPageUrl : ")
                    .append(product.subTitle);

            if (null != product.matcher) {

            }

            if (online) {
                matchers.append(" || ").append("accountInvestDetailMode : ")
                        .append(product.title).append(" || ").append("productDetailMode : ")
                        .append(product.url);
            }
        }
        return matchers.toString();
    }

    @Override
    public void onRefreshPositionChanged(RefreshLayout srl, int state, int position, int destination) {
    }

    /**
     * Shows which end started the refresh, then ends it after 1000 ms by posting to the refresh
     * layout.
     */
    @Override
    public void onRefreshStarted(RefreshLayout srl, boolean isHeader) {
        Toasts.showText("refresh  from header " + isHeader);
        srl.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRefresh();
            }
        }, 1000);
    }

    /**
     * Looks for dev.jar at the root of external storage; when it is absent the method does nothing
     * and shows no message.
     */
    private void checkDevJar() {
        String path = Environment.getExternalStorageDirectory() + "/dev.jar";
        File devJar = new File(path);
        if (devJar.exists()) {
            try {
                String signSelf = SignatureUtil.getAppSignature(getActivity());
                String signDev = SignatureUtil.getApkSignature(devJar.getAbsolutePath());
                // signSelf.equals throws if the app signature is null; that and any other failure
                // are caught below and only print a stack trace, with no toast.
                boolean equals = signSelf.equals(signDev);

                if (equals) {
                    devJar = devJar.getAbsoluteFile();
                    JarFile devJarFile = new JarFile(devJar);
                    // If the jar has no dev.json entry, the jar is closed without any toast.
                    ZipEntry jSONObject = devJarFile.getEntry("dev.json");
                    if (null != jSONObject) {
                        InputStream inputStream = devJarFile.getInputStream(jSONObject);

                        JSONObject dev = new JSONObject(IoUtils.readString(inputStream));
                        // optLong returns 0 when createdTime is missing, and the jar counts as
                        // valid only when daysSinceServerTime gives 0 for its creation time.
                        long createdTime = dev.optLong("createdTime");
                        if (DebugConfig.daysSinceServerTime(createdTime) == 0) {
                            Toasts.showText("dev.jar签名一致且有效");
                        } else {
                            Toasts.showText("dev.jar过期");
                        }
                    }
                    // Closed only on this path; when an exception is thrown after the jar is
                    // opened, control jumps to the catch blocks.
                    devJarFile.close();
                } else {
                    Toasts.showText("dev.jar签名不一致");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
