/*
 * Formats numbers as plain decimal strings or ints by scaling a BigDecimal. The parse, double,
 * float and BigDecimal entry points all truncate with RoundingMode.DOWN and hand off to the
 * ...Rounded methods. The two decimal formatters force at least one fraction digit. Each
 * ...Rounded method retries with HALF_UP when scaling in the requested mode throws, e.g.
 * UNNECESSARY when digits must be dropped.
 */
package com.garrira.android.v2.fund.about;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalUtils {
    
    /**
     * 解析字符串并格式化小数 向下截取，无法解析时按 0 处理
     */
    public static String formatString(String s, int digits) {
        // Unparsable or null input throws inside the try and the error is swallowed, so it is
        // formatted as 0: formatString("abc", 2) gives "0.00".
        double d = 0.0;
        try {
            d = Double.parseDouble(s);
        } catch (Exception e) {
        }

        return formatDouble(d, digits);
    }

    /**
     * 格式化小数 向下截取
     */
    public static String formatDouble(double d, int digits) {
        return formatDoubleRounded(d, digits, RoundingMode.DOWN);
    }

    /**
     * 格式化小数 向下截取
     */
    public static String formatBigDecimal(BigDecimal b, int digits) {
        return formatBigDecimalRounded(b, digits, RoundingMode.DOWN);
    }

    /**
     * 格式化浮点数为整形
     */
    public static int floatToInt(float f) {
        return floatToIntRounded(f, RoundingMode.DOWN);
    }

    /**
     * 格式化浮点数为整形
     */
    public static int floatToIntRounded(float f, RoundingMode mode) {

        BigDecimal bd;
        try {
            bd = new BigDecimal(f).setScale(0, mode);
        } catch (Exception e) {
            bd = new BigDecimal(f).setScale(0, RoundingMode.HALF_UP);
        }

        System.out.println("" + bd.intValue());
        return bd.intValue();
    }

    /**
     * 格式化小数
     */
    public static String formatDoubleRounded(double d, int digits, RoundingMode mode) {
        if (digits <= 0) {
            // A digit count of zero or less still yields one decimal place, e.g. 5.0 with digits 0
            // gives "5.0".
            digits = 1;
        }
        BigDecimal bd;
        try {
            // Going through Double.toString keeps the short decimal form. 2.3 truncated at scale 1
            // stays "2.3", whereas its exact binary value 2.2999... would truncate to "2.2".
            bd = new BigDecimal(new Double(d).toString()).setScale(digits, mode);
        } catch (Exception e) {
            bd = new BigDecimal(d).setScale(digits, RoundingMode.HALF_UP);
        }
        return bd.toString();
    }

    /**
     * 格式化小数
     */
    public static String formatBigDecimalRounded(BigDecimal b, int digits, RoundingMode mode) {
        if (digits <= 0) {
            digits = 1;
        }
        if (b == null) {
            // Null is treated as zero, so digits 2 gives "0.00".
            b = new BigDecimal(Double.toString(0.00));
        }
        BigDecimal bd;
        try {
            bd = b.setScale(digits, mode);
        } catch (Exception e) {
            bd = b.setScale(digits, RoundingMode.HALF_UP);
        }
        return bd.toString();
    }
}
