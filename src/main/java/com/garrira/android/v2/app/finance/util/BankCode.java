/*
 * Maps bank codes to a display name plus a drawable and a string resource, with one enum constant
 * per bank. The three static lookups each scan values() in declaration order and compare codes
 * without regard to case. Each returns the matching field of the first match, or null or 0 when no
 * constant carries the code.
 */
package com.garrira.android.v2.app.finance.util;

import com.garrira.android.finance.R;

/**
 * <p>
 * @描述作用： bankcode
 */
public enum BankCode {
    /**
     * Each constant passes its code first and its name second, matching the constructor order.
     * Codes mix digits and letters. QTYH with 9999 is an ordinary entry, and the lookups never
     * fall back to it for an unknown code.
     */
    GSYH("102", "工商银行", R.drawable.bank102, R.string.bank102), NYYH("103", "农业银行", R.drawable.bank103, R.string.bank103), JSYH("105", "建设银行",
            R.drawable.bank105, R.string.bank105), ZXYH("302", "中信银行", R.drawable.bank302, R.string.bank302), MSYH("305", "民生银行", R.drawable.bank305,
            R.string.bank305), PAYH("307", "平安银行", R.drawable.bank307, R.string.bank307), SZFZYH("A00", "深圳发展银行", R.drawable.banka00,
            R.string.banka00), ZSYH("308", "招商银行", R.drawable.bank308, R.string.bank308), GDYH("303", "光大银行", R.drawable.bank303,
            R.string.bank303), PFYH("310", "浦发银行", R.drawable.bank310, R.string.bank310), JTYH("301", "交通银行", R.drawable.bank301,
            R.string.bank301), YZCX("403", "邮政储蓄", R.drawable.bank100, R.string.bank100), ZGYH("104", "中国银行", R.drawable.bank104,
            R.string.bank104), DYYH("502", "东亚银行", R.drawable.bank502, R.string.bank502), GFYH("306", "广发银行", R.drawable.bank306,
            R.string.bank306), HXYH("304", "华夏银行", R.drawable.bank304, R.string.bank304), XYYH("309", "兴业银行", R.drawable.bank309,
            R.string.bank309), SHYH("A01", "上海银行", R.drawable.banka01, R.string.banka01), GZYH("B89", "广州银行", R.drawable.bankb89,
            R.string.bankb89), QTYH("9999", "其他银行", R.drawable.bank9999, R.string.bank9999);
	
    private String name;
    
    private String code;
    
    private int iconRes;
    
    private int stringRes;

    private BankCode(String code, String name, int iconRes, int stringRes) {
        this.code = code;
        this.name = name;
        this.iconRes = iconRes;
        this.stringRes = stringRes;
    }

    public static String getNameByCode(String code) {
        // The code argument must be non-null, because equalsIgnoreCase is called on it. For
        // example, "a00" matches SZFZYH, whose code is "A00".
        for (BankCode bankCode : BankCode.values()) {
            if (code.equalsIgnoreCase(bankCode.getCode())) {
                return bankCode.getName();
            }
        }
        return null;
    }

    /**
     * <p>
     * getIconResByCode(获取银行对应的图片资源)
     */
    public static int getIconResByCode(String code) {
        for (BankCode bankCode : BankCode.values()) {
            if (code.equalsIgnoreCase(bankCode.getCode())) {
                return bankCode.getIconRes();
            }
        }
        // 0 is never a valid Android resource id, so callers can test for it before loading the
        // drawable.
        return 0;
    }
    
    /**
     * <p>
     * getStringResByCode(获取银行对应的StringID)
     */
    public static int getStringResByCode(String code) {
        // This is the same scan as the icon lookup, but it returns the string resource id instead.
        for (BankCode bankCode : BankCode.values()) {
            if (code.equalsIgnoreCase(bankCode.getCode())) {
                return bankCode.getStringRes();
            }
        }
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getStringRes() {
        return stringRes;
    }

   }
