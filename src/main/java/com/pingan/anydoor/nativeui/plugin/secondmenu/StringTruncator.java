/*
 * Shortens a string to a width budget in which non-ASCII characters count double. Null, empty and
 * short strings are returned as they are.
 */
package com.pingan.anydoor.nativeui.plugin.secondmenu;

import java.io.UnsupportedEncodingException;

/**
 * 截取字符串类
 */
public final class StringTruncator
{
    /**
     * 按给定的规则进行字符串截取
     * 
     * 规则：多字节字符(如中文)按两个长度计算
     * 
     * @param str 字符串
     * @param bit 字符总长度
     * @return 处理后的字符串
     * */
    public static String truncate(String str, int bit) throws UnsupportedEncodingException
    {
        // 如果传入的字符串为null或者为空不再处理直接返回
        if (!("".equals(str)) && str != null)
        {
            // 按默认编码取字节后以UTF-8重新解码
            str = new String(str.getBytes(), "UTF-8");
            // j is the remaining budget. It drops by one extra for each multi-byte char kept. With
            // bit 10, eight CJK chars keep five, and eleven ASCII letters keep nine.
            int j = bit - 1;
            int maxEngCharBit = 6; // 超过此长度才截取
            // Only strings of eight or more chars are cut. If bit is 1 or less, such strings
            // become empty.
            if (maxEngCharBit < (str.length() - 1))
            {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < j && i < str.length(); i++)
                {
                    char tmp = str.charAt(i);
                    sb.append(tmp);
                    // 中文算两个
                    if (isMultiByte(tmp))
                    {
                        j--;
                    }
                }
                str = sb.toString();
            }
        }

        return str;
    }

    /**
     * 是否多字节
     * @param character Character
     * @return 是否多字节
     * 
     * @throws UnsupportedEncodingException
     */
    private static boolean isMultiByte(char character) throws UnsupportedEncodingException
    {
        // True when the char's UTF-8 form needs more than one byte, as for CJK ideographs. ASCII
        // encodes to one byte.
        String tmp = String.valueOf(character);
        return tmp.getBytes("UTF-8").length > 1;
    }
}
