/*
 * Static helpers turn raw quote fields into display text and colors: digit strings gain date or
 * time separators, scaled numbers become fixed decimals, volumes get unit suffixes, and
 * comparisons pick ThemeColors colors. The three pick methods walk one shared tree over scale,
 * market index and code prefix to choose two or three decimals, so a security gets matching
 * precision in each; isDisplayable walks a similar tree to decide whether it is shown. No state is
 * kept between calls.
 */
package com.zalderel.quote.util;

import com.zalderel.quote.Constants2;
import com.zalderel.quote.ThemeColors;
import com.zenvatix.lib.utils.StringUtil;
import com.zenvatix.lib.utils.Utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class QuoteFormat extends Utils {

	/**
	 * Maps "0" to "2" and "1" to "1"; any other value gives an empty string, and null throws
	 * NullPointerException.
	 */
	static public String convertStatus(String status) {
		String rStatus = "";
		if (status.equals("0"))rStatus = "2";
		else if (status.equals("1")) rStatus = "1";
		return rStatus;
	}
	
	/**
	 * Only 8-character input is split, e.g. "12345678" becomes "1234-56-78"; other lengths give an
	 * empty string.
	 */
	public static String formatDate(String date) {
		String dd = "";
		if (date.length()==8) {
			dd = date.substring(0, 4)+"-"+date.substring(4, 6)+"-"+date.substring(6, 8);
		}
		return dd;
	}
	
	/**
	 * An 8-character value is padded with a leading zero to nine, then only the first six
	 * characters are shown, e.g. "93000000" becomes "093000000" and then "09:30:00"; other lengths
	 * give an empty string.
	 */
	public static String formatTime(String time) {
		String tt = "";
		if (time.length()==8) {
			time ="0"+time;
			tt = time.substring(0,2) +":"+time.substring(2, 4)+":"+time.substring(4, 6);
		} else if (time.length()==9) {
			tt = time.substring(0,2) +":"+time.substring(2, 4)+":"+time.substring(4, 6);
		}
		
		return tt;
	}
	
	
	/**
	 * 8 characters give "1234-56-78" from "12345678", 6 characters give "1234-56" from "123456",
	 * anything else an empty string.
	 */
	public static String formatDateOrMonth(String date) {
		String dd = "";
		if (date.length() == 8) {
			dd = date.substring(0, 4)+"-"+date.substring(4, 6)+"-"+date.substring(6, 8);
		} else if (date.length() == 6) {
			dd = date.substring(0, 4)+"-"+date.substring(4, 6);
		}
		return dd;
	}

	/**
	 * Drops the last field: 8 characters keep the first six as "1234-56", 6 characters only the
	 * first four as "1234".
	 */
	public static String formatYearMonth(String date) {
		String dd = "";
		if (date.length()==8) {
			dd = date.substring(0, 4)+"-"+date.substring(4, 6);
		} else if (date.length()==6) {
			dd = date.substring(0, 4);
		}
		return dd;
	}

	/**
	 * a1 is the reference, e.g. a1 10.0 and a2 10.5 give upColor; equal values give defaultColor.
	 */
	public static int compareColor(double a1, double a2) {
		int color;
		if (a2 > a1) {
			color = ThemeColors.getInstance().upColor;
		} else if (a2 < a1) {
			color = ThemeColors.getInstance().downColor;
		} else {
			color = ThemeColors.getInstance().defaultColor;
		}
		return color;
	}

	/**
	 * NaN fails both comparisons and gets downColor.
	 */
	public static int signColor(double a2) {
		int color;
		if (a2 > 0.0) {
			color = ThemeColors.getInstance().upColor;
		} else if (a2 == 0.0) {
			color = ThemeColors.getInstance().defaultColor;
		} else {
			color = ThemeColors.getInstance().downColor;
		}
		return color;
	}

	/**
	 * Treats the input as scaled by 10000, e.g. "123400" becomes 12.34 and "12.34"; null or empty
	 * gives "0.00", a non-numeric string throws NumberFormatException.
	 */
	public static String formatPrice(String price) {
		DecimalFormat df = new DecimalFormat("#0.00");
		String resultStr = "0.00";
		if (!(price == null || price.equals(""))) {
			Double dbRes = Double.parseDouble(price);
			// Negative zero also passes, since -0.0 == 0.0.
			if (dbRes == 0.0) {
				resultStr = "0.00";
			} else {
				dbRes /= 10000.0;
				resultStr = df.format(dbRes);
			}
		}
		return resultStr;
	}

	/**
	 * Divides by 1,000,000 and formats with Constants2.signedPercentFormat; null or empty gives
	 * "--", zero the literal "+0.00%".
	 */
	public static String formatVolume(String price) {
		String resultStr = "--";
		if (!(price == null || price.equals(""))) {
			Double dbRes = Double.parseDouble(price);
			if (dbRes == 0.0)
				resultStr = "+0.00%";
			else
				resultStr = Constants2.signedPercentFormat.format(dbRes / 1000000);
		}
		return resultStr;
	}

	/**
	 * now is an hhmm integer; 9:00 to 11:30 and 13:00 to 15:30 pass, ends included, e.g. 1130 and
	 * 1530 are true, 1131 and 1200 false.
	 */
	public static boolean isTradingTime(int now) {
		int hour = now / 100;
		int minute = now % 100;
		return (9 <= hour && hour < 11) || (13 <= hour && hour < 15) ||
				(hour == 11 && minute <= 30) || (hour == 15 && minute <= 30);
	}

	/**
	 * Below 10000 the count is whole, up to 100000000 it is divided by 10000, beyond by 100000000,
	 * e.g. 123456 gives "12.35万手"; NaN fails every test and reaches the last branch.
	 */
	public static String formatVolumeHands(double vol) {//格式化成手
		if (vol <= 0.00) {
			return String.format("%.0f", vol) + "手";
		} else if (0 < vol && vol < 10000) {
			return String.format("%.0f", vol) + "手";

		} else if (vol >= 10000 && vol < 100000000) {
			return String.format("%.2f", vol / 10000) + "万手";
		} else {
			return String.format("%.2f", vol / 100000000) + "亿手";
		}
	}

	/**
	 * Only the minute is padded, e.g. 930 gives "9:30" and 905 gives "9:05".
	 */
	public static String formatMinutes(int now) {
		int hour = now / 100;
		int minute = now % 100;
		if (minute < 10) {
			return hour + ":0" + minute;
		} else {
			return hour + ":" + minute;
		}
	}



	/**
	 * Scales 1, 16, 17, 18 and 21, a null index and indexes outside 1 to 6 and 21 keep
	 * Constants2.defaultPriceFormat; indexes 5 and 6 always get the new three-decimal HALF_UP
	 * format.
	 */
	static public DecimalFormat pickPriceFormat(String marketIndex, String marketCode, int scale) {
		DecimalFormat formatPrice;
		formatPrice = Constants2.defaultPriceFormat;
		DecimalFormat threeDecimalPattern = new DecimalFormat("#0.000");
		threeDecimalPattern.setRoundingMode(RoundingMode.HALF_UP);
		switch (scale) {
			case 1:
			case 16:
			case 17:
			case 18:
			case 21:
				break;
			default:
				if (marketIndex != null) {
					switch (marketIndex) {
						case "1":
						case "3":
						case "2":
						case "4":
						case "21":
							// Leaving here for codes of two characters or fewer keeps substring(2,
							// 3) below from running past the end.
							if (marketCode == null || marketCode.length() <= 2) {
								formatPrice = threeDecimalPattern;
								break;
							}
							String f1 = marketCode.substring(0, 1);
							String f2 = marketCode.substring(1, 2);
							String f3 = marketCode.substring(2, 3);
							// "0" keeps the default only with third character "0" or "2", "3" with
							// second "0" or "9", "6" with third "0", "1" or "3", and "B" always;
							// "2", "9" and other characters get three decimals, e.g. "300123"
							// keeps two while "612345" and "159001" get three.
							switch (f1) {
								case "0":	// 深市主板
									switch (f3) {
										case "0":	// 000
										case "2":	// 002
											break;
										default:
											formatPrice = threeDecimalPattern;
									}
									break;
								case "2":	// 深市B股
									switch (f3) {
										case "0":	// 200
											formatPrice = threeDecimalPattern;
											break;
										default:
											formatPrice = threeDecimalPattern;
									}
									break;
								case "3":	// 创业板
									switch (f2) {
										case "0":	// 30x
											break;
										case "9":	// 39x
											break;
										default:
											formatPrice = threeDecimalPattern;
									}
									break;
								case "6":	// 上证A股
									switch (f3) {
										case "0":	// 600
											break;
										case "1":	// 601
											break;
										case "3":	// 603
											break;
										default:
											formatPrice = threeDecimalPattern;
									}
									break;
								case "9":	// 上证B股
									formatPrice = threeDecimalPattern;
									break;
								case "B":
									break;
								default:
									formatPrice = threeDecimalPattern;
							}
							break;
						case "6":
						case "5":
							formatPrice = threeDecimalPattern;
							break;
					}
				}
		}
		return formatPrice;
	}

	/**
	 * Same tree as pickPriceFormat, with Constants2.signedPriceFormat as default and an explicitly
	 * signed alternative, e.g. 1.5 gives "+1.500", -1.5 "-1.500" and 0 "+0.000".
	 */
	static public DecimalFormat pickChangeFormat(String marketIndex, String marketCode, int scale) {
		DecimalFormat formatPrice;
		formatPrice = Constants2.signedPriceFormat;
		DecimalFormat threeDecimalPattern = new DecimalFormat("+#0.000;-#0.000");
		threeDecimalPattern.setRoundingMode(RoundingMode.HALF_UP);
		switch (scale) {
			case 1:
			case 16:
			case 17:
			case 18:
			case 21:
				break;
			default:
				if (marketIndex != null) {
					switch (marketIndex) {
						case "1":
						case "3":
						case "2":
						case "4":
						case "21":
							if (marketCode == null || marketCode.length() <= 2) {
								formatPrice = threeDecimalPattern;
								break;
							}
							String f1 = marketCode.substring(0, 1);
							String f2 = marketCode.substring(1, 2);
							String f3 = marketCode.substring(2, 3);
							switch (f1) {
								case "0":	// 深市主板
									switch (f3) {
										case "0":	// 000
										case "2":	// 002
											break;
										default:
											formatPrice = threeDecimalPattern;
									}
									break;
								case "2":	// 深市B股
									switch (f3) {
										case "0":	// 200
											formatPrice = threeDecimalPattern;
											break;
										default:
											formatPrice = threeDecimalPattern;
									}
									break;
								case "3":	// 创业板
									switch (f2) {
										case "0":	// 30x
											break;
										case "9":	// 39x
											break;
										default:
											formatPrice = threeDecimalPattern;
									}
									break;
								case "6":	// 上证A股
									switch (f3) {
										case "0":	// 600
											break;
										case "1":	// 601
											break;
										case "3":	// 603
											break;
										default:
											formatPrice = threeDecimalPattern;
									}
									break;
								case "9":	// 上证B股
									formatPrice = threeDecimalPattern;
									break;
								case "B":
									break;
								default:
									formatPrice = threeDecimalPattern;
							}
							break;
						case "6":
						case "5":
							formatPrice = threeDecimalPattern;
							break;
					}
				}
		}
		return formatPrice;
	}

	/**
	 * Returns a pattern string, not a format, from the same tree: "#,##0.00" by default,
	 * "#,##0.000" where the price methods pick three decimals; e.g. 1234567.5 under the default
	 * reads "1,234,567.50".
	 */
	static public String pickVolumePattern(String marketIndex, String marketCode, int scale) {
		String formatMillion = "#,##0.00";
		switch (scale) {
			case 1:
			case 16:
			case 17:
			case 18:
			case 21:
				break;
			default:
				if (marketIndex != null) {
					switch (marketIndex) {
						case "1":
						case "3":
						case "2":
						case "4":
						case "21":
							if (marketCode == null || marketCode.length() <= 2) {
								formatMillion = "#,##0.000";
								break;
							}
							String f1 = marketCode.substring(0, 1);
							String f2 = marketCode.substring(1, 2);
							String f3 = marketCode.substring(2, 3);
							switch (f1) {
								case "0":	// 深市主板
									switch (f3) {
										case "0":	// 000
										case "2":	// 002
											break;
										default:
											formatMillion = "#,##0.000";
									}
									break;
								case "2":	// 深市B股
									switch (f3) {
										case "0":	// 200
											formatMillion = "#,##0.000";
											break;
										default:
											formatMillion = "#,##0.000";
									}
									break;
								case "3":	// 创业板
									switch (f2) {
										case "0":	// 30x
											break;
										case "9":	// 39x
											break;
										default:
											formatMillion = "#,##0.000";
									}
									break;
								case "6":	// 上证A股
									switch (f3) {
										case "0":	// 600
											break;
										case "1":	// 601
											break;
										case "3":	// 603
											break;
										default:
											formatMillion = "#,##0.000";
									}
									break;
								case "9":	// 上证B股
									formatMillion = "#,##0.000";
									break;
								case "B":
									break;
								default:
									formatMillion = "#,##0.000";
							}
							break;
						case "6":
						case "5":
							formatMillion = "#,##0.000";
							break;
					}
				}
		}
		return formatMillion;
	}

	/**
	 * Scales 16, 17, 18, 22 and 23 return true at once, while 1 and 21 are checked like others. A
	 * null index, an index outside 1 to 4 and 21, or a null, empty or two-character code gives
	 * false.
	 */
	static public boolean isDisplayable(String marketIndex, String marketCode, int scale) {
		boolean displayable = true;
		switch (scale) {
			case 16:
			case 17:
			case 18:
			case 22:
			case 23:
				break;
			default:
				if (marketIndex != null) {
					switch (marketIndex) {
						case "1":
							// After the fall-through, "000001" takes the "0"/"0" branch below,
							// which changes nothing, so it stays false.
							if (marketCode != null && !StringUtil.isEmpty(marketCode)) {
								switch (marketCode) {
									case "000001":
										displayable = false;
										break;
								}
							}
							// falls through to the code check shared with the other markets
						case "3":
						case "2":
						case "4":
						case "21":
							if (marketCode == null || StringUtil.isEmpty(marketCode)) {
								displayable = false;
								break;
							}
							if (marketCode == null || marketCode.length() <= 2) {
								displayable = false;
								break;
							}
							String f1 = marketCode.substring(0, 1);
							String f2 = marketCode.substring(1, 2);
							String f3 = marketCode.substring(2, 3);
							// Unlike the pick methods, "39x" codes and first character "B" are
							// hidden while "9" is shown; "2" shows only with third character "0",
							// e.g. "200123" but not "212345".
							switch (f1) {
								case "0":	// 深市主板
									switch (f3) {
										case "0":	// 000
										case "2":	// 002
											break;
										default:
											displayable = false;
									}
									break;
								case "2":	// 深市B股
									switch (f3) {
										case "0":	// 200
											displayable = true;
											break;
										default:
											displayable = false;
									}
									break;
								case "3":	// 创业板
									switch (f2) {
										case "0":	// 30x
											break;
										default:
											displayable = false;
									}
									break;
								case "6":	// 上证A股
									switch (f3) {
										case "0":	// 600
											break;
										case "1":	// 601
											break;
										case "3":	// 603
											break;
										default:
											displayable = false;
									}
									break;
								case "9":	// 上证B股
									break;
								default:
									displayable = false;
							}
							break;
						case "6":
						case "5":
							displayable = false;
							break;
						default:
							displayable = false;
							break;
					}
				} else {
					// The break leaves the scale switch.
					displayable = false;
					break;
				}
		}
		return displayable;
	}


}
