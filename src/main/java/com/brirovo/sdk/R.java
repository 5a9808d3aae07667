package com.brirovo.sdk;

public final class R {
    public static final class anim {
        public static final int kwlopen_focusview_show = 2131034161;
        public static final int kwlopen_push_bottom_in = 2131034162;
        public static final int kwlopen_push_bottom_out = 2131034163;
        public static final int rotate = 2131034183;
    }

    public static final class attr {
        public static final int animat_id = 2130772459;
        public static final int focus_fail_id = 2130772123;
        public static final int focus_focusing_id = 2130772121;
        public static final int focus_success_id = 2130772122;
        public static final int title = 2130772244;
        public static final int titleTextColor = 2130772484;
        public static final int titleTextStyle = 2130772485;
        public static final int title_text = 2130772470;
    }

    public static final class bool {
    }

    public static final class color {
        public static final int colorAccent = 2131558447;
        public static final int colorPrimary = 2131558448;
        public static final int colorPrimaryDark = 2131558449;
        public static final int kwlopen_bg_color = 2131558873;
        public static final int kwlopen_black = 2131558874;
        public static final int kwlopen_camera_bg_color = 2131558875;
        public static final int kwlopen_capture_videwo_read_text = 2131558876;
        public static final int kwlopen_dancen = 2131558877;
        public static final int kwlopen_light_black_text_color = 2131558878;
        public static final int kwlopen_light_white = 2131558879;
        public static final int kwlopen_refresh_loading_center = 2131558880;
        public static final int kwlopen_refresh_loading_end = 2131558881;
        public static final int kwlopen_refresh_loading_start = 2131558882;
        public static final int kwlopen_titlebar_btn_press_color = 2131558883;
        public static final int kwlopen_tran_camera_normal = 2131558884;
        public static final int kwlopen_tran_camera_pressed = 2131558885;
        public static final int kwlopen_transparent = 2131558886;
        public static final int kwlopen_txt_general_bg = 2131558887;
        public static final int kwlopen_white = 2131558888;
        public static final int brirovo_demo_titlebar_background = 2131558949;
        public static final int possible_result_points = 2131559026;
        public static final int result_view = 2131559032;
        public static final int transparent = 2131559093;
        public static final int viewfinder_mask = 2131559095;
    }

    public static final class dimen {
        public static final int kwlopen_titlebar_btn_textsize = 2131296453;
        public static final int kwlopen_titlebar_btn_width = 2131296454;
        public static final int kwlopen_titlebar_height = 2131296455;
        public static final int kwlopen_titlebar_title_textsize = 2131296456;
        public static final int brirovo_demo_title_width_normal = 2131296504;
    }

