/*
 * Decides whether to show a promotion dialog before a cash-in action and reports the outcome
 * through two optional callbacks. Most public methods are aliases that end in checkPromotion,
 * which asks LjbAccountService about the page. When no prompt is due, it calls the action
 * callback, or failing that the state callback with true. If the user opens from the dialog,
 * LjbOpenSuccessFragment follows after 500 ms, and its dismissal reports true; closing the first
 * dialog without opening reports false. Listeners read the callback fields only when they fire, so
 * a callback replaced mid-flow is the one called.
 */
package com.garrira.android.v2.app.myaccount.security;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.v2.app.api.entity.myaccount.CheckLjbPromotionJsonDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.LjbOpenJsonDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.myaccount.service.LjbAccountService;
import com.garrira.android.v2.app.myaccount.ui.fragment.LjbOpenDialogFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.LjbOpenSuccessFragment;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.HashMap;
import java.util.Map;

public class CashInController {

    private FragmentActivity activity;
    private CashInActionCallback actionCallback;
    private CashInStateCallback stateCallback;
    private LjbAccountService ljbService;
    /**
     * This is the page code used by request. It stays null until setScene or setCashInType runs,
     * and is then passed on as fromPage.
     */
    private String scene;
    /**
     * Static so the static trackCashIn can read it. Every instance shares it, and the last value set
     * wins.
     */
    private static String sourcePage;

    public void setSourcePage(String sourcePage) {
        CashInController.sourcePage = sourcePage;
    }

