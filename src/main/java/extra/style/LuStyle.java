/*
 * Builds JSON descriptions of views (buttons, count-down buttons, forms, input rows and a bottom
 * wrapper) from one shared set of hex colour strings and float sizes. The static fields hold that
 * palette, and the nested classes read them at call time. Each builder formats them, with the
 * caller's title, enable flag and frame, into JSON text that JVUtility.STRING_TO_JSON_OBJECT turns
 * into a JSONObject. Short button overloads compute a frame string and delegate to the full
 * overloads, and CountDown reuses those and swaps the class name. Form and BottomView attach a
 * child array through putChild.
 */
package extra.style;

import jv.util.JVUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 样式全集
 */

public class LuStyle {

    /*
    第二套色系，活泼深色调 可用
    fc7946 main1
    13334d main2
    5c6bc2 main3
    d8e2e9 weak1
    edf2f6 weak2
    55acee weak3
    5eb87b weak4
    e4362d weak5
    697d91 normal1 正文和弱化部分的灰色，和main2对应
    9dacb6 normal2 最弱的灰色，placeholder等部分使用，和main2对应
    */

    //暂存当前方案
    public static String LuStyle_COLOR_MAIN1= "fc7946";
    /**
     * Colour values are hex digits without a leading '#', and the builders below copy them into
     * JSON as they are.
     */
    public static String LuStyle_COLOR_MAIN2= "13334d";
    public static String LuStyle_COLOR_MAIN3= "5c6bc2";

    public static String LuStyle_COLOR_NORMAL1= "697d91";
    public static String LuStyle_COLOR_NORMAL2= "9dacb6";

    public static String LuStyle_COLOR_WEAK1= "d8e2e9";
    public static String LuStyle_COLOR_WEAK2= "edf2f6";
    public static String LuStyle_COLOR_WEAK3= "55acee";
    public static String LuStyle_COLOR_WEAK4= "5eb87b";
    public static String LuStyle_COLOR_WEAK5= "e4362d";



    //第一套字号系统
    public static float LuStyle_FONT_SIZE_MAIN1=18;
    public static float LuStyle_FONT_SIZE_MAIN2=15;
    public static float LuStyle_FONT_SIZE_NORMAL1=14;
    public static float LuStyle_FONT_SIZE_NORMAL2=13;
    public static float LuStyle_FONT_SIZE_WEAK1=12;
    public static float LuStyle_FONT_SIZE_WEAK2=11;

    //常量camel 全局参数 按钮
    public static float LuStyle_BUTTON_HEIGHT=44;
    public static float LuStyle_BUTTON_MARGIN=15;   //左右间距


    /**
     * Takes the value of LuStyle_FONT_SIZE_MAIN1 once, at class initialisation. This works only
     * because that field is declared above: static fields initialise in text order, and a forward
     * reference here would not compile.
     */
    public static float LuStyle_BUTTON_FONT_SIZE=LuStyle_FONT_SIZE_MAIN1;
    public static String LuStyle_BUTTON_BORDER_RADIUS="2";

    //全局方案 主色号
    public static String LuStyle_BUTTON_FONT_COLOR_MAIN= "ffffff";
    public static String LuStyle_BUTTON_FONT_COLOR_HIGHLIGHT_MAIN= "b3b3b3";
    /**
     * Fields set from another palette field keep the value that field had when the class loaded,
     * so reassigning LuStyle_COLOR_NORMAL2 later does not change this one.
     */
    public static String LuStyle_BUTTON_FONT_COLOR_DISABLE_MAIN= LuStyle_COLOR_NORMAL2;

    public static String LuStyle_BUTTON_BG_NORMAL_MAIN= LuStyle_COLOR_MAIN1;
    public static String LuStyle_BUTTON_BG_HIGHLIGHT_MAIN= "b05431";
    public static String LuStyle_BUTTON_BG_DISABLE_MAIN= LuStyle_COLOR_WEAK1;

    //全局方案 辅助色号
    public static String LuStyle_BUTTON_FONT_COLOR_SUB= LuStyle_COLOR_MAIN1;
    public static String LuStyle_BUTTON_FONT_COLOR_HIGHLIGHT_SUB= LuStyle_COLOR_MAIN1;
    public static String LuStyle_BUTTON_FONT_COLOR_DISABLE_SUB= LuStyle_COLOR_NORMAL2;

