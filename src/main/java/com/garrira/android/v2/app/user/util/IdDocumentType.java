/*
 * Names the identity and proof documents an upload can carry, each with a code equal to its
 * constant name and a display label; fromLabel turns a label back into its code.
 */
package com.garrira.android.v2.app.user.util;

public enum IdDocumentType {
    FRONT("FRONT", "正面"),
    BACK("BACK", "反面"),
    SINGLE("SINGLE", ""),
    ID_FRONT("ID_FRONT", "身份证正面"),
    ID_BACK("ID_BACK", "身份证反面"),
    HOLD_ID("HOLD_ID", "手持身份证照片"),
    HK_MC_PERMIT_FRONT("HK_MC_PERMIT_FRONT", "港澳通行证正面"),
    HK_MC_PERMIT_BACK("HK_MC_PERMIT_BACK", "港澳通行证反面"),
    PASSPORT_ID_FRONT("PASSPORT_ID_FRONT", "护照/身份证正面"),
    ID_BACK_NO_PASSPORT("ID_BACK_NO_PASSPORT", "身份证反面\n(护照不需要上传反面)"),
    HOLD_HK_MC_PERMIT("HOLD_HK_MC_PERMIT", "手持港澳通行证照片"),
    TW_PERMIT_FRONT("TW_PERMIT_FRONT", "台胞证正面"),
    TW_PERMIT_BACK("TW_PERMIT_BACK", "台胞证反面\n(旧版不需要上传反面)"),
    HOLD_TW_PERMIT("HOLD_TW_PERMIT", "手持台胞证照片"),
    BANK_INFO("BANK_INFO", "银行卡账户证明"),
    PHONE_EVIDENCE("PHONE_EVIDENCE", "证明材料"),
    ;

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    private String code;
    private String label;

    IdDocumentType(String code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Returns the code of the first constant, in declaration order, whose label equals the
     * argument exactly, line breaks included; no match, or a null label, gives "". Passing ""
     * returns "SINGLE", the only constant with an empty label.
     */
    public static String fromLabel(String label) {
        for (IdDocumentType type : values()) {
            if (type != null && type.label != null && type.label.equals(label)) {
                return type.code;
            }
        }
        return "";
    }
}
