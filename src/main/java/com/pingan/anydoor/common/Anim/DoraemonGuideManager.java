/*
 * Gates two one-time guides, the message plant and the download center. Each needs the instance
 * switch on, the static switch on, the "bottom" position, and no shown flag in
 * "anyDoor_preferences". The mark methods persist that flag through PreferencesUtils.
 * ControlAnimaManager drives both switches.
 */
package com.pingan.anydoor.common.Anim;

import android.app.Activity;
import android.content.Context;

import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.utils.PreferencesUtils;

public final class DoraemonGuideManager {

    private static int TYPE_MSG_PLANT = 3;

    private static int TYPE_DOWNLOAD_CENTER = 6;

    private static boolean globallyEnabled = true;

    /**
     * ControlAnimaManager's constructor turns this off and its setEnabled turns it back on.
     */
    private boolean enabled = true;


    public static void setGlobalEnabled(boolean enabled){
        globallyEnabled = enabled;
    }

    public static DoraemonGuideManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public final boolean canShowMsgPlant(Context context){
        if(!enabled || !globallyEnabled || !PAAnydoor.getInstance().getPosition().equals("bottom")){
            return false;
        }
        boolean isShowed = false;
         // A null context counts as not shown, so the guide is allowed.
         isShowed = context == null ?
                 false : context.getSharedPreferences("anyDoor_preferences",
                 Activity.MODE_PRIVATE).getBoolean("msgPlantDoraemonIsShowed", false);
        return !isShowed;
    }

    public final boolean canShowDownloadCenter(Context context){
        if(!enabled || !globallyEnabled || !PAAnydoor.getInstance().getPosition().equals("bottom")){
            return false;
        }
        boolean isShowed = false;
        isShowed = context == null ?
                false : context.getSharedPreferences("anyDoor_preferences",
                Activity.MODE_PRIVATE).getBoolean("dowloadCenterDoraemonIsShowed", false);
        return !isShowed;
    }

    /**
     * Always stores true; the showed argument does not change the stored value.
     */
    public static void markMsgPlantShowed(Context context,boolean showed) {
        PreferencesUtils.putBoolean(context, "msgPlantDoraemonIsShowed", true);
    }

    public static void markDownloadCenterShowed(Context context, boolean showed){
        PreferencesUtils.putBoolean(context, "dowloadCenterDoraemonIsShowed", true);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    static final class InstanceHolder{
        private static DoraemonGuideManager INSTANCE = new DoraemonGuideManager();

        private InstanceHolder() {
        }
    }
}