    /**
     * An eight-digit value, unlike the six-digit palette entries; the sub button description
     * carries it through unchanged.
     */
    public static String LuStyle_BUTTON_BG_NORMAL_SUB= "00000000";
    public static String LuStyle_BUTTON_BG_HIGHLIGHT_SUB= "fed7c7";
    public static String LuStyle_BUTTON_BG_DISABLE_SUB= "00000000";

    public static String LuStyle_BUTTON_BORDER_WIDTH_SUB="1";
    public static String LuStyle_BUTTON_BORDER_COLOR_SUB= LuStyle_COLOR_MAIN1;
    public static String LuStyle_BUTTON_BORDER_COLOR_DISABLE_SUB= LuStyle_COLOR_WEAK1;

    //全局方案 辅助色号2
    public static String LuStyle_BUTTON_FONT_COLOR_SUB2= LuStyle_COLOR_WEAK3;
    public static String LuStyle_BUTTON_FONT_COLOR_HIGHLIGHT_SUB2= LuStyle_COLOR_WEAK3;
    public static String LuStyle_BUTTON_FONT_COLOR_DISABLE_SUB2= "00000000";

    public static String LuStyle_BUTTON_BG_NORMAL_SUB2= "00000000";
    public static String LuStyle_BUTTON_BG_HIGHLIGHT_SUB2= "f6f8fa";
    public static String LuStyle_BUTTON_BG_DISABLE_SUB2= "00000000";


    //全局表格
    public static float LuStyle_FORM_HEIGHT=50;
    public static float LuStyle_FORM_LINE_HEIGHT=1;

    public static String LuStyle_FORM_LINE_COLOR=LuStyle_COLOR_WEAK1;


    //输入框
    public static String LuStyle_FORM_INPUT_PLACEHOLDER_COLOR=LuStyle_COLOR_NORMAL2;
    public static String  LuStyle_FORM_INPUT_FONT_COLOR=LuStyle_COLOR_MAIN2;
    public static float LuStyle_FORM_INPUT_FONT_SIZE=LuStyle_FONT_SIZE_MAIN2;


    //表格
    public static float LuStyle_FORM_LINE_MARGIN_LEFT =15;
    public static float LuStyle_FORM_INPUT_MARGIN_LEFT=20;



    /**
     * Builders for button descriptions. Each short overload fixes the height, font size and corner
     * radius from the fields above and passes its frame to the full overload of the same colour
     * scheme.
     */
    public static class Button{
        //常用用法的按钮，用高度和top 直接获取
        //common!!!
        public static JSONObject JSON_FORMAT_MAIN(String title, String enable,float top){
            float left=LuStyle_BUTTON_MARGIN;
            float right=LuStyle_BUTTON_MARGIN;
            String left_s=left+"";
            String top_s=top+"";
            // The frame is x,y,width,height. For top 100 this gives "15.0,100.0,100%-30.0,44.0":
            // the width is the parent width less both margins, and float concatenation adds ".0"
            // to whole numbers.
            String frameString=left_s+","+top_s+",100%-"+(left+right)+","+LuStyle_BUTTON_HEIGHT;
            //四个常用参数从系统中引用
            return LuStyle.Button.JSON_FORMAT_MAIN(title, enable, LuStyle_BUTTON_FONT_SIZE, frameString, LuStyle_BUTTON_BORDER_RADIUS);
        }
        public static JSONObject JSON_FORMAT_MAIN(String title, String enable,float x,float y,float width){
            // The caller places the button freely, but the height stays LuStyle_BUTTON_HEIGHT. For
            // example, x 0, y 10 and width 200 give "0.0,10.0,200.0,44.0".
            String frameString=x+","+y+","+width+","+LuStyle_BUTTON_HEIGHT;
            //四个常用参数从系统中引用
            return LuStyle.Button.JSON_FORMAT_MAIN(title, enable, LuStyle_BUTTON_FONT_SIZE, frameString, LuStyle_BUTTON_BORDER_RADIUS);
        }

