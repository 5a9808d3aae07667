/*
 * Tracks which plugins should play a new-status icon animation, and records in the local t_icon
 * table that the animation was played for a given plugin version. updateAnimPluginList rebuilds
 * the shared static uid list from a plugin list. It keeps new plugins whose stored record is
 * missing, has another version, or is not marked played, and queryIconAnimInfo supplies those
 * records. Callers then test uids with isAnimPlugin, drop them with removeAnimPlugin and persist
 * the played state with saveIconAnimState. Stored values and lookup ids are encrypted, so queries
 * encrypt the id first and reads decrypt each column.
 */
package com.pingan.anydoor.module.plugin;

import android.content.ContentValues;
import android.text.TextUtils;

import com.garnonia.hyperion.core.hfdatabase.HFDBResultSet;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.db.DBManager;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 动画管理类.
 */
public final class NewStatusAnimManager {

    // 动画插件ID集合
    private static LinkedList<String> animPluginUids = new LinkedList<>();

    // 动画播放标识
    private boolean animFlag;
    // 动画播放标识符
    private int animState;
    // 动画文本
    private String animText;

    /**
     * The constructor is public, so instances besides the holder's can exist; the uid list is
     * static and shared by all of them, while flag, state and text belong to each instance and are
     * only set and read through the accessors below.
     */
    public NewStatusAnimManager() {
        animFlag = false;
        animState = 0;
        animText = "";
    }

    /**
     * 持有NewStatusAnimManager对象的静态内部类.
     */
    static final class NewStatusAnimHolder {
        private static final NewStatusAnimManager instance = new NewStatusAnimManager();

        private NewStatusAnimHolder() {}
    }

    /**
     * 获取本类实例.
     *
     * @return NewStatusAnimManager
     */
    public static final NewStatusAnimManager getInstance() {
        return NewStatusAnimHolder.instance;
    }

    /**
     * 保存插件动画状态.
     *
     * @param pPlguinId 插件ID
     * @param pVersion 插件版本
     */
    public final void saveIconAnimState(String pPlguinId, String pVersion) {
        // Nothing is saved unless both id and version are non-empty.
        if (TextUtils.isEmpty(pPlguinId) || TextUtils.isEmpty(pVersion)) {
            return;
        }

        // The connection is opened here and closed after either branch.
        DBManager.getInstance().open();
        // The id is encrypted before the lookup, so a match relies on encryption giving the same
        // text for the same input; single quotes are doubled to keep the value inside the SQL
        // literal.
        String sql = "SELECT * FROM t_icon WHERE pluginUid = '" + encryptField(pPlguinId).replace("'", "''") + "'";
        HFDBResultSet hfdbResultSet = DBManager.getInstance().execQuery(sql);
        // A non-null result set is taken to mean the row exists; its played flag is set to
        // encrypted "Y" and its version is replaced.
        if (hfdbResultSet != null) {  // 有记录更新值.
            ContentValues values = new ContentValues();
            ContentValues whereClause = new ContentValues();
            values.put("isAnimaPlayed", encryptField("Y"));
            values.put("pluginVersion", encryptField(pVersion));
            whereClause.put("pluginUid", encryptField(pPlguinId));
            DBManager.getInstance().update("t_icon", values, whereClause, 1);
            hfdbResultSet.close();
        } else {  // 没有记录则插入
            // Otherwise a new row stores the encrypted id, flag and version.
            ContentValues values = new ContentValues();
            values.put("pluginUid", encryptField(pPlguinId));
            values.put("isAnimaPlayed", encryptField("Y"));
            values.put("pluginVersion", encryptField(pVersion));
            DBManager.getInstance().insert("t_icon", "null", values, 2);
        }
        DBManager.getInstance().close();
    }

    /**
     * 从动画插件ID集合中移出单个插件.
     * 
     * @param pPlguinId 插件ID
     */
    public final void removeAnimPlugin(String pPlguinId) {
        // LinkedList.remove drops only the first matching uid, so a uid added twice is still
        // reported by isAnimPlugin after one removal.
        if (isAnimPlugin(pPlguinId)) {
            animPluginUids.remove(pPlguinId); // 移除已经播完动画的插件ID
        }
    }

    /**
     * 从本地查询插件动画状态.
     *
     * @param pPlguinId 插件id
     * @return isAnimaPlayed/pluginVersion
     */
    private String[] queryIconAnimInfo(String pPlguinId) {
        // Returns null for an empty id or when the query yields no result set; otherwise returns a
        // two-element array of the decrypted isAnimaPlayed and pluginVersion.
        String animInfos[] = null;
        if (TextUtils.isEmpty(pPlguinId)) {
            return null;
        }

        DBManager.getInstance().open();
        pPlguinId = encryptField(pPlguinId);
        pPlguinId = pPlguinId.replace("'", "''");
        String sql = "SELECT * FROM t_icon WHERE pluginUid = '" + pPlguinId + "'";
        HFDBResultSet hfdbResultSet = DBManager.getInstance().execQuery(sql);
        if (hfdbResultSet != null) {
            animInfos = new String[2];
            animInfos[0] = getColumnString(hfdbResultSet, "isAnimaPlayed");
            animInfos[1] = getColumnString(hfdbResultSet, "pluginVersion");
            hfdbResultSet.close();
            DBManager.getInstance().close();
        } else {
            // Closing here too balances the open above when no result set comes back.
            DBManager.getInstance().close();
        }
        return animInfos;
    }