    public void setActionCallback(CashInActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public void setStateCallback(CashInStateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    /**
     * The service is created once per controller, with the same activity that later hosts the
     * dialogs.
     */
    public CashInController(FragmentActivity activity) {
        this.activity = activity;
        ljbService = new LjbAccountService(activity);
    }

    /**
     * An empty category is sent when none is given.
     */
    public void start(final String fromPage) {
        checkPromotion(fromPage, "");
    }

    public void start(String fromPage, String category) { checkPromotion(fromPage, category); }

    public void query(String fromPage, String category) { checkPromotion(fromPage, category); }

    public void setScreenName(String screenName) { setSourcePage(screenName); }

    public void setCashInType(String fromPage) { setScene(fromPage); }

    /**
     * checkState and request replace any earlier state callback and then start a check with the
     * stored scene.
     */
    public void checkState(CashInStateCallback stateCallback) { request(stateCallback); }

    /**
     * setType and setState start a check at once with the value instead of storing it, unlike
     * setScene, which only stores it.
     */
    public void setType(String fromPage) {
        start(fromPage);
    }

    public void setState(String fromPage) {
        start(fromPage);
    }

    /** The page the next request is made for. */
    public void setScene(String fromPage) {
        scene = fromPage;
    }

    public void request(CashInStateCallback stateCallback) {
        setStateCallback(stateCallback);
        start(scene);
    }

    public void setCallback(CashInStateCallback stateCallback) {
        setStateCallback(stateCallback);
    }

    /** Closing the notice records the page, as a view of it. */
    public void clearType(String category) {
        recordPage(category);
    }

    public void checkPromotion(final String fromPage, String category) {
        ljbService.checkLjbPromotion(fromPage, category, new ModelCallback() {
            @Override
            public void onResult(JsonModel returnModel) {
                // A null reply calls neither callback.
                if (returnModel != null) {
                    CheckLjbPromotionJsonDataModel dataModel = (CheckLjbPromotionJsonDataModel) returnModel;
                    // Only the string "true" shows the dialog. Otherwise the action callback takes
                    // precedence: when both callbacks are set, the state callback is not told.
                    if (dataModel != null && "true".equals(dataModel.tipSwitchFlag)) {
                        showPromotionDialog(dataModel, fromPage);
                    } else {
                        if (actionCallback != null) {
                            actionCallback.onAction();
                        } else if (stateCallback != null) {
                            stateCallback.onState(true);
                        }
                    }
                }
            }
        });
    }

    public void handlePromotion(CheckLjbPromotionJsonDataModel dataModel, String fromPage) {
        showPromotionDialog(dataModel, fromPage);
    }

    public void showPromotionDialog(CheckLjbPromotionJsonDataModel dataModel, final String fromPage) {
        LjbOpenDialogFragment openDialogFragment = new LjbOpenDialogFragment();
        openDialogFragment.setSuccessListener(new LjbOpenDialogFragment.OpenSuccessListener() {
            @Override
            public void onSuccess(final LjbOpenJsonDataModel dataModel) {
                // The success page is posted to the main looper 500 ms later instead of being
                // shown directly from the dialog listener.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showOpenSuccess(dataModel, fromPage);
                    }
                }, 500);
            }
        });
        // Continuing from the dialog triggers only the action callback; the state callback is not
        // called on this path.
        openDialogFragment.setContinueListener(new LjbOpenDialogFragment.ContinueListener() {
            @Override
            public void onContinue() {
                if (actionCallback != null) {
                    actionCallback.onAction();
                }
            }
        });
        openDialogFragment.setOpenStateListener(new LjbOpenDialogFragment.OpenStateListener() {
            @Override
            public void onOpenStateChanged(boolean opened) {
                // An opened value of true reports nothing here; the true result comes later, when
                // the success page is dismissed.
                if (!opened) {
                    if (stateCallback != null) {
                        stateCallback.onState(false);
                    }
                }
            }
        });
        Bundle bundle = new Bundle();
        // The dialog reads the promotion model and the page from these two keys.
        bundle.putSerializable("promotion_key", dataModel);
        bundle.putString("from_page_key", fromPage);
        openDialogFragment.setArguments(bundle);
        openDialogFragment.showDialog(activity.getSupportFragmentManager(), LjbOpenDialogFragment.class.getName());
    }

    private void showOpenSuccess(LjbOpenJsonDataModel dataModel, String fromPage) {
        LjbOpenSuccessFragment successFragment = new LjbOpenSuccessFragment();
        successFragment.setActionListener(new LjbOpenSuccessFragment.ActionListener() {
            @Override
            public void onAction() {
                if (actionCallback != null) {
                    actionCallback.onAction();
                }
            }
        });
        // Dismissal reports true whether or not the action was taken first.
        successFragment.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (stateCallback != null) {
                    stateCallback.onState(true);
                }
            }
        });
        successFragment.setArguments(LjbOpenSuccessFragment.createArguments(dataModel, fromPage));
        successFragment.showDialog(activity.getSupportFragmentManager(), LjbOpenSuccessFragment.class.getName());
    }

    /**
     * Records a page view for the category through the service; clearType also reaches this
     * method.
     */
    public void recordPage(String category) {
        ljbService.recordPageView(category);
    }

    public static void trackClick(String fromPage, String title, String area) {
        trackCashIn(fromPage, title, area);
    }

    public static void trackCashIn(String fromPage, String title, String area) {
        Map<String, Object> map = new HashMap<String, Object>();
        String category = "";
        // Example: fromPage "RECHARGE_FINISH" gives the category "recharge_success".
        // "AVAILABLE_AMOUNT", null or any unknown code leave the empty string. For
        // INVESTMENT_FINISH the category is the shared sourcePage, which is null if setSourcePage
        // was never called.
        if (CashInType.HOME.getCode().equals(fromPage)) {
            category = "my_account";
        } else if (CashInType.CASH_IN.getCode().equals(fromPage)) {
            category = "my_account_take";
        } else if (CashInType.RECHARGE_FINISH.getCode().equals(fromPage)) {
            category = "recharge_success";
        } else if (CashInType.INVESTMENT_FINISH.getCode().equals(fromPage)) {
            category = sourcePage;
        } else if (CashInType.CHANGE_INTO_FINISH.getCode().equals(fromPage)) {
            category = "LJB_invest_result";
        }
        map.put("category", category);
        map.put("title", title);
        map.put("area", area);
        // The computed category, title and area travel in the map.
        EventTracker.trackEvent("category", "title", "", "", map);
    }

    public interface CashInActionCallback {
        void onAction();
    }

    /**
     * Gets true after the success dialog is dismissed or when no dialog was needed, false when the
     * dialog closes without opening. Callers override it as onResult or as onStateChanged.
     */
    public abstract static class CashInStateCallback {
        public void onResult(boolean isAlter) {
        }

        public void onStateChanged(boolean isAlter) {
        }

        /**
         * This package-private dispatch is what the controller calls. Each result goes to both
         * hooks in order, so a subclass that overrides both runs onResult before onStateChanged.
         */
        void onState(boolean isAlter) {
            onResult(isAlter);
            onStateChanged(isAlter);
        }
    }

}
