package com.solvator.app.sdk;

public final class R {
    public static final class anim {
        public static final int activity_fade_out = 2131034112;
        public static final int fade_in_center = 2131034136;
        public static final int fade_out_center = 2131034138;
        public static final int mini_loading_anim = 2131034171;
        public static final int rotate = 2131034183;
        public static final int rotate_ni = 2131034184;
        public static final int rotate_shun = 2131034185;
        public static final int slide_in_bottom = 2131034186;
        public static final int slide_out_bottom = 2131034192;
        public static final int svfade_in_center = 2131034198;
        public static final int svfade_out_center = 2131034199;
        public static final int svslide_in_bottom = 2131034200;
        public static final int svslide_in_top = 2131034201;
        public static final int svslide_out_bottom = 2131034202;
        public static final int svslide_out_top = 2131034203;
    }

    public static final class array {
        public static final int compatible = 2131427330;
    }

    public static final class attr {
        public static final int max2 = 2130772413;
        public static final int roundColor2 = 2130772410;
        public static final int roundProgressColor2 = 2130772411;
        public static final int roundWidth2 = 2130772412;
        public static final int style2 = 2130772414;
    }

    public static final class color {
        public static final int bgColor_actionsheet_cancel_nor = 2131558421;
        public static final int bgColor_alert_button_press = 2131558422;
        public static final int bgColor_alertview_alert = 2131558423;
        public static final int bgColor_alertview_alert_start = 2131558424;
        public static final int bgColor_divier = 2131558425;
        public static final int bgColor_overlay = 2131558426;
        public static final int bgColor_overlay_black = 2131558427;
        public static final int bgColor_svprogressdefaultview = 2131558428;
        public static final int black = 2131558431;
        public static final int btn_video_bg = 2131558437;
        public static final int global_bankground = 2131558623;
        public static final int global_dislable_fontcolor = 2131558624;
        public static final int global_fontcolor = 2131558625;
        public static final int global_light_fontcolor = 2131558626;
        public static final int opaque_blue = 2131559011;
        public static final int roundColor_svprogresshuddefault = 2131559034;
        public static final int roundProgressColor_svprogresshuddefault = 2131559035;
        public static final int sliding_menu_background = 2131559050;
        public static final int sliding_menu_body_background = 2131559051;
        public static final int sliding_menu_item_down = 2131559052;
        public static final int sliding_menu_item_release = 2131559053;
        public static final int textColor_actionsheet_msg = 2131559060;
        public static final int textColor_actionsheet_title = 2131559061;
        public static final int textColor_alert_button_cancel = 2131559062;
        public static final int textColor_alert_button_destructive = 2131559063;
        public static final int textColor_alert_button_others = 2131559064;
        public static final int textColor_alert_msg = 2131559065;
        public static final int textColor_alert_title = 2131559066;
        public static final int textColor_svprogresshuddefault_msg = 2131559067;
        public static final int white = 2131559106;
    }

    public static final class dimen {
        public static final int candidate_font_height = 2131296256;
        public static final int candidate_vertical_padding = 2131296257;
        public static final int height_actionsheet_title = 2131296304;
        public static final int height_alert_button = 2131296305;
        public static final int height_alert_title = 2131296306;
        public static final int key_height = 2131296258;
        public static final int marginBottom_actionsheet_msg = 2131296536;
        public static final int marginBottom_alert_msg = 2131296537;
        public static final int margin_actionsheet_left_right = 2131296539;
        public static final int margin_alert_left_right = 2131296540;
        public static final int margintop_svprogresshuddefault_msg = 2131296541;
        public static final int padding_svprogresshuddefault = 2131296544;
        public static final int radius_alertview = 2131296549;
        public static final int radius_svprogresshuddefault = 2131296550;
        public static final int size_divier = 2131296559;
        public static final int size_image_bigloading = 2131296560;
        public static final int size_image_smallloading = 2131296561;
        public static final int size_minwidth_svprogresshuddefault = 2131296562;
        public static final int textSize_actionsheet_msg = 2131296576;
        public static final int textSize_actionsheet_title = 2131296577;
        public static final int textSize_alert_button = 2131296578;
        public static final int textSize_alert_msg = 2131296579;
        public static final int textSize_alert_title = 2131296580;
        public static final int textSize_svprogresshuddefault_msg = 2131296581;
    }

