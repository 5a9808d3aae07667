/*
 * Holds the default server addresses as mutable statics that AppInitializer.setServerUrls can
 * override at runtime, plus shared DecimalFormat patterns for prices, percentages and zero-padded
 * codes.
 */
package com.zalderel.quote;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public final class Constants2 {
	public static String serverUrl = "http://203.0.113.10:8922/kesb_req";
    public static String hotUrl="http://www.rd.quote.example/hot";
    public static String zxUrl="http://www.zx.quote.example:8080";
	/**推荐地址*/
	public static String recommendUrl = "http://203.0.113.20/hot/jsonapi/recommand.php?start=0&from=1";
	public static String indexPath="/index.html#/all";

    /**
     * The static block below sets HALF_UP rounding, so 1.125 formats as 1.13 instead of the
     * HALF_EVEN result 1.12; defaultPriceFormat refers to this same object.
     */
    static DecimalFormat priceFormat = new DecimalFormat("#0.00");
    static
    {
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * Pads to six digits, so 1 becomes 000001.
     */
    public static final DecimalFormat SIX_NUMBER_FORMATTER = new DecimalFormat("000000");
    public static final DecimalFormat defaultPriceFormat = priceFormat;
    public static final DecimalFormat percentFormat   = new DecimalFormat("#0.00%");
    public static final DecimalFormat INTEGER_FORMAT = new DecimalFormat("###0");
    /**
     * Positive values get an explicit plus sign: 1.5 becomes +1.50 and -1.5 becomes -1.50.
     */
    public static final DecimalFormat signedPriceFormat = new DecimalFormat("+#0.00;-#0.00");
    public static final DecimalFormat signedPercentFormat = new DecimalFormat("+#0.00%;-#0.00%");

    public static final DecimalFormat AH_INT_FORMAT = new DecimalFormat("#0");//不保留小数
    public static final DecimalFormat TWO_NUMBER_FORMATTER = new DecimalFormat("000000");
    /**
     * Pads to eight digits, so 123 becomes 00000123.
     */
    public static final DecimalFormat HK_LOWEST_NUMBER_FORMATTER = new DecimalFormat("00000000");

    /**
     * Unlike the #0.00 patterns, this one drops the leading zero, so 0.5 formats as .50.
     */
    public static final DecimalFormat FORMAT_TWO = new DecimalFormat("#.00");
}