        //定义完全的主色按钮
        public static JSONObject JSON_FORMAT_MAIN(String title,String enable,float font_size,String frameString,String borderRaius){
            // %f writes font_size with six decimals, so 18 becomes "18.000000". The colours come
            // from the MAIN fields as they stand at call time, and borderWidth is always 0. Title
            // and enable go between quotes without escaping, so neither may contain a double quote
            // or backslash if the text is to stay valid JSON.
            return JVUtility.STRING_TO_JSON_OBJECT(String.format("{" +
                    "\"class\":\"archer.view.ArcherButton\"," +
                    "\"frameString\":\"%s\"," +
                    "\"fontColor\":\"%s\"," +
                    "\"fontSize\":\"%f\"," +
                    "\"normalBg\":\"%s\"," +
                    "\"highlightBg\":\"%s\"," +
                    "\"highlightFontColor\":\"%s\"," +
                    "\"disableBg\":\"%s\"," +
                    "\"disableFontColor\":\"%s\"," +
                    "\"borderRadius\":\"%s\"," +
                    "\"borderWidth\":\"0\"," +//特殊主色，无边框
                    "\"title\":\"%s\"," +
                    "\"enable\":\"%s\"}",
                    frameString,
                    LuStyle_BUTTON_FONT_COLOR_MAIN,
                    font_size,
                    LuStyle_BUTTON_BG_NORMAL_MAIN,
                    LuStyle_BUTTON_BG_HIGHLIGHT_MAIN,
                    LuStyle_BUTTON_FONT_COLOR_HIGHLIGHT_MAIN,
                    LuStyle_BUTTON_BG_DISABLE_MAIN,
                    LuStyle_BUTTON_FONT_COLOR_DISABLE_MAIN,
                    borderRaius,
                    title,
                    enable)
            );
        }

        //辅助色的按钮 用top获取
        //common
        public static JSONObject JSON_FORMAT_SUB(String title, String enable,float top){
            float left=LuStyle_BUTTON_MARGIN;
            float right=LuStyle_BUTTON_MARGIN;
            String left_s=left+"";
            String top_s=top+"";
            // Builds the same full-width frame as the main button: the margin on both sides and a
            // top given by the caller.
            String frameString=left_s+","+top_s+",100%-"+(left+right)+","+LuStyle_BUTTON_HEIGHT;
            //四个常用参数从系统中引用
            return LuStyle.Button.JSON_FORMAT_SUB(title, enable, LuStyle_BUTTON_FONT_SIZE, frameString, LuStyle_BUTTON_BORDER_RADIUS);
        }
        public static JSONObject JSON_FORMAT_SUB(String title, String enable,float x,float y,float width){
            // An explicit position, like the main-button overload, with the height fixed at
            // LuStyle_BUTTON_HEIGHT.
            String frameString=x+","+y+","+width+","+LuStyle_BUTTON_HEIGHT;
            //四个常用参数从系统中引用
            return LuStyle.Button.JSON_FORMAT_SUB(title, enable, LuStyle_BUTTON_FONT_SIZE, frameString, LuStyle_BUTTON_BORDER_RADIUS);
        }

        //定义辅助色第一种按钮
        //辅助色
        public static JSONObject JSON_FORMAT_SUB(String title,String enable,float font_size,String frameString,String borderRaius){
            // Has the same keys as the main button, filled from the SUB colours. It adds
            // borderColor, disableBorderColor and borderWidth at the end, and borderColor takes
            // its value from LuStyle_BUTTON_FONT_COLOR_SUB. The same unescaped-quote rule applies
            // to title and enable.
            return JVUtility.STRING_TO_JSON_OBJECT(String.format("{" +
                            "\"class\":\"archer.view.ArcherButton\"," +
                            "\"frameString\":\"%s\"," +
                            "\"fontColor\":\"%s\"," +
                            "\"fontSize\":\"%f\"," +
                            "\"normalBg\":\"%s\"," +
                            "\"highlightBg\":\"%s\"," +
                            "\"highlightFontColor\":\"%s\"," +
                            "\"disableBg\":\"%s\"," +
                            "\"disableFontColor\":\"%s\"," +
                            "\"borderRadius\":\"%s\"," +
                            "\"title\":\"%s\"," +
                            "\"enable\":\"%s\"," +
                            "\"borderColor\":\"%s\"," +
                            "\"disableBorderColor\":\"%s\"," +
                            "\"borderWidth\":\"%s\"}",
                    frameString,
                    LuStyle_BUTTON_FONT_COLOR_SUB,
                    font_size,
                    LuStyle_BUTTON_BG_NORMAL_SUB,
                    LuStyle_BUTTON_BG_HIGHLIGHT_SUB,
                    LuStyle_BUTTON_FONT_COLOR_HIGHLIGHT_SUB,
                    LuStyle_BUTTON_BG_DISABLE_SUB,
                    LuStyle_BUTTON_FONT_COLOR_DISABLE_SUB,
                    borderRaius,
                    title,
                    enable,
                    LuStyle_BUTTON_FONT_COLOR_SUB,
                    LuStyle_BUTTON_BORDER_COLOR_DISABLE_SUB,
                    LuStyle_BUTTON_BORDER_WIDTH_SUB)
            );
        }


