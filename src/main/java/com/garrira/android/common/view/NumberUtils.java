/*
 * Parses strings into numbers with a fallback default, builds formatters on top of DecimalFormat,
 * and writes money amounts in Chinese capital numerals. Each parse method goes through BigDecimal,
 * so decimal and exponent notation are accepted, while blanks, padding and words fall back to the
 * default. Formatters are built as buildPattern, then newFormatter, then DecimalFormatter. Their
 * String overload parses with parseDecimal and returns input it cannot parse unchanged, which is
 * what most format helpers here rely on. toChineseAmount converts the amount to fen and maps each
 * digit to a unit, aligned from the right.
 */
package com.garrira.android.common.view;

import com.garrira.android.util.helper.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberUtils {
    /**
     * BigDecimal rejects strings that Double.parseDouble accepts, such as "NaN", "Infinity" or "
     * 1.5" with spaces, so those return defaultValue. "1e3" parses to 1000.0.
     */
    public static double parseDouble(String d, double defaultValue) {
        if (StringUtils.isEmpty(d)) {
            return defaultValue;
        } else {
            try {
                BigDecimal bigDecimal = new BigDecimal(d);
                return bigDecimal.doubleValue();
            } catch (Exception e) {
                return  defaultValue;
            }
        }
    }

    /**
     * intValue drops any fraction and keeps only the low 32 bits. "12.9" gives 12, and
     * "3000000000" wraps to -1294967296 rather than falling back to the default.
     */
    public static int parseInt(String i, int defaultValue) {
        if (StringUtils.isEmpty(i)) {
            return defaultValue;
        } else {
            try {
                BigDecimal bigDecimal = new BigDecimal(i);
                return bigDecimal.intValue();
            } catch (Exception e) {
                return  defaultValue;
            }
        }
    }

    public static float parseFloat(String f, float defaultValue) {
        if (StringUtils.isEmpty(f)) {
            return defaultValue;
        } else {
            try {
                BigDecimal bigDecimal = new BigDecimal(f);
                // floatValue gives Infinity, not the default, when the value is too large for a
                // float.
                return bigDecimal.floatValue();
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }

    /**
     * The default may be null, which DecimalFormatter.format(String) and toChineseAmount use to
     * spot input that does not parse.
     */
    public static BigDecimal parseDecimal(String bigDecimal, BigDecimal defaultValue) {
        if (StringUtils.isEmpty(bigDecimal)) {
            return defaultValue;
        } else {
            try {
                return new BigDecimal(bigDecimal);
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }

    /**
     * Wraps a single DecimalFormat, which is not synchronized, so one instance should not be used
     * from several threads at once.
     */
    public static class DecimalFormatter {
        private DecimalFormat formatter = null;

        private DecimalFormatter(DecimalFormat formatter) {
            this.formatter = formatter;
        }

        public String format(double number) {
            return formatter.format(number);
        }

        public String format(Number number) {
            return (null == number)? null : formatter.format(number);
        }

        public String format(String str) {
            BigDecimal num = parseDecimal(str, null);
            // Formatting the parsed BigDecimal through the Number overload avoids going through
            // double. Input that does not parse is returned as given.
            return (null == num) ? str : format(num);
        }

        /**
         * These wrappers only forward to the format overload that matches the parameter type.
         */
        public String formatAmount(String amount) {
            return format(amount);
        }

        public String formatValue(double value) {
            return format(value);
        }

        public String formatDouble(double value) {
            return format(value);
        }

        public String formatNumber(Number number) {
            return format(number);
        }

        public String formatNumber(String number) {
            return format(number);
        }
    }

    public static DecimalFormatter newFormatter(String pattern, boolean roundDown) {
        DecimalFormat formatter = new DecimalFormat(pattern);
        // The rounding mode is set explicitly because DecimalFormat defaults to HALF_EVEN. With
        // "0.00", 1.235 as a BigDecimal becomes "1.24" under HALF_UP and "1.23" under DOWN.
        formatter.setRoundingMode((roundDown) ? RoundingMode.DOWN : RoundingMode.HALF_UP);
        return new DecimalFormatter(formatter);
    }

    /**
     * Formmatter for Number with "scale" decimals, group thousands if group set to TRUE
     * @param scale how many decimals to show
     * @param trim TRUE - pad with 0 to "scale" decimals, FALSE - show at most "scale" decimals
     * @param group TRUE - group thousands
     * @return a formatter instance
     */
    public static DecimalFormatter getFormatter(int scale, boolean trim, boolean group) {
        return getFormatter(scale, trim, group, false);
    }

    public static DecimalFormatter getFormatter(int scale, boolean trim, boolean group, boolean roundDown) {
        return newFormatter(buildPattern(scale, trim, group), roundDown);
    }

    /**
     * Despite the javadoc naming, trim=true pads with '0' and trim=false uses '#', which drops
     * trailing zeros. For example, scale 2 with trim and group gives ",##0.00", scale 1 without
     * either gives "0.#", and scale 0 gives only ",##0" or "0".
     */
    private static String buildPattern(int scale, boolean trim, boolean group) {
        int c = (trim) ? '0' : '#';

        StringBuffer pattern = new StringBuffer();
        for (int i = 0; i < scale; ++i) {
            if (i == 0) {
                pattern.append(".");
            }
            pattern.append((char) c);
        }
        // The integer part is put in front after the fraction is built, so no decimal point
        // appears when the scale is 0.
        return pattern.insert(0, (group)? ",##0" : "0").toString();
    }

    public static DecimalFormatter getFormatter(int scale, boolean trim) {
        return getFormatter(scale, trim, true);
    }

    public static String toChineseAmount(String source){
        String result = source;
        BigDecimal num = NumberUtils.parseDecimal(result, null);
        if(num != null){
            // Scaling by 100 works in fen. longValue then drops anything past two decimals, so
            // "1.239" becomes 123.
            num = num.multiply(new BigDecimal(100));
            long dig = num.longValue();
            String digStr = String.valueOf(Math.abs(dig));
            String capStr = "";
            final String capNumber = "零壹贰叁肆伍陆柒捌玖";
            final String capDigital = "万仟佰拾亿仟佰拾万仟佰拾元角分";
            // capDigital has 15 units, so digit strings of up to 15 digits (13 integer digits plus
            // jiao and fen) are converted, and longer ones return the source unchanged.
            if(digStr.length() < 16){
                int capBegin = capDigital.length() - digStr.length();
                boolean lastIsZero = false;
                // The last digit is aligned with 分, the one before it with 角, and so on. For
                // "1005.3" the digits are "100530", starting at 仟, which gives 壹仟, then a pending
                // zero, then 零伍元 and 叁角, with the final zero dropped, for 壹仟零伍元叁角.
                for(int i = 0, j = capBegin ; i < digStr.length() ; i ++, j ++){
                    char one = digStr.charAt(i);
                    if(one == '0'){
                        lastIsZero = true;
                        // Zeros write nothing except the 亿, 万 and 元 units, which are always kept.
                        // A zero run before a later non-zero digit becomes a single 零.
                        if(capDigital.charAt(j) == '亿' || capDigital.charAt(j) == '万' || capDigital.charAt(j) == '元'){
                            capStr += capDigital.charAt(j);
                            lastIsZero = false;
                        }
                    }else{
                        if(lastIsZero){
                            capStr += "零";
                            lastIsZero = false;
                        }
                        // Subtracting 48, the code of '0', turns the digit character into an index
                        // into capNumber.
                        capStr = capStr + capNumber.charAt(one - 48) + capDigital.charAt(j);
                    }
                }
                if (capStr.length() == 0) {
                    // For a zero amount every digit is skipped, so the result is set to 零元 and
                    // then becomes 零元整.
                    capStr = "零元";
                }
                if (capStr.endsWith("元")) {
                    capStr += "整";
                }
                // When the whole 万 group is zero both units are written. For example, 100000000
                // builds 壹亿万元 and this step turns it into 壹亿元整.
                capStr = capStr.replaceAll("亿万", "亿");
                return (dig < 0 ? "负" : "") + capStr;
            }else{
                return result;
            }
        }
        return result;
    }

    public static String formatTwoDecimals(String str) {
        // The pattern is ",##0.##", so "1234.5" gives "1,234.5" and "abc" comes back unchanged.
        return NumberUtils.getFormatter(2,  false).format(str);
    }

    public static String formatNumber(Number number) {
        // The pattern is "0.#" with no grouping, so 1234.56 gives "1234.6". A null number gives
        // null.
        return NumberUtils.getFormatter(1, false, false, false).format(number);
    }

    public static String formatOneDecimal(Number number) {
        // The pattern is ",##0.#", so 1234.56 gives "1,234.6".
        return NumberUtils.getFormatter(1, false).format(number);
    }

    public static String formatOneDecimal(String number) {
        return NumberUtils.getFormatter(1, false).format(number);
    }

    /**
     * Format decimal like ,##0.00# to remove needless tailing 0("user friendly format")
     * @param number the decimal to format
     * @return formatted string, null if number is null
     */
    public static String formatTrimmed(Number number) {
        // The pattern shows two or three decimals. 5 formats as "5.00" and is cut to "5", 5.1
        // stays "5.10", and 5.1234 gives "5.123".
        final String pattern = ",##0.00#";
        final String pointZeroZero = ".00";
        final String comma = ".";
        final boolean roundDown = false;
        String str = NumberUtils.newFormatter(pattern, roundDown).format(number);
        return (StringUtils.isNotEmpty(str) && str.endsWith(pointZeroZero)) ? str.substring(0, str.lastIndexOf(comma)) : str;
    }

    /**
     * Format decimal string like ,##0.00 to remove needless tailing 0("user friendly format")
     * @param number the decimal string to format
     * @return formatted string, "number" itself if it can't be parsed
     */
    public static String formatTrimmedString(String number) {
        final String pattern = ",##0.00";
        final String pointZeroZero = ".00";
        final String comma = ".";
        final boolean roundDown = false;
        // Uses the String overload, so "1234" gives "1,234.00" and is cut to "1,234", while input
        // that does not parse is returned as it came in.
        String str = NumberUtils.newFormatter(pattern, roundDown).format(number);
        return (StringUtils.isNotEmpty(str) && str.endsWith(pointZeroZero)) ? str.substring(0, str.lastIndexOf(comma)) : str;
    }

    public static String formatDecimal(String str) {
        final String pattern = ",##0.00";
        final boolean roundDown = false;
        // Always two decimals with grouping, so "1234.5" gives "1,234.50".
        return NumberUtils.newFormatter(pattern, roundDown).format(str);
    }

    /**
     * Rounding the decimal string to the given precision
     * @param number the number to round
     * @param trim False for remove tailing zeros, "100.00" will be formatted as "100"
     * @return result string, null if number is empty, "number" if number can't be parsed
     */
    public static String formatWithScale(String number, boolean trim) {
        int scale;
        if (StringUtils.isEmpty(number)) {
            return null;
        }

        int dec = number.indexOf(".");
        if (dec > 0) {
            // The scale is the number of characters after the first '.', which keeps the input's
            // own precision. "1234.50" gives scale 2, so trim=true returns "1,234.50" and
            // trim=false returns "1,234.5".
            scale = number.length() - number.indexOf(".") - 1;
        } else {
            scale = 0;
        }

        return NumberUtils.getFormatter(scale, trim).format(number);
    }

    public static DecimalFormatter toSpecificDigitFormatter(int scale, boolean trim) {
        // Same as getFormatter(scale, trim), which groups thousands and rounds HALF_UP.
        return getFormatter(scale, trim);
    }
}
