/*
 * Decides whether a guide animation of a given type may play. It combines an instance switch, a
 * static switch that it also passes to DoraemonGuideManager, the door sitting at the "bottom"
 * position, an in-memory map of types shown this session, and per-type shown flags kept in the
 * "anyDoor_preferences" store. markShowed writes those flags through PreferencesUtils, and
 * shouldShowAnim reads the same keys straight from SharedPreferences. Callers update the current
 * screen with setmCurrentScreen and visibility with setVisible before asking, and setEnabled also
 * switches DoraemonGuideManager.
 */
package com.pingan.anydoor.common.Anim;

import android.app.Activity;
import android.content.Context;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.module.plugin.model.PluginData;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ControlAnimaManager {

    private static final String TAG = "ADControlAnimaManager";
    private boolean visible = true;
    /**
     * Starts with all four types false and changes only through setShowedState or
     * initShowedStates.
     */
    private Map<Integer, Boolean> showedStates;   //保存是动画的显示        如果有一个显示过了，不显示其他的动画
    /**
     * shouldShowAnim and markShowed switch on the literal values 0, 1, 2, 4 and 5, which equal
     * these constants.
     */
    private static int TYPE_UNUSED = 0;
    private static int TYPE_LEFT = 1;  //左边拉口动画
    private static int TYPE_RIGHT = 2;  //右边拉口动画
    private static int TYPE_MIXED = 4;  //左右两边的拉口动画
    private static int TYPE_RED_MSG = 5;  //小红点动画
    /**
     * Static, so it applies to every caller, and setGlobalEnabled copies it into
     * DoraemonGuideManager.
     */
    private static boolean globallyEnabled = true;
    /**
     * Starts false, so shouldShowAnim returns false and markShowed stores nothing until
     * setEnabled(true) is called.
     */
    private boolean enabled = false;
    /**
     * Types 1, 2 and 5 can show only while this is 2, and type 0 returns true when it is 3.
     */
    private int mCurrentScreen = 2; //记录当前屏移动的位置


    /**
     * Turns DoraemonGuideManager off to match enabled starting false, then builds the shown-state
     * map.
     */
    private ControlAnimaManager() {
        DoraemonGuideManager.getInstance().setEnabled(false);
        initShowedStates();
    }


    public static void setGlobalEnabled(boolean enabled) {
        globallyEnabled = enabled;
        DoraemonGuideManager.getInstance().setGlobalEnabled(globallyEnabled);
    }

    public static ControlAnimaManager getInstance() {
        return InstanceHolder.INSTANCE;

    }

    /**
     * Map values come from autoboxed primitive booleans, so unboxing here cannot meet a null.
     */
    private boolean hasAnyShowed() {
        for (Boolean showed : showedStates.values()) {
            if (showed.booleanValue()) {
                return true;
            }
        }
        return false;
    }

    public final void setShowedState(int type, boolean showed){
        showedStates.put(type, showed);
    }

    /**
     * Only types 1, 2 and 5 have a key; type 4 and any other value store nothing. The stored value
     * is true whatever showed holds.
     */
    public final void markShowed(Context context , int type,boolean showed){
        if(!enabled){
            return;
        }
        switch (type){
            case 1:
                PreferencesUtils.putBoolean(context,"leftDoraemonIsShowed",true);
                break;
            case 2:
                PreferencesUtils.putBoolean(context,"rightDoraemonIsShowed",true);
                break;
            case 5:
                PreferencesUtils.putBoolean(context,"redMsgDoraemonIsShowed",true);
                break;

        }


    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        DoraemonGuideManager.getInstance().setEnabled(this.enabled);
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Replaces the whole map, so entries added for other types through setShowedState are dropped.
     */
    public final void initShowedStates(){
        showedStates = new HashMap<Integer, Boolean>();
        showedStates.put(1, false);
        showedStates.put(2, false);
        showedStates.put(5,false);
        showedStates.put(4,false);

    }

    public final boolean isEnabled() {
        return enabled;
    }



    /**
     * Returns false at once if either switch is off, the position is not "bottom", or any
     * in-memory state is true; otherwise the persisted flags and the current screen pick the
     * answer per type.
     */
    public final boolean shouldShowAnim(Context context, int mType) {
        if (!enabled || !globallyEnabled || !PAAnydoor.getInstance().getPosition().equals("bottom")) {
            return false;
        }
        if(!hasAnyShowed()){
            boolean mAnydoorLeftGridShowed = false;
            boolean mAnydoorRightGridShowed = false;
            boolean mAnydoorRedMsgShowed = false;
            // A null context reads every flag as not shown.
            mAnydoorLeftGridShowed = context == null ?
                    false : context.getSharedPreferences("anyDoor_preferences", Activity.MODE_PRIVATE)
                    .getBoolean("leftDoraemonIsShowed", false);
            mAnydoorRightGridShowed = context == null ?
                    false : context.getSharedPreferences("anyDoor_preferences", Activity.MODE_PRIVATE)
                    .getBoolean("rightDoraemonIsShowed", false);
            mAnydoorRedMsgShowed = context == null ?
                    false : context.getSharedPreferences("anyDoor_preferences", Activity.MODE_PRIVATE)
                    .getBoolean("redMsgDoraemonIsShowed", false);
            switch (mType){
                // Type 0 is true on screen 3, or on other screens once any of the three guides has
                // been persisted as shown.
                case 0:
                    if(mCurrentScreen == 3){
                        return true;
                    }
                    return mAnydoorLeftGridShowed || mAnydoorRedMsgShowed || mAnydoorRightGridShowed;
                // The right guide needs the plugin row to be wider than the screen. With plugin
                // width 100, screen width 720 and colSpans "2","2","2","1","1", the sum runs 200,
                // 400, 600, 700, 800 and passes 720 at the fifth entry. Null or other colSpan
                // values add nothing.
                case 2:
                    if(mAnydoorRightGridShowed){
                        HFLogger.i(TAG,"右边拉门动画已经显示");
                        return false;
                    }
                    boolean mRightFlag=false;
                    PluginData data = PluginManager.getInstance()
                            .getSdkPluginData();
                    if (data != null) {
                        List<PluginInfo> list = data.getData();
                        if (list != null) {
                            // 超过10个插件时可左滑，否则累加插件宽度判断是否超出屏幕宽度
                            if (list.size() > 10){
                                mRightFlag = true;
                            }else {
                            int temp = ScreenScale.getInstance().
                                    getDefaultPluginWidth();
                            int leng = 0;
                            int length = CommonTools.getScreenWidth(PAAnydoor.getInstance().getContext());
                            for (int i = 0; i < list.size(); i++) {
                                PluginInfo pluginInfo = list.get(i);
                                String str = pluginInfo.colSpan;
                                if (str == null) {
                                } else {
                                    if (str.equals("1")) {
                                        leng += temp;
                                    } else if (str.equals("2")) {
                                        leng += temp << 1;
                                    }

                                }
                                if (leng > length) {
                                    mRightFlag = true;
                                    break;
                                }
                            }
                         }
                        }
                    }
                    boolean pluginVisible = PAAnydoor.getInstance().isModuleEnable("pluginModule", true);
                    HFLogger.i(TAG,"是否可以左滑: "+mRightFlag+"    插件是否显示: "+pluginVisible+"  "+"插件是否可见: "+visible);
                    // Also needs screen 2, the plugin module on and the view visible.
                    return mCurrentScreen == 2 && mRightFlag &&
                            pluginVisible &&
                            visible;

                case 1:
                    // The left guide is skipped once either the left guide or the red-dot guide
                    // has been persisted.
                    if(mAnydoorLeftGridShowed || mAnydoorRedMsgShowed){
                        HFLogger.i(TAG,"红点引导动画已经显示过或者左边拉门已经显示过");
                        return false;
                    }
                    return mCurrentScreen == 2 && visible;
                case 4:
                    // Type 4 is true only when the right guide and at least one of the left or
                    // red-dot guides have been persisted.
                    if(mAnydoorRightGridShowed){
                        if(mAnydoorLeftGridShowed || mAnydoorRedMsgShowed){
                            return true;
                        }else {
                            return false;
                        }
                    }else {
                        return false;
                    }
                case 5:
                    if(mAnydoorRedMsgShowed){
                        return false;
                    }else {
                        return mCurrentScreen == 2 && visible;
                    }
                // Any other type passes once the earlier checks are met.
                default: return true;
            }
        }else {
            // Reached when some type is marked in memory, which blocks every type.
            return false;
        }
    }

    public final void setmCurrentScreen(int mCurrentScreen) {
        this.mCurrentScreen = mCurrentScreen;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the singleton is built then,
     * and JVM class initialization makes that happen once.
     */
    static final class InstanceHolder {
        private static ControlAnimaManager INSTANCE = new ControlAnimaManager();

        private InstanceHolder() {
        }
    }
}
