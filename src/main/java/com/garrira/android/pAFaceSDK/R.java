package com.garrira.android.pAFaceSDK;

public final class R {
    public static final class anim {
        public static final int eauth_flipper_in_right_to_left=2131034130;
        public static final int eauth_flipper_out_right_to_left=2131034131;
        public static final int eauth_frame_blink=2131034132;
        public static final int eauth_frame_head_yaw=2131034133;
        public static final int eauth_frame_mouth_open=2131034134;
    }
    public static final class array {
        public static final int IDnumber=2131427328;
        public static final int animationImages=2131427329;
    }
    public static final class attr {
        /** 图片
         */
        public static final int ImgDraw=2130772164;
        /** 图片高度
         */
        public static final int ImgDrawHeight=2130772166;
        /** 图片最大高度
         */
        public static final int ImgDrawMaxHeight=2130772170;
        /** 图片最大长度
         */
        public static final int ImgDrawMaxWidth=2130772169;
        /** 图片最小高度
         */
        public static final int ImgDrawMinHeight=2130772168;
        /** 图片最小长度
         */
        public static final int ImgDrawMinWidth=2130772167;
        /** 图片长度
         */
        public static final int ImgDrawWidth=2130772165;
        /** 文字内容
         */
        public static final int TVText=2130772171;
        /** 文字颜色
         */
        public static final int TVTextColor=2130772173;
        /** 文字大小
         */
        public static final int TVTextSize=2130772172;
    }
    public static final class color {
        public static final int aliceblue=2131558401;
        public static final int antiquewhite=2131558413;
        public static final int aqua=2131558414;
        public static final int aquamarine=2131558415;
        public static final int azure=2131558417;
        public static final int beige=2131558420;
        public static final int bisque=2131558430;
        public static final int black=2131558431;
        public static final int blanchedalmond=2131558432;
        public static final int blue=2131558433;
        public static final int blueviolet=2131558435;
        public static final int brown=2131558436;
        public static final int burlywood=2131558438;
        public static final int cadetblue=2131558439;
        public static final int chartreuse=2131558442;
        public static final int chocolate=2131558443;
        public static final int coral=2131558571;
        public static final int cornflowerblue=2131558572;
        public static final int cornsilk=2131558573;
        public static final int crimson=2131558576;
        public static final int cyan=2131558577;
        public static final int darkblue=2131558579;
        public static final int darkcyan=2131558580;
        public static final int darkgoldenrod=2131558581;
        public static final int darkgray=2131558582;
        public static final int darkgreen=2131558583;
        public static final int darkgrey=2131558584;
        public static final int darkkhaki=2131558585;
        public static final int darkmagenta=2131558586;
        public static final int darkolivegreen=2131558587;
        public static final int darkorange=2131558588;
        public static final int darkorchid=2131558589;
        public static final int darkred=2131558590;
        public static final int darksalmon=2131558591;
        public static final int darkseagreen=2131558592;
        public static final int darkslateblue=2131558593;
        public static final int darkslategray=2131558594;
        public static final int darkslategrey=2131558595;
        public static final int darkturquoise=2131558596;
        public static final int darkviolet=2131558597;
        public static final int deeppink=2131558599;
        public static final int deepskyblue=2131558600;
        public static final int dimgray=2131558610;
        public static final int dimgrey=2131558611;
        public static final int dodgerblue=2131558612;
        public static final int firebrick=2131558615;
        public static final int floralwhite=2131558616;
        public static final int forestgreen=2131558617;
        public static final int fuchsia=2131558620;
        public static final int gainsboro=2131558621;
        public static final int ghostwhite=2131558622;
        public static final int gold=2131558627;
        public static final int goldenrod=2131558628;
        public static final int gray=2131558629;
        public static final int green=2131558632;
        public static final int greenyellow=2131558633;
        public static final int grey=2131558634;
        public static final int grey_yellow=2131558635;
        public static final int honeydew=2131558639;
        public static final int hotpink=2131558640;
        public static final int indianred=2131558641;
        public static final int indigo=2131558642;
        public static final int ivory=2131558644;
        public static final int khaki=2131558650;
        public static final int lavender=2131558953;
        public static final int lavenderblush=2131558954;
        public static final int lawngreen=2131558955;
        public static final int lemonchiffon=2131558956;
        public static final int lightblue=2131558957;
        public static final int lightcoral=2131558958;
        public static final int lightcyan=2131558959;
        public static final int lightgoldenrodyellow=2131558960;
        public static final int lightgray=2131558961;
        public static final int lightgreen=2131558962;
        public static final int lightgrey=2131558963;
        public static final int lightpink=2131558964;
        public static final int lightsalmon=2131558965;
        public static final int lightseagreen=2131558966;
        public static final int lightskyblue=2131558967;
        public static final int lightslategray=2131558968;
        public static final int lightslategrey=2131558969;
        public static final int lightsteelblue=2131558970;
        public static final int lightyellow=2131558971;
        public static final int lime=2131558972;
        public static final int limegreen=2131558973;
        public static final int linen=2131558974;
        public static final int magenta=2131558991;
        public static final int maroon=2131558992;
        public static final int mediumaquamarine=2131558993;
        public static final int mediumblue=2131558994;
        public static final int mediumorchid=2131558995;
        public static final int mediumpurple=2131558996;
        public static final int mediumseagreen=2131558997;
        public static final int mediumslateblue=2131558998;
        public static final int mediumspringgreen=2131558999;
        public static final int mediumturquoise=2131559000;
        public static final int mediumvioletred=2131559001;
        public static final int midnightblue=2131559002;
        public static final int mintcream=2131559003;
        public static final int mistyrose=2131559004;
        public static final int moccasin=2131559005;
        public static final int navajowhite=2131559006;
        public static final int navy=2131559007;
        public static final int oldlace=2131559008;
        public static final int olive=2131559009;
        public static final int olivedrab=2131559010;
        public static final int orange=2131559012;
        public static final int orangered=2131559013;
        public static final int orchid=2131559014;
        public static final int palegoldenrod=2131559015;
        public static final int palegreen=2131559016;
        public static final int paleturquoise=2131559017;
        public static final int palevioletred=2131559018;
        public static final int papayawhip=2131559019;
        public static final int peachpuff=2131559022;
        public static final int peru=2131559023;
        public static final int pink=2131559024;
        public static final int plum=2131559025;
        public static final int powderblue=2131559027;
        public static final int purple=2131559028;
        public static final int red=2131559030;
        public static final int rosybrown=2131559033;
        public static final int royalblue=2131559036;
        public static final int saddlebrown=2131559037;
        public static final int salmon=2131559038;
        public static final int sandybrown=2131559039;
        public static final int seagreen=2131559040;
        public static final int seashell=2131559041;
        public static final int sienna=2131559043;
        public static final int silver=2131559044;
        public static final int skyblue=2131559046;
        public static final int slateblue=2131559047;
        public static final int slategray=2131559048;
        public static final int slategrey=2131559049;
        public static final int snow=2131559055;
        public static final int springgreen=2131559056;
        public static final int steelblue=2131559057;
        public static final int tan=2131559058;
        public static final int teal=2131559059;
        public static final int thistle=2131559082;
        public static final int tomato=2131559091;
        public static final int translucent_background=2131559092;
        public static final int turquoise=2131559094;
        public static final int violet=2131559096;
        public static final int wheat=2131559105;
        public static final int white=2131559106;
        public static final int whitesmoke=2131559107;
        public static final int yellow=2131559108;
    }
    public static final class drawable {
        public static final int eauth_count_down=2130837895;
        public static final int eauth_eye_closed=2130837896;
        public static final int eauth_head=2130837897;
        public static final int eauth_head_left=2130837898;
        public static final int eauth_head_right=2130837899;
        public static final int eauth_logo=2130837900;
        public static final int eauth_mouth_open=2130837901;
        public static final int paface_bg=2130838502;
    }
    public static final class id {
        public static final int eauth_for_other_text=2131625172;
    }
    public static final class layout {
        public static final int eauth_for_other=2130968766;
    }
    public static final class raw {
        public static final int eauth_detection_type_eye_blink=2131165186;
        public static final int eauth_detection_type_mouth_open=2131165187;
        public static final int eauth_detection_type_pitch_down=2131165188;
        public static final int eauth_detection_type_yaw=2131165189;
    }
    public static final class string {
        public static final int action_settings=2131230794;
        public static final int advertisement=2131230801;
        public static final int app_name=2131230805;
        public static final int btn_back_main=2131230849;
        public static final int demo_product=2131230932;
        public static final int detect_failed=2131230933;
        public static final int detect_success=2131230934;
        public static final int detect_timeout=2131230935;
        public static final int eauth_anim_blink=2131230959;
        public static final int eauth_anim_mouth=2131230960;
        public static final int eauth_anim_pitch=2131230961;
        public static final int eauth_anim_yaw=2131230962;
        public static final int eauth_btn_start_detect=2131230963;
        public static final int eauth_button=2131230964;
        public static final int eauth_code_actionblend=2131230965;
        public static final int eauth_code_live_timeout=2131230966;
        public static final int eauth_code_nolive_timeout=2131230967;
        public static final int eauth_code_notvideo=2131230968;
        public static final int eauth_code_quit_sdk=2131230969;
        public static final int eauth_code_success=2131230970;
        public static final int eauth_code_timeout_sdk=2131230971;
        public static final int eauth_demo_textview=2131230972;
        public static final int eauth_detect=2131230973;
        public static final int eauth_detect_timeout=2131230974;
        public static final int eauth_et_server=2131230975;
        public static final int eauth_face_to_camera=2131230976;
        public static final int eauth_for_example_text=2131230977;
        public static final int eauth_force_person=2131230978;
        public static final int eauth_live_countdown=2131230979;
        public static final int eauth_message_failure_tips_down=2131230980;
        public static final int eauth_message_failure_tips_up=2131230981;
        public static final int eauth_message_put_down_glasses=2131230982;
        public static final int eauth_name=2131230983;
        public static final int eauth_null=2131230984;
        public static final int eauth_ok=2131230985;
        public static final int eauth_open_post=2131230986;
        public static final int eauth_open_sound=2131230987;
        public static final int eauth_path=2131230988;
        public static final int eauth_quality=2131230989;
        public static final int eauth_real_person=2131230990;
        public static final int eauth_start=2131230991;
        public static final int eauth_start_detect=2131230992;
        public static final int eauth_wear_glasses=2131230993;
        public static final int hello_world=2131231022;
        public static final int pingan_eauth=2131231407;
    }
    public static final class style {
        public static final int AppBaseTheme=2131361792;
        /** Application theme.
         */
        public static final int AppTheme=2131361808;
    }
    public static final class styleable {
        public static final int[] ImgTextBtn={
            2130772164, 2130772165, 2130772166, 2130772167, 
            2130772168, 2130772169, 2130772170, 2130772171, 
            2130772172, 2130772173
        };
        /** 图片
         */
        public static final int ImgTextBtn_ImgDraw=0;
        /** 图片高度
         */
        public static final int ImgTextBtn_ImgDrawHeight=2;
        /** 图片最大高度
         */
        public static final int ImgTextBtn_ImgDrawMaxHeight=6;
        /** 图片最大长度
         */
        public static final int ImgTextBtn_ImgDrawMaxWidth=5;
        /** 图片最小高度
         */
        public static final int ImgTextBtn_ImgDrawMinHeight=4;
        /** 图片最小长度
         */
        public static final int ImgTextBtn_ImgDrawMinWidth=3;
        /** 图片长度
         */
        public static final int ImgTextBtn_ImgDrawWidth=1;
        /** 文字内容
         */
        public static final int ImgTextBtn_TVText=7;
        /** 文字颜色
         */
        public static final int ImgTextBtn_TVTextColor=9;
        /** 文字大小
         */
        public static final int ImgTextBtn_TVTextSize=8;
    };
}