    public static final class drawable {
        public static final int back = 2130837569;
        public static final int bg_common_dialog = 2130837626;
        public static final int circle = 2130837771;
        public static final int kwl_titlebar_refresh = 2130838264;
        public static final int kwlopen_back_btn_bg = 2130838267;
        public static final int kwlopen_background_view_rounded_bottom = 2130838268;
        public static final int kwlopen_background_view_rounded_middle = 2130838269;
        public static final int kwlopen_background_view_rounded_top = 2130838270;
        public static final int kwlopen_barcolor = 2130838271;
        public static final int kwlopen_btn_switchvideo_background = 2130838272;
        public static final int kwlopen_button_white_text_color = 2130838273;
        public static final int kwlopen_close_icon = 2130838274;
        public static final int kwlopen_end_session_bg = 2130838275;
        public static final int kwlopen_end_session_normal = 2130838276;
        public static final int kwlopen_end_session_pressed = 2130838277;
        public static final int kwlopen_focus_focus_failed = 2130838278;
        public static final int kwlopen_focus_focused = 2130838279;
        public static final int kwlopen_focus_focusing = 2130838280;
        public static final int kwlopen_icon_video_record = 2130838281;
        public static final int kwlopen_icon_video_upload = 2130838282;
        public static final int kwlopen_kuangkuang = 2130838283;
        public static final int kwlopen_point_red_bg = 2130838284;
        public static final int kwlopen_record_back_nor = 2130838285;
        public static final int kwlopen_record_back_press = 2130838286;
        public static final int kwlopen_record_back_selector = 2130838287;
        public static final int kwlopen_record_start_nor = 2130838288;
        public static final int kwlopen_record_start_press = 2130838289;
        public static final int kwlopen_record_start_selector = 2130838290;
        public static final int kwlopen_record_stop_nor = 2130838291;
        public static final int kwlopen_record_stop_press = 2130838292;
        public static final int kwlopen_record_stop_selector = 2130838293;
        public static final int kwlopen_refresh_loading = 2130838294;
        public static final int kwlopen_shot1 = 2130838295;
        public static final int kwlopen_shot2 = 2130838296;
        public static final int kwlopen_start_play = 2130838297;
        public static final int kwlopen_start_play_btn_style = 2130838298;
        public static final int kwlopen_start_play_click = 2130838299;
        public static final int kwlopen_start_recodr_btn_style = 2130838300;
        public static final int kwlopen_start_record = 2130838301;
        public static final int kwlopen_start_record_click = 2130838302;
        public static final int kwlopen_stock_open_switchvideo = 2130838303;
        public static final int kwlopen_stop_recodr_btn_style = 2130838304;
        public static final int kwlopen_stop_record = 2130838305;
        public static final int kwlopen_stop_record_click = 2130838306;
        public static final int kwlopen_switchvideo = 2130838307;
        public static final int kwlopen_switchvideo_background = 2130838308;
        public static final int kwlopen_titlebar_back = 2130838309;
        public static final int kwlopen_titlebar_btn_selector = 2130838310;
        public static final int kwlopen_titlebar_pb_refresh = 2130838311;
        public static final int kwlopen_titlebar_refresh = 2130838312;
        public static final int kwlopen_tran_camera_bg = 2130838313;
        public static final int kwlopen_video_bg = 2130838930;
        public static final int brirovo_loading_animation = 2130838316;
        public static final int brirovo_trade_dialog_bg = 2130838317;
        public static final int brirovo_trade_loading = 2130838318;
    }

