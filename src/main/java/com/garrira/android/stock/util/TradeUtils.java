/*
 * Static helpers for the stock trading screens. They cover a global maintenance flag and gates
 * that check real-name verification, login or broker binding before an action. They also show
 * loading, update and broker maintenance dialogs, open broker lists and an in-app web view, and do
 * small string and URL edits. Bound brokers come from StockSession and broker URL entries from
 * QHTConfig's maps, and getBrokerStatus feeds showBrokerMaintenance. Dialog and login callbacks
 * run later, so they recheck that the context is still alive before acting.
 */
package com.garrira.android.stock.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.entity.SecuUrlEntity;
import com.garrira.android.DebugConfig;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.entity.AppUpdateResponse;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.stock.model.StockSession;
import com.garrira.android.stock.model.data.BrokerBindModel;
import com.garrira.android.stock.model.data.BrokerBindModel.BrokerBindItem;
import com.garrira.android.stock.model.data.BrokerSignedModel.BrokerSignedItem;
import com.garrira.android.stock.page.StockBrokerListFragment;
import com.garrira.android.stock.page.plugin.StockH5UiPlugin;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.update.UpdateDialog;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;

import java.util.Map;

public class TradeUtils {

    /**
     * Shared by every caller; only setMaintaining or a direct write changes it, and isMaintaining
     * only reads it.
     */
    public static boolean maintaining = false;

    public static void setMaintaining(boolean maintaining) {
        TradeUtils.maintaining = maintaining;
    }

    /**
     * Returns the flag; a toast is shown only when the flag is set and showTip is true.
     */
    public static boolean isMaintaining(boolean showTip) {
        if (maintaining && showTip) {
            Toasts.showText("股票交易功能维护中");
        }
        return maintaining;
    }

    /**
     * Returns true only when the user's name-auth flag equals "1". Otherwise it returns false at
     * once and, if the context is alive, shows a two-button prompt, using a default message when
     * warningMessage is blank. The returned value does not wait for the prompt, so callers should
     * stop on false.
     */
    public static boolean checkRealNameAuth(final Context context, String warningMessage) {
        boolean validated = "1".equals(GlobalApp.user.getUserInfo().getNameAuthFlag());
        if (!validated && GarriraUtils.isContextAlive(context)) {
            if (StringUtils.isBlank(warningMessage)) {
                warningMessage = "您未完成实名认证，无法进行交易";
            }
            AlertHelper.newBuilder(context).setMessage(warningMessage).setButtons("取消", "立即认证").setActionListener(new AlertHelper.AlertActionListener() {
                @Override
                public void onAlertAction(AlertBuilder dialog, int buttonIndex) {
                    // Only index 4 navigates; the target screen is resolved by name at run time
                    // and nothing happens if it resolves to null.
                    if (buttonIndex == 4) {
                        Class targetClass = BusFacade.getTargetClass("InvestPrepareActivity");
                        if (targetClass != null) {
                            JumpRouter.from(context).start(targetClass);
                        }
                    }
                }
            }).show();
        }
        return validated;
    }

