/*
 * Maps each group constant to the exact string the code matches against and converts strings back
 * to constants. Lookup compares with equals, so it is case-sensitive and needs the exact text,
 * hyphens included. Every value is distinct, so at most one constant matches.
 */
package com.garrira.android.v2.app.api.entity.finance;

import java.util.List;

public enum UserGroup {
    DEFAULT("DEFAULT"),
    NEW_USER("NEW_USER"),
    /**
     * Constant names and values can differ. Here the value uses a hyphen, so lookup needs
     * "SP-SCYZ", not the constant's name.
     */
    SP_SCYZ("SP-SCYZ"),
    MOBILE_PRODUCT_TEST("Mobile_Product_Test"),
    INNER_EMPLOYEE("SP-PA"),
    ALL_USERS("ALL_USERS"),
    SP_SMRZ("SP-SMRZ"),
    FA_SECONDARY_MARKET_INVESTOR_GROUP("FA_SECONDARY_MARKET_INVESTOR_GROUP"),
    SP_PAXQD("SP-PAXQD"),
    SP_PAXQD_01("SP-PAXQD-01"),
    /**
     * The value has no textual link to the constant name, so only the value string finds this
     * constant.
     */
    SP_PAXQD_SH("ANONYMOUS_GROUP_1370"),
    PASXYWY("PASXYWY"),
    PASXYWY_NAN("PASXYWY-NAN"),
    PASXYWY_DONG("PASXYWY-DONG"),
    PASXYWY_BEI("PASXYWY-BEI"),
    PASXYWY_ZHONGXI("PASXYWY-ZHONGXI"),
    PASXYWY_BJL("PASXYWY-BJL"),
    PASXYWY_NQ("PASXYWY-NQ"),
    PASXYWY_WQ("PASXYWY-WQ"),
    BXYWB("BXYWB"),
    GDKHB_B2C_XSZ("GDKHB_B2C_XSZ"),
    GDKHB_AYD_XSZ("GDKHB_AYD_XSZ"),
    HNW2014("HNW2014"),
    SP_GDKHB_AEDXSZ("SP-GDKHB_AEDXSZ"),
    SP_GDKHZ("SP-GDKHZ"),
    RANK_01("RANK_01"),
    RANK_02("RANK_02"),
    RANK_03("RANK_03"),
    RANK_04("RANK_04"),
    ANONYMOUS_GROUP_1738("ANONYMOUS_GROUP_1738"),
    ANONYMOUS_GROUP_1730("ANONYMOUS_GROUP_1730");

    private String value;

    private UserGroup(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Scans all constants in declaration order and returns the one whose value equals the input.
     * For example "SP-SCYZ" gives SP_SCYZ, while "SP_SCYZ" or "sp-scyz" gives null. A null input
     * also gives null, because String.equals(null) is false.
     */
    public static UserGroup convertStringToEnum(String value){
        for (UserGroup userGroup : UserGroup.values()) {
            if (userGroup.getValue().equals(value)) {
                return userGroup;
            }
        }
        return null;
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns an array of the same length with
     * one lookup per entry, and unknown strings leave null slots. For example ["NEW_USER", "x"]
     * gives [NEW_USER, null], so callers must null-check each element.
     */
    public static UserGroup[] convertStringToEnum(List<String> values){
        if(values!=null&&values.size()>0){
            UserGroup[] ug=new UserGroup[values.size()];
            for(int i=0;i<values.size();i++){
                ug[i]=convertStringToEnum(values.get(i));
            }
            return ug;
        }
        return null;
    }
}
