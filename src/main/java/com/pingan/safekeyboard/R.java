package com.pingan.safekeyboard;

public final class R {
    public static final class attr {
        public static final int backdrop = 2130772306;
        public static final int decimal = 2130772312;
        public static final int decimalLength = 2130772313;
        public static final int del_margin_right = 2130772308;
        public static final int digits = 2130772316;
        public static final int focusDrawable = 2130772314;
        public static final int gravity = 2130772307;
        public static final int head_tip = 2130772359;
        public static final int hint = 2130772300;
        public static final int hintTextColor = 2130772301;
        public static final int inputMethod = 2130772310;
        public static final int inputType = 2130772317;
        public static final int isRandom = 2130772311;
        public static final int isStartZero = 2130772309;
        public static final int keyboard_textSize = 2130772298;
        public static final int lineSpacing = 2130772318;
        public static final int maxLength = 2130772303;
        public static final int noFocusDrawable = 2130772315;
        public static final int numeric = 2130772302;
        public static final int paddingBottom = 2130772297;
        public static final int paddingLeft = 2130772295;
        public static final int paddingRight = 2130772294;
        public static final int paddingTop = 2130772296;
        public static final int password = 2130772304;
        public static final int refresh_pull = 2130772358;
        public static final int show_refresh = 2130772357;
        public static final int singleLine = 2130772305;
        public static final int text = 2130772293;
        public static final int textColor = 2130772299;
    }

    public static final class drawable {
        public static final int characters_bg1 = 2130837744;
        public static final int characters_bg2 = 2130837745;
        public static final int characters_bg3 = 2130837746;
        public static final int icon_capital_normal = 2130838003;
        public static final int icon_capital_press = 2130838004;
        public static final int icon_delete = 2130838005;
        public static final int icon_next_disable = 2130838017;
        public static final int icon_next_normal = 2130838018;
        public static final int icon_previous_disable = 2130838021;
        public static final int icon_previous_normal = 2130838022;
        public static final int input_box_elipse = 2130838074;
        public static final int input_box_elipse_c = 2130838075;
        public static final int keyboard_btn_normal = 2130838129;
        public static final int keyboard_btn_press = 2130838130;
        public static final int keyboard_del = 2130838131;
        public static final int keyboard_del_press = 2130838132;
        public static final int keyboard_exit = 2130838133;
        public static final int keyboard_logo = 2130838134;
        public static final int keyboard_pop_window = 2130838135;
        public static final int keyboard_symbol_press = 2130838136;
        public static final int letter_bg1 = 2130838322;
        public static final int letter_bg2 = 2130838323;
        public static final int letter_bg3 = 2130838324;
        public static final int selector_key_del = 2130838601;
        public static final int selector_key_digit = 2130838602;
        public static final int selector_key_special = 2130838603;
        public static final int selector_key_symbol = 2130838604;
        public static final int selector_keyboard_btn = 2130838605;
        public static final int selector_keyboard_btn_num = 2130838606;
    }

    public static final class string {
        public static final int sure = 2131231497;
        public static final int cancel = 2131230861;
        public static final int delete = 2131230931;
    }

    public static final class style {
        public static final int sharedialog = 2131361995;
        public static final int text_style = 2131362054;
        public static final int letter_key_style_2 = 2131361968;
        public static final int transcutestyle = 2131362057;
        public static final int AppTheme = 2131361808;
        public static final int digit_key_style = 2131361937;
        public static final int dialog_font_style = 2131361936;
        public static final int letter_key_style_1 = 2131361967;
        public static final int normal_pa03_11_style = 2131361980;
        public static final int normal_pa03_13_style = 2131361981;
        public static final int normal_pa03_15_style = 2131361982;
        public static final int normal_pa03_17_style = 2131361983;
        public static final int normal_pa03_style = 2131361984;
        public static final int normal_pa06_13_style = 2131361985;
        public static final int normal_pa06_style = 2131361986;
        public static final int normal_white10_style = 2131361987;
        public static final int normal_white_16_style = 2131361988;
        public static final int normal_white_style = 2131361989;
        public static final int symbol_key_style = 2131361996;
    }