        //定义辅助色第二种按钮
        //蓝色系列
        //辅助色 2 不用边框
        public static JSONObject JSON_FORMAT_SUB2(String title,String enable,float font_size,String frameString,String borderRaius){
            // The only SUB2 builder, so callers supply the font size, frame and radius themselves.
            // borderWidth is always 0, and no border colours are written.
            return JVUtility.STRING_TO_JSON_OBJECT(String.format("{" +
                            "\"class\":\"archer.view.ArcherButton\"," +
                            "\"frameString\":\"%s\"," +
                            "\"fontColor\":\"%s\"," +
                            "\"fontSize\":\"%f\"," +
                            "\"normalBg\":\"%s\"," +
                            "\"highlightBg\":\"%s\"," +
                            "\"highlightFontColor\":\"%s\"," +
                            "\"disableBg\":\"%s\"," +
                            "\"disableFontColor\":\"%s\"," +
                            "\"borderRadius\":\"%s\"," +
                            "\"title\":\"%s\"," +
                            "\"enable\":\"%s\"," +
                            "\"borderWidth\":\"0\"}",
                    frameString,
                    LuStyle_BUTTON_FONT_COLOR_SUB2,
                    font_size,
                    LuStyle_BUTTON_BG_NORMAL_SUB2,
                    LuStyle_BUTTON_BG_HIGHLIGHT_SUB2,
                    LuStyle_BUTTON_FONT_COLOR_HIGHLIGHT_SUB2,
                    LuStyle_BUTTON_BG_DISABLE_SUB2,
                    LuStyle_BUTTON_FONT_COLOR_DISABLE_SUB2,
                    borderRaius,
                    title,
                    enable)
            );
        }
    }

    /**
     * Count-down buttons that look like the main or sub buttons but name a different view class.
     */
    public static class CountDown{
        public static JSONObject JSON_FORMAT(String title, String enable,String frameString){
            // The font size is a fixed 13 rather than LuStyle_BUTTON_FONT_SIZE. The frame string
            // is passed through unchanged.
            JSONObject jsonObject=LuStyle.Button.JSON_FORMAT_MAIN(title, enable, 13, frameString, LuStyle_BUTTON_BORDER_RADIUS);
            try{
                // put replaces the "class" value written by the button builder, so every colour
                // and border key stays. A JSONException is ignored, and the object is returned as
                // it stands.
                jsonObject.put("class","extra.view.LuCountDownButton");
            }catch(JSONException e){

            }
            return jsonObject;
        }
        public static JSONObject JSON_FORMAT_SUB(String title, String enable,String frameString){
            // The same swap as above, starting from the sub-colour button, so the border keys are
            // kept.
            JSONObject jsonObject=LuStyle.Button.JSON_FORMAT_SUB(title, enable, 13, frameString, LuStyle_BUTTON_BORDER_RADIUS);
            try{
                jsonObject.put("class","extra.view.LuCountDownButton");
            }catch(JSONException e){

            }
            return jsonObject;
        }
    }


    /**
     * Builds a form view whose child rows share one set of default styles.
     */
    public static class Form{


        //全局表格
        public static float LINE_MARGIN_LEFT =15;
        //表格
        public static float INPUT_MARGIN_LEFT=20;
        /**
         * These equal LuStyle_COLOR_NORMAL2, LuStyle_COLOR_MAIN2 and LuStyle_FONT_SIZE_MAIN2 but
         * are separate literals, so changing the palette fields does not change them.
         */
        public static String INPUT_PLACEHOLDER_COLOR="9dacb6";
        public static float FONT_SIZE=15;
        public static String FONT_COLOR="13334d";