    public static final class id {
        public static final int arc_hf_video_start = 2131626948;
        public static final int arc_hf_video_stop = 2131626949;
        public static final int arc_hf_video_timer = 2131626941;
        public static final int arc_hf_video_timer_tv = 2131626942;
        public static final int auto_focus = 2131623937;
        public static final int back_btn = 2131626940;
        public static final int btn_cancel = 2131624513;
        public static final int btn_capture = 2131626952;
        public static final int btn_ok = 2131624940;
        public static final int btn_pakh_hangup = 2131623938;
        public static final int btn_pick_photo = 2131626957;
        public static final int btn_recapture = 2131626954;
        public static final int btn_shutter_camera = 2131626933;
        public static final int btn_start = 2131624526;
        public static final int btn_start_custom = 2131624527;
        public static final int btn_take_photo = 2131626956;
        public static final int camera_text_view = 2131626959;
        public static final int container = 2131624444;
        public static final int cordovaWebView = 2131626962;
        public static final int decode = 2131623940;
        public static final int decode_failed = 2131623941;
        public static final int decode_succeeded = 2131623942;
        public static final int encode_failed = 2131623943;
        public static final int encode_succeeded = 2131623944;
        public static final int focusImageView = 2131626935;
        public static final int icon = 2131625763;
        public static final int image = 2131624825;
        public static final int imageView1 = 2131625020;
        public static final int image_view = 2131626953;
        public static final int kuangkuang = 2131626950;
        public static final int kwl_open_close_btn = 2131626934;
        public static final int kwlopen_arc_hf_video_start = 2131624037;
        public static final int kwlopen_arc_hf_video_stop = 2131624038;
        public static final int kwlopen_arc_hf_video_timer = 2131624039;
        public static final int kwlopen_arc_hf_video_timer_tv = 2131624040;
        public static final int kwlopen_back_btn = 2131624041;
        public static final int kwlopen_btn_cancel = 2131624042;
        public static final int kwlopen_btn_endsession = 2131624043;
        public static final int kwlopen_btn_flash_mode = 2131624044;
        public static final int kwlopen_btn_pick_photo = 2131624045;
        public static final int kwlopen_btn_shutter_camera = 2131624046;
        public static final int kwlopen_btn_switch = 2131624047;
        public static final int kwlopen_btn_switch_camera = 2131624048;
        public static final int kwlopen_btn_take_photo = 2131624049;
        public static final int kwlopen_cameraView = 2131624050;
        public static final int kwlopen_camera_text_view = 2131624051;
        public static final int kwlopen_container = 2131624052;
        public static final int kwlopen_focusImageView = 2131624053;
        public static final int kwlopen_frame_local_area = 2131624054;
        public static final int kwlopen_imageView1 = 2131624055;
        public static final int kwlopen_img_switch = 2131624056;
        public static final int kwlopen_kuangkuang = 2131624057;
        public static final int kwlopen_mProgressNotice = 2131624058;
        public static final int kwlopen_pop_layout = 2131624059;
        public static final int kwlopen_progressBar = 2131624060;
        public static final int kwlopen_progressBar2 = 2131624061;
        public static final int kwlopen_progress_local = 2131624062;
        public static final int kwlopen_progress_remote = 2131624063;
        public static final int kwlopen_record_btn_layout = 2131624064;
        public static final int kwlopen_repeat_record_layout = 2131624065;
        public static final int kwlopen_show_imageview = 2131624066;
        public static final int kwlopen_start_play_btn = 2131624067;
        public static final int kwlopen_surfaceView = 2131624068;
        public static final int kwlopen_surface_local = 2131624069;
        public static final int kwlopen_surface_remote = 2131624070;
        public static final int kwlopen_take_video_layout = 2131624071;
        public static final int kwlopen_textView1 = 2131624072;
        public static final int kwlopen_textView2 = 2131624073;
        public static final int kwlopen_textView4 = 2131624074;
        public static final int kwlopen_top_headline = 2131624075;
        public static final int kwlopen_txt_time = 2131624076;
        public static final int kwlopen_upload_record_layout = 2131624077;
        public static final int kwlopen_upload_text_view = 2131624078;
        public static final int kwlopen_upload_video_layout = 2131624079;
        public static final int kwlopen_user_read_layout = 2131624080;
        public static final int kwlopen_user_read_textview = 2131624081;
        public static final int kwlopen_video_logic_framelayout = 2131624082;
        public static final int kwlopen_video_play_framelayout = 2131624083;
        public static final int kwlopen_video_session = 2131624084;
        public static final int kwlopen_zoomSeekBar = 2131624085;
        public static final int brirovo_demo_titlebar_ibtn_right_more = 2131624129;
        public static final int launch_product_query = 2131624138;
        public static final int line1 = 2131624860;
        public static final int line3 = 2131625437;
        public static final int none = 2131624204;
        public static final int open_title = 2131626961;
        public static final int parentPanel = 2131627785;
        public static final int pb_title_refresh = 2131626704;
        public static final int pop_layout = 2131626955;
        public static final int progressBar = 2131626965;
        public static final int progressBar1 = 2131626963;
        public static final int progressBar2 = 2131626911;
        public static final int quit = 2131624151;
        public static final int record_btn_layout = 2131626947;
        public static final int repeat_record_layout = 2131626967;
        public static final int restart_preview = 2131624154;
        public static final int return_scan_result = 2131624155;
        public static final int search_book_contents_failed = 2131624158;
        public static final int search_book_contents_succeeded = 2131624159;
        public static final int show_imageview = 2131626958;
        public static final int start_play_btn = 2131626969;
        public static final int surfaceView = 2131626964;
        public static final int surface_view = 2131626951;
        public static final int sv_pakh_video_local = 2131624162;
        public static final int sv_pakh_video_remote = 2131624163;
        public static final int take_video_layout = 2131626936;
        public static final int text = 2131624224;
        public static final int text2 = 2131627588;
        public static final int textView1 = 2131626944;
        public static final int textView2 = 2131626945;
        public static final int textView4 = 2131626856;
        public static final int time = 2131624247;
        public static final int title = 2131624342;
        public static final int title_refresh = 2131626918;
        public static final int titlebar_ibtn_left = 2131624168;
        public static final int titlebar_tv_title = 2131624173;
        public static final int top_headline = 2131626939;
        public static final int trade_paaccount_dialog = 2131624523;
        public static final int trade_paaccount_loading_view = 2131624524;
        public static final int trade_paaccount_tip_title = 2131624525;
        public static final int tv_camera_msg = 2131626932;
        public static final int tv_pakh_queue = 2131624174;
        public static final int tv_pakh_title = 2131624175;
        public static final int upload_record_layout = 2131626968;
        public static final int upload_text_view = 2131626960;
        public static final int upload_video_layout = 2131626966;
        public static final int user_read_layout = 2131626943;
        public static final int user_read_textview = 2131626946;
        public static final int video_logic_framelayout = 2131626938;
        public static final int video_play_framelayout = 2131626937;
        public static final int viewgroup_pakh_video_container = 2131624176;
        public static final int view_bottom_invisible = 2131624522;
    }

