/*
 * Keeps the SDK's in-memory plugin lists and syncs them with the encrypted t_plugin table and a
 * remote plugin-list service. initData fills memory from the table and falls back to a bundled raw
 * JSON file through loadDefaultPlugins. checkAndUpdatePluginList throttles calls to
 * requestPluginList, whose PluginRequestCallback hands the response to parseNetPluginContent. That
 * method splits plugins into SDK, personal-center and host-app ("F") groups, and rewrites memory
 * and the table when the data version changes. Request time and outcome are kept both in fields
 * and in shared preferences, and plugin exposure events are reported at most once per uid every 30
 * minutes.
 */
package com.pingan.anydoor.module.plugin;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfdatabase.HFDBResultSet;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.WebCacheManager;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.db.DBManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.JsonMapCodec;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.plugin.model.PluginContent;
import com.pingan.anydoor.module.plugin.model.PluginData;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PluginManager {
    /**
     * The only key ever stored in pluginDataMap; storeSdkPlugins writes it and every reader looks
     * the current SDK list up by it.
     */
    private static final String SDK_PLUGIN_KEY = "sdk_plugin";

    /**
     * Also the sole key of personalPluginMap, and compared ignoring case against a plugin's
     * displayScenarios wherever plugins are split.
     */
    private static final String DISPLAY_SCENARIO_PERSONAL = "P"; // personal center
    private static final String TAG = "ADPluginManager";

    /**
     * Set on each successful response that has plugins; true makes parseNetPluginContent skip the
     * memory update, the table rewrite and the change notifications.
     */
    static boolean dataVersionUnchanged = false;

    private boolean mSingleLine = false;
    /**
     * Set by requestPluginList just before sending. It is cleared by either callback outcome or by
     * the delayed runnable after 120000 ms, whichever comes first.
     */
    boolean requestInProgress = false;
    /**
     * Reloaded from the "rymPluginRequestTime" preference by checkAndUpdatePluginList, and written
     * to both the field and the preference by both callbacks.
     */
    long lastRequestTime = 0;
    /**
     * Mirrors the "pluginRequesResult" preference; it picks the 10-minute or the 1-minute wait in
     * checkAndUpdatePluginList.
     */
    boolean requestSucceeded = false;
    private String selectedPluginUid = null;  // 选中插件的 uid
    /**
     * Guards loadDefaultPlugins against running while a default load is already marked in
     * progress.
     */
    private boolean loadingDefaults = false;
    private PluginInfo currentPlugin;
    /**
     * Holds at most one entry, under SDK_PLUGIN_KEY; an entry is replaced as a whole and never
     * edited in place.
     */
    private HashMap<String, PluginData> pluginDataMap;

    private HashMap<String, List<PluginInfo>> personalPluginMap;  // 个人中心的插件 列表

    /**
     * Starts with an empty SDK map and no selection. It reads the single-line flag from PAAnydoor
     * once, so later changes go through setSingleLine.
     */
    private PluginManager() {
        this.pluginDataMap = new HashMap<String, PluginData>();
        this.selectedPluginUid = "";
        this.requestSucceeded = false;
        this.mSingleLine = PAAnydoor.getInstance().getSingleLine();
    }

    /**
     * The JVM creates the instance on the first getInstance call, and class initialization makes
     * that happen only once across threads.
     */
    private static final class SingletonHolder {
        private static final PluginManager instance = new PluginManager();
    }

    public static final PluginManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Loads plugins from t_plugin into memory at start-up. Rows other than host-app ones are split
     * into the SDK list and the personal-center list. When the table yields SDK plugins, listeners
     * and the animation and prefetch components are told; otherwise the bundled defaults are
     * loaded.
     */
    public final void initData() { // INITIALIZE LOCAL DATA.
        // LOAD FROM DATABASE
        ArrayList<PluginInfo> pluginList = null;
        // QUERY WITHOUT HOST APP
        ArrayList<PluginInfo> pluginListP = new ArrayList<PluginInfo>();  // 个人中心的插件列表
        // displayScenarios is stored encrypted, so the filter compares against the encrypted form
        // of "F". Host-app rows are left to getPluginListForHostApp and queryPluginByUid.
        String sql = "SELECT * FROM t_plugin where displayScenarios != '"
                + AnydoorDbHelper.OprMsgTable.encrypt("F") + "'";
        // The database is opened just before the query and closed only after the result set has
        // been closed.
        DBManager.getInstance().open();
        HFDBResultSet resultSet = DBManager.getInstance().execQuery(sql);
        if (null != resultSet) {
            HFLogger.i(TAG, " PluginList total size \uff0d\uff0d\uff0dfrom database---- " + resultSet.getRowCount());
            pluginList = new ArrayList<PluginInfo>();
            // loc is the row's position in the query result and counts every row, including
            // personal-center rows that go to the other list.
            int loc = 0;
            // The loop reads the row the result set points at before calling next(), so the first
            // row is taken from the position execQuery returns.
            do {
                final PluginInfo pluginInfo = readPluginInfo(resultSet);
                pluginInfo.setLoc(String.valueOf(loc++));

                // The raw column is decrypted and compared ignoring case, the same test
                // parseNetPluginContent and loadDefaultPlugins use for "P".
                if (DISPLAY_SCENARIO_PERSONAL.equalsIgnoreCase(AnydoorDbHelper.OprMsgTable.decrypt((resultSet.getStringValue(resultSet.getColumnIndexByKey("displayScenarios")))))) {
                    //说明该插件需添加到 个人中心列表中
                    boolean isHide = "N".equals(pluginInfo.getIsHide());   // 个人中心是否 显示在左屏
                    // Personal-center plugins are kept only when isHide is "N"; the rest are
                    // dropped from both lists.
                    if (isHide) {
                        //添加到个人中心列表中
                        pluginListP.add(pluginInfo);
                    }
                } else {
                    pluginList.add(pluginInfo);
                }
            } while (resultSet.next());
            resultSet.close();
        }
        DBManager.getInstance().close();

        // False when the table gave no SDK plugins, which sends control to the default loading
        // below.
        boolean loadedFromNetworkPlugins = true;

        // use the plugins read from the database
        if (pluginList != null && pluginList.size() != 0) {
            // save sdk plugins
            storeSdkPlugins(pluginList);
            // save personal center plugins
            storePersonalCenterPlugins(pluginListP);
            // The change event and the component updates happen only when the table held SDK
            // plugins.
            notifyDataChanged();

            NewStatusAnimManager.updateAnimPluginList(pluginList);
            //~ notify data to prefetching components
            WebCacheManager.getInstance().registerPlugins(pluginList);
        } else {
            loadedFromNetworkPlugins = false;
        }

        // if no valid sdk plugin, then load default plugins
        if (pluginDataMap != null) {
            // Defaults are read only when the table gave no SDK plugins and no non-empty SDK list
            // is already held. For example, a first launch with an empty table ends in
            // loadDefaultPlugins.
            PluginData sdkPluginData = pluginDataMap.get(SDK_PLUGIN_KEY);
            boolean invalidSdkPlugins = true;
            if (sdkPluginData != null && sdkPluginData.getData() != null && sdkPluginData.getData().size() != 0) {
                invalidSdkPlugins = false;
            }

            if ((!loadedFromNetworkPlugins) && invalidSdkPlugins) {
                loadDefaultPlugins();
            }
        } else {
            if (!loadedFromNetworkPlugins) {
                loadDefaultPlugins();
            }
        }
    }

    /**
     * Estimates whether the SDK plugins overflow one screen row. More than 10 plugins counts as
     * exceeding outright; otherwise widths are summed by colSpan and the scan stops at the first
     * sum over the screen width. For example, icon 100 px, screen 720 px and colSpans 1,2,2,1,2
     * give sums 100, 300, 500, 600, 800, so the fifth plugin makes it true.
     */
    public final boolean isExceedingScreenWidth() {
        boolean isExceed = false;
        PluginData sdkPluginData = null;
        if (pluginDataMap != null) {
            sdkPluginData = pluginDataMap.get(SDK_PLUGIN_KEY);
        }

        if (sdkPluginData != null) {
            List<PluginInfo> plugininfos = sdkPluginData.getData();
            if (plugininfos != null) {

                if (plugininfos.size() > 10) {
                    //插件超过10个  直接判定为超出
                    isExceed = true;
                } else {
                    int iconWidth = ScreenScale.getInstance().getDefaultPluginWidth();  //单个插件宽度
                    int screenWidth = CommonTools.getScreenWidth(PAAnydoor.getInstance().getContext());
                    int tempWidth = 0;
                    for (int i = 0; i < plugininfos.size(); i++) {
                        // A null colSpan, or any value other than "1" or "2", adds no width.
                        String colSpan = plugininfos.get(i).colSpan;

                        if (colSpan != null) {
                            if (colSpan.equals("1")) {
                                tempWidth += iconWidth;
                            } else if (colSpan.equals("2")) {
                                tempWidth += iconWidth * 2;
                            }
                        }

                        if (tempWidth > screenWidth) { //大于 屏幕宽度
                            isExceed = true;
                            break;
                        }
                    }
                }
            }
        }
        return isExceed;
    }

    /**
     * Searches only the SDK plugins for the selected uid; personal-center and host-app plugins are
     * not searched. It returns null when nothing is selected or no plugin matches.
     */
    public final PluginInfo getSelectedPlugin() {
        if (null != pluginDataMap) {
            PluginData sdkPluginData = pluginDataMap.get(SDK_PLUGIN_KEY);
            if (!TextUtils.isEmpty(selectedPluginUid) && sdkPluginData != null) {
                for (PluginInfo plugin : sdkPluginData.getData()) {
                    if (selectedPluginUid.equals(plugin.pluginUid)) {
                        // Returns a clone rather than the element held in the list.
                        return plugin.clone();
                    }
                }
            }
        }
        return null;
    }


    /**
     * Fills the SDK and personal-center lists from a raw JSON resource when no SDK list is held
     * yet. The file holds groups keyed by appId. The group for this app, or else the fallback
     * group, is split by displayScenarios as in initData.
     */
    public final void loadDefaultPlugins() {
        // Returns while a load is marked in progress, so re-entry does not parse the file twice.
        if (loadingDefaults) {
            // 初始化默认数据中
            return;
        }
        PluginData sdkPluginData = null;
        if (pluginDataMap != null) {
            sdkPluginData = pluginDataMap.get(SDK_PLUGIN_KEY);
        } else {
            sdkPluginData = null;
        }

        // Any SDK list already held, whether from the table or the network, makes defaults
        // unnecessary.
        if (sdkPluginData != null) {
            // 插件数据已经加载
            return;
        }
        loadingDefaults = true;

        final String env = ADConfigManager.getInstance().getConfig("environment");
        int pluginDataId = R.raw.plugin_data;
        // Only the value "prd", in any case, switches to plugin_data_prd; any other or missing
        // environment uses plugin_data.
        if ("prd".equalsIgnoreCase(env)) {
            pluginDataId = R.raw.plugin_data_prd;
        }
        final String ay_id = PAAnydoor.getInstance().getAnydoorInfo().appId;

        String content = "";
        try {
            // A failed open or read is logged and leaves content empty, and then nothing below
            // runs.
            java.io.InputStream inputStream = JarResources.getResources()
                    .openRawResource(pluginDataId);
            content = CommonTools.readStream(inputStream);
        } catch (Exception e) {
            HFLogger.e(TAG, e);
        }

        if (!TextUtils.isEmpty(content)) {
            ArrayList<PluginInfo> defaultPlugins = new ArrayList<PluginInfo>();
            ArrayList<PluginInfo> pluginList = new ArrayList<PluginInfo>();
            ArrayList<PluginInfo> pluginListP = new ArrayList<PluginInfo>();   // 个人中心

            List<PluginData> _pluginDatas = null;
            try {
                _pluginDatas = HFJson.parseList(content, PluginData.class);
            } catch (Exception e) {
                HFLogger.e(TAG, e);
            }
             //得到plugin_data 下面的数据
             if (_pluginDatas != null && _pluginDatas.size() > 0) {
                final int size = _pluginDatas.size();
                for (int i = 0; i < size; i++) {
                    final PluginData _plugins = _pluginDatas.get(i);
                    final String plugindata_ay_id = _plugins.getAppId();  //_id 如果等  anyId 就使用这一组插件

                    // An exact appId match takes its group and stops the scan. The group with the
                    // fallback appId literal is taken when seen, but the scan goes on, so a later
                    // exact match still replaces it. For example, groups [fallback, A, B] with
                    // ay_id "B" end with B's list, and with ay_id "C" they end with the fallback
                    // list.
                    if (ay_id != null && ay_id.equals(plugindata_ay_id)) {
                        defaultPlugins = (ArrayList<PluginInfo>) _plugins
                                .getData();

                        break;
                    } else if ("PA01100000000_01_OTHER".equals(plugindata_ay_id)) {
                        defaultPlugins = (ArrayList<PluginInfo>) _plugins
                                .getData();

                    }
                }
            }

            // defaultPlugins stays the empty list when no group matches, and the store methods
            // then keep whatever they held before.
            if (defaultPlugins != null) {
                final int _size = defaultPlugins.size();
                if (_size > 0) {
                    for (int i = 0; i < _size; i++) {
                        PluginInfo plugin = defaultPlugins.get(i);
                        // "P" plugins are kept for the personal center only when isHide is "N".
                        if (DISPLAY_SCENARIO_PERSONAL.equalsIgnoreCase(plugin.displayScenarios)) {
                            //说明该插件需添加到 个人中心列表中
                            boolean isHide = "N".equals(plugin.getIsHide());   // 个人中心是否 显示在左屏
                            if (isHide) {
                                //添加到个人中心列表中
                                pluginListP.add(plugin);
                            }
                        } else {
                            // The bundled file can contain host-app plugins, so "F" is excluded
                            // here; the database path filters it in SQL instead.
                            if (!"F".equals(plugin.displayScenarios)) {
                                pluginList.add(plugin);
                            }
                        }

                    }
                }
            }

            // save sdk plugins
            storeSdkPlugins(pluginList);
            // save personal center plugins
            storePersonalCenterPlugins(pluginListP);

            // The flag is cleared after both stores; a later call then returns early if an SDK
            // list was stored.
            loadingDefaults = false;
        }
    }

    /**
     * Refetches the plugin list when enough time has passed since the last request, using timing
     * and outcome kept in preferences.
     */
    public final void checkAndUpdatePluginList() {
        // 判断 时间 是否到了规定的 刷新时间
        long now = System.currentTimeMillis();

        // 防止 重复请求

        Context context = PAAnydoor.getInstance().getContext();
        // Time and result are reread from preferences on each call, so values written in an
        // earlier process also count. Without a context both are reset, which always leads to a
        // request.
        if (context != null) {
            // 上次请求时间
            lastRequestTime = context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getLong("rymPluginRequestTime", 0);
        } else {
            lastRequestTime = 0;
        }

        context = PAAnydoor.getInstance().getContext();
        if (context != null) {
            // 请求 结果
            requestSucceeded = context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getBoolean("pluginRequesResult", false);
        } else {
            requestSucceeded = false;
        }

        // Math.abs makes a stored time in the future, such as after a clock change, count by its
        // distance too.
        long diff = Math.abs(now - lastRequestTime);  // 离上次请求的间隔时间

        // After a success the list is refetched only after more than 600000 ms (10 minutes); after
        // a failure, more than 60000 ms (1 minute). For example, a failure 90 s ago gives diff
        // 90000 > 60000, so requestPluginList runs, while a success 5 minutes ago only logs.
        if ((requestSucceeded && diff > 600000L)
                || ((!requestSucceeded) && diff > 60000L)) {
            // 重新触发 请求
            requestPluginList();
        } else {
            // 距上次请求的时间
            HFLogger.d(TAG, "request plugin time = " + diff);
        }
    }

    // query one plugin from the database; the host app plugin when the uid is empty
    public final PluginInfo queryPluginByUid(String pluginUID){
        // An empty or null uid selects the host-app ("F") rows instead. The uid is encrypted
        // before the comparison because the column holds encrypted text.
        String sql = null;
        if (TextUtils.isEmpty(pluginUID)) {
            sql = "SELECT * FROM t_plugin where displayScenarios = '"
                    + AnydoorDbHelper.OprMsgTable.encrypt("F") + "'";
        } else {
            sql = "SELECT * FROM t_plugin where pluginUid = '"
                    + AnydoorDbHelper.OprMsgTable.encrypt(pluginUID) + "'";
        }
        DBManager.getInstance().open();
        HFDBResultSet resultSet = DBManager.getInstance().execQuery(sql);
        PluginInfo pluginInfo = null;
        if (null != resultSet) {
            // Only the row the result set points at is read, and loc is fixed at "0" because there
            // is no list position.
            pluginInfo = readPluginInfo(resultSet);
            pluginInfo.setLoc("0");
            resultSet.close();
        }
        return pluginInfo;
    }

    /**
     * Builds a PluginInfo from the current row, decrypting each column through readStringColumn.
     * The column names here must match the keys written by toContentValues, or a field is lost in
     * the round trip.
     */
    private PluginInfo readPluginInfo(HFDBResultSet cursor) {
        PluginInfo pluginInfo = new PluginInfo();
        List<PluginInfo> pluginlist = new ArrayList<PluginInfo>();
        pluginInfo
                .setPluginUid(readStringColumn(cursor, "pluginUid"));
        pluginInfo.setName(readStringColumn(cursor, "name"));
        pluginInfo.setType(readStringColumn(cursor, "type"));
        pluginInfo
                .setCategory(readStringColumn(cursor, "category"));
        pluginInfo
                .setCompany(readStringColumn(cursor, "company"));
        pluginInfo
                .setVersion(readStringColumn(cursor, "version"));
        pluginInfo.setTitle(readStringColumn(cursor, "title"));
        pluginInfo
                .setDetail(readStringColumn(cursor, "detail"));
        pluginInfo.setUrl(readStringColumn(cursor, "url"));
        pluginInfo.setIcon(readStringColumn(cursor, "icon"));
        pluginInfo
                .setIconColor(readStringColumn(cursor, "iconColor"));
        pluginInfo
                .setH5BaseUrl(readStringColumn(cursor, "h5BaseUrl"));
        pluginInfo
                .setH5Cacheable(readStringColumn(cursor, "h5Cacheable"));
        pluginInfo
                .setUpdatedDate(readStringColumn(cursor, "updatedDate"));
        pluginInfo
                .setColSpan(readStringColumn(cursor, "colSpan"));

        // Only one background image is stored (the first, by toContentValues), so it comes back as
        // a one-element list.
        List<String> tempList = new ArrayList<String>();
        tempList.add(readStringColumn(cursor, "bgImgs"));
        pluginInfo
                .setBgImgs(tempList);
        pluginInfo
                .setIconImg(readStringColumn(cursor, "iconImg"));
        pluginInfo
                .setMessage(readStringColumn(cursor, "hasMessage"));
        pluginInfo.setH5Time(readStringColumn(cursor, "h5Time"));
        pluginInfo
                .setMd5Sign(readStringColumn(cursor, "md5Sign"));
        pluginInfo.setNeedLogin(readStringColumn(cursor, "needLogin"));
        pluginInfo.setUserSystem(readStringColumn(cursor,
                "userSystem"));
        // pluginSet holds the sub-plugins as a JSON list. When it is empty or parsing throws an
        // IOException, the sub-plugin list stays the empty list created above.
        String pluginid = readStringColumn(cursor,
                "pluginSet");
        pluginInfo.setShape(readStringColumn(cursor,
                "shape"));
        pluginInfo.setTitleColor(readStringColumn(cursor,
                "titleColor"));
        pluginInfo.setDetailColor(readStringColumn(cursor,
                "detailColor"));
        if (!TextUtils.isEmpty(pluginid)) {
            try {
                pluginlist = HFJson.parseList(pluginid, PluginInfo.class);
            } catch (IOException e) {
                HFLogger.e(TAG, e);
            }
        }
        pluginInfo.setSubPluginInfos(pluginlist); // add to Plugin Info.
        pluginInfo.setAlias(readStringColumn(cursor, "alias"));
        pluginInfo.setUrl4BadNetwork(readStringColumn(cursor,
                "url4BadNetWork"));
        pluginInfo.setMessageUrl(readStringColumn(cursor,
                "messageUrl")); // fetch messageurl and set to plugin
        pluginInfo.setIsOperationMagnet(readStringColumn(cursor,   // 运营磁贴
                "isOperationMagent"));
        pluginInfo.setIconVersion(readStringColumn(cursor,
                "iconVersion"));
        pluginInfo.setIconType(readStringColumn(cursor,
                "iconType"));
        pluginInfo.setIconTimeSpan(readStringColumn(cursor,
                "iconTimeSpan"));
        pluginInfo.setIconStartTime(readStringColumn(cursor,
                "iconStartTime"));
        pluginInfo.setIconEndTime(readStringColumn(cursor,
                "iconEndTime"));

        pluginInfo.setDisplayScenarios(readStringColumn(cursor,
                "displayScenarios"));

        pluginInfo.setIsHide(readStringColumn(cursor,
                "isHide"));
        pluginInfo.setIsNewPlugins(readStringColumn(cursor,
                "isNewPlugin"));
        pluginInfo.setPluginVersion(readStringColumn(cursor,
                "pluginVersion"));
        pluginInfo.setNavigationVersion(readStringColumn(cursor,
                "navigationVersion"));
        pluginInfo.setAutoDownload(readStringColumn(cursor,
                "autoDownload"));
        pluginInfo.setIsJumpingApp(readStringColumn(cursor,
                "isJumpingApp"));
        pluginInfo.setIsPromptInstallation(readStringColumn(cursor,
                "isPromptInstallation"));

        pluginInfo.setJumpingLink(readStringColumn(cursor,
                "jumpingLink"));
        pluginInfo.setDownloadTime(readStringColumn(cursor,
                "downloadTime"));

        pluginInfo.setJumpAppPackageAndroid(readStringColumn(cursor,
                "jumpAppPackageAndroid"));
        pluginInfo.setJumpAppVersionAndroid(readStringColumn(cursor,
                "jumpAppVersionAndroid"));

        return pluginInfo;
    }

    /**
     * The wrapper every value written by toContentValues goes through; it is the counterpart of
     * the decrypt call in readStringColumn.
     */
    private static String encryptField(String source) {
        return AnydoorDbHelper.OprMsgTable.encrypt(source);
    }

    /**
     * Looks the column up by name on each call and decrypts its string value.
     */
    private static String readStringColumn(HFDBResultSet cursor, String column) {
        String value = cursor.getStringValue(cursor.getColumnIndexByKey(column));
        return AnydoorDbHelper.OprMsgTable.decrypt(value);
    }

    /**
     * Handles a response body. Nothing happens unless the body parses, its code is "0" and it
     * holds at least one plugin. The plugins are then split into SDK and personal-center lists,
     * and the body's dataVersion decides whether memory, the table and listeners are updated.
     */
    private void parseNetPluginContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            PluginContent pluginHostContent = null;
            try {
                pluginHostContent = HFJson.parse(content, PluginContent.class);
            } catch (Exception e) {
                HFLogger.e(TAG, e);
            }
            if (pluginHostContent != null) {
                String _code = pluginHostContent.getCode();
                if (!TextUtils.isEmpty(_code) && "0".equals(_code)) {
                    PluginData pluginHostData = pluginHostContent.getBody(); // 此次 获取
                    if (pluginHostData == null) {
                        return;
                    }

                    // A missing or empty plugin list returns before the stored data version is
                    // compared or written.
                    List<PluginInfo> tempList = pluginHostData.getData();
                    if ((tempList == null) || (tempList.size() == 0)) {
                        return;
                    }

                    HFLogger.i(TAG, " PluginList  data total ------ from  net －－－－ ＝ " + tempList.size());
                    ArrayList<PluginInfo> pluginList = new ArrayList<PluginInfo>();
                    ArrayList<PluginInfo> pluginListP = new ArrayList<PluginInfo>();
                    List<PluginInfo> pluginInfos = new ArrayList<PluginInfo>(); // init Plugin Info.

                    // pluginInfos collects every plugin, including "F" ones, and replaces the
                    // body's data list. The table write below uses tempList, which also keeps "F"
                    // rows for getPluginListForHostApp.
                    for (PluginInfo plugin: tempList) {
                        // Sub-plugins arrive as pluginSet and are copied to subPluginInfos, the
                        // field readPluginInfo also fills, so network and database plugins carry
                        // them the same way.
                        final List<PluginInfo> pluginSet = plugin.getPluginSet(); // add to Plugin Info.
                        plugin.setSubPluginInfos(pluginSet); // add to Plugin Info.
                        pluginInfos.add(plugin);   // 接口返回的全部插件

                        // "F" is compared case-sensitively here, while "P" below is compared
                        // ignoring case.
                        if ("F".equals(plugin.getDisplayScenarios())) {   // 宿主应用的插件 不加入列表
                            continue;
                        } else {
                            if (DISPLAY_SCENARIO_PERSONAL.equalsIgnoreCase(plugin.displayScenarios)) {
                                //说明该插件需添加到 个人中心列表中
                                boolean isHide = "N".equals(plugin.getIsHide());   // 个人中心是否 显示在左屏
                                if (isHide) {
                                    HFLogger.e(TAG, " -----左屏显示的插件 －－－ " + plugin.getName());
                                    //添加到个人中心列表中
                                    pluginListP.add(plugin);
                                }

                            } else {
                                pluginList.add(plugin);
                            }
                        }

                    }
                    pluginHostData.setData(pluginInfos);

                    final String data_version = pluginHostData.getDataVersion();
                    Context context = PAAnydoor.getInstance().getContext();
                    String oldDataVersion = "";
                    if (context != null) {
                        oldDataVersion = context.getSharedPreferences("anyDoor_preferences",
                                Context.MODE_PRIVATE).getString(
                                "plugin_DataVersion", "");
                    }
                    // The version counts as unchanged only when it is non-empty and equal to the
                    // stored "plugin_DataVersion". An empty version counts as changed and is
                    // written back, so two empty versions in a row both refresh.
                    if (!TextUtils.isEmpty(data_version) && data_version.equals(oldDataVersion)) {
                        //判断与原始 数据版本 是否相同
                        dataVersionUnchanged = true;
                    } else {
                        dataVersionUnchanged = false;
                        // The new version is stored before the table is rewritten, so the next
                        // response with the same version is skipped.
                        PreferencesUtils.putString(PAAnydoor.getInstance().getContext(),
                                "plugin_DataVersion", data_version);
                    }

                    if (dataVersionUnchanged) {
                        // we don't need to modify memory data, as data version is unchanged
                    } else {
                        // save sdk plugins
                        storeSdkPlugins(pluginList);
                        // save personal center plugins
                        storePersonalCenterPlugins(pluginListP);
                    }

                    // Table rows are replaced from tempList only when the version changed. If any
                    // field fails to convert, toContentValues returns null and nothing is written.
                    if (!dataVersionUnchanged) {
                        //  pluginList 与数据库 交互 invoke db  contentValues by plugin list
                        List<ContentValues> contentValues = toContentValues(tempList);
                        if (contentValues != null && contentValues.size() > 0) {
                            HFLogger.i(TAG, " －－－into  database   pluginList  size ＝ " + contentValues.size());
                            // 存入 本地数据
                            DBManager.getInstance().replaceTableData(
                                    "t_plugin", null, contentValues,
                                    1);
                        }
                    }

                    if (dataVersionUnchanged) {
                        // we don't need to notify data changed, as data version is unchanged
                    } else {
                        // 通知 界面 数据更新
                        EventBus.getDefault().post(new BusEvent(3, null));

                        // After the change event, the SDK list, without personal-center or
                        // host-app plugins, goes to the animation and prefetch components, the
                        // same pair initData feeds.
                        NewStatusAnimManager.updateAnimPluginList(pluginList);

                        //~ notify data to prefetching components
                        WebCacheManager.getInstance().registerPlugins(pluginList);
                    }
                }
            }
        }
    }

    /**
     * Turns each plugin into one row of encrypted column values for t_plugin. An exception
     * anywhere discards the whole batch by returning null; a null or empty input returns an empty
     * list.
     */
    private List<ContentValues> toContentValues(List<PluginInfo> pluginList) {
        List<ContentValues> list = new ArrayList<ContentValues>();
        if (pluginList != null && pluginList.size() > 0) {
            try {
                final int size = pluginList.size();
                for (int i = 0; i < size; i++) {
                    final PluginInfo item = pluginList.get(i);
                    final ContentValues cv = new ContentValues();
                    cv.put("category",
                            encryptField(item.getCategory()));
                    cv.put("company",
                            encryptField(item.getCompany()));
                    cv.put("detail",
                            encryptField(item.getDetail()));
                    cv.put("h5BaseUrl",
                            encryptField(item.getH5BaseUrl()));
                    cv.put("h5Cacheable",
                            encryptField(item.getH5Cacheable()));
                    cv.put("icon",
                            encryptField(item.getIcon()));
                    cv.put("iconColor",
                            encryptField(item.getIconColor()));
                    cv.put("name",
                            encryptField(item.getName()));
                    cv.put("pluginUid",
                            encryptField(item.getPluginUid()));
                    cv.put("title",
                            encryptField(item.getTitle()));
                    cv.put("type",
                            encryptField(item.getType()));
                    cv.put("updatedDate",
                            encryptField(item.getUpdatedDate()));
                    cv.put("url",
                            encryptField(item.getUrl()));
                    cv.put("version",
                            encryptField(item.getVersion()));
                    cv.put("colSpan",
                            encryptField(item.getColSpan()));
                    // Only the first background image is kept; an absent or empty list stores the
                    // encrypted empty string.
                    String bg_imgs = "";
                    if (item.getBgImgs() != null
                            && item.getBgImgs().size() > 0) {
                        bg_imgs = item.getBgImgs().get(0);
                    }
                    cv.put("bgImgs",
                            encryptField(bg_imgs));
                    cv.put("iconImg",
                            encryptField(item.getIconImg()));
                    cv.put("hasMessage",
                            encryptField(item.getHasMessage()));
                    cv.put("h5Time",
                            encryptField(item.getH5Time()));
                    cv.put("md5Sign",
                            encryptField(item.getMd5Sign()));
                    cv.put("needLogin",
                            encryptField(item.getNeedLogin()));
                    cv.put("userSystem",
                            encryptField(item.getUserSystem()));
                    // The pluginSet column is written only when sub-plugins exist, as serialized
                    // JSON that readPluginInfo parses back.
                    if (item.pluginSet != null) {
                        List<PluginInfo> infos = item.pluginSet;
                        String infosJsons = HFJson.serialize(infos, PluginInfo.class);
                        cv.put("pluginSet",
                                encryptField(infosJsons));
                    }
                    cv.put("alias", encryptField(item.getAlias()));
                    cv.put("url4BadNetWork",
                            encryptField(item.getUrl4BadNetwork()));
                    cv.put("titleColor",
                            encryptField(item.getTitleColor()));
                    cv.put("detailColor",
                            encryptField(item.getDetailColor()));
                    cv.put("shape", encryptField(item.getShape()));

                    cv.put("messageUrl", encryptField(item.getMessageUrl()));
                    cv.put("isOperationMagent", encryptField(item.getIsOperationMagnet()));

                    cv.put("iconVersion",
                            encryptField(item.getIconVersion()));
                    cv.put("iconType",
                            encryptField(item.getIconType()));
                    cv.put("iconTimeSpan",
                            encryptField(item.getIconTimeSpan()));
                    cv.put("iconStartTime",
                            encryptField(item.getIconStartTime()));
                    cv.put("iconEndTime",
                            encryptField(item.getIconEndTime()));
                    cv.put("displayScenarios",
                            encryptField(item.getDisplayScenarios()));

                    cv.put("isHide",
                            encryptField(item.getIsHide()));  // 个人中心插件 写入数据库 时候 是否显示在 左边 用于判定
                    cv.put("isNewPlugin",
                            encryptField(item.getIsNewPlugin()));
                    // 接口新增字段
                    cv.put("pluginVersion",
                            encryptField(item.getPluginVersion()));
                    cv.put("navigationVersion",
                            encryptField(item.getNavigationVersion()));
                    cv.put("autoDownload",
                            encryptField(item.getAutoDownload()));
                    cv.put("isJumpingApp",
                            encryptField(item.getIsJumpingApp()));
                    cv.put("isPromptInstallation",
                            encryptField(item.getIsPromptInstallation()));
                    cv.put("jumpingLink",
                            encryptField(item.getJumpingLink()));
                    cv.put("downloadTime",
                            encryptField(item.getDownloadTime()));
                    cv.put("jumpAppPackageAndroid",
                            encryptField(item.jumpAppPackageAndroid));
                    cv.put("jumpAppVersionAndroid",
                            encryptField(item.jumpAppVersionAndroid));

                    list.add(cv);
                }
            } catch (Exception e) {
                HFLogger.e(TAG, e);
                // Returning null rather than a partial list keeps the table from getting only some
                // of the plugins.
                list = null;
            }
        }
        return list;
    }

    // passes the plugin list to the animation and prefetching components
    private static void registerPluginList(ArrayList<PluginInfo> pluginList) {
        // Sends the same list to both consumers, the pair that initData and parseNetPluginContent
        // call inline.
        NewStatusAnimManager.updateAnimPluginList(pluginList);
        WebCacheManager.getInstance().registerPlugins(pluginList);
    }

    /**
     * An empty list leaves any stored SDK list unchanged; otherwise the list is wrapped in a new
     * PluginData that replaces the previous entry. Every caller here passes a non-null list.
     */
    private void storeSdkPlugins(ArrayList<PluginInfo> pluginList) {
        if (pluginList.size() != 0) {
            HFLogger.d(TAG, "插件列表数据 pluginList = " + pluginList.size());

            PluginData pluginData = new PluginData();
            pluginData.setData(pluginList);

            if (pluginDataMap == null) { // 为空时新建
                pluginDataMap = new HashMap<String, PluginData>();
            }
            pluginDataMap.put(SDK_PLUGIN_KEY, pluginData);
        }
    }

    /**
     * Null or empty input keeps the current personal-center list. Otherwise the map is cleared and
     * the list is stored under "P" alone, so getPersonalPluginList sees only the newest list.
     */
    final void storePersonalCenterPlugins(ArrayList<PluginInfo> pluginListP) {
        HFLogger.i(TAG, "个人中心插件 pluginListP.size()= ");
        if (pluginListP != null && pluginListP.size() > 0) {
            HFLogger.i(TAG, "个人中心插件 pluginListP.size()= " + pluginListP.size());
            if (personalPluginMap == null) { // 为空时新建
                personalPluginMap = new HashMap<String, List<PluginInfo>>();
            } else {
                personalPluginMap.clear();
            }
            personalPluginMap.put(DISPLAY_SCENARIO_PERSONAL, pluginListP);
        }
    }

    /**
     * Posts the same event parseNetPluginContent posts after a data change; initData and the
     * failure callback reuse it.
     */
    private static void notifyDataChanged(){
        EventBus.getDefault().post(new BusEvent(3, null));
    }
    //=============================================================插件请求 Callback=================================
    public static class PluginRequestCallback implements HttpCallback {
        /**
         * The manager that receives results. Only the package constructor sets it, which is the
         * one requestPluginList uses, and onSuccess and onFailure dereference it.
         */
        private PluginManager pluginManager;
        /**
         * 30 * 60 * 1000 = 1800000 ms; a plugin exposure recorded within this window is not
         * reported again.
         */
        private static final long TIME = 30 * 60 * 1000;
        private static String MODEL = "Model";

        /**
         * In reportPluginExposure, page 2 maps to the main-page event name and page 3 to the
         * plugin-center name. Any other id, including PAGE_ID_OTHER, gets an empty name.
         */
        private static int PAGE_ID_HOME = 2;  // mainpage

        private static int PAGE_ID_OTHER = 1;

        private static String LAYOUT_LINE = "line";

        private static String LAYOUT_SQUARE = "square";

        private static final String PLUGIN_ID_KEY = "Pluginid";

        private static final String LOC_KEY = "Loc";

        public PluginRequestCallback() {
        }

        PluginRequestCallback(PluginManager pluginManager) {
            this.pluginManager = pluginManager;
        }

        /**
         * Reports one tracking event per plugin not exposed in the last 30 minutes and records the
         * report time for each uid. The uid-to-time map is kept as JSON in the
         * "plugin_talkingdata" preference, read at the start and rewritten at the end, so
         * suppression survives restarts. Entries are added or overwritten, not removed here.
         */
        public static void reportPluginExposure(ArrayList<PluginInfo> list, int pageId, String layoutMode) {

            if (list == null || list.size() == 0) { // 插件列表是否存在 保护
                return;
            }
            // 取出 30 分钟内 曝光插件
            Context context = PAAnydoor.getInstance().getContext();
            String huabb = "";
            if (context != null) {
                huabb = context.getSharedPreferences(
                        "anyDoor_preferences", Context.MODE_PRIVATE).getString("plugin_talkingdata", "");
            }
            HashMap<String, Object> pluginRebackMap = new HashMap<String, Object>();
            // Filtering runs only when a stored map exists; with none, every plugin in the list is
            // reported and the map starts empty.
            if (!TextUtils.isEmpty(huabb) && huabb.length() > 0) {

                pluginRebackMap = JsonMapCodec.parseMap(huabb);
                list = filterUnreportedPlugins(list, pluginRebackMap); // 去除近三十分钟 已上传

                // An empty result after filtering ends the call without rewriting the stored map.
                if (list == null || list.size() == 0) {
                    return;
                }
            }


            // 此次 曝光发送 数据
            long currentTime = System.currentTimeMillis();

            String layoutModeName = "";
            // pageId only picks the event name; the layout mode passed in is sent separately under
            // MODEL.
            if (PAGE_ID_HOME == pageId) {
                layoutModeName = "主页面";
            } else if (3 == pageId) {
                layoutModeName = "插件中心";
            }

            // Each event carries the uid, the list position and the layout mode. The uid is then
            // stamped with this call's time, overwriting any older time.
            for (PluginInfo plugin : list) {
                final HashMap<String, String> eventMap = new HashMap<String, String>();
                eventMap.put(PLUGIN_ID_KEY, plugin.pluginUid);
                eventMap.put(LOC_KEY, plugin.loc);
                eventMap.put(MODEL, layoutMode);
                TalkingDataTracker.setTalkingData(layoutModeName, "插件曝光", eventMap);
                pluginRebackMap.put(plugin.pluginUid, currentTime);
            }

            if (pluginRebackMap != null) {
                JsonMapCodec jsonMapCodec = new JsonMapCodec();
                String rebackMapString = jsonMapCodec.toJson(pluginRebackMap);
                PreferencesUtils.putString(PAAnydoor
                        .getInstance().getContext(), "plugin_talkingdata", rebackMapString);
            }
        }

        /**
         * 三十分钟内 曝光过的 插件不再上传
         */
        private static ArrayList filterUnreportedPlugins(ArrayList<PluginInfo> pluginList, Map rebackMap) {
            // Returns null for empty input and the same list object when there are no records.
            // Otherwise it returns a new list, in the same order, of the plugins that
            // isNotReportedRecently approves.
            if (pluginList == null || pluginList.size() == 0) {
                return null;
            }
            if (rebackMap == null || rebackMap.size() == 0) {
                return pluginList;
            }
            ArrayList<PluginInfo> pluginList_from_remote_server = pluginList;
            ArrayList<PluginInfo> pluginList_send = new ArrayList<PluginInfo>();
            for (PluginInfo plugin : pluginList_from_remote_server) {
                String key = plugin.getPluginUid();
                if (isNotReportedRecently(key, rebackMap)) {
                    pluginList_send.add(plugin);   // 放到 此次 曝光发送 数据
                }

            }
            pluginList_from_remote_server = pluginList_send;
            return pluginList_from_remote_server;
        }

        // true when the plugin has no valid exposure record younger than TIME
        private static boolean isNotReportedRecently(String key, Map rebackMap) {
            // Scans the map for the key. A matching entry whose Long time is at least TIME old
            // lets the scan continue, while a younger time, or a value that isn't a Long (diff
            // stays -1), returns false at once. A null value is skipped, no match returns true, a
            // null key returns false and an empty map returns true. For example, a record 2000000
            // ms old gives true and one 60000 ms old gives false.
            boolean isReported = false;
            long now = System.currentTimeMillis();
            if (key == null) {
                return isReported;
            }
            if (rebackMap == null || rebackMap.size() == 0) {
                isReported = true;
                return isReported;
            }
            Set<Map.Entry<String, Object>> entrys = rebackMap.entrySet();
            for (Map.Entry<String, Object> entry : entrys) {
                if (entry != null && entry.getKey().equals(key) && entry.getValue() != null) {
                    long diff = -1L;
                    try {
                        diff = (Long) entry.getValue();
                    } catch (Exception e) {
                        HFLogger.e("TalkingDataLogic", e);
                    }
                    // -1 marks a failed cast and is kept as is; otherwise diff becomes the
                    // record's age in ms, and abs counts a future time by its distance.
                    diff = diff == -1L ? -1L : Math.abs(now - diff);
                    if (diff != -1L && diff >= TIME) {
                        isReported = false;
                    } else {
                        return isReported;
                    }
                }

            }
            isReported = true;

            return isReported;
        }

        /**
         * Writes the map as JSON to "plugin_talkingdata", the same step that ends
         * reportPluginExposure.
         */
        private static void saveReportedPlugins(HashMap rebackMap) {
            if (rebackMap != null) {
                JsonMapCodec jsonMapCodec = new JsonMapCodec();
                String rebackMapString = jsonMapCodec.toJson(rebackMap);
                PreferencesUtils.putString(PAAnydoor
                        .getInstance().getContext(), "plugin_talkingdata", rebackMapString);
            }
        }

        /**
         * Applies the response, asks for the operation-magnet data, then records the request time
         * and success in fields and preferences, so checkAndUpdatePluginList waits 10 minutes
         * before the next fetch. requestInProgress is cleared last so requestPluginList can send
         * again.
         */
        @Override
        public final void onSuccess(String content) {
            HFLogger.i(TAG, "request plugin success content=" + content);
            pluginManager.parseNetPluginContent(content);

            refreshFromContext(content);

            pluginManager.lastRequestTime = System.currentTimeMillis();
            PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "rymPluginRequestTime", pluginManager.lastRequestTime);
            pluginManager.requestSucceeded = true;
            PreferencesUtils.putBoolean(PAAnydoor.getInstance().getContext(), "pluginRequesResult", true);
            pluginManager.requestInProgress = false;
        }

        /**
         * Skips the follow-up request when the body is empty or no context is available.
         */
        private static void refreshFromContext(String content) {
            if (TextUtils.isEmpty(content)) {
                return;
            }

            Context context = PAAnydoor.getInstance().getContext();
            if (context != null) {
                PluginFileUtils.getInstance().requestOperateMagnet(context);
            }
        }

        /**
         * Posts the data-changed event without new data, then records the time and the failure, so
         * checkAndUpdatePluginList may retry after 1 minute. requestInProgress is cleared for the
         * next call.
         */
        @Override
        public final void onFailure(Throwable t, String errMsg) {
            HFLogger.i(TAG, "request plugin fail");
            notifyDataChanged();

            pluginManager.lastRequestTime = System.currentTimeMillis();
            PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "rymPluginRequestTime", pluginManager.lastRequestTime);
            pluginManager.requestSucceeded = false;
            PreferencesUtils.putBoolean(PAAnydoor.getInstance().getContext(), "pluginRequesResult", false);
            pluginManager.requestInProgress = false;
        }
    }

    /**
     * Stores a non-empty uid and returns true; null or empty keeps the current selection and
     * returns false.
     */
    public final boolean setSelectedPluginUid(String _pluginUid) {    //    设置 选中插件
        if (!TextUtils.isEmpty(_pluginUid)) {
            // set selected PluginUID to memory storage
            this.selectedPluginUid = _pluginUid;

            return true;
        }

        return false;
    }

    /**
     * Updates the in-memory flag and persists it as the text "true" or "false" through
     * saveEncryptedPref under "shared_display_state".
     */
    public final void setSingleLine(Context context, boolean isSingleLine) {
        mSingleLine = isSingleLine;
        CommonTools.saveEncryptedPref(context,
                "shared_display_state",
                mSingleLine ? "true" : "false");
    }

    public final boolean getSingleLine() {
        return mSingleLine;
    }

    /**==========================================Encapsulation============================================**/

    public final boolean getRequestSucceeded() {
        return requestSucceeded;
    }

    public final PluginInfo getCurrentPlugin() {
        return currentPlugin;
    }

    public final List<PluginInfo> getPersonalPluginList() {
        return personalPluginMap != null ? personalPluginMap.get(DISPLAY_SCENARIO_PERSONAL) : null;
    }

    public final PluginData getSdkPluginData() {
        return pluginDataMap != null ? pluginDataMap.get(SDK_PLUGIN_KEY) : null;
    }

    public final String getSelectedPluginUid() {
        return selectedPluginUid;
    }

    /**
     * True when the personal-center list holds a plugin whose uid exactly equals one of three
     * fixed literals; false when there is no list.
     */
    public final boolean hasPersonalCenterPlugin() {
        //   判定 个人插件 列表 是否 有个人中心 插件
        boolean result = false;
        if (personalPluginMap != null) {
            List<PluginInfo> plugininfos = personalPluginMap.get(DISPLAY_SCENARIO_PERSONAL);
            if (plugininfos != null) {
                for (PluginInfo plugininfo : plugininfos) {
                    if ("PA01100000000_02_RYMGRZX".equals(plugininfo.getPluginUid()) || "PA01100000000_02_GRZX_F".equals(plugininfo.getPluginUid())
                            || "PA01100000000_02_GRZX".equals(plugininfo.getPluginUid())) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Sends the plugin-list request only when the network type isn't "INVALID", no request is in
     * flight, a URL is configured and the AnydoorInfo is complete. The callback then applies the
     * result.
     */
    public final void requestPluginList() {
        final AnydoorInfo anydoorInfo = PAAnydoor.getInstance().getAnydoorInfo();
        final String url = ADConfigManager.getInstance().getConfigUrl
                ("URL_PLUGIN_LIST");
        boolean netChecked = true; // 网络及请求条件 判断
        if ("INVALID".equals(CommonTools.getNetworkType3(
                PAAnydoor.getInstance().getContext())) || requestInProgress
                || TextUtils.isEmpty(url)
                || !AnydoorDbHelper.InitialConfigTable.isInfoComplete(anydoorInfo)) {
            netChecked = false;
            HFLogger.e(TAG, "request plugin no send request");
        }
        if (netChecked) {
            HFRequestParam params = AnydoorDbHelper.InitialConfigTable.buildRequestParam(anydoorInfo);

            // The client's stored dataVersion is sent along with the base parameters built from
            // AnydoorInfo.
            String dataVersion = anydoorInfo.dataVersion;
            // Plugin data version
            params.addParams("dataVersion", dataVersion);
            HFLogger.i(TAG, "request plugin url=" + url + "?" + params.toString());

            // Set before sending, so a second call during the request is refused by the check
            // above.
            requestInProgress = true;
            HttpClient2.getInstance().request(url, params, new PluginRequestCallback(this));
        }
        final PluginManager pluginManager = this;
        // Scheduled on every call, whether or not a request was sent. After 120000 ms (2 minutes)
        // requestInProgress is cleared even if no callback arrived. new Handler() binds to the
        // calling thread's Looper, so this must run on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pluginManager.requestInProgress = false;
            }
        }, 120000);
    }

    public final void setCurrentPlugin(PluginInfo currentPlugin) {
        this.currentPlugin = currentPlugin;
    }

    // QUERY HOST APP PLUGINS
    public final ArrayList<PluginInfo> getPluginListForHostApp() {
        // Reads every host-app ("F") row and numbers loc from "0" in result order; the list is
        // empty when the query yields no result set.
        ArrayList<PluginInfo> list = new ArrayList<PluginInfo>();
        String sql = "SELECT * FROM t_plugin where displayScenarios = '"
                + AnydoorDbHelper.OprMsgTable.encrypt("F") + "'";
        DBManager.getInstance().open();
        HFDBResultSet resultSet = DBManager.getInstance().execQuery(sql);
        if (null != resultSet) {
            int loc = 0;
            do {
                final PluginInfo pluginInfo = readPluginInfo(resultSet);
                pluginInfo.setLoc(String.valueOf(loc++));
                list.add(pluginInfo);
            } while (resultSet.next());
            resultSet.close();
        }
        return list;
    }
}