    public static final class styleable {
        public static final int PALineTextView_lineSpacing = 0;
        public static final int PullScrollView_head_tip = 2;
        public static final int PullScrollView_refresh_pull = 1;
        public static final int PullScrollView_show_refresh = 0;
        public static final int[] PAEditTextStyle = {2130772293, 2130772294, 2130772295, 2130772296, 2130772297,
                2130772298, 2130772299, 2130772300, 2130772301, 2130772302, 2130772303, 2130772304, 2130772305,
                2130772306, 2130772307, 2130772308, 2130772309, 2130772310, 2130772311, 2130772312, 2130772313,
                2130772314, 2130772315, 2130772316, 2130772317};
        public static final int[] PALineTextView = {2130772318};
        public static final int[] PullScrollView = {2130772357, 2130772358, 2130772359};
        public static final int PAEditTextStyle_del_margin_right = 15;
        public static final int PAEditTextStyle_text = 0;
        public static final int PAEditTextStyle_decimalLength = 20;
        public static final int PAEditTextStyle_hintTextColor = 8;
        public static final int PAEditTextStyle_hint = 7;
        public static final int PAEditTextStyle_inputType = 24;
        public static final int PAEditTextStyle_inputMethod = 17;
        public static final int PAEditTextStyle_noFocusDrawable = 22;
        public static final int PAEditTextStyle_password = 11;
        public static final int PAEditTextStyle_decimal = 19;
        public static final int PAEditTextStyle_singleLine = 12;
        public static final int PAEditTextStyle_paddingLeft = 2;
        public static final int PAEditTextStyle_focusDrawable = 21;
        public static final int PAEditTextStyle_paddingTop = 3;
        public static final int PAEditTextStyle_gravity = 14;
        public static final int PAEditTextStyle_paddingBottom = 4;
        public static final int PAEditTextStyle_isStartZero = 16;
        public static final int PAEditTextStyle_isRandom = 18;
        public static final int PAEditTextStyle_numeric = 9;
        public static final int PAEditTextStyle_keyboard_textSize = 5;
        public static final int PAEditTextStyle_backdrop = 13;
        public static final int PAEditTextStyle_maxLength = 10;
        public static final int PAEditTextStyle_textColor = 6;
        public static final int PAEditTextStyle_digits = 23;
        public static final int PAEditTextStyle_paddingRight = 1;
    }

    public static final class layout {
        public static final int keyboard_digit = 2130969125;
        public static final int keyboard_letter = 2130969126;
        public static final int keyboard_sign = 2130969127;
        public static final int keyboard_sign_page1 = 2130969128;
        public static final int keyboard_sign_page2 = 2130969129;
        public static final int keyboard_sign_page3 = 2130969130;
        public static final int keyboard_title = 2130969131;
        public static final int my_keyboard_edittext = 2130969278;
        public static final int pop_key = 2130969356;
        public static final int test_main = 2130969477;
    }