    public static final class drawable {
        public static final int _close = 2130837504;
        public static final int back = 2130837569;
        public static final int bg_actionsheet_cancel = 2130837600;
        public static final int bg_actionsheet_header = 2130837601;
        public static final int bg_alertbutton_bottom = 2130837604;
        public static final int bg_alertbutton_left = 2130837605;
        public static final int bg_alertbutton_none = 2130837606;
        public static final int bg_alertbutton_right = 2130837607;
        public static final int bg_alertview_alert = 2130837608;
        public static final int bg_common_dialog = 2130837626;
        public static final int bg_dialog_white = 2130837627;
        public static final int bg_overlay_gradient = 2130837639;
        public static final int bg_svprogresshuddefault = 2130837652;
        public static final int button_color_blue_down = 2130838913;
        public static final int button_color_blue_up = 2130838914;
        public static final int button_color_gray_down = 2130838915;
        public static final int button_color_gray_up = 2130838916;
        public static final int button_color_green_down = 2130838917;
        public static final int button_color_green_up = 2130838918;
        public static final int button_color_orange_down = 2130838919;
        public static final int button_color_orange_up = 2130838920;
        public static final int camera_button = 2130837735;
        public static final int cb_camera_flash = 2130837739;
        public static final int circle = 2130837771;
        public static final int cross_screen_face = 2130837858;
        public static final int flash_lamp = 2130837914;
        public static final int flash_lamp_off = 2130837915;
        public static final int flash_lamp_on = 2130837916;
        public static final int hungup_btn_background = 2130837968;
        public static final int hungup_img = 2130837969;
        public static final int ic_svstatus_error = 2130837992;
        public static final int ic_svstatus_info = 2130837993;
        public static final int ic_svstatus_loading = 2130837994;
        public static final int ic_svstatus_success = 2130837995;
        public static final int id_negative_pictures = 2130838038;
        public static final int identity_card_photo = 2130838039;
        public static final int launcher_icon = 2130838319;
        public static final int line = 2130838330;
        public static final int mask_arrow_bottom_left = 2130838419;
        public static final int mask_arrow_bottom_right = 2130838420;
        public static final int mask_arrow_top_left = 2130838421;
        public static final int mask_arrow_top_right = 2130838422;
        public static final int mini_loading_01 = 2130838423;
        public static final int mini_loading_02 = 2130838424;
        public static final int mini_loading_03 = 2130838425;
        public static final int mini_loading_04 = 2130838426;
        public static final int mini_loading_05 = 2130838427;
        public static final int mini_loading_06 = 2130838428;
        public static final int mini_loading_07 = 2130838429;
        public static final int mini_loading_08 = 2130838430;
        public static final int mini_loading_09 = 2130838431;
        public static final int mini_loading_10 = 2130838432;
        public static final int mini_loading_11 = 2130838433;
        public static final int mini_loading_12 = 2130838434;
        public static final int pakh_a_phone = 2130838503;
        public static final int pakh_app_im = 2130838504;
        public static final int pakh_first_loading = 2130838505;
        public static final int setting = 2130838632;
        public static final int setting_pop_window = 2130838633;
        public static final int splash = 2130838734;
        public static final int sym_keyboard_delete = 2130838769;
        public static final int sym_keyboard_done = 2130838770;
        public static final int sym_keyboard_return = 2130838771;
        public static final int sym_keyboard_search = 2130838772;
        public static final int sym_keyboard_shift = 2130838773;
        public static final int sym_keyboard_space = 2130838774;
        public static final int tips_bg = 2130838797;
        public static final int tv_btn = 2130838821;
        public static final int upload_bg = 2130838825;
        public static final int vertical_screen_face = 2130838835;
        public static final int white_bg_drawable = 2130838891;
        public static final int xiao_an_robot = 2130838894;
    }

