/*
 * Exposes account, security, bank-card and investment flows as static entry points, each
 * registered on the bus under a "MyAccountFacade/..." key, and holds no state of its own. Most
 * methods put extras into a Bundle or Intent and then either start an Activity or push a fragment
 * through JumpRouter, or they pass the call on to a helper or navigator. The bank-card OCR and
 * advice-channel methods share the EventBus2 channel "_ocr_bank_check_fragment_confirm_". A
 * listener subscribes to it, a result is published on it, and the listener removes itself on its
 * first event and hands the data to the caller's PageHandler. The login-password check shows a
 * loading indicator, posts the quoted password, and on a non-null result opens the face-check
 * screen.
 */
package com.garrira.android.v2.app.myaccount.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.garrira.android.R;
import com.garrira.android.account.UserSession;
import com.garrira.android.activity.HomeActivity;
import com.garrira.android.activity.InvestPrepareActivity;
import com.garrira.android.activity.SecurityProtectionActivity;
import com.garrira.android.address.AddressManageController;
import com.garrira.android.authentication.AuthBase;
import com.garrira.android.authentication.AuthenticationRouter;
import com.garrira.android.authentication.SmsAuthController;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.AboutFragment;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.fragment.TransferPswdFragment;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.myaccount.AccountInvestActivityForH5;
import com.garrira.android.myaccount.AccountInvestFragmentForH5;
import com.garrira.android.myaccount.investdetail.InvestDetailRouter;
import com.garrira.android.myaccount.ui.AccountInvestListActivity;
import com.garrira.android.ocr.OCRBankPreviewActivity;
import com.garrira.android.ui.PopupManager;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.paycard.BankCardListModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountInvestListBusinessModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CancelUnbindingModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CurBankCardModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.LoginPwdModel;
import com.garrira.android.v2.app.api.entity.user.SupportBankDataModel;
import com.garrira.android.v2.app.common.Facade;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.finance.callback.ActivityCallback;
import com.garrira.android.v2.app.finance.ui.fragment.RiskFragment;
import com.garrira.android.v2.app.finance.ui.plugin.WithDrawH5UiPlugin;
import com.garrira.android.v2.app.finance.ui.widget.OtpPopupManager;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.uiplugin.MyInviteH5UiPlugin;
import com.garrira.android.v2.app.myaccount.request.BankCardChangeRequests;
import com.garrira.android.v2.app.myaccount.security.AccountHelper;
import com.garrira.android.v2.app.myaccount.security.AccountRechargeHelper;
import com.garrira.android.v2.app.myaccount.security.AccountStatusHelper;
import com.garrira.android.v2.app.myaccount.security.SecurityQuestionNavigator;
import com.garrira.android.v2.app.myaccount.security.TradePwdNavigator;
import com.garrira.android.v2.app.myaccount.service.AssetControlFaceCheckFlow;
import com.garrira.android.v2.app.myaccount.service.FaceCheckBankUpdateHelper;
import com.garrira.android.v2.app.myaccount.service.MobileTokenLauncher;
import com.garrira.android.v2.app.myaccount.bankcard.BankCardUnbindRequests;
import com.garrira.android.v2.app.myaccount.ui.fragment.AccountSettingsFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.CapitalRecordActivityV2;
import com.garrira.android.v2.app.myaccount.ui.fragment.PasswordManagerFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard.BankCardManageFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard.ChangeCardSuccessFragment;
import com.garrira.android.v2.app.user.util.FaceCheckType;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.app.user.ui.fragment.SupportBankFragment;
import com.garrira.android.v2.app.user.ui.fragment.UserInfoFragment;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceCheckLoginActivity;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import java.util.HashMap;
import java.util.Map;

import garrira.android.view.riskestimate.RiskEstimateActivity;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.EventBus2;
import service.garrira.common.PageHandler;
import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;
import service.garrira.controller.PageJsonBuilder;

public class MyAccountFacade extends Facade {

    /**
     * Passes the activity, flag and callback on unchanged. The result reaches the caller only
     * through the callback, because the method returns nothing.
     */
    @BusInterface("MyAccountFacade/isShowLJBUpgrade")
    public static void isShowLJBUpgrade(Activity activity, boolean cfftstatus, AccountStatusHelper.AccountStatusCallback accountStatusCallback){
        AccountStatusHelper.checkShowLjbUpgrade(activity, cfftstatus, accountStatusCallback);
    }

