/*
 * Decides whether the feature is switched on and keeps that decision in shared preferences under
 * "anyDoorSwitch". One lazily created instance answers isToggle from memory or the stored value,
 * while refreshSwitch asks a remote switch endpoint at most once per ten minutes, or after one
 * minute when no success has been recorded. A reply with code "0" sets the state from its isOpen
 * text; an empty reply, another code or a network failure falls back to the local file
 * "simple.xml", whose SDK version prefixes can turn the switch off globally or for the app id
 * given to setAppId. Only the stored off value (2) disables the feature; unset or on reads as
 * enabled.
 */
package com.pingan.anydoor.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.common.model.AnyDoor;
import com.pingan.anydoor.common.model.AnyDoorSwitch;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.module.app.model.AppItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public final class AnyDoorToggle
{
    /**
     * Created by the first getInstance call and reused for all later calls.
     */
    private static AnyDoorToggle instance = null;
    private static final String ENABLE_PARAM = "enable";
    private static final String ENABLE_VALUE = "y";
    private static final String DEVICE_ID_PARAM = "txtDeviceId";
    private static final String TEST_VALUE = "test";
    /**
     * Set just before the HTTP call and cleared in both callbacks, so requestSwitch starts no
     * second request while one is in flight.
     */
    boolean requesting;
    /**
     * Context from the first getInstance call, used to read and write the switch preference and to
     * open the XML file.
     */
    Context mContext;
    private static final String SUCCESS_CODE = "0";
    /**
     * One minute: with no recorded success, refreshSwitch may retry once this much time has passed
     * since lastRequestTime.
     */
    private static final long MIN_RETRY_INTERVAL_MS = 60 * 1000L;
    private static final int STATE_ON = 1;
    private static final int STATE_OFF = 2;
    private static final int UNSET = -1;
    /**
     * Starts UNSET so isToggle loads the persisted value once; after that the in-memory value is
     * used and kept in step with each preference write.
     */
    int switchState = UNSET;
    private static final String TAG = "AnyDoorToggle";
    private String mAppId;
    private long currentTime;

    /**
     * Ten minutes (600000 ms) between regular requests, measured against the request time stored
     * in preferences.
     */
    private static final long REQUEST_INTERVAL_MS = 1000L * 60 * 10;
    /**
     * Held only in memory and updated on both success and failure; it starts at 0, so after a
     * launch the one-minute retry check passes at once.
     */
    static long lastRequestTime = 0L;
    
    /**
     * The context only matters on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static AnyDoorToggle getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new AnyDoorToggle(context);
        }
        return instance;
    }

    /**
     * Example: a stored 2 gives false, a stored 1 gives true, and nothing stored keeps -1 and
     * gives true. With a null context the state stays UNSET and the preference is tried again on
     * the next call.
     */
    public final boolean isToggle()
    {
        if (UNSET == switchState)
        {
            if (mContext != null)
            {
                switchState = mContext.getSharedPreferences(
                        "anyDoor_preferences", Context.MODE_PRIVATE).getInt(
                        "anyDoorSwitch", UNSET);
            }
        }
        return STATE_OFF != switchState;
    }
    
    /**
     * Reads the stored time and success flag through the host context. Example: last stored
     * request at T, now T+5 min, flag true, so no request; at T+10 min a request is sent. Math.abs
     * means a clock moved back by ten minutes or more also triggers one.
     */
    public final void refreshSwitch()
    {
        long currentTimeMillis = System.currentTimeMillis();
        long requestTimeFromSp = 0L;
        Context context = PAAnydoor.getInstance().getContext();
        if (null != context)
        {
            requestTimeFromSp = context.getSharedPreferences(
                    "anyDoor_preferences", Context.MODE_PRIVATE).getLong(
                    "toggleRequestTime", 0);

        }
        // This flag is only written true, on success; nothing in this class writes false, so after
        // one stored success only the ten-minute rule applies.
        boolean requestResult = false;
        Context context2 = PAAnydoor.getInstance().getContext();
        if (null != context2)
        {
            requestResult = context2.getSharedPreferences(
                    "anyDoor_preferences", Context.MODE_PRIVATE).getBoolean(
                    "toggleRequestResult", false);

        }
        // Example: flag false, last attempt 30 s ago, so no retry; 61 s ago, so retry.
        boolean retryAfterFailure = !requestResult
                && Math.abs(currentTimeMillis - lastRequestTime) >= MIN_RETRY_INTERVAL_MS;
        if (Math.abs(currentTimeMillis - requestTimeFromSp) >= REQUEST_INTERVAL_MS
                || retryAfterFailure)
        {
            requestSwitch();
        }
    }
    
    /**
     * Applies the same ten-minute and one-minute checks as refreshSwitch before calling
     * requestSwitch.
     */
    private void refreshSwitchTimed()
    {
        long currentTimeMillis = System.currentTimeMillis();
        long requestTimeFromSp = 0L;
        Context context = PAAnydoor.getInstance().getContext();
        if (null != context)
        {
            requestTimeFromSp = context.getSharedPreferences(
                    "anyDoor_preferences", Context.MODE_PRIVATE).getLong(
                    "toggleRequestTime", 0);

        }
        boolean requestResult = false;
        Context context2 = PAAnydoor.getInstance().getContext();
        if (null != context2)
        {
            requestResult = context2.getSharedPreferences(
                    "anyDoor_preferences", Context.MODE_PRIVATE).getBoolean(
                    "toggleRequestResult", false);

        }
        boolean retryAfterFailure = !requestResult
                && Math.abs(currentTimeMillis - lastRequestTime) >= MIN_RETRY_INTERVAL_MS;
        if (Math.abs(currentTimeMillis - requestTimeFromSp) >= REQUEST_INTERVAL_MS
                || retryAfterFailure)
        {
            requestSwitch();
        }
    }

    /**
     * Sends nothing while a request is pending, when the network type is "INVALID", when no switch
     * URL is configured, or when the host info is incomplete.
     */
    private void requestSwitch()
    {
        String url = ADConfigManager.getInstance().getConfigUrl(
                "URL_ANYDOOR_SWITCH_MAAM");
        AnydoorInfo info = PAAnydoor.getInstance().getAnydoorInfo();
        if (!this.requesting
                && !"INVALID".equals(CommonTools
                        .getNetworkType3(PAAnydoor.getInstance().getContext()))
                && !TextUtils.isEmpty(url)
                && AnydoorDbHelper.InitialConfigTable.isInfoComplete(info))
        {
            HFRequestParam params = AnydoorDbHelper.InitialConfigTable
                    .buildRequestParam(info);
            // Two fixed parameters are added on top of those built from the host info.
            params.addParams(DEVICE_ID_PARAM, TEST_VALUE);
            params.addParams(ENABLE_PARAM, ENABLE_VALUE);
            HFLogger.i("AnyDoorTogglehxqtoggle", "request switch json ：" + url
                    + "?" + params);

            // Set before the call is issued so that a refresh arriving meanwhile fails the first
            // check and returns.
            this.requesting = true;
            HttpClient2.getInstance().request(url, params,
                    new HttpCallback()
                    {
                        @Override
                        public void onSuccess(String response)
                        {
                            requesting = false;
                            // Stored before the reply is parsed, so the ten-minute interval
                            // restarts even when the reply leads to the XML fallback.
                            lastRequestTime = System.currentTimeMillis();
                            PreferencesUtils.putLong(
                                    PAAnydoor.getInstance().getContext(),
                                    "toggleRequestTime",
                                    lastRequestTime);
                            HFLogger.i("AnyDoorTogglehxqtoggle",
                                    "request json success");
                            handleSwitchResponse(response);
                            // Written after handleSwitchResponse whatever the reply said, so a
                            // non-"0" code still counts as a success for the retry rule.
                            PreferencesUtils.putBoolean(
                                    PAAnydoor.getInstance().getContext(),
                                    "toggleRequestResult",
                                    true);
                        }

                        @Override
                        public void onFailure(Throwable error, String content)
                        {
                            requesting = false;
                            HFLogger.i("AnyDoorTogglehxqtoggle",
                                    "request json fail");
                            // Only the in-memory time moves here; the stored request time stays
                            // old, so the ten-minute check may still pass on the next refresh.
                            lastRequestTime = System.currentTimeMillis();
                            // A failed request falls back to the XML decision instead of keeping
                            // the old state.
                            applySwitchFromXml();
                        }
                    });
        }
    }

    /**
     * Matches by prefix. Example: version "3.2.1" with list ["3.2"] gives off and also stores off
     * in switchState; list ["4"] gives on. An empty version, a null or empty list, or only empty
     * entries give on.
     */
    private int resolveSwitchState(String version, List<String> list)
    {
        if (!TextUtils.isEmpty(version) && list != null && list.size() > 0)
        {
            for (String str : list)
            {
                if (!TextUtils.isEmpty(str) && version.startsWith(str))
                {
                    switchState = STATE_OFF;
                    return switchState;
                }
            }
        }
        return STATE_ON;
    }

    /**
     * Checks the global forbidden list first; only if that leaves the switch on does the entry
     * whose appId equals mAppId decide, where a closed app is off and an open one is checked
     * against its own list. Example: version "2.0", global list empty, app entry closed, so off.
     */
    final void applySwitchFromXml()
    {
        String appId = mAppId;
        if (!TextUtils.isEmpty(appId))
        {
            AnyDoor door = null;
            String version = "";
            // 解析XML
            try
            {
                door = this.loadAnyDoorConfig();
            } catch (Exception ex)
            {
                HFLogger.e(TAG, "解析xml异常");
                HFLogger.e(TAG, ex);
                this.switchState = STATE_ON;
            }
            if (door != null)
            {
                // The running version comes from the config manager, not from the XML.
                version = ADConfigManager.getInstance().getConfig("version");
                this.switchState = resolveSwitchState(version,
                        door.forbiddenSdkList);
                if (this.switchState == STATE_ON && door.appList != null
                        && door.appList.size() > 0)
                {
                    for (AppItem item : door.appList)
                    {
                        // The first entry with a matching app id decides, and the method returns
                        // after persisting its result.
                        if (appId.equals(item.appId))
                        {
                            if (item.appIsOpen)
                            {
                                this.switchState = resolveSwitchState(version,
                                        item.appForbiddenSdkList);
                            } else
                            {
                                this.switchState = STATE_OFF;
                            }
                            PreferencesUtils.putInt(this.mContext, "anyDoorSwitch", this.switchState);
                            PreferencesUtils.putInt(this.mContext, "anyDoorSwitch", this.switchState);
                            return;
                        }
                    }
                }
            }
        }
        // Reached with no app id, no parsed config or no matching entry; the second write leaves
        // the stored value equal to whatever switchState holds, which may be off from the global
        // list.
        PreferencesUtils.putInt(this.mContext, "anyDoorSwitch",
                STATE_ON);
        PreferencesUtils.putInt(this.mContext, "anyDoorSwitch",
                this.switchState);
    }

    /**
     * Parses the reply into an AnyDoorSwitch; an empty reply goes straight to the XML fallback.
     */
    private void handleSwitchResponse(String response)
    {
        HFLogger.json("AnyDoorToggle", response);
        if (!TextUtils.isEmpty(response))
        {
            AnyDoorSwitch switchObject = null;
            try
            {
                switchObject = HFJson.parse(response,
                        AnyDoorSwitch.class);
            } catch (IOException ex)
            {
                // A JSON parse error leaves switchObject null, so neither the state nor the XML
                // fallback is touched.
                HFLogger.e(TAG, ex);
            }
            if (switchObject != null)
            {
                String code = switchObject.getCode();
                String isOpen = switchObject.getBody().getIsOpen();
                HFLogger.i(TAG, "获取到switch对象" + switchObject.toString());
                // Only code "0" applies the remote value; with that code and an empty isOpen the
                // current state stays as it is.
                if (!TextUtils.isEmpty(code) && SUCCESS_CODE.equals(code))
                {
                    if (!TextUtils.isEmpty(isOpen))
                    {
                        // Only the exact text "false" switches off; any other non-empty text, even
                        // "False", switches on.
                        this.switchState = "false".equals(isOpen) ? STATE_OFF : STATE_ON;
                        PreferencesUtils.putInt(this.mContext,
                                "anyDoorSwitch", this.switchState);
                    }
                } else
                {
                    // Any code other than "0" lets the local XML decide.
                    applySwitchFromXml();
                }
            }
        } else
        {
            this.applySwitchFromXml();
        }
    }

    /**
     * Makes the same global-then-per-app decision as applySwitchFromXml for the given id, but
     * every case without a matching entry stores on (1).
     */
    private void applyAppSwitch(String appId)
    {
        if (!TextUtils.isEmpty(appId))
        {
            AnyDoor door = null;
            String version = "";
            try
            {
                door = this.loadAnyDoorConfig();
            } catch (Exception ex)
            {
                HFLogger.e(TAG, "解析xml异常");
                HFLogger.e(TAG, ex);
                // A config that cannot be read leaves the switch on.
                this.switchState = STATE_ON;
            }
            if (door != null)
            {
                version = ADConfigManager.getInstance().getConfig("version");
                this.switchState = resolveSwitchState(version,
                        door.forbiddenSdkList);
                if (this.switchState == STATE_ON
                        && door.appList != null && door.appList.size() > 0)
                {
                    for (AppItem inserter : door.appList)
                    {
                        if (appId.equals(inserter.appId))
                        {
                            if (inserter.appIsOpen)
                            {
                                this.switchState = resolveSwitchState(
                                        version, inserter.appForbiddenSdkList);
                            } else
                            {
                                this.switchState = STATE_OFF;
                            }
                            PreferencesUtils.putInt(this.mContext,
                                    "anyDoorSwitch", this.switchState);
                            return;
                        }
                    }
                }
            }
        }
        PreferencesUtils.putInt(this.mContext, "anyDoorSwitch",
                STATE_ON);
    }

    /**
     * Maps isOpen the same way as handleSwitchResponse, "false" to off and other non-empty text to
     * on; empty text changes nothing.
     */
    private void applyRemoteSwitch(String isOpen)
    {
        if (!TextUtils.isEmpty(isOpen))
        {
            if ("false".equals(isOpen))
            {
                this.switchState = STATE_OFF;
            } else
            {
                this.switchState = STATE_ON;
            }
            PreferencesUtils.putInt(this.mContext, "anyDoorSwitch",
                    this.switchState);
        }
    }

    /**
     * Reads "simple.xml" from app storage: an AnyDoor root, a forbiddenSdkList of version
     * elements, then an appList of appItem elements with appId, appIsOpen and an
     * appForbiddenSdkList of version elements. Any element met before its parent gives null.
     */
    private AnyDoor loadAnyDoorConfig()
    {
        XmlPullParser parser = Xml.newPullParser();
        FileInputStream inputStream = null;
        AnyDoor mAnyDoor = null;
        try
        {
            inputStream = this.mContext.openFileInput("simple.xml");
            parser.setInput(inputStream, "utf-8");
            // Turns false at the first closing forbiddenSdkList, so every later version element
            // belongs to the current app item.
            boolean isGlobal = true;
            int eventType = parser.getEventType();
            AppItem mAppItem = null;
            while (true)
            {
                if (eventType == XmlPullParser.END_DOCUMENT)
                {
                    // Returns null when the document had no AnyDoor element.
                    return mAnyDoor;
                }
                switch (eventType)
                {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("AnyDoor".equals(parser.getName()))
                    {
                        mAnyDoor = new AnyDoor();
                    } else if ("forbiddenSdkList".equals(parser.getName()))
                    {
                        if (mAnyDoor == null)
                        {
                            return null;
                        }
                        mAnyDoor.forbiddenSdkList = new ArrayList();
                    } else if ("version".equals(parser.getName()))
                    {
                        // nextText is read before the checks, moving the parser past the element's
                        // end tag.
                        String version = parser.nextText();
                        if (mAnyDoor == null)
                        {
                            return null;
                        }
                        if (mAnyDoor.forbiddenSdkList == null)
                        {
                            return null;
                        }
                        if (isGlobal)
                        {
                            mAnyDoor.forbiddenSdkList.add(version);
                        } else
                        {
                            if (mAppItem == null)
                            {
                                return null;
                            }
                            if (mAppItem.appForbiddenSdkList == null)
                            {
                                return null;
                            }
                            mAppItem.appForbiddenSdkList.add(version);
                        }
                    } else if ("appList".equals(parser.getName()))
                    {
                        if (mAnyDoor == null)
                        {
                            return null;
                        }
                        mAnyDoor.appList = new ArrayList();
                    } else if ("appItem".equals(parser.getName()))
                    {
                        mAppItem = new AppItem();
                    } else if ("appId".equals(parser.getName()))
                    {
                        String appId = parser.nextText();
                        if (mAppItem == null)
                        {
                            return null;
                        }
                        mAppItem.appId = appId;
                    } else if ("appIsOpen".equals(parser.getName()))
                    {
                        // Only the exact text "true" marks the app as open; any other text leaves
                        // it closed.
                        boolean appIsOpen = "true".equals(parser.nextText());
                        if (mAppItem == null)
                        {
                            return null;
                        }
                        mAppItem.appIsOpen = appIsOpen;
                    } else if ("appForbiddenSdkList".equals(parser.getName()))
                    {
                        if (mAppItem == null)
                        {
                            return null;
                        }
                        mAppItem.appForbiddenSdkList = new ArrayList();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("forbiddenSdkList".equals(parser.getName()))
                    {
                        isGlobal = false;
                    } else if ("appItem".equals(parser.getName()))
                    {
                        if (mAnyDoor == null)
                        {
                            return null;
                        }
                        if (mAnyDoor.appList == null)
                        {
                            return null;
                        }
                        // An item joins the list only at its closing tag, and the slot is cleared
                        // so a stray appId outside an appItem gives null.
                        mAnyDoor.appList.add(mAppItem);
                        mAppItem = null;
                    }
                    break;
                    
                }
                eventType = parser.next();
            }
        } catch (Exception ex)
        {
            // A missing file also ends here: openFileInput throws before anything is read, so null
            // is returned.
            HFLogger.e(TAG, ex);
            // a parse error keeps whatever was read so far
            return mAnyDoor;
        } finally
        {
            // The stream is closed on every exit, including the early null returns.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException ex)
                {
                    HFLogger.e(ex.toString());
                }
            }

        }

    }

    /**
     * Private, so instances come only from getInstance.
     */
    private AnyDoorToggle(Context context)
    {
        mContext = context;
    }

    /**
     * Needed before a fallback can match a per-app entry; with no app id the XML path leaves the
     * global result in place.
     */
    public final void setAppId(String appId)
    {
        this.mAppId = appId;
    }
}
