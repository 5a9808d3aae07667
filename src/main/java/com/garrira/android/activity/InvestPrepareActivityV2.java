/*
 * Hosts the pre-investment preparation screen for a logged-in user and feeds OCR results into it.
 * initViews either sends a logged-out user to login and finishes, or sets up the title bar and
 * places InvestPrepareFragment with the launch extras. OCR start events arrive on EventBus2 and
 * wait in pendingOcrResult until onResume. onResume then adds the matching check fragment over the
 * window, under a tag equal to its channel name. Confirm events go straight to prepareFragment's
 * API calls. Back presses and onVerifyStep close an open check fragment first, and a broadcast
 * with a fixed action finishes the activity.
 */
package com.garrira.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.activity.fragments.InvestPrepareFragment;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.ocr.OCRBankCheckFragment;
import com.garrira.android.ocr.OCRIdCardCheckFragment;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import service.garrira.common.EventBus2;

public class InvestPrepareActivityV2 extends GarriraBaseActivityV2 {

    private TitleView titleView;
    private Intent intent;

    private BroadcastReceiver finishReceiver;

    /**
     * Payload of the latest OCR start event, held until onResume shows its check fragment and then
     * cleared; a second start event before resume replaces the first.
     */
    private GarriraJsonObject pendingOcrResult;

    // 投资入口布局内
    InvestPrepareFragment prepareFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribed here and removed in onDestroy, so OCR events are received for the whole life
        // of the activity, including while it is paused.
        registerOcrListeners();

