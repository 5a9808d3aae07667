/*
 * Lists the form control kinds, each with a string code and a display label; getValue returns the
 * code, not the label.
 */
package com.garrira.android.v2.app.finance.model;

public enum FormControlType {
    BUTTON("0", "按钮"),
    TEXT("1", "文本"),
    RADIO("2", "单选"),
    INPUTRANGE("3", "输入区间"),
    CHECKBOX("4", "复选框")
    ;

    /**
     * Package-private and not final, so code in this package can read or change it directly.
     */
    String code;
    String label;

    FormControlType(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() { return this.code; }
    public String getValue() { return getCode(); }
}
