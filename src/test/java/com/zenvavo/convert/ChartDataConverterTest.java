/*
 * Feeds single K-line rows to the ChartDataConverter singleton and checks the converted chart
 * entities. Prices arrive as integer strings in ten-thousandths, so "123400" becomes 12.34. The
 * volume field is divided by 100, so "12345" becomes 123.45. A day whose close is below its open
 * gets the second of the three colours set on the converter.
 */
package com.zenvavo.convert;

import static org.junit.Assert.assertEquals;

import com.zenvavo.entity.ColoredStickEntity;
import com.zenvavo.entity.OHLCEntity;
import com.zenvavo.entity.kline.ResKLineEntity;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ChartDataConverterTest {

    /**
     * Every row has high 125000, low 122000, volume 12345 and market "2"; only the open and the
     * close vary.
     */
    private static ResKLineEntity row(String open, String close) {
        ResKLineEntity row = new ResKLineEntity();
        row.DATE = 20240315;
        row.TDOP = open;
        row.MAXP = "125000";
        row.MINP = "122000";
        row.UPMP = close;
        row.MQTY = "12345";
        row.MARKET = "2";
        return row;
    }

    @Test
    public void kRowsBecomeCandlesInYuan() {
        List<OHLCEntity> list = ChartDataConverter.getInstance().toOhlcList(
                Collections.singletonList(row("123400", "124000")));
        OHLCEntity ohlc = list.get(0);
        assertEquals(12.34, ohlc.getOpen(), 1e-4);
        assertEquals(12.5, ohlc.getHigh(), 1e-4);
        assertEquals(12.2, ohlc.getLow(), 1e-4);
        assertEquals(12.4, ohlc.getClose(), 1e-4);
        assertEquals(20240315, ohlc.getDate());
    }

    @Test
    public void dayVolumeOfAFallingDayIsFallColouredHundreds() {
        ChartDataConverter converter = ChartDataConverter.getInstance();
        // The colours are set on the shared singleton. The falling row below must take the second
        // colour, 2.
        converter.setColors(1, 2, 3);
        List<ColoredStickEntity> sticks = converter.toColoredSticks(
                Collections.singletonList(row("125000", "124000")), 3, 0);
        assertEquals(1, sticks.size());
        assertEquals(2, sticks.get(0).getColor());
        // 12345 divided by 100 gives a stick height of 123.45.
        assertEquals(123.45, sticks.get(0).getHigh(), 1e-9);
        assertEquals(20240315, sticks.get(0).getDate());
    }
}