        registerFinishReceiver();

    }

    @Override
    protected boolean handleNewIntent(Intent intent, Bundle extras) {
        // When the activity is reused with a new intent, the existing preparation fragment reloads
        // its data and no new fragment is created.
        if (prepareFragment != null) {
            prepareFragment.refresh();
        }
        return super.handleNewIntent(intent, extras);
    }

    private void registerFinishReceiver() {
        // Any broadcast with the action registered below closes this screen, so other screens can
        // end it without holding a reference to it.
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                finish();
            }
        };
        // Registered on the activity context, so it must be matched by unregisterFinishReceiver in
        // onDestroy, or Android reports a leaked receiver.
        registerReceiver(finishReceiver, new IntentFilter("InvestPrepareActivityV2.finishself"));
    }

    private void unregisterFinishReceiver() {
        // The null check and reset make a second call do nothing.
        if(finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_investprepare_v2);

        // A logged-out user is sent to the login page and this screen finishes, so the title bar
        // and prepareFragment are never set up in that case.
        if (!GarriraApplication.user.isLogin()) {
            LoginNavigator.openLoginPage((Context) this);
            this.finish();
        } else {

            intent = getIntent();
            final Bundle bundle = (intent == null ? new Bundle() : intent.getExtras());

            int paddingH = (int) getResources().getDimension(R.dimen.titlebar_padding_h);
            int paddingV = (int) getResources().getDimension(R.dimen.titlebar_padding_v);

            titleView = (TitleView) findViewById(R.id.titleView);
            titleView.setLeftVisible(true);

            titleView.setTitle("投资前准备");
            titleView.setLeftText("取消");
            // The left button is not wired as a plain back; the listener below routes it through
            // onKeyBack, so an open OCR fragment is closed before the screen is left.
            titleView.setLeftClickAsBack(false);

            titleView.setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    onKeyBack(true);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // The launch extras become the fragment's arguments, and the returned fragment is kept
            // so OCR confirm events and new intents can call into it.
            prepareFragment = (InvestPrepareFragment) JumpRouter.with(this).arguments(bundle)
                    .container(R.id.fragment_investprepare_container)
                    .showFragment(InvestPrepareFragment.class);
        }
    }

    @Override
    protected void registerEvents() {

    }

    @Override
    public boolean onKeyBack(boolean fromBack) {
        // An open OCR check fragment takes the back press; the normal back handling runs only when
        // none is open.
        if (dismissOcrFragment()) {
            return true;
        }

        return super.onKeyBack(fromBack);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterOcrListeners();

        unregisterFinishReceiver();
    }


    private void registerOcrListeners() {
        EventBus2.getInstance().subscribe("_ocr_bank_check_fragment_start_", ocrEventListener);
        EventBus2.getInstance().subscribe("_ocr_bank_check_fragment_confirm_", ocrEventListener);

        EventBus2.getInstance().subscribe("_ocr_id_card_check_fragment_start_", ocrEventListener);
        EventBus2.getInstance().subscribe("_ocr_id_card_check_fragment_confirm_", ocrEventListener);
    }

    private void unregisterOcrListeners() {
        EventBus2.getInstance().removeChannel("_ocr_bank_check_fragment_start_");
        EventBus2.getInstance().removeChannel("_ocr_bank_check_fragment_confirm_");
        EventBus2.getInstance().removeChannel("_ocr_id_card_check_fragment_start_");
        EventBus2.getInstance().removeChannel("_ocr_id_card_check_fragment_confirm_");
    }

    /**
     * One listener serves all four OCR channels and tells them apart by channel name.
     */
    private EventBus2.Listener<GarriraJsonObject> ocrEventListener = new EventBus2.Listener<GarriraJsonObject>() {

        @Override
        public void channel(String channel, EventBus2.EventType type, GarriraJsonObject garriraJsonObject) {
            handleOcrEvent(channel, type, garriraJsonObject);
        }

        public void handleOcrEvent(String channel, EventBus2.EventType type, GarriraJsonObject garriraJsonObject) {
            // Start events only store the payload, and the fragment is shown in onResume, so
            // commit() does not run while the activity's state may already be saved.
            if (channel.equals("_ocr_bank_check_fragment_start_")) {
                pendingOcrResult = garriraJsonObject;
            } else if (channel.equals("_ocr_id_card_check_fragment_start_")) {
                pendingOcrResult = garriraJsonObject;
            } else if (channel.equals("_ocr_bank_check_fragment_confirm_")) {
                // Confirm events are dropped if the preparation fragment was never created, as
                // happens for a logged-out user.
                if (prepareFragment != null) {
                    prepareFragment.requestBankCardBinApi(garriraJsonObject.getString("bank_account"),
                            garriraJsonObject.getString("bankCode"), garriraJsonObject.getString("bankName"),
                            garriraJsonObject.getString("alerContent"));
                }
            } else if (channel.equals("_ocr_id_card_check_fragment_confirm_")) {
                if (prepareFragment != null) {
                    // The name and number read from the confirm payload are passed on for the user
                    // name request.
                    prepareFragment.requestUserNameApi(garriraJsonObject.getString("id_name"), garriraJsonObject.getString("id_no"));
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // keyEquals decides which fragment to show; a payload matching neither key is dropped
        // unshown, and the field is cleared in every case.
        if (pendingOcrResult != null) {
            if (pendingOcrResult.keyEquals("IdCard")) {
                showIdCardCheckFragment(pendingOcrResult);
            } else if (pendingOcrResult.keyEquals("BankCard")) {
                showBankCheckFragment(pendingOcrResult);
            }

            pendingOcrResult = null;
        }
    }

    private void showIdCardCheckFragment(GarriraJsonObject garriraJsonObject) {
        // The tag equals the start channel name, which findOcrFragment searches for; if a fragment
        // with this tag already exists, nothing is added.
        String moreHooverTag = "_ocr_id_card_check_fragment_start_";
        Fragment moreHooverFragment = getSupportFragmentManager().findFragmentByTag(moreHooverTag);
        if (moreHooverFragment == null) {
            OCRIdCardCheckFragment idCardFragment = new OCRIdCardCheckFragment();
            Bundle arguments = idCardFragment.getBundle("");
            arguments.putParcelable("idcardresult", garriraJsonObject);
            idCardFragment.setArguments(arguments);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_right, R.anim.out_to_left);
            // Added over android.R.id.content to cover the whole window, and put on the back stack
            // so dismissOcrFragment can remove it with a pop.
            transaction.add(android.R.id.content, idCardFragment, moreHooverTag).addToBackStack(null).commit();
            // Pan mode stays in effect while the check fragment is open; dismissOcrFragment
            // switches back to resize.
            setSoftInputAdjust(true);
        }
    }

    private void showBankCheckFragment(GarriraJsonObject garriraJsonObject) {
        // Same flow as the ID card version, with the payload stored under "bankcardresult".
        String mutiTag = "_ocr_bank_check_fragment_start_";
        Fragment moreHooverFragment = getSupportFragmentManager().findFragmentByTag(mutiTag);
        if (moreHooverFragment == null) {
            OCRBankCheckFragment bankCardFragment = new OCRBankCheckFragment();
            Bundle arguments = bankCardFragment.getBundle("");
            arguments.putParcelable("bankcardresult", garriraJsonObject);
            bankCardFragment.setArguments(arguments);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_right, R.anim.out_to_left);
            transaction.add(android.R.id.content, bankCardFragment, mutiTag).addToBackStack(null).commit();
            setSoftInputAdjust(true);
        }
    }

    /**
     * Returns true once an open OCR check fragment is found and its removal started, and false
     * when none is open.
     */
    public boolean dismissOcrFragment() {
        if (findOcrFragment() != null) {
            setSoftInputAdjust(false);
            // popBackStackImmediate must run on the main thread, so a call from another thread
            // hands the pop to the title view's queue; true is returned before that pop has run.
            if (Looper.myLooper() == Looper.getMainLooper()) { // UI thread
                getSupportFragmentManager().popBackStackImmediate();
            } else {
                titleView.post(new Runnable() { // background thread
                    @Override
                    public void run() {
                        getSupportFragmentManager().popBackStackImmediate();
                    }
                });
            }
            return true;
        }
        return false;
    }

    public boolean onVerifyStep() {
        // Gives the same result as dismissOcrFragment and has the same side effects.
        return dismissOcrFragment();
    }

    private Fragment findOcrFragment() {
        // A fragment under either OCR tag counts as open.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("_ocr_bank_check_fragment_start_");
        if (fragment == null) {
            fragment = getSupportFragmentManager().findFragmentByTag("_ocr_id_card_check_fragment_start_");
        }
        return fragment;
    }

    private void setSoftInputAdjust(final boolean adjust) {
        // The soft input mode is set on the next global layout pass, not at once, and the listener
        // removes itself after running, so each call takes effect a single time.
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (adjust) {
                            // With ADJUST_PAN the window shifts to keep the focused field visible
                            // without resizing; ADJUST_RESIZE, restored on dismiss, shrinks the
                            // layout to make room for the keyboard.
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        } else {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        }
                        // Before API 16 only removeGlobalOnLayoutListener exists; newer levels use
                        // removeOnGlobalLayoutListener.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }
}
