/*
 * Keeps the stock module's broker and identity state in one StockSession instance stored in the
 * app-wide map and reached through static helpers. Cached values live under keys prefixed with the
 * class name; getters cast what they find and return null when nothing is stored. Saving signed
 * brokers also mirrors them into the KWL SDK's QHTConfig sign list and picks its current company,
 * so that list follows the cache. Identity changes are pushed to a single listener, and a small
 * integer request status combines flags set by callers.
 */
package com.garrira.android.stock.model;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.entity.SignInfoEntity;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.crypto.DesUtil;
import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.model.data.BrokerBindModel;
import com.garrira.android.stock.model.data.BrokerSignedModel;
import com.garrira.android.stock.model.data.BrokerSignedModel.BrokerSignedItem;
import com.garrira.android.stock.model.data.UserIdentity;
import com.garrira.android.stock.model.data.ZXTradeAddress;
import com.garrira.android.stock.util.BrokerCodes;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class StockSession extends MemorySession<Object> {
    //==================begin_session_cache
    private static String KEYBASE = StockSession.class.getName();
    /**
     * Every session key shares this prefix; the session object itself is stored in the app map
     * under the bare class name.
     */
    private static String KEY_USERIDENTITY_CACHE = KEYBASE + ".KEY_USERIDENTITY_CACHE";
    private static String KEY_SIGNEDBROKER_CACHE = KEYBASE + ".KEY_SIGNEDBROKER_CACHE";
    private static String KEY_BINDBROKER_CACHE = KEYBASE + ".KEY_BINDBROKER_CACHE";

    //==================end_session_cache

    private static String KEY_SIGNEDBROKER_REQUEST_STATUS = KEYBASE + ".KEY_SIGNEDBROKER_REQUEST_STATUS";
    private static String KEY_ZXTRADE_ADDRESS = KEYBASE + ".KEY_ZXTRADE_ADDRESS";

    /**
     * Only one listener is kept; a new registration replaces the old one and passing null stops
     * notifications.
     */
    private static OnUserSessionChangedListener listener;

    public static interface OnUserSessionChangedListener {
        public void onUserIdentityChanged(UserIdentity identity);
    }

    public static void setOnUserSessionChangedListener(OnUserSessionChangedListener listener) {
        StockSession.listener = listener;

    }

    /**
     * Creates the session lazily and stores it, so later calls get the same object until
     * clearSession(false) removes it.
     */
    public static StockSession getSession() {
        StockSession session = (StockSession) GlobalApp.getApp().getMapObj().get(StockSession.class.getName());
        if (session == null) {

            session = new StockSession();
            GlobalApp.getApp().getMapObj().put(StockSession.class.getName(), session);
        }
        return session;
    }

    public static void clearSession(boolean isCaches) {

        // With isCaches true the session object stays and only signed brokers, identity and ZX
        // address are cleared; the bind cache and request status remain. Clearing signed brokers
        // also empties the KWL list, and the identity listener is notified with null.
        if (isCaches) {
            // clear all caches
            saveSignedBrokers(null);
            saveUserIdentity(null);
            saveZXTradeAddress(null);
        } else {
            // Otherwise the whole session is detached and emptied without touching QHTConfig or
            // the listener; the next getSession starts a new one.
            StockSession session = (StockSession) GlobalApp.getApp().getMapObj().remove(StockSession.class.getName());
            if (session != null) {
                session.clear();
            }
        }
    }

    /**
     * Any exception is printed and swallowed, leaving the cookie unchanged.
     */
    public static void saveStockCookie(String mobile) {
        try {
            // save main stock info to cookie
            StringBuilder sb = new StringBuilder();
            // add imei to cookie
            String IMEI = DensityUtil.getImei(GlobalApp.getApp());
            if (!TextUtils.isEmpty(IMEI)) {
                sb.append("IMEI=").append(IMEI).append(';');
            }

            if (!TextUtils.isEmpty(mobile)) {
                sb.append("Mobile=").append(mobile).append(';');
            }

            if (sb.length() > 0) {
                Logger.log("stock_w", sb.toString());
                // Drops the trailing separator, so "IMEI=a;Mobile=b;" becomes "IMEI=a;Mobile=b"
                // before encoding.
                sb.deleteCharAt(sb.length() - 1);
                // The joined string goes through DesUtil.encryptToBase64 with
                // StockApiClient.termCodeAppId and is set as the deviceinfo cookie for
                // StockApiClient.hostName; the sync call then flushes the cookie store.
                CookieManager.getInstance().setCookie(StockApiClient.hostName, "deviceinfo=" + DesUtil.encryptToBase64(sb.toString().getBytes(), StockApiClient.termCodeAppId));
                CookieSyncManager.getInstance().sync();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 both when nothing is stored and when the stored value is not an Integer.
     */
    public static int getSignedBrokerRequestStatus() {
        Object object = getSession().get(KEY_SIGNEDBROKER_REQUEST_STATUS);
        if (object instanceof Integer) {
            return (Integer) object;
        }
        return 0;
    }

    /**
     * @param resultFlag 0为初始状态
     */
    public static void setSignedBrokerRequestStatus(int resultFlag) {
        // 1 overwrites any earlier value, 0 removes the key, and any other flag is ORed in.
        // Example: setting 2 on an empty session stores 2, and setting 1 afterwards resets it to
        // 1.
        if (resultFlag == 1) {
            getSession().set(KEY_SIGNEDBROKER_REQUEST_STATUS, resultFlag);
        } else if (resultFlag == 0) {
            getSession().remove(KEY_SIGNEDBROKER_REQUEST_STATUS);
        } else {
            // 1|1=1
            // 1|2=3
            int status = getSignedBrokerRequestStatus();
            getSession().set(KEY_SIGNEDBROKER_REQUEST_STATUS, status | resultFlag);
        }

    }

    /**
     * True as soon as a model is cached, even one with an empty or null list.
     */
    public static boolean ifSignedBrokerAccess() {
        return null != getSignedBrokers();
    }

    /**
     * Returns the first item flagged "1", otherwise the first item, otherwise null. Example: flags
     * "0", "1" return the second item; flags "0", "0" return the first.
     */
    public static BrokerSignedItem getDefaultSignedBrokder() {
        BrokerSignedModel bm = getSignedBrokers();
        List<BrokerSignedItem> items = bm == null ? null : bm.brokerList;

        int size = items == null ? 0 : items.size();
        int i = 0;
        BrokerSignedItem item = null;
        for (; i < size; i++) {
            item = items.get(i);
            if ("1".equals(item.isDefault)) {
                return item;
            }
        }

        if (item != null && size > 0) {
            return items.get(0);
        }

        return null;
    }

    public static BrokerSignedModel getSignedBrokers() {
        return (BrokerSignedModel) getSession().get(KEY_SIGNEDBROKER_CACHE);
    }

    public static UserIdentity getUserIdentity() {
        return (UserIdentity) getSession().get(KEY_USERIDENTITY_CACHE);
    }

    public static BrokerBindModel getBindBrokers() {
        return (BrokerBindModel) getSession().get(KEY_BINDBROKER_CACHE);
    }

    /**
     * Changes only the cached model, not QHTConfig, and needs a non-null bm.brokerCode. Example:
     * with A flagged and B listed, passing B's code unflags A and flags the cached B; an unknown
     * code unflags A and inserts bm, flagged, at index 0. With no cached model nothing is added.
     */
    public static void setDefaultSignedBroker(BrokerSignedItem bm) {
        String code = bm.brokerCode;
        BrokerSignedModel obj = getSignedBrokers();
        List<BrokerSignedItem> items = obj == null ? null : obj.brokerList;
        int size = items == null ? 0 : items.size();
        int i = 0;

        BrokerSignedItem ignoreItem = null;
        for (; i < size; i++) {
            BrokerSignedItem dm = items.get(i);

            if (code.equals(dm.brokerCode)) {
                ignoreItem = dm;
                break;
            }
        }

        // The old default is looked up after the match, so when the match is the old default it is
        // unflagged here and flagged again below.
        BrokerSignedItem olddefaultItem = getDefaultSignedBrokder();
        if (olddefaultItem != null) {
            // set default state
            olddefaultItem.isDefault = "0";
        }

        if (ignoreItem == null) {
            if (obj == null) {
                return;
            }
            if (obj.brokerList == null) {
                obj.brokerList = new ArrayList<BrokerSignedItem>(1);
            }
            bm.isDefault = "1";
            obj.brokerList.add(0, bm);
        } else {
            ignoreItem.isDefault = "1";
        }
    }

    public static void saveZXTradeAddress(ZXTradeAddress address) {
        if (address == null) {
            getSession().remove(KEY_ZXTRADE_ADDRESS);
        } else {
            getSession().set(KEY_ZXTRADE_ADDRESS, address);

        }
    }

    public static ZXTradeAddress getZXTradeAddress() {
        return (ZXTradeAddress) getSession().get(KEY_ZXTRADE_ADDRESS);
    }

    /**
     * The listener hears every save, including a null that clears the identity.
     */
    public static void saveUserIdentity(UserIdentity identity) {
        if (identity == null) {
            getSession().remove(KEY_USERIDENTITY_CACHE);
        } else {
            getSession().set(KEY_USERIDENTITY_CACHE, identity);
        }
        if (StockSession.listener != null) {
            StockSession.listener.onUserIdentityChanged(identity);
        }
    }

    /**
     * A null model also empties the KWL sign list and its current company.
     */
    public static void saveSignedBrokers(BrokerSignedModel rsp) {
        if (rsp == null) {
            getSession().remove(KEY_SIGNEDBROKER_CACHE);
            syncSignedBrokerToKwl(null, null);
        } else {
            getSession().set(KEY_SIGNEDBROKER_CACHE, rsp);
            // update default signed broker
            BrokerSignedItem firstItem = getDefaultSignedBrokder();
            // When no item is flagged, the first item is unflagged and the first broker that
            // BrokerCodes recognises and TradeUtils does not rate -1 becomes the KWL current
            // company instead, or the first item if none qualifies. The chosen item is not flagged
            // "1" in the cache.
            if (firstItem != null && !"1".equals(firstItem.isDefault)) {
                firstItem.isDefault = "0";
                // try find a new broker which is default.
                for (BrokerSignedItem item : rsp.brokerList) {
                    // try choose a default item which support current version
                    if (BrokerCodes.matchBrokerCode(item.channel) != null && TradeUtils.getBrokerStatus(item) != -1) {
                        firstItem = item;
                        break;
                    }
                }
            }

            syncSignedBrokerToKwl(rsp.brokerList, firstItem);
        }
    }

    public static void saveBindBrokers(BrokerBindModel rsp) {
        if (rsp == null) {
            getSession().remove(KEY_BINDBROKER_CACHE);
            // Clearing the bind cache also empties the KWL sign list, although saving bind brokers
            // never fills it.
            syncSignedBrokerToKwl(null, null);
        } else {
            getSession().set(KEY_BINDBROKER_CACHE, rsp);
        }
    }

    /**
     * only update and sync signed brokers.
     *
     * @param brokerList
     * @param firstItem
     */
    private static void syncSignedBrokerToKwl(List<BrokerSignedItem> brokerList, BrokerSignedItem firstItem) {
        // Does nothing when QHTConfig has no list. Otherwise the list is cleared and the current
        // company reset, then one entry per broker is added from its parsed code and account.
        List<SignInfoEntity> destList = QHTConfig.getInstance().signInfoList;
        if (destList != null) {
            destList.clear();
            QHTConfig.getInstance().setCurCompanyEntity(null);
            // first step, sync to kwl.
            if (brokerList != null && brokerList.size() > 0) {
                List<SignInfoEntity> list = destList;
                SignInfoEntity defaultItem = null;

                if (firstItem == null) {
                    if (brokerList.size() > 0) {
                        firstItem = brokerList.get(0);
                    }
                }
                // firstItem is matched by reference: for items A, B with firstItem B, the entry
                // for B becomes current; a firstItem not in the list leaves no current company.
                for (BrokerSignedItem item : brokerList) {
                    SignInfoEntity entity = new SignInfoEntity(NumberUtils.parseInt(item.brokerCode, 0), item.brokerAccount);
                    list.add(entity);
                    defaultItem = item == firstItem ? entity : defaultItem;
                }

                if (defaultItem != null) {
                    QHTConfig.getInstance().setCurCompanyEntity(defaultItem);
                }
            }
        }
    }
}
