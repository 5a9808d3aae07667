/*
 * Maps each gender to a one-letter code and a Chinese display label. codeByDisplayName looks up
 * the code by its label and returns "" when nothing matches, including for null input.
 */
package com.garrira.android.myaccount.util;

public enum Gender {
    MALE("M", "男"),
    FEMALE("F", "女");

    private String code;
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    Gender(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public static String codeByDisplayName(String displayName) {
        for (Gender g : Gender.values()) {
            if (g != null && g.displayName != null && g.displayName.equals(displayName)) {
                return g.code;
            }
        }
        return "";
    }
}
