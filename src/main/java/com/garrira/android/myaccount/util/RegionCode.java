/*
 * Each of the three regions has a letter code, a two-digit numeric code and a Chinese display
 * name. The static lookups convert a display name to either code, or a letter code to the numeric
 * code, and return "" when no match is found.
 */
package com.garrira.android.myaccount.util;

public enum RegionCode {
    HK("HK", "01", "香港"),
    MC("MC", "02", "澳门"),
    TW("TW", "03", "台湾");

    private String code;
    private String numericCode;
    private String displayName;

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    RegionCode(String code, String numericCode, String displayName) {
        this.code = code;
        this.numericCode = numericCode;
        this.displayName = displayName;
    }

    /**
     * Matching is exact; a null or unknown name returns "" rather than null.
     */
    public static String codeByDisplayName(String displayName) {
        for (RegionCode r : RegionCode.values()) {
            if (r != null && r.displayName != null && r.displayName.equals(displayName)) {
                return r.code;
            }
        }
        return "";
    }

    /**
     * 根据中文显示内容获取对应的数字编码
     */
    public static String numericCodeByDisplayName(String displayName) {
        for (RegionCode r : RegionCode.values()) {
            if (r != null && r.displayName != null && r.displayName.equals(displayName)) {
                return r.numericCode;
            }
        }
        return "";
    }

    /**
     * 根据英文编码获取对应的数字编码
     */
    public static String numericCodeByCode(String code){
        // Matching is case-sensitive: "MC" gives "02", but "mc" or null gives "".
        for(RegionCode r : RegionCode.values()){
            if(r != null && r.code != null && r.code.equals(code)){
                return r.numericCode;
            }
        }
        return "";
    }
}