    /**
     * warningMsg picks the action: null dismisses the loading indicator, an empty string shows it
     * without text, and any other text shows it with that message. A non-Activity context is
     * resolved through findActivityContext, and nothing happens if no live Activity is found.
     */
    public static final void showTradeDialog(final Context context, final String warningMsg) {
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = GarriraUtils.findActivityContext(context, 50);
        }
        if(activity != null && GarriraUtils.isContextAlive(activity)) {
            if (warningMsg == null) {
                LoadingHelper.getInstance().dismiss(activity);
            } else if (TextUtils.isEmpty(warningMsg)) {
                LoadingHelper.getInstance().show(activity);
            } else {
                LoadingHelper.getInstance().show(activity, warningMsg);
            }
        }
    }

    /**
     * Shows the message with two buttons; only index 4 resets the update check time and then
     * requests update info.
     */
    public static void checkAppUpdate(final Context context, String message) {
        AlertHelper.newBuilder(context).setMessage(message).setButtons("取消", "确定").setActionListener(new AlertHelper.AlertActionListener() {
            @Override
            public void onAlertAction(AlertBuilder dialog, int buttonIndex) {
                if (buttonIndex == 4) {
                    // 检测版本更新
                    HybridUpdateManager.getInstance().resetUpdateCheckTime();
                    HybridUpdateManager.getInstance().checkAppUpdate(context, new HybridUpdateManager.UpdateCallback() {
                        @Override
                        public void onUpdateResult(AppUpdateResponse.AppUpdateInfo updateInfo) {
                            if (GarriraUtils.isContextAlive(context)) {
                                // A null result reports failure, updateType 0 reports that the
                                // version is current, and any other type starts UpdateDialog; all
                                // of this is skipped once the context is no longer alive.
                                if (updateInfo != null) {
                                    if (updateInfo.updateType != 0) {
                                        new UpdateDialog(context, updateInfo).startUpdate();
                                    } else {
                                        AlertHelper.showToast("您的软件版本已是最新版本，不需要更新");
                                    }
                                } else {
                                    AlertHelper.showToast("获取更新信息失败");
                                }
                            }
                        }
                    });
                }
            }
        }).show();
    }

    /**
     * The schema is matched ignoring case: "schemaopen" gives type 1 and "schemabind" gives type
     * 2. Any other value, null included, does nothing. Real-name verification must pass before the
     * list opens, and the second argument to createArguments is always 1.
     */
    public static void openBrokerList(Context context, String schema) {
        int type = -1;
        if ( "schemaopen".equalsIgnoreCase(schema) ) {
            type = 1;
        } else if ( "schemabind".equalsIgnoreCase(schema) ) {
            type = 2;
        }

        if ( type != -1 ) {
            if(!checkRealNameAuth(context, "您未完成实名认证，无法进行操作")) {
                return;
            }
            JumpRouter.from(context)
                    .setArguments(StockBrokerListFragment.createArguments(type, 1))
                    .setFragment(StockBrokerListFragment.class)
                    .start(CommonActivity.class);
        }
    }

    /**
     * Opens ThirdH5Fragment inside CommonActivity with the url, a navigation label, a screen name
     * and StockH5UiPlugin as the UI plugin class.
     */
    public static void openStockWebView(Context context, String url) {
        Bundle args = new Bundle();
        args.putString(ThirdH5Fragment.URL_KEY, url);
        args.putString(ThirdH5Fragment.NAVI_KEY, "关闭");
        args.putString("KEY_SCREEN_NAME", "stockWebView");
        args.putSerializable("key_ui_plugin", StockH5UiPlugin.class);
        JumpRouter.from(context).setArguments(args).setFragment(ThirdH5Fragment.class).start(CommonActivity.class);
    }

    /**
     * Keeps the first left and last right characters and replaces the middle with mask. Example:
     * ("13812345678", 3, 4, '*') gives "138****5678". When left + right is at least the length,
     * including a null or empty raw, raw is returned unchanged.
     */
    public static String maskString(String raw, int left, int right, char mask) {
        int rawLen = raw == null ? 0 : raw.length();

        if(left + right < rawLen) {
            StringBuilder newBuilder = new StringBuilder(16);
            int maskLen = rawLen - right;
            for(int i = 0; i < rawLen; ++i) {
                if(i < left || i >= maskLen) {
                    newBuilder.append(raw.charAt(i));
                } else {
                    newBuilder.append(mask);
                }
            }
            raw = newBuilder.toString();
        }
        return raw;
    }

    /**
     * Returns null when the map is absent or has no entry for this code; the int key is boxed for
     * the lookup.
     */
    public static SecuUrlEntity getSecuUrlEntity(int brokerCode) {
        Map<Integer, SecuUrlEntity> secuUrlMap = QHTConfig.getInstance().secuUrlMap;
        return secuUrlMap == null ? null : secuUrlMap.get(brokerCode);
    }

    /**
     * A null action is ignored. For a valid current user the action runs immediately on the
     * calling thread. Otherwise the login page opens and the action runs only if the result code
     * is 1 and the context is still alive. The listener's page name is derived from the action's
     * hash code.
     */
    public static void runAfterLogin(final Context context, final Runnable action) {
        if (action == null) {
            return;
        }

        if (FinanceUtils.isCurrentUserValid()) {
            action.run();
        } else {
            LoginNavigator.openLoginPage(context, new LoginStateListener() {
                @Override
                public String getPageName() {
                    return "stock_action_" + action.hashCode();
                }

                @Override
                public void onLoginResult(LoginStateListener.LoginResult result) {
                    if (result.resultCode == 1) {
                        if (GarriraUtils.isContextAlive(context)) {
                            action.run();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the first bound broker whose brokerCode or channel equals the item's brokerCode. It
     * returns null when the item, the bound model or its list is missing, or nothing matches.
     */
    public static BrokerBindItem findBindBroker(BrokerSignedItem item) {
        BrokerBindModel model = StockSession.getBindBrokers();
        if (item != null && model != null && model.brokerList != null) {
            for(BrokerBindItem bind:model.brokerList) {
                if (TextUtils.equals(bind.brokerCode, item.brokerCode) || TextUtils.equals(bind.channel, item.brokerCode)) {
                    return bind;
                }
            }
        }
        return null;
    }

    /**
     * Checks run in order: a null item gives 1, a missing bound list gives 2, and no brokerCode
     * match gives 4. Unlike findBindBroker, channel is not compared. A match flagged maintaining
     * "1" gives -1 and otherwise 0, and a blank item brokerName is filled in from the match as a
     * side effect.
     */
    public static int getBrokerStatus(BrokerSignedItem item) {
        //-1 维护中，0 可以交易, 1 无券商信息, 2 无绑定列表, 4 未绑定
        if (item == null) {
            return 1;
        } else {
            BrokerBindModel model = StockSession.getBindBrokers();
            if (model == null || model.brokerList == null) {
                return 2;
            } else {
                BrokerBindItem matchedBind = null;
                for(BrokerBindItem bind : model.brokerList) {
                    if(TextUtils.equals(item.brokerCode, bind.brokerCode)) {
                        matchedBind = bind;
                        break;
                    }
                }
                if(matchedBind == null) {
                    return 4;
                } else {
                    if(StringUtils.isBlank(item.brokerName)) {
                        item.brokerName = matchedBind.brokerName;
                    }
                    return ("1".equals(matchedBind.maintaining) ? -1 : 0);
                }
            }
        }
    }

    /**
     * Returns getBrokerStatus with bit 10 set on positive codes: 1 becomes 1025, 2 becomes 1026
     * and 4 becomes 1028, while -1 and 0 pass through. Only -1 shows a dialog; positive codes are
     * just logged when dev override is on.
     */
    public static int showBrokerMaintenance(final Activity activity, BrokerSignedItem item, String from) {
        int status = getBrokerStatus(item);
        if (status > 0) {
            status |= 1 << 10;
        }

        if (-1 == status) {
            // needOther is true for any from other than "trade" or "switch", null included.
            final boolean needOther = !"trade".equals(from) && !"switch".equals(from);

            StringBuilder builder = new StringBuilder(16);
            // item is non-null here because a null item yields 1. The name prefers the configured
            // company name for the code parsed as int (0 if unparsable), then item.brokerName,
            // then a generic phrase.
            SecuUrlEntity entity = TradeUtils.getSecuUrlEntity(NumberUtils.parseInt(item.brokerCode, 0));
            String brokerName = entity == null ? item.brokerName : entity.COMPANY_NAME;
            builder.append(StringUtils.isBlank(brokerName)? "此券商" : brokerName).append("维护中");
            // The suffix is added for every from except "trade", but only needOther lets the
            // button open the signed broker list.
            if (needOther || "switch".equals(from)) {
                builder.append(",请选择其他券商进行交易");
            }

            AlertHelper.newBuilderWithButtons(activity, null, builder.toString(), new CharSequence[]{"确定"})
                    .setActionListener(new AlertHelper.AlertActionListener() {
                        @Override
                        public void onAlertAction(AlertBuilder dialog, int buttonIndex) {
                            // Only button index 2 navigates, and only when needOther is set.
                            if (needOther && buttonIndex == 2) {
                                JumpRouter.openUrl(activity,
                                        "garrira://brokerlist?type=signed&needlogin=1");
                            }
                        }
                    }).show();
        } else if (DebugConfig.devOverride && status > 0) {
            Logger.debug("dev_stock", "不支持的交易状态码 " + status);
        }

        return status;
    }

    /**
     * A null or empty number gives "1", "41" gives "42", and non-numeric text such as "abc" comes
     * back unchanged. Int overflow wraps: "2147483647" gives "-2147483648".
     */
    public static String incrementNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            number = "1";
        } else {
            try {
                int count = Integer.parseInt(number);
                number = String.valueOf(count + 1);
            } catch (NumberFormatException ignore) {
                return number;
            }
        }
        return number;
    }

    /**
     * Removes each span from "<" to the next ">", every newline and every ASCII space, so "<b>A
     * B</b>\n" becomes "AB"; tabs stay, and htmlString must be non-null.
     */
    public static String stripHtml(String htmlString) {
        return htmlString.replaceAll("\\<.*?>", "").replaceAll("\\n", "").replaceAll(" ", "");
    }

    /**
     * True when secuUrlMap is null or has no entries; isTradeH5Empty applies the same test to
     * tradeH5Map.
     */
    public static boolean isSecuUrlEmpty() {
        return (QHTConfig.getInstance().secuUrlMap == null || QHTConfig.getInstance().secuUrlMap
                .size() == 0);
    }

    public static boolean isTradeH5Empty() {
        return (QHTConfig.getInstance().tradeH5Map == null || QHTConfig.getInstance().tradeH5Map
                .size() == 0);
    }

    /**
     * A null or empty query leaves url unchanged. Otherwise "a" becomes "a?q", "a?" becomes "a?q"
     * and "a?x=1" becomes "a?x=1&q". The query is appended as given without encoding, and url must
     * be non-null whenever query is non-empty.
     */
    public static String appendQuery(String url, String query) {
        if(!StringUtils.isEmpty(query)) {
            if(url.contains("?")) {
                if(url.endsWith("?")) {
                    url += query;
                } else {
                    url += ("&" + query);
                }
            } else {
                url += ("?" + query);
            }
        }
        return url;
    }
}