    public static final class id {
        public static final int apos = 2131626613;
        public static final int at = 2131626628;
        public static final int backslash = 2131626614;
        public static final int backslashshift = 2131626631;
        public static final int bottomline = 2131626632;
        public static final int btn0 = 2131626560;
        public static final int btn1 = 2131626549;
        public static final int btn123 = 2131626596;
        public static final int btn2 = 2131626550;
        public static final int btn3 = 2131626551;
        public static final int btn4 = 2131626552;
        public static final int btn5 = 2131626553;
        public static final int btn6 = 2131626554;
        public static final int btn7 = 2131626555;
        public static final int btn8 = 2131626556;
        public static final int btn9 = 2131626557;
        public static final int btnABC = 2131626559;
        public static final int btnReturn = 2131626607;
        public static final int btnSpace = 2131626598;
        public static final int btn_test_show_keyboard1 = 2131627780;
        public static final int btn_test_show_keyboard2 = 2131627781;
        public static final int btn_test_show_keyboard3 = 2131627782;
        public static final int btna = 2131626575;
        public static final int btnb = 2131626591;
        public static final int btnc = 2131626589;
        public static final int btnd = 2131626577;
        public static final int btne = 2131626566;
        public static final int btnf = 2131626578;
        public static final int btng = 2131626579;
        public static final int btnh = 2131626580;
        public static final int btni = 2131626571;
        public static final int btnj = 2131626581;
        public static final int btnk = 2131626582;
        public static final int btnl = 2131626583;
        public static final int btnm = 2131626593;
        public static final int btnn = 2131626592;
        public static final int btno = 2131626572;
        public static final int btnp = 2131626573;
        public static final int btnq = 2131626564;
        public static final int btnr = 2131626567;
        public static final int btns = 2131626576;
        public static final int btnsure = 2131626599;
        public static final int btnt = 2131626568;
        public static final int btnu = 2131626570;
        public static final int btnv = 2131626590;
        public static final int btnw = 2131626565;
        public static final int btnx = 2131626588;
        public static final int btny = 2131626569;
        public static final int btnz = 2131626587;
        public static final int charViewFlipper = 2131626601;
        public static final int char_euro = 2131626640;
        public static final int char_exit_key = 2131626600;
        public static final int char_pound = 2131626641;
        public static final int char_yuan = 2131626642;
        public static final int comma = 2131626609;
        public static final int date = 2131624219;
        public static final int datetime = 2131624220;
        public static final int display = 2131627783;
        public static final int dol = 2131626636;
        public static final int eText_vertifiedNum = 2131627777;
        public static final int edit_delete = 2131627129;
        public static final int edittext_creditcard_in_balance = 2131627778;
        public static final int equals = 2131626608;
        public static final int exclamationmark = 2131626627;
        public static final int exit_key = 2131626548;
        public static final int grave = 2131626624;
        public static final int graveshift = 2131626629;
        public static final int gt = 2131626616;
        public static final int key_down = 2131626605;
        public static final int key_text = 2131627470;
        public static final int key_up = 2131626603;
        public static final int keyboardEditText = 2131627128;
        public static final int keyboard_shift = 2131626585;
        public static final int leftbracket = 2131626620;
        public static final int leftbracketshift = 2131626622;
        public static final int letter_exit_key = 2131626562;
        public static final int linearDown = 2131626604;
        public static final int linearSwiChar = 2131626597;
        public static final int linearUp = 2131626602;
        public static final int linear_last_line = 2131626558;
        public static final int linear_lineardel = 2131626561;
        public static final int linearchardel = 2131626606;
        public static final int lineardel = 2131626594;
        public static final int linearshift = 2131626584;
        public static final int ll_line0 = 2131626563;
        public static final int ll_line1 = 2131626574;
        public static final int ll_line2 = 2131626586;
        public static final int ll_line3 = 2131626595;
        public static final int ll_popup_view = 2131627469;
        public static final int lt = 2131626615;
        public static final int main_root = 2131627776;
        public static final int middleline = 2131626633;
        public static final int none = 2131624204;
        public static final int number = 2131624183;
        public static final int numberDecimal = 2131624184;
        public static final int numberPassword = 2131624221;
        public static final int numberSigned = 2131624222;
        public static final int period = 2131626610;
        public static final int phone = 2131624223;
        public static final int plus = 2131626639;
        public static final int pound = 2131626637;
        public static final int quot = 2131626619;
        public static final int remainder = 2131626630;
        public static final int rightbracket = 2131626621;
        public static final int rightbracketshift = 2131626623;
        public static final int semicolon = 2131626612;
        public static final int semicolonshift = 2131626617;
        public static final int slash = 2131626611;
        public static final int slashshift = 2131626618;
        public static final int sleftbracket = 2131626625;
        public static final int srightbracket = 2131626626;
        public static final int star = 2131626638;
        public static final int text = 2131624224;
        public static final int textAutoComplete = 2131624225;
        public static final int textAutoCorrect = 2131624226;
        public static final int textCapCharacters = 2131624227;
        public static final int textCapSentences = 2131624228;
        public static final int textCapWords = 2131624229;
        public static final int textEmailAddress = 2131624230;
        public static final int textEmailSubject = 2131624231;
        public static final int textFilter = 2131624232;
        public static final int textImeMultiLine = 2131624233;
        public static final int textLongMessage = 2131624234;
        public static final int textMultiLine = 2131624235;
        public static final int textNoSuggestions = 2131624236;
        public static final int textPassword = 2131624237;
        public static final int textPersonName = 2131624238;
        public static final int textPhonetic = 2131624239;
        public static final int textPostalAddress = 2131624240;
        public static final int textShortMessage = 2131624241;
        public static final int textUri = 2131624242;
        public static final int textVisiblePassword = 2131624243;
        public static final int textWebEditText = 2131624244;
        public static final int textWebEmailAddress = 2131624245;
        public static final int textWebPassword = 2131624246;
        public static final int time = 2131624247;
        public static final int topsharp = 2131626635;
        public static final int tran_add_money = 2131627779;
        public static final int with = 2131626634;
    }

    public static final class color {
        public static final int col_key_text = 2131558444;
        public static final int col_pa03 = 2131558445;
        public static final int col_pa06 = 2131558446;
        public static final int colorAccent = 2131558447;
        public static final int colorPrimary = 2131558448;
        public static final int colorPrimaryDark = 2131558449;
        public static final int keyboard_bg = 2131558645;
        public static final int keyboard_black = 2131558646;
        public static final int keyboard_digit_bg = 2131558647;
        public static final int keyboard_title_bg = 2131558648;
        public static final int keyboard_white = 2131558649;
        public static final int slidingmenu = 2131559054;
    }

    public static final class anim {
        public static final int keyboard_push_down_in = 2131034143;
        public static final int keyboard_push_down_out = 2131034144;
        public static final int keyboard_push_up_in = 2131034145;
        public static final int keyboard_push_up_out = 2131034146;
    }
}
