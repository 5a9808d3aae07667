/*
 * Gives the number of points a chart category holds: 240 minute slots for categories 1 and 3–5,
 * five days plus one (1201) for category 2, and 100 for any other value.
 */
package com.zenvavo.convert;

/**
 * 各周期分时图的数据个数
 *
 */
public class MinuteCounter {

    public static int getMinuteCount(int Category) {
        int minuteCount = 240; // 分时数据个数
        switch (Category) {
        case 1:
            break;
        case 2:
            minuteCount = getMinuteCount(1) * 5 + 1; // 5日分时数据个数
            break;
        case 3:
        case 4:
        case 5:
            break;
        default:
            minuteCount = 100;
            break;
        }
        return minuteCount;
    }
}