    public static final class integer {
    }

    public static final class layout {
        public static final int activity_video = 2130968627;
        public static final int activity_video_custom = 2130968628;
        public static final int activity_video_sdk_demo = 2130968629;
        public static final int kwl_stock_trade_dialog = 2130969181;
        public static final int kwlopen_camera = 2130969190;
        public static final int kwlopen_cameracontainer = 2130969191;
        public static final int kwlopen_capture_video = 2130969192;
        public static final int kwlopen_rectcamera = 2130969193;
        public static final int kwlopen_rotate_right = 2130969194;
        public static final int kwlopen_rotate_right_offsetx = 2130969195;
        public static final int kwlopen_select_pic_dialog = 2130969196;
        public static final int kwlopen_show_image_layout = 2130969197;
        public static final int kwlopen_start = 2130969198;
        public static final int kwlopen_surface_view = 2130969199;
        public static final int kwlopen_title_bar_refresh = 2130969200;
        public static final int kwlopen_video_activity = 2130969201;
        public static final int kwlopen_video_session = 2130969202;
    }

    public static final class mipmap {
        public static final int circle = 2130903040;
        public static final int ic_launcher = 2130903041;
    }

    public static final class raw {
        public static final int beep = 2131165184;
    }

    public static final class string {
        public static final int app_name = 2131230805;
        public static final int kwlopen_ac_lggin_failed = 2131231259;
        public static final int kwlopen_ac_serverlink_close = 2131231260;
        public static final int kwlopen_end_session = 2131231261;
        public static final int kwlopen_msg_camera_error = 2131231262;
        public static final int kwlopen_notice1 = 2131231263;
        public static final int kwlopen_notice2 = 2131231264;
        public static final int kwlopen_notice3 = 2131231265;
        public static final int kwlopen_sessioning_reqite = 2131231266;
        public static final int kwlopen_str_endsession = 2131231267;
        public static final int kwlopen_str_returncode_bussiness = 2131231268;
        public static final int kwlopen_str_returncode_disconnect = 2131231269;
        public static final int kwlopen_str_returncode_offline = 2131231270;
        public static final int kwlopen_str_returncode_requestcancel = 2131231271;
        public static final int kwlopen_str_returncode_requestrefuse = 2131231272;
        public static final int kwlopen_str_returncode_timeout = 2131231273;
        public static final int kwlopen_tran_camera = 2131231274;
    }

    public static final class style {
        public static final int KWLOpenAnimBottom = 2131361839;
        public static final int KWLOpenMyDialogStyleBottom = 2131361840;
        public static final int KWLTradeDialog = 2131361843;
        public static final int dialogActivity = 2131361933;
    }

    public static final class styleable {
        public static final int[] FocusImageView = new int[]{2130772121, 2130772122, 2130772123};
        public static final int FocusImageView_focus_fail_id = 2;
        public static final int FocusImageView_focus_focusing_id = 0;
        public static final int FocusImageView_focus_success_id = 1;
        public static final int[] TempImageView = new int[]{2130772459};
        public static final int TempImageView_animat_id = 0;
        public static final int[] TitleBar = new int[]{2130772470};
        public static final int TitleBar_title_text = 0;
    }
}
