/*
 * Static helpers that merge the latest real-time quote or minute records into the series held by a
 * ChartsEntity, and that build a price-versus-index comparison line pair. Day, week and month
 * candles and volume sticks are picked by periodicity codes 3, 4 and 5, and the live bar is either
 * appended or put in place of the last bar when their dates match. Minute lines and volumes are
 * spliced at the first incoming minute record: getAreaLineData and getNonAreaLineData find the
 * price and average series, and assignLineData writes them back onto the line entities. The
 * builders call add and remove on the lists returned by the ChartsEntity getters or passed in by
 * the caller. The build* and getDateValues methods at the end only delegate.
 */
package com.zalderel.quote.market.kline;

import android.content.Context;

import com.zalderel.quote.R;
import com.zalderel.quote.ThemeColors;
import com.zalderel.quote.entity.ChartsEntity;
import com.zenvavo.convert.MinuteCounter;
import com.zenvavo.entity.ColoredStickEntity;
import com.zenvavo.entity.DateValueEntity;
import com.zenvavo.entity.IStickEntity;
import com.zenvavo.entity.LineEntity;
import com.zenvavo.entity.ListChartData;
import com.zenvavo.entity.OHLCEntity;
import com.zenvavo.entity.kline.ResMinEntity;
import com.zenvatix.lib.entity.QuotationEntity;
import com.zenvatix.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KlineDataBuilder {

    private static Map<String, ChartsEntity> entityCache = new HashMap<String, ChartsEntity>();

    /**
     * Market "2" splits on the first character of the stock code, market "1" always gives one
     * fixed code, and any other market, or a null or empty code under market "2", yields null.
     */
    public static String getIndexCode(String mkt, String code) {
        String indexCode = null;
        if ("2".equals(mkt)) {
            if (!StringUtil.isNull(code) && !StringUtil.isEmpty(code)) {
                if ("3".equals(code.substring(0, 1))) {
                    indexCode = "399006"; // 创业板指数
                } else {
                    indexCode = "399001"; // 深圳成指
                }
            }
        } else if ("1".equals(mkt)) {
            indexCode = "000001";
        }

        return indexCode;
    }

    /**
     * Follows the same market and first-character rules as getIndexCode, so the name and code it
     * returns belong to the same index; the context is only used to read string resources.
     */
    public static String getIndexName(Context context, String mkt, String code) {
        String indexName = null;
        if ("2".equals(mkt)) {
            if (!StringUtil.isNull(code) && !StringUtil.isEmpty(code)) {
                if ("3".equals(code.substring(0, 1))) {
                    indexName = context.getResources().getString(R.string.kwl_market_cy_index); // 创业板指数
                } else {
                    indexName = context.getResources().getString(R.string.kwl_market_sz_index); // 深圳成指
                }
            }
        } else if ("1".equals(mkt)) {
            indexName = context.getResources().getString(R.string.kwl_market_sh_index);
        }

        return indexName;
    }

    /**
     * 根据K线线段列表获取K线面积线
     */
    public static List<DateValueEntity> getAreaLineData(List<LineEntity<DateValueEntity>> lines) {
        // Stays null when no displayed line has the area flag set; if several do, the later one in
        // the list wins, because each match overwrites list.
        List<DateValueEntity> list = null;
        if (lines != null && lines.size() != 0) {
            for (LineEntity<DateValueEntity> line : lines) {
                if (line != null && line.isDisplay()) {
                    if (line.isDisplayArea()) {
                        list = line.getLineData();
                    }
                }
            }
        }

        return list;
    }

    /**
     * 根据K线线段列表获取K线非面积线
     */
    public static List<DateValueEntity> getNonAreaLineData(List<LineEntity<DateValueEntity>> lines) {
        // Mirror of getAreaLineData: takes the last displayed line whose area flag is off, and
        // returns null if there is none.
        List<DateValueEntity> list = null;
        if (lines != null && lines.size() != 0) {
            for (LineEntity<DateValueEntity> line : lines) {
                if (line != null && line.isDisplay()) {
                    if (!line.isDisplayArea()) {
                        list = line.getLineData();
                    }
                }
            }
        }

        return list;
    }

    // 用当前最新分钟走势数据更新
    public static List<LineEntity<DateValueEntity>> appendMinuteLines(ChartsEntity chartsEntity, int periodicity, List<ResMinEntity> minuteData) {
        List<LineEntity<DateValueEntity>> rmvLineData = null;

        if (chartsEntity != null) {
            List<LineEntity<DateValueEntity>> entityLines = null;
            // Only periodicity 1 loads the minute lines; for any other value entityLines stays
            // null, both lookups below return null, and the method returns null.
            if (periodicity == 1) {
                if (null == chartsEntity.getMinLines()) {
                    return rmvLineData;
                }

                entityLines = chartsEntity.getMinLines();
            }

            List<DateValueEntity> priceData = getAreaLineData(entityLines);
            List<DateValueEntity> aveData = getNonAreaLineData(entityLines);

            if (priceData != null && aveData != null && priceData.size() > 0 && aveData.size() > 0) {
                // A last point dated 0 returns null without touching either series.
                if (priceData.get(priceData.size() - 1).getDate() == 0) {
                    return rmvLineData;
                } else {
                    // The splice runs only when the first minute record has the same time as the
                    // last plotted point; e.g. last point time 100 and records 100, 101 remove the
                    // old 100 point and add fresh 100 and 101 points to both series. Otherwise the
                    // series are reassigned unchanged.
                    if (null != minuteData && minuteData.size() > 0
                            && priceData.get(priceData.size() - 1).getDate() == minuteData.get(0).getTIME()) {
                        // The price and average series are trimmed together so they stay the same
                        // length and keep matching times.
                        priceData.remove(priceData.size() - 1);
                        aveData.remove(aveData.size() - 1);

                        for (ResMinEntity data : minuteData) {
                            priceData.add(new DateValueEntity(data.getUPMP(), data.getTIME()));
                            aveData.add(new DateValueEntity(data.getPJJG(), data.getTIME()));
                        }
                    }

                    rmvLineData = assignLineData(entityLines, priceData, aveData);
                }
            }
        }

        return rmvLineData;
    }

    /**
     * Returns null when the entity or its quote is missing; otherwise it always returns a list
     * ending with the bar for the quote date.
     */
    public static List<OHLCEntity> buildOhlcSeries(ChartsEntity chartsEntity, int periodicity) {
        List<OHLCEntity> ohlcList = null;
        if (chartsEntity != null && null != chartsEntity.getQuoteEntity()) {
            int rtDate = chartsEntity.getQuoteEntity().getDATE();
            switch (periodicity) {
                case 3:
                    ohlcList = chartsEntity.getDayOHLC();
                    break;
                case 4:
                    ohlcList = chartsEntity.getWeekOHLC();
                    break;
                case 5:
                    ohlcList = chartsEntity.getMonthOHLC();
                    break;
            }

            // Periodicities other than 3, 4 and 5, or a missing stored series, fall back to an
            // empty list that gets just the live bar.
            if (null == ohlcList) {
                ohlcList = new ArrayList<OHLCEntity>();
            }

            // Defaulting lastDate to rtDate sends an empty list into the replace branch, where the
            // remove is skipped, so it ends up with exactly one bar.
            int lastDate = rtDate;
            if (ohlcList.size() > 0) {
                lastDate = ohlcList.get(ohlcList.size() - 1).getDate();
            }

            QuotationEntity quoteEntity = chartsEntity.getQuoteEntity();
            double open = quoteEntity.getJRKP();
            double high = quoteEntity.getZGCJ();
            double low = quoteEntity.getZDCJ();
            double close = quoteEntity.getZJCJ();

            // Fallback chain for a non-positive open: first getZJCJ, then getZRSP; e.g. JRKP 0 and
            // ZJCJ 10.5 give open 10.5.
            if (open <= 0) {
                open = chartsEntity.getQuoteEntity().getZJCJ();// 当前价格
            }

            if (open <= 0) {
                open = chartsEntity.getQuoteEntity().getZRSP();// 前日收价
            }
            if (close <= 0) {
                close = chartsEntity.getQuoteEntity().getZRSP();
            }
            // High and low fall back to the already corrected close, so a quote with only ZRSP set
            // makes a flat bar at that price.
            if (high <= 0) {
                high = close;
            }
            if (low <= 0) {
                low = close;
            }

            // A new date appends a bar; the same date drops the last bar and re-adds it with the
            // latest prices.
            if (rtDate != lastDate) {
                ohlcList.add(new OHLCEntity(open, high, low, close, rtDate));
            } else {
                if (ohlcList.size() > 0) {
                    ohlcList.remove(ohlcList.size() - 1);
                }

                ohlcList.add(new OHLCEntity(open, high, low, close, rtDate));
            }
        }

        return ohlcList;
    }

    /**
     * Same pattern as buildOhlcSeries, with periodicity 3, 4 or 5 selecting the stored volume
     * series and the quote date deciding append versus replace.
     */
    public static ListChartData<ColoredStickEntity> buildVolumeSeries(ChartsEntity chartsEntity, int periodicity, String mkt) {
        ListChartData<ColoredStickEntity> volList = null;

        if (null != chartsEntity && null != chartsEntity.getQuoteEntity()) {
            int rtDate = chartsEntity.getQuoteEntity().getDATE();
            switch (periodicity) {
                case 3:
                    volList = chartsEntity.getDayVolumes();
                    break;
                case 4:
                    volList = chartsEntity.getWeekVolumes();
                    break;
                case 5:
                    volList = chartsEntity.getMonthVolumes();
                    break;
            }

            if (null == volList) {
                volList = new ListChartData<ColoredStickEntity>();
            }

            int lastDate = rtDate;
            if (volList.size() > 0) {
                lastDate = volList.get(volList.size() - 1).getDate();
            }

            int colorTemp = ThemeColors.getInstance().klineDefaultColor;
            // The stick colour compares getZJCJ with getZRSP: higher gives the up colour, lower
            // the down colour, equal the default.
            if (chartsEntity.getQuoteEntity().getZJCJ() > chartsEntity.getQuoteEntity().getZRSP()) {
                colorTemp = ThemeColors.getInstance().klineUpColor;
            } else if (chartsEntity.getQuoteEntity().getZJCJ() < chartsEntity.getQuoteEntity().getZRSP()) {
                colorTemp = ThemeColors.getInstance().klineDownColor;
            } else {
                colorTemp = ThemeColors.getInstance().klineDefaultColor;
            }

            double volume = 0;
            // Only market "1" with SECU_TYPE 1 keeps getCJSL as it is; every other case divides it
            // by 100, e.g. 12,300 becomes 123.
            if ("1".equals(mkt) && 1 == chartsEntity.getQuoteEntity().getSECU_TYPE()) {
                volume = chartsEntity.getQuoteEntity().getCJSL();
            } else {
                volume = chartsEntity.getQuoteEntity().getCJSL() / 100L;
            }

            if (rtDate != lastDate) {
                volList.add(new ColoredStickEntity(volume, 0, rtDate, colorTemp));
            } else {
                if (volList.size() > 0) {
                    volList.remove(volList.size() - 1);
                }
                volList.add(new ColoredStickEntity(volume, 0, rtDate, colorTemp));
            }
        }

        return volList;
    }

    /**
     * Every line in oldList, hidden or shown, gets areaList or nonAreaList by its area flag, and
     * the same line objects are returned in a new list in their original order; oldList must not
     * be null, since the loop iterates it directly.
     */
    public static List<LineEntity<DateValueEntity>> assignLineData(List<LineEntity<DateValueEntity>> oldList, List<DateValueEntity> areaList,
            List<DateValueEntity> nonAreaList) {
        List<LineEntity<DateValueEntity>> lineList = new ArrayList<LineEntity<DateValueEntity>>();

        for (LineEntity<DateValueEntity> e : oldList) {
            if (e.isDisplayArea()) {
                e.setLineData(areaList);
                lineList.add(e);
            } else {
                e.setLineData(nonAreaList);
                lineList.add(e);
            }
        }

        return lineList;
    }

    /**
     * Returns null for a missing entity or quote, for periodicity other than 1 or 3, for a missing
     * or empty stored series, or when its last stick is dated 0.
     */
    public static ListChartData<ColoredStickEntity> appendMinuteVolumes(ChartsEntity chartsEntity, int periodicity, List<ResMinEntity> minuteData, String mkt) {
        ListChartData<ColoredStickEntity> volList = null;
        if (null == chartsEntity || null == chartsEntity.getQuoteEntity()) {
            return null;
        }

        if (periodicity == 1) {
            if (null == chartsEntity.getMinVolumes()) {
                return null;
            }

            volList = chartsEntity.getMinVolumes();
        } else if (periodicity == 3) {
            if (null == chartsEntity.getMin5DVolumes()) {
                return null;
            }

            volList = chartsEntity.getMin5DVolumes();
        }

        if (null == volList) {
            return null;
        }

        if (null != volList && volList.size() > 0) {
            int date = volList.get(volList.size() - 1).getDate();
            if (date == 0) {
                return null;
            }
        } else {
            return null;
        }

        // Sticks are spliced only when the first minute record's time equals the last stick's
        // date; otherwise the stored series is returned as it was.
        if (null != minuteData && minuteData.size() > 0) {
            int date = volList.get(volList.size() - 1).getDate();
            if (date == minuteData.get(0).getTIME()) {
                volList.remove(volList.size() - 1);

                for (ResMinEntity data : minuteData) {
                    int color;
                    double qty = data.getMQTY();
                    double qty_t = data.getZDMSL();
                    // A record counts as up when getZDMSL is at least half of getMQTY; e.g. MQTY
                    // 1000 with ZDMSL 500 gives 500 <= 500, so the up colour.
                    if ((qty * 0.5) <= qty_t) {
                        color = ThemeColors.getInstance().upColor;
                    } else {
                        color = ThemeColors.getInstance().downColor;
                    }

                    // Same volume scaling rule as buildVolumeSeries, with a floating-point divide
                    // by 100.0.
                    if ("1".equals(mkt) && 1 == chartsEntity.getQuoteEntity().getSECU_TYPE()) {
                        volList.add(new ColoredStickEntity(data.getMQTY(), 0, data.getTIME(), color));
                    } else {
                        volList.add(new ColoredStickEntity(data.getMQTY() / 100.0, 0, data.getTIME(), color));
                    }

                }
            }
        }

        return volList;
    }

    /**
     * Returns the scaled index line first and the stock line second, or an empty list when either
     * input is null or empty; it removes entries from closeList and indexData, so callers see
     * those lists shortened.
     */
    public static List<LineEntity<DateValueEntity>> buildCompareLines(int compLineColor, int codeLineColor, List<IStickEntity> closeList,
            List<OHLCEntity> indexData, int rtDate) {
        List<LineEntity<DateValueEntity>> lineList = new ArrayList<LineEntity<DateValueEntity>>();
        /** 对比线进行坐标转换 */
        LineEntity<DateValueEntity> lineEntity = new LineEntity<DateValueEntity>();
        lineEntity.setTitle("stock");
        lineEntity.setLineColor(compLineColor);

        LineEntity<DateValueEntity> lineEntity2 = new LineEntity<DateValueEntity>();
        lineEntity2.setTitle("stock index");
        lineEntity2.setLineColor(codeLineColor);
        lineEntity2.setDisplayArea(false);

        if (null == closeList || null == indexData || closeList.size() <= 0 || indexData.size() <= 0) {
            return lineList;
        }

        int lastDateClose = ((OHLCEntity) closeList.get(closeList.size() - 1)).getDate();
        int lastDateIndex = indexData.get(indexData.size() - 1).getDate();

        // The entry dated rtDate is the live bar and is dropped from each list on its own, so only
        // a list that ends on that date loses an entry.
        if (rtDate == lastDateIndex) {
            indexData.remove(indexData.size() - 1);
        }

        if (rtDate == lastDateClose) {
            closeList.remove(closeList.size() - 1);
        }

        // Removing the live bar can leave closeList or indexData empty, and get(0) below needs at
        // least one entry in each.
        if (closeList.size() <= 0 || indexData.size() <= 0) {
            return lineList;
        }

        // The stock's first price, its close or its open when the close is not positive, divided
        // by the first index close gives the scale factor; e.g. stock 20 and index 2000 give rate
        // 0.01, so an index value of 2100 plots at 21.
        double data = (((OHLCEntity) closeList.get(0)).getClose() > 0) ? ((OHLCEntity) closeList.get(0)).getClose()
                : ((OHLCEntity) closeList.get(0)).getOpen();

        int date = ((OHLCEntity) closeList.get(0)).getDate();

        // The rate is fixed from the first index entry before the trimming below, so later points
        // are scaled against that entry even if it gets removed.
        double rate = data / indexData.get(0).getClose();
        List<DateValueEntity> list = new ArrayList<DateValueEntity>();
        List<DateValueEntity> list2 = new ArrayList<DateValueEntity>();

        // Shorter stock histories follow the index dates and keep at most getMinuteCount(3) index
        // entries; when intNum is zero or negative the loop removes nothing.
        if (closeList.size() < MinuteCounter.getMinuteCount(3) - 1) {
            int intNum = indexData.size() - MinuteCounter.getMinuteCount(3);
            // 去掉最早的多余数据
            for(int i=0;i<intNum;i++){
                indexData.remove(0);
            }

            // closeList 日期唯一， 利用hashMap
            Map<Integer, OHLCEntity> mapObj = new HashMap<Integer, OHLCEntity>();
            // closePrice starts at the first stock price, so index dates before the first stock
            // date are drawn at that price.
            double closePrice = 0;
            for (int i = 0; i < closeList.size(); i++) {
                OHLCEntity entity = (OHLCEntity) closeList.get(i);
                mapObj.put(entity.getDate(), entity);
                if (i == 0) {
                    closePrice = entity.getClose() > 0 ? entity.getClose() : entity.getOpen();;
                }
            }

            for (IStickEntity e : indexData) {
                OHLCEntity ohlcEntity = (OHLCEntity) e;
                double v = (ohlcEntity.getClose() > 0) ? ohlcEntity.getClose() : ohlcEntity.getOpen();
                list2.add(new DateValueEntity((float) (v * rate), ohlcEntity.getDate()));// 转换坐标值

            }

            // For an index date with no stock entry, the last known stock price is carried
            // forward, so both lines have one point per index date.
            for (DateValueEntity value : list2) {
                OHLCEntity entity = mapObj.get(value.getDate());
                if (null != entity) {
                    closePrice = entity.getClose() > 0 ? entity.getClose() : entity.getOpen();
                }
                list.add(new DateValueEntity((float) closePrice, value.getDate()));
            }
            lineEntity2.setLineData(list2);
            lineList.add(lineEntity2);

            lineEntity.setLineData(list);
            lineList.add(lineEntity);

        }else{
            // With a long enough stock history, the stock line uses every close as it is, with no
            // fallback to the open.
            for (IStickEntity entity : closeList) {
                OHLCEntity data1 = (OHLCEntity) entity;

                list.add(new DateValueEntity((float) data1.getClose(), data1.getDate()));
            }

            // An index point is kept only when closeList has an entry with the same date, scaled
            // by rate from the index close; each matching stock entry adds one point.
            for (OHLCEntity id : indexData) {
                for (int i = 0; i < closeList.size(); i++) {
                    OHLCEntity ent = (OHLCEntity) closeList.get(i);
                    if (id.getDate() == ent.getDate()) {
                        list2.add(new DateValueEntity((float) (id.getClose() * rate), id.getDate()));// 转换坐标值
                    }
                }

            }

            lineEntity2.setLineData(list2);
            lineList.add(lineEntity2);

            lineEntity.setLineData(list);
            lineList.add(lineEntity);
        }
        

        return lineList;
    }

    /**
     * The build* wrappers and getDateValues forward their arguments unchanged and return whatever
     * the method they call returns, including null.
     */
    public static List<LineEntity<DateValueEntity>> buildMinLines(ChartsEntity chartsEntity, int periodicity, List<ResMinEntity> minuteData) {
        return appendMinuteLines(chartsEntity, periodicity, minuteData);
    }

    public static ListChartData<ColoredStickEntity> buildMinVolumes(ChartsEntity chartsEntity, int periodicity, List<ResMinEntity> minuteData, String mkt) {
        return appendMinuteVolumes(chartsEntity, periodicity, minuteData, mkt);
    }

    public static List<OHLCEntity> buildOHLC(ChartsEntity chartsEntity, int periodicity) {
        return buildOhlcSeries(chartsEntity, periodicity);
    }

    public static ListChartData<ColoredStickEntity> buildVolumes(ChartsEntity chartsEntity, int periodicity, String mkt) {
        return buildVolumeSeries(chartsEntity, periodicity, mkt);
    }

    public static List<DateValueEntity> getDateValues(List<LineEntity<DateValueEntity>> lines) {
        return getAreaLineData(lines);
    }
}
