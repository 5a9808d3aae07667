/*
 * Holds a text input's styling, placeholder, security and clear-button settings.
 * modelDidCreateFromJsonObject turns the numeric keyboardType string into an Android InputType
 * value in keyboardTypeInt.
 */
package archer.model;

import android.text.InputType;

public class ArcherTextFieldModel extends ArcherViewModel{ //继承view

    @Override
    public void setDefaultValue() {
        super.setDefaultValue();
        this.enable = "1";
        this.security = "0";
        this.keyboardType = "1";
        this.placeholder = "";
        this.clearMode = "0";
        this.fontColor = "000000";
        this.disableFontColor = "000000";
    }

    @Override
    protected void modelDidCreateFromJsonObject() {
        super.modelDidCreateFromJsonObject();

        // Only 3, 4, 5 and 8 have their own input types; every other number, including the default
        // "1", gives plain text. Example: "8" gives a number class with the decimal flag. A
        // non-numeric value makes parseInt throw NumberFormatException.
        switch (Integer.parseInt(keyboardType)) {
            case 3:
                keyboardTypeInt = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;
                break;
            case 4:
                keyboardTypeInt = InputType.TYPE_CLASS_NUMBER; //数字键盘
                break;
            case 5:
                keyboardTypeInt = InputType.TYPE_CLASS_PHONE; //电话号码键盘
                break;
            case 8:
                keyboardTypeInt = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL; //小数键盘
                break;
            default:
                keyboardTypeInt = InputType.TYPE_CLASS_TEXT; //默认键盘
                break;
        }

    }

    public String fontSize;
    public String fontColor;
    public String highlightFontColor;

    public String enable;
    public String disableFontColor;
    public String placeholderColor;

    public String text;
    public String placeholder;

    //特有
    public String security; //是否是安全输入(密码)
    public String keyboardType; //键盘的类型
    public String clearMode;  //清除按钮的显示策略

    //由keyboardType换算而来
    public int keyboardTypeInt;
}
