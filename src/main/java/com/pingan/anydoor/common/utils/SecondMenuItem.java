/*
 * Builds one row of a second-level menu in code: a full-width RelativeLayout that darkens while
 * pressed. It holds a white alias label on the left and a white number label to its right on the
 * same baseline. The views are exposed through public fields for the caller to fill in and attach.
 * Constructing with a context builds the views; the no-argument constructor leaves all three
 * fields null.
 */
package com.pingan.anydoor.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.anydoor.R;

/**
 * 二级菜单项视图：别名文本与右侧的数量文本
 */
public class SecondMenuItem {

    private static String ANY_DOOR_SWITCH_KEY = "anyDoorSwitch";


    private static String TOGGLE_REQUEST_RESULT_KEY = "toggleRequestResult";


    private static String PUSH_CONFIG_KEY = "pushConfig";

    private static String CONFIG_REQUEST_RESULT_KEY = "configRequestResult";


    private static String PUSH_REQUEST_RESULT_KEY = "pushRequestResult";


    private static String OPERATE_VERSION_KEY = "OperateVersion";


    private static String REQUEST_SILENT_DOWNLOAD_CONFIG_TIME_KEY = "request_silent_download_config_time";


    private static String REQUEST_SILENT_DOWNLOAD_CONFIG_RESULT_KEY = "request_silent_download_config_result";

    private static String INITIAL_CONFIG = "initialConfig";
    private static String VERSION = "version";


    private static String PLUGIN_DATA_VERSION_KEY = "plugin_DataVersion";


    private static String RYM_PLUGIN_REQUEST_TIME_KEY = "rymPluginRequestTime";


    private static String PLUGIN_REQUEST_RESULT_KEY = "pluginRequesResult";


    private static String APP_LAST_REQ_TIME_KEY = "appLastReqTime";


    private static String APP_REQUEST_RESULT_KEY = "appRequestResult";


    private static String MESSAGE_REQUEST_TIME_KEY = "messageRequestTime";


    private static String TOGGLE_REQUEST_TIME_KEY = "toggleRequestTime";


    private static String COMMON_BUSINESS_REQ_TIME_KEY = "commonBusinessReqTime";


    private static String PLUGIN_TALKINGDATA_KEY = "plugin_talkingdata";

    private static String LOGIN_TIME_KEY = "login_time";

    private static String BLUE_MESSAGE_REQ_TIME_KEY = "buleMessageReqTime";

    private static String BLUE_MESSAGE_REQ_RESULT_KEY = "buleMessageReqRsult";

    private static String RIGHT_DORAEMON_SHOWED_KEY = "rightDoraemonIsShowed";

    private static String LEFT_DORAEMON_SHOWED_KEY = "leftDoraemonIsShowed";


    private static String RED_MSG_DORAEMON_SHOWED_KEY = "redMsgDoraemonIsShowed";


    private static String MSG_PLANT_DORAEMON_SHOWED_KEY = "msgPlantDoraemonIsShowed";


    private static String DOWNLOAD_CENTER_DORAEMON_SHOWED_KEY = "dowloadCenterDoraemonIsShowed";

    private static String RYM_BANNER_REQUEST_TIME_KEY = "rymBannerRequestTime";

    private static String BANNER_REQUEST_RESULT_KEY = "bannerRequesResult";


    private static String MSG_CENTER_SWITCH_KEY = "msgCenterSwitch";

    private static String REQUEST_PLUGIN_AD_TIME_KEY = "requestPluginAdTime";

    private static String REQUEST_PLUGIN_AD_SUCCESS_TIME_KEY = "requestPluginAdSuccessTime";

    private static String REQUEST_PLUGIN_TUCAO_TIME_KEY = "requestPluginTuCaoTime";

    private static String REQUEST_PLUGIN_TUCAO_SUCCESS_TIME_KEY = "requestPluginTuCaoSuccessTime";

    private static String LOCAL_PUSH_MESSAGE_KEY = "localPushMessage";


    public TextView aliasText;
    public TextView numberText;
    public RelativeLayout rootLayout;
    /**
     * Fixed view id for the alias label, so the number label's RelativeLayout rules can reference
     * it. It must stay unique among rootLayout's children.
     */
    private static final int ALIAS_TEXT_VIEW_ID = 1111;

    public SecondMenuItem(Context context) {
        // With a null context nothing is built and the public view fields remain null.
        if (context == null) {
            return;
        }
        if (context == null) {
            return;
        }
        buildLayout(context);
    }

    /**
     * Leaves rootLayout, aliasText and numberText null; callers must assign them before use.
     */
    public SecondMenuItem() {
    }

    @TargetApi(16)
    private void buildLayout(Context context) {
        if (context == null) {
            return;
        }
        rootLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams viewParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        StateListDrawable drawable = new StateListDrawable();
        // Only the pressed state has a drawable, black at alpha 0x32. In every other state the
        // StateListDrawable draws nothing, so the row is transparent.
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#32000000")));
        // setBackground exists from API 16; older devices fall back to the deprecated
        // setBackgroundDrawable, which is why the method is marked for API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootLayout.setBackground(drawable);
        } else {
            rootLayout.setBackgroundDrawable(drawable);
        }
        rootLayout.setLayoutParams(viewParam);


        aliasText = new TextView(context);
        // The alias label's height comes straight from a dimen, so it fixes the row height while
        // the root wraps its content.
        RelativeLayout.LayoutParams aliasParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) ResourceUtils.getResources().getDimension(R.dimen.rym_secondMenu_item_height));
        aliasText.setGravity(Gravity.CENTER_VERTICAL);
        aliasText.setId(ALIAS_TEXT_VIEW_ID);
        // Margins use the raw dimen pixels, while both text sizes also pass through ScreenScale,
        // so text grows on wider screens but spacing does not.
        aliasParam.leftMargin = (int) ResourceUtils.getResources().getDimension(R.dimen.rym_secondMenu_item_alia_left_margin);
        // getScaledDimension returns final pixels, hence COMPLEX_UNIT_PX; using sp here would
        // scale the value a second time.
        aliasText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScale.getInstance().getScaledDimension
                (R.dimen.rym_secondMenu_item_alia_textsize));

        aliasText.setTextColor(Color.WHITE);
        aliasText.setLayoutParams(aliasParam);

        numberText = new TextView(context);
        RelativeLayout.LayoutParams numParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Baseline alignment lines the number text up with the alias text. ALIGN_BOTTOM is added
        // as well, and RIGHT_OF places the number after the alias, with the left margin as the
        // gap.
        numParam.addRule(RelativeLayout.ALIGN_BASELINE, ALIAS_TEXT_VIEW_ID);
        numParam.addRule(RelativeLayout.ALIGN_BOTTOM, ALIAS_TEXT_VIEW_ID);
        numParam.leftMargin = (int) ResourceUtils.getResources().getDimension(R.dimen.rym_secondMenu_item_num_left_margin);
        numParam.addRule(RelativeLayout.RIGHT_OF, ALIAS_TEXT_VIEW_ID);
        numberText.setGravity(Gravity.CENTER_VERTICAL);
        numberText.setTextColor(Color.WHITE);
        numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScale.getInstance().getScaledDimension
                (R.dimen.rym_secondMenu_item_num_textsize));
        numberText.setLayoutParams(numParam);


        // The alias is added first. Rules that refer to its id are resolved when the
        // RelativeLayout lays out its children.
        rootLayout.addView(aliasText);
        rootLayout.addView(numberText);


    }

}