    public static final class id {
        public static final int FILL = 2131624251;
        public static final int STROKE = 2131624252;
        public static final int alertButtonListView = 2131626987;
        public static final int arc_hf_img_start = 2131627091;
        public static final int arc_hf_video_btn = 2131627090;
        public static final int arc_hf_video_view = 2131627088;
        public static final int backbt = 2131628027;
        public static final int body = 2131627786;
        public static final int bt_normal_dialog_cancle = 2131627652;
        public static final int bt_normal_dialog_ok = 2131627286;
        public static final int btn_pakh_hangup = 2131623938;
        public static final int cancel = 2131625058;
        public static final int circleProgressBar = 2131627936;
        public static final int content_container = 2131626986;
        public static final int dialog_text = 2131627285;
        public static final int dialog_tips_tv = 2131627788;
        public static final int dialog_title = 2131627651;
        public static final int et_text = 2131627701;
        public static final int hotPhone = 2131627003;
        public static final int id = 2131627521;
        public static final int image_delete = 2131627811;
        public static final int image_line1 = 2131627814;
        public static final int image_photo = 2131627812;
        public static final int ivBigLoading = 2131627934;
        public static final int ivSmallLoading = 2131627935;
        public static final int kv_keyboard = 2131627702;
        public static final int loAlertButtons = 2131626991;
        public static final int loAlertHeader = 2131626397;
        public static final int mainLayout = 2131627320;
        public static final int mask_bottom = 2131627095;
        public static final int mask_left = 2131626654;
        public static final int mask_right = 2131626653;
        public static final int mask_top = 2131627094;
        public static final int name = 2131626305;
        public static final int normal_question = 2131627004;
        public static final int ok = 2131627522;
        public static final int outmost_container = 2131626985;
        public static final int pakh_iv_loading = 2131627321;
        public static final int pakh_main_moke = 2131627319;
        public static final int parentPanel = 2131627785;
        public static final int progress = 2131627787;
        public static final int recommended_person_infomation = 2131627005;
        public static final int setting = 2131628029;
        public static final int sv_outmost_container = 2131627006;
        public static final int sv_pakh_video_local = 2131624162;
        public static final int sv_pakh_video_remote = 2131624163;
        public static final int title = 2131624342;
        public static final int titlebar = 2131624166;
        public static final int trade_paaccount_dialog = 2131624523;
        public static final int trade_paaccount_loading_view = 2131624524;
        public static final int trade_paaccount_tip_title = 2131624525;
        public static final int tvAlert = 2131626490;
        public static final int tvAlertCancel = 2131626988;
        public static final int tvAlertMsg = 2131626400;
        public static final int tvAlertTitle = 2131626398;
        public static final int tvMsg = 2131627937;
        public static final int tv_pakh_queue = 2131624174;
        public static final int tv_pakh_title = 2131624175;
        public static final int tv_shenfenzheng = 2131627096;
        public static final int tv_upload = 2131627813;
        public static final int uiCancel = 2131627092;
        public static final int uiFlash_lamp = 2131627093;
        public static final int ui_datouzhao_mask = 2131627089;
        public static final int update_progress = 2131627810;
        public static final int viewStubHorizontal = 2131626989;
        public static final int viewStubVertical = 2131626990;
        public static final int view_bottom_invisible = 2131624522;
        public static final int viewgroup_pakh_video_container = 2131624176;
        public static final int wb = 2131626399;
        public static final int xian_an_robot = 2131628028;
    }

    public static final class integer {
        public static final int animation_default_duration = 2131689474;
        public static final int svanimation_default_duration = 2131689484;
    }

    public static final class layout {
        public static final int activity_video = 2130968627;
        public static final int activity_video_custom = 2130968628;
        public static final int include_alertheader = 2130969076;
        public static final int item_alertbutton = 2130969101;
        public static final int layout_alertview = 2130969213;
        public static final int layout_alertview_actionsheet = 2130969214;
        public static final int layout_alertview_alert = 2130969215;
        public static final int layout_alertview_alert_horizontal = 2130969216;
        public static final int layout_alertview_alert_vertical = 2130969217;
        public static final int layout_setting_popwindow = 2130969220;
        public static final int layout_svprogresshud = 2130969221;
        public static final int map_video_datouzhao = 2130969259;
        public static final int map_video_shenfenzheng = 2130969260;
        public static final int notice_dialog = 2130969309;
        public static final int pakh_webview_layout = 2130969318;
        public static final int recommender_empty = 2130969387;
        public static final int recommender_noempty = 2130969388;
        public static final int safe_exit_dialog = 2130969415;
        public static final int soft_keyboard = 2130969447;
        public static final int splash_activity_layout = 2130969448;
        public static final int tips_dialog = 2130969481;
        public static final int ui_softupdate_progress = 2130969491;
        public static final int uploadcard_land = 2130969492;
        public static final int uploadcard_port = 2130969493;
        public static final int view_svprogressdefault = 2130969550;
        public static final int webview_layout_with_titlebar = 2130969563;
    }

    public static final class string {
        public static final int app_name = 2131230805;
        public static final int get_extension_number_fail = 2131231015;
        public static final int get_extension_number_full = 2131231016;
        public static final int hotphone = 2131231023;
        public static final int mcp_url = 2131231371;
        public static final int mcp_url_uat_fat = 2131231372;
        public static final int normal_question = 2131231391;
        public static final int recommended_person_infomation = 2131231436;
    }

    public static final class style {
        public static final int AlertActivity_AlertStyle = 2131361805;
        public static final int DialogStyle = 2131361832;
        public static final int dialogOptions = 2131361934;
        public static final int logoTheme = 2131361970;
        public static final int noTitleDialog = 2131361979;
    }

    public static final class styleable {
        public static final int[] SVCircleProgressBar2 = {2130772410, 2130772411, 2130772412, 2130772413, 2130772414};
        public static final int SVCircleProgressBar2_max2 = 3;
        public static final int SVCircleProgressBar2_roundColor2 = 0;
        public static final int SVCircleProgressBar2_roundProgressColor2 = 1;
        public static final int SVCircleProgressBar2_roundWidth2 = 2;
        public static final int SVCircleProgressBar2_style2 = 4;
    }

    public static final class xml {
        public static final int qwerty = 2131099655;
        public static final int symbols = 2131099656;
    }
}
