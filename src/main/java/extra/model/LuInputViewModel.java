package extra.model;

import archer.model.ArcherViewModel;

/**
 * Model of LuInputView: a left title leftWidth wide and an input field inputWidth wide, both in
 * fontSize and fontColor. type "0" is a plain field and "1" a password field.
 */
public class LuInputViewModel extends ArcherViewModel {

    public String type;
    public String leftTitle;
    public String leftWidth;
    public String inputWidth;
    public String fontSize;
    public String fontColor;
    public String placeholder;
    public String placeholderColor;
    public String keyboardType;

    @Override
    public void setDefaultValue() {
        super.setDefaultValue();
        // The same defaults as the input field that this view builds.
        this.type = "0";
        this.leftTitle = "";
        this.fontColor = "000000";
        this.placeholder = "";
        this.keyboardType = "1";
    }
}
