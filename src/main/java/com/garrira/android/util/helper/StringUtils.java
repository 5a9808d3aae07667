package com.garrira.android.util.helper;

import org.apache.commons.codec.binary.Base64;
import com.garrira.android.util.Logger;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class StringUtils {
    /**
     * <p>Checks if a CharSequence is empty ("") or null.</p>
     * <p/>
     * <pre>
     * StringUtils.isEmpty(null)      = true
     * StringUtils.isEmpty("")        = true
     * StringUtils.isEmpty(" ")       = false
     * StringUtils.isEmpty("bob")     = false
     * StringUtils.isEmpty("  bob  ") = false
     * </pre>
     *
     * @param cs the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is empty or null
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * <p>Checks if a CharSequence is empty (""), null or whitespace only.</p>
     * <p>Whitespace is defined by {@link Character#isWhitespace(char)}.</p>
     * <pre>
     * StringUtils.isBlank(null)      = true
     * StringUtils.isBlank("")        = true
     * StringUtils.isBlank(" ")       = true
     * StringUtils.isBlank("bob")     = false
     * StringUtils.isBlank("  bob  ") = false
     * </pre>
     *
     * @param cs the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is null, empty or whitespace only
     */
    public static boolean isBlank(CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (Character.isWhitespace(cs.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * <p>Checks if any one of the CharSequences are empty ("") or null.</p>
     * <pre>
     * StringUtils.isAnyEmpty((String) null)    = true
     * StringUtils.isAnyEmpty(null, "foo")      = true
     * StringUtils.isAnyEmpty("", "bar")        = true
     * StringUtils.isAnyEmpty("bob", "")        = true
     * StringUtils.isAnyEmpty("  bob  ", null)  = true
     * StringUtils.isAnyEmpty(" ", "bar")       = false
     * StringUtils.isAnyEmpty("foo", "bar")     = false
     * </pre>
     *
     * @param css the CharSequences to check
     * @return {@code true} if any of the CharSequences are empty or null
     */
    public static boolean isAnyEmpty(CharSequence... css) {
        for (CharSequence cs : css) {
            if (isEmpty(cs))
                return true;
        }
        return false;
    }

    /**
     * <p>Checks if a CharSequence is not empty ("") and not null.</p>
     * <p/>
     * <pre>
     * StringUtils.isNotEmpty(null)      = false
     * StringUtils.isNotEmpty("")        = false
     * StringUtils.isNotEmpty(" ")       = true
     * StringUtils.isNotEmpty("bob")     = true
     * StringUtils.isNotEmpty("  bob  ") = true
     * </pre>
     *
     * @param cs the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is not empty and not null
     */
    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    /**
     * <p>Checks if none of the CharSequences are empty ("") or null.</p>
     * <pre>
     * StringUtils.isNoneEmpty((String) null)    = false
     * StringUtils.isNoneEmpty(null, "foo")      = false
     * StringUtils.isNoneEmpty("", "bar")        = false
     * StringUtils.isNoneEmpty("bob", "")        = false
     * StringUtils.isNoneEmpty("  bob  ", null)  = false
     * StringUtils.isNoneEmpty(" ", "bar")       = true
     * StringUtils.isNoneEmpty("foo", "bar")     = true
     * </pre>
     *
     * @param css the CharSequences to check
     * @return {@code true} if none of the CharSequences are empty or null
     */
    public static boolean isNoneEmpty(CharSequence... css) {
        return !isAnyEmpty(css);
    }

    /**
     * Returns -1 for null, non-numeric or out-of-range input, so a failed parse looks the same as
     * a real "-1".
     */
    public static int toInt(String string) {
        return parseInt(string, -1);
    }

    /**
     * Any exception, including null input or int overflow, yields def after printing the stack
     * trace.
     */
    public static int parseInt(String string, int def) {
        int result = def;
        try {
            result = Integer.parseInt(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * We will parse data for these cases (shorter than 8 characters gives null):
     * 3.20131224 -> 2013-12-24 00:00:00.000 (In China TimeZone)
     * 4.2013122414 -> 2013-12-24 14:00:00.000
     * 5.20131224142030 -> 2013-12-24 14:20:30.000
     * 6. 2014010822 -> 2014-01-08 22:00:00.000
     * 7. 20140208 -> 2014-02-08 00:00:00.000
     *
     * @param date 20031224/2013122414/...
     * @return Calendar define in Asia/Shanghai TimeZone.
     */
    public static Calendar parseCalendar(String date) {
        Calendar result = null;
        // Input shorter than 8 characters returns null, and only the first 14 characters are read.
        if (!StringUtils.isEmpty(date) && date.length() >= 8) {
            StringBuilder sb = new StringBuilder(date);
            // Pads with zeros to 14 digits, so "2013122414" becomes "20131224140000" and the
            // missing minute and second read as 0.
            while (sb.length() < 14) {
                sb.append("0");
            }
            String d = sb.toString();
            // Calendar months are zero-based, hence the -1 on the month. A field that fails to
            // parse becomes -1 through toInt, which the lenient Calendar rolls into the previous
            // unit.
            result = StringUtils.getShanghaiCalendar();
            // Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND
            result.set(toInt(d.substring(0, 4)), toInt(d.substring(4, 6)) - 1, toInt(d.substring(6, 8)), toInt(d.substring(8, 10)), toInt(d.substring(10, 12)), d.length() >= 14 ? toInt(d.substring(12, 14)) : 0);
            // set(...) leaves the milliseconds of the current time in place, so they are cleared
            // to make equal inputs give equal instants.
            result.set(Calendar.MILLISECOND, 0);
        }
        return result;
    }


    /**
     * A new instance on each call, holding the current time in Asia/Shanghai.
     */
    public static Calendar getShanghaiCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    /**
     * Each character in U+4E00..U+9FA5 becomes its lowercase, toneless pinyin, with ü written as
     * v. Other characters are copied unchanged. Null input throws.
     */
    public static String toPinyin(String sourceStr) {
        String result = "";
        int StrLength = sourceStr.length();
        int i;
        try {
            char[] Sp = sourceStr.toCharArray();
            String[] temp_t = new String[Sp.length];
            // 设置汉字拼音输出的格式
            HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
            defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);// 小写
            defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 无音标
            defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
            /**汉语拼音转换，如果不是汉字就原样转换
             * 平常比较常用的
             * HanyuPinyinCaseType.UPPERCASE  大写
             * HanyuPinyinCaseType.LOWERCASE  小写
             * HanyuPinyinToneType.WITHOUT_TONE  无音标  zhong'wen
             * HanyuPinyinToneType.WITH_TONE_MARK  音标符号 zhōng'wén
             * HanyuPinyinToneType.WITH_TONE_NUMBER  数字音标  zhong1'wen2
             */
            for (i = 0; i < StrLength; i++) {
                if (Character.toString(Sp[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    // 判断是汉字  使用汉语拼音包
                    temp_t = PinyinHelper.toHanyuPinyinStringArray(Sp[i], defaultFormat);
                    // A character with several readings contributes only its first.
                    result += temp_t[0];
                } else {
                    // 不是汉字  原样输出
                    result += Character.toString(Sp[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Reads only the first character, so null or empty input throws. Returns the uppercase first
     * letter of its pinyin or of the Latin letter itself; anything else gives "|". For example
     * "3abc" gives "|".
     */
    public static String getFirstLetter(String strword) {
        char word = strword.charAt(0);
        String resultString = null;
        String[] s = PinyinHelper.toHanyuPinyinStringArray(word);
        if (s != null) {
            resultString = "" + s[0].charAt(0);
        } else {
            resultString = "" + word;
        }
        String regex = "[a-zA-Z]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(resultString);
        String letter;
        if (matcher.matches()) {
            letter = resultString.toUpperCase();
        } else {
            letter = "|";
        }
        return letter;
    }

    // 汉字转换为拼音首字母，英文字符不变，特殊字符丢失
    public static String toSimplePinyin(String chinese) {
        // Null or empty gives "".
        if (StringUtils.isEmpty(chinese)) return "";
        StringBuffer pybf = new StringBuffer();
        char[] arr = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < arr.length; i++) {
            Logger.log("NEVER", String.valueOf(arr[i]));
            // Characters above 128 are replaced by the first letter of their pinyin and dropped
            // when they have none. Characters up to 128 are kept. The result is then lowercased
            // and trimmed.
            if (arr[i] > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat);
                    if (temp != null) {
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pybf.append(arr[i]);
            }
        }
        return pybf.toString().toLowerCase().trim();
    }

    /**
     * Null or empty input, or any failure, gives "". The bytes come from the platform default
     * charset, so non-ASCII input hashes by that charset.
     */
    public static String sha256UrlSafe(String input) {
        String result = "";
        try {
            if (StringUtils.isNotEmpty(input)) {
                byte[] inputBytes = input.getBytes();
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                if (md != null) {
                    byte[] sha256 = md.digest(inputBytes);
                    result = Base64.encodeBase64URLSafeString(sha256);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //判断输入的密码强度
    //"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ",",./;\'<>?:\"[]\\{}|~!@#$%^&*()-=+`_"
    public static boolean isStrongPassword(String passwd) {
        if (isEmpty(passwd)) return false;
        boolean result = false;
        int count = 0, alphabet = 0, symbol = 0;
        for (int i = 0; i < passwd.length(); i++) {
            if ("0123456789".indexOf(passwd.charAt(i)) > -1) {
                alphabet = 1;
            } else if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(passwd.charAt(i)) > -1) {
                count = 1;
            } else if (",./;\'<>?:\"[]\\{}|~!@#$%^&*()-=+`_".indexOf(passwd.charAt(i)) > -1) {
                symbol = 1;
            } else { // 有空格等字符
                return result;
            }
        }
        if (alphabet + count + symbol >= 2) {
            result = true;
        }
        return result;
    }

    public static boolean isValidPassword(String passwd) {
        return isStrongPassword(passwd);
    }

    /**
     * An amount as a plain number with two decimals, e.g. "1000" gives "1000.00", so applying it
     * twice changes nothing. Input that is not a number comes back unchanged.
     */
    public static String formatAmount(String amount) {
        try {
            return new BigDecimal(amount.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (Exception e) {
            return amount;
        }
    }

    /** Amount inputs show their upper bound as a hint. */
    public static boolean shouldShowMaxHint() {
        return true;
    }

    /**
     * Empty input gives "0". The fraction is appended or cut off without rounding: "1234567.891"
     * gives "1,234,567.891", or "1,234,567" when needFractional is false.
     */
    public static String formatThousands(String text, boolean needFractional) {
        if (isEmpty(text)) return "0";
        String result = null;
        // Exponent forms such as "1.5e3" are expanded to "1500" first. A value that BigDecimal
        // cannot parse throws NumberFormatException.
        if (text.toUpperCase().contains("E")) {
            text = new BigDecimal(text).toPlainString();
        }
        int index = text.indexOf(".");
        if (index > -1) {
            String[] tokens = text.split("\\.");
            if (needFractional) {
                result = addThousandsSeparators(tokens[0], "") + text.substring(index);
            } else {
                result = addThousandsSeparators(tokens[0], "");
            }
        } else {
            result = addThousandsSeparators(text, "");
        }
        return result;
    }

    /**
     * Peels off three digits per call and prepends them, with a comma, to bak. For example
     * "1234567" goes to ("1234", ",567"), then to ("1", ",234,567"), which gives "1,234,567".
     */
    private static String addThousandsSeparators(String str, String bak) {
        if (str.length() > (str.startsWith("-") ? 4 : 3)) {
            str = addThousandsSeparators(str.substring(0, str.length() - 3), "," + str.substring(str.length() - 3, str.length()) + bak);
        } else return str + bak;
        return str;
    }


    /**
     * Null or unparsable input gives -1.
     */
    public static double toDouble(String number) {
        double result = -1;
        try {
            result = Double.parseDouble(number);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Null equals nothing, not even null, so isNotEqual(null, null) is true.
     */
    public static boolean isEqual(String s1, String s2) {
        return s1 != null && s2 != null && s1.equals(s2);
    }

    public static boolean isNotEqual(String s1, String s2) {
        return !isEqual(s1, s2);
    }

    /**
     * Commas are removed first. Then "007" gives "7" and "000" gives "0". Values such as "0.50" or
     * "00a" keep their zeros.
     */
    public static String stripLeadingZeros(String str) {
        String result = "";
        if (isEmpty(str))
            return result;
        result = str.replaceAll(",", "");
        if (result.matches("^0+[1-9][0-9]*$")) {
            result = result.replaceAll("^0+", "");
        } else if (result.matches("^0+$")) {
            result = "0";
        }
        return result;
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static String emptyToZero(String str) {
        return isEmpty(str) ? "0" : str;
    }

    /**
     * Blank input is returned as given. With no encoding argument, the platform default charset is
     * used. Any decoding exception returns the input unchanged.
     */
    public static String urlDecode(String encode, String... encoding) {
        String decode = encode;
        if (!StringUtils.isBlank(encode)) {
            try {
                decode = (null == encoding || encoding.length < 1) ? URLDecoder.decode(encode) : URLDecoder.decode(encode, encoding[0]);
            } catch (Exception e) {
                // 如果有任何异常返回原值
            }
        }
        return decode;
    }

    /**
     * <p>Splits the provided text into an array, separator specified.
     * This is an alternative to using StringTokenizer.</p>
     *
     * @param str  String to be split, may be null
     * @param separator  Character used to separate tokens
     *
     * @return
     * <ul>
     *   <li>
     *     A String array of tokens; a single empty String
     *     if null String input
     *   </li>
     *   <li>
     *     Blank in the array if null value
     *   </li>
     * </ul>
     */
    public static String[] splitByChar(String str, char separator) {
        // Null gives [""]. Unlike String.split, there is no regex and empty tokens are kept. For
        // example "a,,b," gives ["a", "", "b", ""].
        String[] array;

        final int len = str == null ? 0 : str.length();
        if (len == 0) {
            array = new String[1];
            array[0] = str == null ? "" : str;
            return array;
        }

        int splitCount = 0;
        for (int start = 0; start < len; start++) {
            // start jumps to the separator and the loop's start++ steps past it, so each separator
            // is counted once.
            start = str.indexOf(separator, start);
            if (start == -1) break;
            splitCount++;
        }

        if (splitCount > 0) {
            array = new String[splitCount + 1];
            int startFrom = 0;
            int arrayStartFrom = 0;
            while(startFrom < len) {
                int currentSeparatorIdx = str.indexOf(separator, startFrom);

                if (currentSeparatorIdx == -1) {
                    array[arrayStartFrom++] = str.substring(startFrom, len);
                    break;
                }

                if (startFrom == currentSeparatorIdx) {
                    array[arrayStartFrom++] = "";
                } else {
                    array[arrayStartFrom++] = str.substring(startFrom, currentSeparatorIdx);
                }
                startFrom = ++currentSeparatorIdx;
            }

            // Last String is empty
            if (arrayStartFrom < array.length) {
                array[array.length - 1] = "";
            }
        } else {
            array = new String[1];
            array[0] = str == null ? "" : str;
        }
        return array;
    }

    /**
     * Replace all any character no 0-9
     */
    public static String digitsOnly(String content) {
        // Null throws. Every character other than 0-9 is removed, so "(021) 55-12" gives
        // "0215512".
        String trim = Pattern.compile("[^0-9]").matcher(content).replaceAll("").trim();
        return trim;
    }

    /**
     * The regex is compiled on every call and must match the whole input.
     */
    public static boolean matchesRegex(String regex, String input) {
        return Pattern.compile(regex).matcher(input).matches();
    }

    /**
     * Decodes the string only when it contains backslash-u escape sequences.
     */
    public static String decodeUnicodeIfNeeded(String code) {
        if (code.contains("\\u")) {
            return decodeUnicode(code);
        }
        return code;
    }

    /**
     * unicode2String
     */
    public static String decodeUnicode(String theString) {
        StringBuffer outBuffer = new StringBuffer();
        //Returns an array of strings computed by splitting this string around matches of the given regular expression.
        String[] split = theString.split("\\\\u");
        outBuffer.append(split[0]);
        for (int i = 1; i < split.length; i++) {
            int end = Math.min(4, split[i].length());
            outBuffer.append((char) Integer.parseInt(split[i].substring(0, end), 16));
            outBuffer.append(split[i].substring(end));
        }
        return outBuffer.toString();
    }
}