    @BusInterface("MyAccountFacade/goSecurityProtectionActivity")
    public static void goSecurityProtectionActivity(Context context, Bundle bundle, int requesCode) {
        // A null bundle is replaced by one holding SkipIntoIndex 0. A bundle from the caller is
        // used as it is, so the caller must set that key itself if it wants it.
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt("SkipIntoIndex", 0);
        }
        JumpRouter.from(context).withExtras(bundle).start(SecurityProtectionActivity.class, requesCode);
    }

    @BusInterface("MyAccountFacade/goSecurityActivity")
    public static void goSecurityActivity(Context context, int requestCode) {
        // Hosts the account settings fragment inside CommonActivity and passes requestCode to
        // start. goSecurityFragment opens the same fragment without a request code.
        JumpRouter.from(context).withFragment(AccountSettingsFragment.class).start(CommonActivity.class, requestCode);
    }

    @BusInterface("MyAccountFacade/goInvestPrepareActivity")
    public static void goInvestPrepareActivity(Context context, int requestCode, Bundle bundle) {
        // The caller's bundle is forwarded as it is, with no defaults added, unlike
        // goSecurityProtectionActivity.
        JumpRouter.from(context).withExtras(bundle).start(InvestPrepareActivity.class, requestCode);
    }

    @BusInterface("MyAccountFacade/goMyInviteFragment")
    public static void goMyInviteFragment(Fragment fragment) {
        // The H5 fragment gets its whole configuration from the invite plugin's extras, built with
        // false. It is pushed from the given fragment rather than started as an Activity.
        JumpRouter.with(fragment).withExtras(MyInviteH5UiPlugin.getExtras(false)).push(DeprecatedH5Fragment.class);
    }

    @BusInterface("MyAccountFacade/goAddressManagerPage")
    public static void goAddressManagerPage(Activity activity, String stringExtra, String source) {

        // When no address JSON is given, a template with every field set to an empty string is
        // used. The controller therefore always receives receiverName, mobileNumber, province,
        // city, detail, postCode and district.
        Bundle argument = AddressManageController.getControllerBundle(
                stringExtra == null
                        ? "{\"receiverName\":\"\",\"mobileNumber\":\"\",\"province\":\"\",\"city\":\"\",\"detail\":\"\",\"postCode\":\"\",\"district\":\"\"}"
                        : stringExtra);
        // Inside a RootControllerActivity, the address controller is pushed onto the current stack
        // and the source is stored under ALIAS. From any other activity, a RootControllerActivity
        // is started with the same arguments, and the source is not stored at all.
        if (activity instanceof RootControllerActivity) {
            argument.putString("ALIAS", source);
            JumpRouter.from(activity).withExtras(argument).push(AddressManageController.class);
        } else {
            JumpRouter.from(activity).withExtras(argument).start(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
    }

    @BusInterface("MyAccountFacade/go2RiskEstimateB")
    public static void go2RiskEstimateB(Context context) {
        // The risk screen builds its own argument bundle; the caller supplies nothing but the
        // context.
        JumpRouter.from(context).withExtras(RiskEstimateActivity.createArguments()).start(RiskEstimateActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @BusInterface("MyAccountFacade/goAccountInvestActivityForH5")
    public static void goAccountInvestActivityForH5(Context context, int type, String finishstatus, String selectFinanceId, String filterType) {
        // The four filter values become the fragment's arguments. CLEAR_TOP and SINGLE_TOP are
        // combined into start's int argument.
        JumpRouter.from(context).withExtras(AccountInvestFragmentForH5.createArgments(type, finishstatus, selectFinanceId, filterType)).start(AccountInvestActivityForH5.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @BusInterface("MyAccountFacade/goMyAccountInvestList")
    public static void goMyAccountInvestList(Context context, Bundle bundle) {
        // The bundle is forwarded unchanged, and no request code is used.
        JumpRouter.from(context).withExtras(bundle).startActivity(AccountInvestListActivity.class);
    }

    @BusInterface("MyAccountFacade/goCapitalRecordActivity")
    public static void goCapitalRecordActivity(Context context, int requestCode) {
        // Starts the capital record screen with no extras, passing only the request code.
        JumpRouter.from(context).start(CapitalRecordActivityV2.class, requestCode);
    }

    @BusInterface("MyAccountFacade/goTransferPswdFragment")
    public static void goTransferPswdFragment(Context context, Bundle bundle) {
        // A null bundle is replaced by an empty one so that the fragment name can always be added.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // This key is always written, so it overwrites any value the caller put under
        // fragment_instace. It names TransferPswdFragment for CommonActivity.
        bundle.putString("fragment_instace", TransferPswdFragment.class.getName());

        JumpRouter.from(context).withExtras(bundle).startActivity(CommonActivity.class);
    }

    @BusInterface("MyAccountFacade/showTradingPwdView")
    public static void showTradingPwdView(GarriraRootViewController rootCtrl, View parent, JSONObject data) {
        // Delegates entirely. The root controller, anchor view and data object are passed through
        // without being checked.
        OtpPopupManager.showTradingPwdView(rootCtrl,parent,data);
    }

    @BusInterface("MyAccountFacade/resetPwdView")
    public static boolean resetPwdView() {
        // Reads the popup from the shared OtpPopupManager instance, the same one that tradePwInput
        // and checkLoginPwd use.
        PopupWindow win = OtpPopupManager.getInstance().getPopupWindow();
        // Returns true only when the popup exists and is on screen, after clearing its inputs.
        // Otherwise it returns false and leaves everything untouched, so the caller can fall back
        // to its own handling.
        if(win != null && win.isShowing()){
            OtpPopupManager.getInstance().clearInputs();
            return true;
        }
        return false;
    }


    @BusInterface("MyAccountFacade/takePicForBankCard")
    public static void takePicForBankCard(final Activity activity, String realName, String checkId, String bankCardCheck, String cardPurpose, String recordId, final PageHandler pageHandler, String skipIntoPayCard) {
        // Note the key mapping: checkId is stored as checkBankAccountId, and bankCardCheck is
        // stored as bankAccountId.
        Intent intent = new Intent(activity, OCRBankPreviewActivity.class);
        intent.putExtra("realName", realName);
        intent.putExtra("checkBankAccountId", checkId);
        intent.putExtra("bankAccountId", bankCardCheck);
        intent.putExtra("cardPurposeList", cardPurpose);
        intent.putExtra("skipIntoPayCard", skipIntoPayCard);
        intent.putExtra("recordId", recordId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The OCR screen is started through JumpRouter with -1 as the int argument.
        JumpRouter.from(activity).startIntent(intent, -1);
        // The listener is subscribed after the OCR screen is launched. Because it removes itself
        // on its first event, each later confirmation needs a new call. If this method is called
        // twice before a confirmation, both listeners receive the next event and each one forwards
        // it.
        EventBus2.getInstance().subscribe("_ocr_bank_check_fragment_confirm_", new EventBus2.Listener() {
            @Override
            public void channel(String source, EventBus2.EventType sendType, Object args) {
                // The payload must be a GarriraJsonObject. Any other type makes this cast throw
                // ClassCastException.
                handleConfirm(source, sendType, (GarriraJsonObject) args);
            }

            public void handleConfirm(String source, EventBus2.EventType sendType, GarriraJsonObject args) {
                // The listener unsubscribes before handing off, so it handles at most one event
                // even if the page handler publishes on the same channel again.
                EventBus2.getInstance().unsubscribe("_ocr_bank_check_fragment_confirm_", this);
                if (pageHandler != null) {
                    // The page handler receives bankInfo together with tag "confirm". When
                    // pageHandler is null, the event is still consumed and then dropped.
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("bankInfo", args);
                    bundle.putString("tag", "confirm");
                    pageHandler.handleArguments(bundle);
                }
            }
        });
    }

    @BusInterface("MyAccountFacade/bankCardBinControl")
    public static void bankCardBinControl(final Activity activity, final String bankAccount, final String checkBankAccountId, final String cardPurposeList, final String recordId, final PageHandler pageHandler, final String skipIntoPayCard) {
        // The request body sends the card number, purpose list, check id and record id, plus
        // terminal fixed at "2".
        GarriraJsonObject json = new GarriraJsonObject().putString("bankAccount", bankAccount)
                .putString("terminal", "2")
                .putString("cardPurposeList", cardPurposeList)
                .putString("checkBankAccountId", checkBankAccountId)
                .putString("recordId", recordId);
        // One-shot listener for the OCR confirm channel. It removes itself on the first event. A
        // successful result with adviceChannel 3 is published to this same channel. When the query
        // does not succeed or the channel is not 3, nothing is published, and the result callback
        // removes the listener.
        final EventBus2.Listener confirmListener = new EventBus2.Listener() {
            @Override
            public void channel(String source, EventBus2.EventType sendType, Object args) {
                handleConfirm(source, sendType, (GarriraJsonObject) args);
            }

            public void handleConfirm(String source, EventBus2.EventType sendType, GarriraJsonObject args) {
                EventBus2.getInstance().unsubscribe("_ocr_bank_check_fragment_confirm_", this);
                if (pageHandler != null) {
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("bankInfo", args);
                    bundle.putString("tag", "confirm");
                    pageHandler.handleArguments(bundle);
                }
            }
        };
        // The advice-channel query is made with result key "adviceChannel" and true as its last
        // argument. The subscribe call at the end of this method runs after this call returns.
        SmsAuthController.getInstance(activity).queryAdviceChannel(json.toJsonString(), "adviceChannel", new AuthBase.ResultCallback() {
            @Override
            public void onResult(String key, GarriraMappJson result, String controllerKey) {
                // Example: a success with adviceChannel 5 removes the listener and then routes
                // directly. A failure removes the listener and does nothing else. Only a success
                // with channel 3 keeps the listener alive, so that it can receive the publish
                // below.
                if (!result.isSuccess() || result.getInt("adviceChannel") != 3) {
                    EventBus2.getInstance().unsubscribe("_ocr_bank_check_fragment_confirm_", confirmListener);
                }
                if (result.isSuccess()) {
                    String bankCode = result.getString("bankCode");
                    String bankName = result.getString("bankName");
                    // The request values are copied into the server result. Whichever path
                    // follows, the published event or navigateByAdviceChannel, then sees the card,
                    // purpose, skip flag and record ids next to the server's own fields.
                    result.putString("bankAccount", bankAccount);
                    result.putString("checkBankAccountId", checkBankAccountId);
                    result.putString("cardPurposeList", cardPurposeList);
                    result.putString("skipIntoPayCard", skipIntoPayCard);
                    result.putString("recordId", recordId);
                    int adviceChannel = result.getInt("adviceChannel");
                    // There are four cases. Transfer-only with channel 3 sets alert text and
                    // publishes. Transfer-only with any other channel shows a dialog whose confirm
                    // button routes. Otherwise, channel 3 publishes and any other channel routes
                    // straight away.
                    if (result.getBoolean("isRechargeByTransfer")) {
                        if (adviceChannel == 3) {
                            // The alert text is pipe-separated in the same layout that
                            // alertViewForBindCard splits. Field 1 holds two button labels joined
                            // by a comma, and field 3 is empty. The resource text starts field 4,
                            // with bankName and the formatted card number filling its format
                            // slots.
                            result.putString("alerContent", String.format("1|返回修改,确认无误|-1,99||" + activity.getResources().getString(R.string.recharge_transfer_and_authchannel_transfer), bankName, FinanceUtils.formatCardNumber(bankAccount)));
                            // Publishes the enriched result with a null source. The
                            // still-subscribed listener passes it to pageHandler as bankInfo.
                            EventBus2.getInstance().publishWithData("_ocr_bank_check_fragment_confirm_", null, result);
                        } else {
                            // Cancel only dismisses the dialog, so the user stays on the current
                            // page and no routing happens.
                            final View.OnClickListener cancel = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupManager.getInstance().dismissSafely(activity);

                                }
                            };
                            // Confirm dismisses the dialog first, then routes using the same
                            // enriched result object.
                            final View.OnClickListener confirm = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupManager.getInstance().dismissSafely(activity);
                                    AuthenticationRouter.navigateByAdviceChannel(activity, null, result);

                                }
                            };
                            // The dialog message is the transfer-only resource string with the
                            // bank name filled in.
                            String charge = String.format(activity.getResources().getString(R.string.only_recharge_transfer), bankName);
                            PopupManager.getInstance().showLayoutDialog(activity, R.layout.view_popupwindow2, R.layout.fragment_singlewebview, null, charge, "返回修改", "确定", cancel, confirm, null);
                        }
                    } else {
                        if (adviceChannel == 3) {
                            // With channel 3 and no transfer restriction, the result goes straight
                            // to the confirm channel without an alert text.
                            EventBus2.getInstance().publishWithData("_ocr_bank_check_fragment_confirm_", null, result);
                        } else {
                            AuthenticationRouter.navigateByAdviceChannel(activity, null, result);
                        }
                    }

                }
            }
        }, true);
        // The listener is subscribed only after the query call returns. The unsubscribe and
        // publish inside the callback reach it only if the result is delivered after that point.
        EventBus2.getInstance().subscribe("_ocr_bank_check_fragment_confirm_", confirmListener);

    }

    @BusInterface("MyAccountFacade/confirmBank")
    public static void confirmBank(Activity activity, String bankAccount, String bankCode, String bankName, String checkId, String cardPurpose, String bankAccountId, String recordId, String skipIntoPayCard) {
        // Builds the same fields that bankCardBinControl adds to a server result, but
        // adviceChannel is fixed at 3. The router is therefore called without any query.
        GarriraJsonObject json = new GarriraJsonObject();
        json.putString("bankAccount", bankAccount);
        json.putString("bankCode", bankCode);
        json.putString("bankName", bankName);
        json.putString("bankAccountId",bankAccountId);
        json.putInt("adviceChannel", 3);
        json.putString("checkBankAccountId", checkId);
        json.putString("cardPurposeList", cardPurpose);
        json.putString("skipIntoPayCard", skipIntoPayCard);
        json.putString("recordId", recordId);
        AuthenticationRouter.navigateByAdviceChannel(activity, null, json);
    }

    @BusInterface("MyAccountFacade/alertViewForBindCard")
    public static void alertViewForBindCard(final Activity activity, String alert, final PageHandler pageHandler) {
        // The alert needs at least five pipe-separated fields, for example
        // "1|a,b|-1,99|Title|Msg", which gives args[1]="a,b", title "Title" and message "Msg".
        // String.split drops trailing empty fields, so an empty message such as "1|a,b|x|T|"
        // leaves only four entries, and args[4] throws.
        String[] args = alert.split("\\|");
        final String title = args[3], message = args[4];
        String cancel = args[2];
        // This handler is bound to the main looper, so the toast and the keyboard hiding run on
        // the UI thread whatever thread the caller is on.
        Handler handler = new Handler(Looper.getMainLooper());
        // An empty button field means the message is shown only as a toast, with no dialog and no
        // keyboard handling.
        if ("".equals(args[1])) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    Toasts.showText(message);
                }
            });
            return;
        }
        // The keyboard hiding is posted to the main looper. When the caller is already on the main
        // thread, it runs after this method returns, which is after the dialog calls below.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Hide the soft keyboard
                if (activity != null && !activity.isFinishing() && activity.getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        // A comma in field 1 selects the two-button dialog. Any other non-empty value selects the
        // single-button branch.
        if (args[1].contains(",")) {
            String btnvalue = args[1];
            String[] param = btnvalue.split(",");
            // new Handler() binds to the calling thread's Looper, so this branch must be called
            // from a thread that has one. Message 1 makes it call pageHandler.handleArguments with
            // null.
            Handler h = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (pageHandler != null) {
                        pageHandler.handleArguments(null);
                    }
                }
            };
            final View.OnClickListener cancelClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel button only dismisses the dialog; pageHandler is not notified.
                    PopupManager.getInstance().dismissSafely(activity);
                }
            };
            final Handler finalHandler = h;
            final View.OnClickListener confirmClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm button dismisses the dialog and then signals the handler, which
                    // passes control back to the page.
                    PopupManager.getInstance().dismissSafely(activity);
                    if (finalHandler != null) {
                        finalHandler.sendEmptyMessage(1);
                    }
                }
            };
            // The handler is also passed to the popup as its last argument, alongside the two
            // click listeners.
            PopupManager.getInstance().showLayoutDialogAlt(activity, R.layout.view_popupwindow2, R.layout.fragment_singlewebview, title, message, "返回修改", "确认无误", cancelClick, confirmClick, h);
        } else {
            // This handler, if triggered, opens HomeActivity with InvestSuccess and NaviAccount
            // set and CLEAR_TOP. It then finishes the current activity.
            Handler h = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    Bundle extra = new Bundle();
                    extra.putBoolean("InvestSuccess", true);
                    extra.putBoolean("NaviAccount", true);
                    Intent mIntent = new Intent();
                    mIntent.putExtras(extra);
                    JumpRouter.from(activity).withExtras(extra).start(HomeActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.finish();
                }
            };
            // With an empty title, the tip's button only dismisses it and the home-jump handler is
            // never used. With a title, confirm dismisses and then sends message 0, which jumps
            // home.
            if ("".equals(title)) {
                PopupManager.getInstance().showTip(activity, message, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupManager.getInstance().dismissSafely(activity);

                    }
                });
            } else {
                final Handler finalH = h;
                PopupManager.getInstance().showTitledDialogAlt(activity, title, message, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupManager.getInstance().dismissSafely(activity);
                        if (finalH != null) {
                            finalH.sendEmptyMessage(0);
                        }
                    }
                }, null);
            }
        }
    }

    @BusInterface("MyAccountFacade/showSupportBankDialog")
    public static void showSupportBankDialog(final Activity activity, SupportBankDataModel mData, String bankId) {
        // The dialog is shown only for a FragmentActivity. Any other activity is ignored without
        // an error.
        if (activity instanceof FragmentActivity) {
            SupportBankFragment supportBankFragment = new SupportBankFragment(mData, bankId);
            // The dialog is added to the activity's support fragment manager with an empty tag.
            supportBankFragment.showDialog(((FragmentActivity) activity).getSupportFragmentManager(), "");
        }

    }

    @BusInterface("MyAccountFacade/switchAuthenticationChannel")
    public static void switchAuthenticationChannel(Activity activity, String checkId, String phoneNumber, String bankCardCheckId, String cardPurposeList, String channel, boolean finishPreActivity, String skipIntoPayCard) {
        // phoneNumber is stored under bankAccount and checkId under bankAccountId, so the
        // receiving screen reads them under those keys.
        Bundle bundle = new Bundle();
        bundle.putString("bankAccount", phoneNumber);
        bundle.putString("bankAccountId",checkId);
        bundle.putString("checkBankAccountId", bankCardCheckId);
        bundle.putString("cardPurposeList", cardPurposeList);
        bundle.putString("skipIntoPayCard", skipIntoPayCard);
        // finishPreActivity is written only when it is false. When it is true, the key is absent
        // and the receiver's default applies.
        if (finishPreActivity == false) {
            bundle.putBoolean("finishPreActivity", false);
        }
        // Same call as switchAuthenticationChannelByBundle, but with a bundle built from the
        // separate arguments.
        AuthenticationRouter.verifyBankCard(null, channel, "", activity, null, bundle);
    }

    @BusInterface("MyAccountFacade/switchAuthenticationChannelByBundle")
    public static void switchAuthenticationChannelByBundle(Activity activity, String channel, Bundle bundle) {
        // The caller's bundle is forwarded as it is; it must already contain the keys the
        // verification screen reads.
        AuthenticationRouter.verifyBankCard(null, channel, "", activity, null, bundle);
    }

    @BusInterface("MyAccountFacade/goToCharge")
    public static void goToCharge(Activity activity, double amount, String source) {
        // Delegates the amount and source unchanged to the recharge helper.
        AccountRechargeHelper.goToCharge(activity, amount, source);
    }

    @BusInterface("MyAccountFacade/goWithdraw")
    public static void goWithdraw(Context context, int requestCode) {
        // The withdraw page's extras come from its plugin, and ChargeType is set to byte 1 before
        // a RootControllerActivity is started.
        Bundle bundle = WithDrawH5UiPlugin.getExtra();
        bundle.putByte("ChargeType", (byte) 1);
        JumpRouter.from(context).withExtras(bundle).startActivity(RootControllerActivity.class);
    }

    @BusInterface("MyAccountFacade/goSecurityFragment")
    public static void goSecurityFragment(Context context) {
        JumpRouter.from(context).withFragment(AccountSettingsFragment.class).startActivity(CommonActivity.class);
    }

    @BusInterface("MyAccountFacade/goAccountInvestDetail")
    public static void goAccountInvestDetail(Activity activity, int isNew, AccountInvestListBusinessModel.DataEntityItem itemData) {
        final Bundle args = new Bundle();
        // The invest detail router picks the screen from isNew and the item data.
        InvestDetailRouter.openInvestDetail(isNew, activity, itemData);
    }

    @BusInterface("MyAccountFacade/gotoBankCardManage")
    public static void gotoBankCardManage(Activity activity, BankCardListModel.CardListEntity entity, String pageName) {
        // The arguments come from the card entity and page name, and the fragment is hosted in a
        // new RootControllerActivity.
        JumpRouter.from(activity).withExtras(BankCardManageFragment.createArguments(entity, pageName)).withFragment(BankCardManageFragment.class).startActivity(RootControllerActivity.class);

    }

    @BusInterface("MyAccountFacade/gotoFaceCheckSuccessPage")
    public static void gotoFaceCheckSuccessPage(Activity activity, CurBankCardModel model, boolean onlyFinanceCard) {
        // Both branches build the same arguments from the model's three card-exists flags and its
        // success tips, so model must not be null. If onlyFinanceCard is true, a new
        // RootControllerActivity is started. If it is false, the page is pushed onto the current
        // stack.
        if (onlyFinanceCard) {
            JumpRouter.from(activity).withExtras(ChangeCardSuccessFragment.newResultArguments(model.isFinanceCardExist, model.isSalaryCardExist, model.isLoanCardExist,
                    model.successTips)).withFragment(ChangeCardSuccessFragment.class).startActivity(RootControllerActivity.class);
        } else {
            JumpRouter.from(activity).withExtras(ChangeCardSuccessFragment.newResultArguments(model.isFinanceCardExist, model.isSalaryCardExist, model.isLoanCardExist,
                    model.successTips)).push(ChangeCardSuccessFragment.class);
        }
    }


    @BusInterface("MyAccountFacade/cancelAssetLimit")
    public static void cancelAssetLimit(Activity activity) {
        // Delegates to AccountHelper with only the activity.
        AccountHelper.cancelAssetLimit(activity);
    }

    //人脸识别
    @BusInterface("MyAccountFacade/gotoQuickBindFacePage")
    public static void gotoQuickBindFacePage(Bundle extras, Activity activity, boolean isSkip, boolean noWifiAutoUpload, boolean needShowDialog) {
        // Passes all five arguments on, in the same order, to the bank-update face-check flow.
        FaceCheckBankUpdateHelper.startFaceCheck(extras, activity, isSkip, noWifiAutoUpload, needShowDialog);
    }

    //解除人脸识别限制
    @BusInterface("MyAccountFacade/gotoAssetControlFacePage")
    public static void gotoAssetControlFacePage(Bundle extras, Activity activity, boolean isSkip, boolean noWifiAutoUpload, boolean needShowDialog) {
        // Has the same signature as gotoQuickBindFacePage but routes to the asset-control
        // face-check flow.
        AssetControlFaceCheckFlow.startFaceCheck(extras, activity, isSkip, noWifiAutoUpload, needShowDialog);
    }

    //更换银行卡
    @BusInterface("MyAccountFacade/changeBankCard")
    public static void changeBankCard(Activity activity, String bankAccountId, String bankAccountCheckId) {
        // A new request object is created for each call, so no state carries over from one unbind
        // attempt to the next.
        new BankCardUnbindRequests().openUnbindOtp(activity, bankAccountId, bankAccountCheckId);
    }

    @BusInterface("MyAccountFacade/cancelChangeBankCard")
    public static void cancelChangeBankCard(ActivityCallback<Activity, CancelUnbindingModel> callback, String flowId) {
        // The result is returned through the callback for the given flowId.
        new BankCardUnbindRequests().cancelUnbinding(callback,flowId);
    }

    @BusInterface("MyAccountFacade/gotoUserInfo")
    public static void gotoUserInfo(Activity activity){
        // Pushes the user info fragment from the given activity with no arguments.
        JumpRouter.from(activity).push(UserInfoFragment.class);
    }


    @BusInterface("MyAccountFacade/gotoAccountSecurityQuestion")
    public static void gotoAccountSecurityQuestion(Activity activity, int requestCode){
        // The navigator picks which security-question page to open.
        SecurityQuestionNavigator.openSecQuestionByType(activity,requestCode);
    }

    @BusInterface("MyAccountFacade/gotoKyc")
    public static void gotoKyc(Activity activity){
        // Builds {"from": RiskFragment.backTag}, wraps it in the RISK page JSON, and parses that
        // back into a JSONObject. If the put or the parse throws JSONException, the exception is
        // only printed and no page is launched.
        try {
            JSONObject data = new JSONObject();
            data.put("from", RiskFragment.backTag);
            H5PageBuilder.of(activity).setPageClass(RiskFragment.class).setPageData(new JSONObject(PageJsonBuilder.buildPageJsonWithData(PageJsonBuilder.PageType.RISK, data.toString()))).setUseRootActivity(true).launch();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @BusInterface("MyAccountFacade/gotoAbout")
    public static void gotoAbout(Activity activity){
        JumpRouter.from(activity).push(AboutFragment.class);
    }

    @BusInterface("MyAccountFacade/logout")
    public static void logout(final Activity activity){
        // Shows a two-button confirmation before any logout state is changed.
        AlertHelper.newBuilder(activity).setMessage("确定退出登录吗").setButtons("取消","确定").setListener(new AlertHelper.AlertActionListener() {
            @Override
            public void onAlertAction(AlertBuilder builder, int actionId) {
                // Only action id 4 runs the logout; any other action id does nothing here.
                if (actionId == 4) {
                    // The order is: set the logout flags, log the session out, clear the cached
                    // user with true, then jump home to the main tab.
                    LoginNavigator.setLogoutFlags(true, false);
                    UserSession.logout(activity, false);
                    GlobalApp.user.clear(true);
                    HomeJumpBuilder.create(activity).selectTab(NaviTab.NAVI_MAIN).jump();
                }
            }
        }).show();
    }

    @BusInterface("MyAccountFacade/gotoInvestPrepare")
    public static void gotoInvestPrepare(Activity activity){
        // Starts InvestPrepareActivity without extras or a request code, unlike
        // goInvestPrepareActivity.
        JumpRouter.from(activity).startActivity(InvestPrepareActivity.class);
    }

    @BusInterface("MyAccountFacade/gotoSetTradingPwd")
    public static void  gotoSetTradingPwd(Activity activity,boolean isFree){
        // TradePwdNavigator performs any checks before it opens a page.
        TradePwdNavigator.openTradePwdWithCheck(activity,isFree);
    }

    @BusInterface("MyAccountFacade/goSetTradePwdPage")
    public static void goSetTradePwdPage(Activity activity, boolean isOpenFreepayCard, String setPwdfor, boolean isRecharge, boolean openFastPay, boolean checkTradeSet){
        // All five flags and the purpose string are passed to the set-password fragment unchanged.
        TradePwdNavigator.openSetTradePwdFragment(activity, isOpenFreepayCard, setPwdfor, isRecharge, openFastPay, checkTradeSet);

    }

    @BusInterface("MyAccountFacade/gotoModifyTradingPwd")
    public static void gotoModifyTradingPwd(Activity activity){
        TradePwdNavigator.modifyTradePwd(activity);
    }

    @BusInterface("MyAccountFacade/gotoResetTradingPwd")
    public static void gotoResetTradingPwd(Activity activity){
        TradePwdNavigator.resetTradePwd(activity);
    }

    //验证登录密码
    @BusInterface("MyAccountFacade/tradePwInput")
    public static void tradePwInput(final Activity activity, View parentView, final PasswordManagerFragment.RefreshCallback callback) {
        // Shows the shared OtpPopupManager input anchored at parentView. resetPwdView clears this
        // same popup's inputs, and checkLoginPwd dismisses it.
        OtpPopupManager.getInstance().showInput(activity,"验证登录密码", "立即验证", "登录密码", "请输入陆金所登录密码", new OtpPopupManager.OtpCallback() {
            @Override
            public void onOtpResult(String s, String s1, String password) {
                // When s or password is not null, a tracking event is sent and the password is
                // verified. When both are null, callback.onComplete runs instead.
                if(s != null || s != null || password != null){
                    Map<String, Object> map = new HashMap<>();
                    map.put("category", "face_verify_setting");
                    map.put("title", "verify");
                    // The event is sent with the literal "category" and "title" plus the map,
                    // which holds face_verify_setting and verify.
                    EventTracker.trackEvent("category", "title", null, null, map);
                    MyAccountFacade.checkLoginPwd(activity,password);
                } else {
                    callback.onComplete();
                }
            }
        }).showAt(parentView);
    }

    private static void checkLoginPwd(final Activity activity, String password) {
        // The loading indicator shown here is dismissed in afterResponse.
        LoadingHelper.getInstance().show(activity);
        // The password is quoted so that special characters cannot break the JSON body
        String postData = String.format("{\"source\":\"3\",\"version\":\"1\",\"password\":%s}", JSONObject.quote(password));
        LoadingOptions options = new LoadingOptions();
        options.setActivity(activity);
        // The JSON body is passed through UrlBuilder.buildParams before it is sent. The options
        // tie the request's loading behaviour to this activity.
        BankCardChangeRequests.fetchLoginPwd(UrlBuilder.buildParams(postData), new ResponseCallback(options) {
            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                // The response model must be a LoginPwdModel, or this cast throws.
                handleSuccess((LoginPwdModel) jsonModel, responseInfo);
            }

            public void handleSuccess(  LoginPwdModel jsonModel, ResponseInfo responseInfo ) {
                // A null model leaves the popup open and does nothing more. Otherwise the popup is
                // closed and face check starts for the settings type.
                if (jsonModel != null) {
                    OtpPopupManager.getInstance().dismiss();
                    Intent faceCheckIntent = new Intent(activity, FaceCheckLoginActivity.class);
                    faceCheckIntent.putExtra("face_check_type", FaceCheckType.FACE_CHECK_FOR_SETTING.getCode());
                    // flowId is added only when both data and flowId are present; otherwise the
                    // face-check screen starts without it.
                    if (jsonModel.data != null && jsonModel.data.flowId != null) {
                        faceCheckIntent.putExtra("flowId", jsonModel.data.flowId);
                    }
                    // 256 is passed with the intent so that the calling activity can tell which
                    // result comes back from face check.
                    JumpRouter.from(activity).startIntent(faceCheckIntent, 256);
                }
            }

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                handleFailure(( LoginPwdModel ) jsonModel, responseInfo);

            }

            public void handleFailure(  LoginPwdModel jsonModel, ResponseInfo responseInfo ) {
            }

            @Override
            public void afterResponse() {
                // Dismisses the loading indicator that checkLoginPwd showed at the start.
                LoadingHelper.getInstance().dismiss(activity);
            }
        });
    }


    @BusInterface("MyAccountFacade/dispatchTokenEntry")
    public static void dispatchTokenEntry(Activity activity, String bus) {
        // The bus string is passed on to the token launcher together with the activity.
        MobileTokenLauncher.openMobileTokenWithFlag(activity, bus);
    }


}