        //表格+输入框
        //common!!!
        public static JSONObject JSON_FORMAT(float leftWidth, JSONArray jsonArray){
            // A null array counts as one row, so the form still gets one row's height. An empty
            // array gives zero rows and a height of 0.0.
            int childViewCount=1;
            if(jsonArray!=null){
                childViewCount=jsonArray.length();
            }
            // The width left for the input after both line margins, the left label and the input
            // margin. With leftWidth 80 it is 15*2+80+20 = 130, giving "100%-130.0".
            String inputWidth="100%-"+(LINE_MARGIN_LEFT*2+leftWidth+INPUT_MARGIN_LEFT);

            // The frame uses INPUT_MARGIN_LEFT as its y and the row count times
            // LuStyle_FORM_HEIGHT as its height, so three rows give "0,20.0,100%,150.0".
            // defaultChildProperty holds the styling shared by the rows; leftWidth and fontSize
            // use %f.
            JSONObject jsonObject=JVUtility.STRING_TO_JSON_OBJECT(String.format("{" +
                            "\"class\":\"extra.view.LuFormView\"," +
                            "\"frameString\":\"%s\"," +
                            "\"defaultChildProperty\":{" +
                            "\"placeholderColor\":\"%s\"," +
                            "\"leftWidth\":\"%f\"," +
                            "\"inputWidth\":\"%s\"," +
                            "\"fontSize\":\"%f\"," +
                            "\"fontColor\":\"%s\"" +
                            "}" +
                            "}",

                    "0,"+INPUT_MARGIN_LEFT+",100%,"+(childViewCount*LuStyle_FORM_HEIGHT),
                    INPUT_PLACEHOLDER_COLOR,
                    leftWidth,
                    inputWidth,
                    FONT_SIZE,
                    FONT_COLOR)
            );

            // The rows are attached after parsing because they are already a JSONArray rather than
            // text.
            putChild(jsonObject,jsonArray);
            return jsonObject;
        }


    }


    /**
     * Builds one input-row description. Its colours and sizes come from the enclosing form's
     * defaultChildProperty rather than being set here.
     */
    public static class InputView{

        //输入框
        //使用时建议直接使用父view的样式
        public static JSONObject JSON_FORMAT(String leftTitle,String placeHolder,String keyboardType){
            // type defaults to "0" when the caller does not give one.
            return  JSON_FORMAT(leftTitle,placeHolder,keyboardType,"0");
        }
        public static JSONObject JSON_FORMAT(String leftTitle,String placeHolder,String keyboardType,String type){
            // Built by concatenation, not String.format. Each argument sits between quotes
            // unescaped, so none may contain a double quote or backslash.
            return  JVUtility.STRING_TO_JSON_OBJECT("{" +
                    "\"class\":\"extra.view.LuInputView\"," +
                    "\"leftTitle\":\""+leftTitle+"\"," +
                    "\"placeholder\":\""+placeHolder+"\"," +
                    "\"keyboardType\":\""+keyboardType+"\"," +
                    "\"type\":\""+type+"\"}"
            );
        }
    }


    public static class BottomView{
        public static JSONObject JSON_FORMAT(String frameString,JSONArray jsonArray){
            // Only the class and frame go into the text. The children are attached afterwards by
            // putChild.
            String jsonString=String.format("{" +
                            "\"class\":\"extra.view.LuButtonWrapper\"," +
                            "\"frameString\":\"%s\"}",
                    frameString);
            JSONObject jsonObject=JVUtility.STRING_TO_JSON_OBJECT(jsonString);
            // Attaches the caller's array as childViews.
            putChild( jsonObject,jsonArray);
            return jsonObject;
        }
    }



    /**
     * Sets childViews on the given object in place. In org.json, a null array removes the key
     * rather than storing null. A JSONException is printed and swallowed, leaving the object as it
     * was.
     */
    public static void putChild(JSONObject jsonObject,JSONArray jsonArray){
        try{
            jsonObject.put("childViews",jsonArray);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }



}
