/*
 * Turns one asset-tendency record into a curve point. getValue parses its asset string,
 * getDisplayText formats that number with a 元 suffix, and getSecondaryText rewrites its yyyy-MM-dd
 * date as month and day.
 */
package com.garrira.android.myaccount.curve;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.widget.curve.CurveItemBase;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBillModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TendencyCurvePoint extends CurveItemBase<AccountBillModel.TendencyData> {

    public TendencyCurvePoint(AccountBillModel.TendencyData raw, int shortDate) {
        super(raw, shortDate);
    }

    @Override
    public int getIndexValue(int shortDate) {
        // Every point reports index 0 whatever the shortDate.
        return 0;
    }

    @Override
    public float getValue() {
        return NumberUtils.parseFloat(value.asset, 0);
    }

    @Override
    public String getSecondaryText(int shortDate) {
        return value.date == null ? "" : formatDate(value.date, "yyyy-MM-dd", "M月d日");
    }

    @Override
    public String formatValue(float floatValue, int shortDate) {
        // When shortDate is 1, the value is rounded to a whole number and formatted with the
        // ",##0元" pattern. Any other shortDate gives two decimals, so 1234.5 becomes 1234.50元.
        return shortDate == 1 ? NumberUtils.newFormatter(",##0元", false).format(Math.round(floatValue)) : String.format("%.2f元", floatValue);
    }

    @Override
    public String getDisplayText(int shortDate) {
        return formatValue(getValue(), shortDate);
    }

    /**
     * Returns date unchanged when any argument is blank or parsing fails. Both formatters use the
     * default locale.
     */
    public static String formatDate(String date, String srcFormat, String tgtFormat) {
        if (!(StringUtils.isBlank(date) || StringUtils.isBlank(srcFormat) || StringUtils.isBlank(tgtFormat))) {
            try {
                Date date1 = new SimpleDateFormat(srcFormat).parse(date);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(tgtFormat);
                return simpleDateFormat.format(date1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

}