    /**
     * 根据响应获取动画插件列表.
     *
     * @param plugins 插件集合
     */
    public static void updateAnimPluginList(List<PluginInfo> plugins) {
        HFLogger.i("new_status_anim", "获取新状态插件");

        // A null list leaves the previous uid list in place.
        if (plugins == null) {
            HFLogger.i("new_status_anim", "插件为空，返回");
            return;
        }

        // A fresh list replaces the old one, so uids removed earlier come back if they still
        // qualify.
        animPluginUids = new LinkedList<>();
        for (int i = 0; i < plugins.size(); i++) {
            if (plugins.get(i) == null) {
                continue;
            }
            // 1.筛选出isNewPlugin=Y，并且有版本号字段
            PluginInfo pPluginInfo = plugins.get(i);
            String pUid = pPluginInfo.pluginUid;
            // Only plugins flagged "Y" as new and carrying a version are considered.
            if (!"Y".equals(pPluginInfo.isNewPlugin)) {
                continue;
            }

            if (TextUtils.isEmpty(pPluginInfo.pluginVersion)) {
                continue;
            }

            // 2.查询数据库中的版本信息和播放标识
            // 2.1 可能未找到这个pid的记录: 则这个pid的插件未播放过,		动画插件集合添加这个插件
            // 2.2 如果找到了这个pid对应的记录:
            // 2.2.1 版本不一样: 版本升级了，动画插件集合添加这个动画插件
            // 2.2.2 版本一样 &&已播放:  不添加
            // 2.2.3 版本一样 &&未播放:  添加

            String pPluginversion = pPluginInfo.pluginVersion;
            // Each qualifying plugin costs one database open, query and close.
            String[] pAnimInfo = NewStatusAnimManager.getInstance().queryIconAnimInfo(pUid); // 查询数据库动画信息
            // 如果为空/版本号不匹配/标识符为非字符串“Y”
            if ((null == pAnimInfo) || (pAnimInfo.length != 2) || (!pAnimInfo[1].equals(pPluginversion))
                    || !pAnimInfo[0].equals("Y")) { // 则添加
                // E.g. a plugin at version 2 with stored record ("Y", "2") is skipped, one with
                // ("Y", "1") is added because the version changed, and one with a flag other than
                // "Y" is added.
                animPluginUids.add(pUid);
            }
        }
        HFLogger.i("new_status_anim", animPluginUids.toString());
    }

    private static String getColumnString(HFDBResultSet rs, String columnName) {
        // Finds the column index by name, reads that column's string from the result set and
        // decrypts it.
        return decryptField(rs.getStringValue(rs.getColumnIndexByKey(columnName)));
    }

    /**
     * 判断插件是否需要动画.
     * 
     * @param pPlguinId 包含的插件
     * @return 是否需要动画
     */
    public static boolean isAnimPlugin(String pPlguinId) {
        // Returns false for a null or empty list before searching.
        return (animPluginUids != null && animPluginUids.size() > 0 && animPluginUids.contains(pPlguinId));
    }

    /**
     * 对字段加密.
     *
     * @param field 要加密的字段
     * @return 加密字段
     */
    private static String encryptField(String field) {
        return AnydoorDbHelper.OprMsgTable.encrypt(field);
    }

    /**
     * 对字段解密.
     *
     * @param field 要解密的字段
     * @return 解密字段
     */
    private static String decryptField(String field) {
        return AnydoorDbHelper.OprMsgTable.decrypt(field);
    }

    /**
     * Get动画插件集合.
     * 
     * @return 动画插件集合
     */
    public static LinkedList<String> getAnimPluginList() {
        // Returns the live shared list, not a copy, so a caller's changes affect isAnimPlugin and
        // isAnimPluginListEmpty.
        return animPluginUids;
    }

    /**
     * 判断动画插件集合是否为空.
     * 
     * @return 是-否
     */
    public static boolean isAnimPluginListEmpty() {
        return (animPluginUids == null || animPluginUids.size() <= 0);
    }

    /**
     * 设置动画播放标识.
     *
     * @param pFlag 已播放/未播放
     */
    public final void setAnimFlag(boolean pFlag) {
        this.animFlag = pFlag;
    }

    /**
     * 获取动画播放标识.
     *
     * @return boolean
     */
    public final boolean getAnimFlag() {
        return animFlag;
    }

    /**
     * 设置动画标识.
     *
     * @param pState 动画标识
     */
    public final void setAnimState(int pState) {
        this.animState = pState;
    }

    /**
     * 获取动画标识.
     *
     * @return 动画类型
     */
    public final int getAnimState() {
        return animState;
    }

    /**
     * 设置动画文本.
     *
     * @param pText 要设置的文本
     */
    public final void setAnimText(String pText) {
        this.animText = pText;
    }

    /**
     * 获取动画文本.
     *
     * @return 动画文本
     */
    public final String getAnimText() {
        return animText;
    }

}
