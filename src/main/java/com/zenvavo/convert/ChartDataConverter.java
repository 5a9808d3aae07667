/*
 * Converts raw K-line and minute-quote records into chart entities: OHLC candles, colored volume
 * sticks, and per-day minute lines. One shared instance holds state set through setters (rise,
 * fall and flat colors, the market-hours map, the current time and the current chart type), and
 * the conversion methods read that state when they run, so setters must be called before the
 * conversions they should affect. buildMinAllLines chains the minute path: toMinLines groups
 * records into days by DATE, toMinAllLines chooses which days to keep and calls fillMinLines to
 * lay each day out minute by minute over the trading sessions, and mergeMinAllLines joins the days
 * into one entity.
 */
package com.zenvavo.convert;

import com.zenvavo.entity.ColoredStickEntity;
import com.zenvavo.entity.DateValueEntity;
import com.zenvavo.entity.OHLCEntity;
import com.zenvavo.entity.kline.MarketTimeEntity;
import com.zenvavo.entity.kline.MinAllLinesEntity;
import com.zenvavo.entity.kline.MinDataEntity;
import com.zenvavo.entity.kline.MinLinesEntity;
import com.zenvavo.entity.kline.ResKLineEntity;
import com.zenvavo.entity.kline.ResMinEntity;
import com.zenvatix.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图表数据转换器
 *
 */
public final class ChartDataConverter {

    /**
     * Created on the first getInstance call and reused after that, so color and time settings made
     * by one caller apply to every other caller.
     */
    private static ChartDataConverter mInstance;

    /** 市场代码与交易时间的映射表，用于分时图显示 **/
    private Map<String, MarketTimeEntity> marketTimes;
    /** 当前时间，用于分时图显示 **/
    private int currentTime = -1;
    /** 当前分时图类型，用于分时图时间显示 **/
    private int currentType = -1;
    /** 涨的颜色 **/
    private int riseColor = 0xFFFF0000;
    /** 跌的颜色 **/
    private int fallColor = 0xFF00FF00;
    /** 平的颜色 **/
    private int flatColor = 0xFF888888;

    private ChartDataConverter() {
    }

    public static ChartDataConverter getInstance() {
        if (mInstance == null) {
            mInstance = new ChartDataConverter();
        }
        return mInstance;
    }

    /**
     * 设置蜡烛线的颜色
     *
     * @param riseColor
     *            涨的颜色
     * @param fallColor
     *            跌的颜色
     * @param flatColor
     *            平的颜色
     */
    public void setColors(int riseColor, int fallColor, int flatColor) {
        // Colors are read at conversion time, so lists built before this call keep the old colors.
        this.riseColor = riseColor;
        this.fallColor = fallColor;
        this.flatColor = flatColor;
    }

    public void setMarketTimes(Map<String, MarketTimeEntity> marketTimes) {
        // Keyed by the marketType string given to fillMinLines; a null map or a missing key makes
        // fillMinLines use 930–1130 and 1300–1500.
        this.marketTimes = marketTimes;
    }

    public void setCurrentTime(int currentTime) {
        // Times are HHMM integers, e.g. 1415 for 14:15, compared directly with session bounds in
        // fillMinLines; the initial -1 is below any such time.
        this.currentTime = currentTime;
    }

    public void setCurrentType(int currentType) {
        // fillMinLines stops drawing at currentTime only when its chartType argument equals this
        // value.
        this.currentType = currentType;
    }

    /**
     * 将K线原始数据转换为OHLC数据
     * 
     * @param resKLineEntityList
     * @return
     */
    public List<OHLCEntity> toOhlcList(List<ResKLineEntity> resKLineEntityList) {
        // A null input gives an empty list; otherwise each record becomes one OHLCEntity, in input
        // order, with UPMP passed as the close.
        List<OHLCEntity> list = new ArrayList<OHLCEntity>();
        if (resKLineEntityList != null) {
            for (int i = 0; i < resKLineEntityList.size(); i++) {
                float tdop = resKLineEntityList.get(i).getTDOP();//开盘价，当前价/现价
                float maxp = resKLineEntityList.get(i).getMAXP();//最高
                float minp = resKLineEntityList.get(i).getMINP();//最低
                float upmp = resKLineEntityList.get(i).getUPMP();//收盘价/昨收
                double upLmt = resKLineEntityList.get(i).RISE_LMT;//涨停板价格
                double dwnLmt = resKLineEntityList.get(i).RISE_FALL;//跌停板价格
                int date = resKLineEntityList.get(i).getDATE();//日期
                list.add(new OHLCEntity(tdop, maxp, minp, upmp, date, upLmt, dwnLmt));
            }
        }
        return list;
    }

    /**
     * 将分时原始数据按日期分组
     */
    public List<MinLinesEntity> toMinLines(List<ResMinEntity> tkLineEntitiesList, int mode) {
        // Records must arrive with each day's minutes contiguous: a new group starts whenever DATE
        // differs from the previous record, so a DATE that comes back later forms a second group
        // instead of joining the first.
        List<MinLinesEntity> list = new ArrayList<MinLinesEntity>();
        List<MinDataEntity> dataList;
        if (tkLineEntitiesList != null) {
            dataList = new ArrayList<MinDataEntity>();
            int entitiesSize = tkLineEntitiesList.size();
            if (entitiesSize > 0) {
                // Seeded from the first record so the first iteration does not close an empty
                // group.
                int date = tkLineEntitiesList.get(0).getDATE();
                for (int i = 0; i < entitiesSize; i++) {
                    // 如果两条TKLINE分钟数据的DATE不相等，说明是新的一天，生成完整的MinLines对象
                    if (date != tkLineEntitiesList.get(i).getDATE()) {
                        list.add(new MinLinesEntity(date, dataList));
                        // A new list is needed because the finished MinLinesEntity keeps a
                        // reference to the old one.
                        dataList = new ArrayList<MinDataEntity>();
                        date = tkLineEntitiesList.get(i).getDATE();
                    }
                    MinDataEntity minDataEntity = new MinDataEntity();
                    minDataEntity.setTime(tkLineEntitiesList.get(i).getTIME());
                    float upmp = tkLineEntitiesList.get(i).getUPMP();
                    minDataEntity.setMinValue(upmp);
                    float pjPrice = tkLineEntitiesList.get(i).getPJJG();
                    // A zero or negative average price falls back to this minute's UPMP, so the
                    // average line does not drop to zero.
                    if (pjPrice <= 0) {
                        pjPrice = upmp;
                    }
                    minDataEntity.setPjValue(pjPrice);
                    // 成交量
                    double mqty = tkLineEntitiesList.get(i).getMQTY();
                    double zdmsl = tkLineEntitiesList.get(i).getZDMSL();
                    // 默认跌
                    int color = fallColor;
                    // Mode 1 colors by price: TDOP below UPMP is rise, equal is flat, otherwise
                    // fall. Other modes color by volume share: with MQTY 1000, a ZDMSL of 600
                    // gives rise, 500 gives flat and 400 gives fall.
                    if (mode == 1) {
                        if (tkLineEntitiesList.get(i).getTDOP() < tkLineEntitiesList.get(i).getUPMP()) {
                            color = riseColor;
                        } else if (tkLineEntitiesList.get(i).getTDOP() == tkLineEntitiesList.get(i).getUPMP()) {
                            color = flatColor;
                        }
                    } else {
                        if (0.5 * mqty < zdmsl) {
                            color = riseColor;
                        } else if (0.5 * mqty == zdmsl) {
                            color = flatColor;
                        }
                    }
                    minDataEntity.setVolMqty(mqty);
                    minDataEntity.setVolColor(color);
                    dataList.add(minDataEntity);
                    // The last group has no following date change to close it, so it is added here
                    // after its final record; an empty input never enters the loop and yields an
                    // empty list.
                    if (i == entitiesSize - 1) {
                        list.add(new MinLinesEntity(date, dataList));
                    }
                }
            }
        }
        return list;
    }

    /**
     * 根据时间周期截取MinLines并转换为MinAllLines
     * 
     * @param minLines
     * @param categoryIndex
     * @param marketType
     * @param clearTime
     * @param chartType
     * @param closeTime
     * @return
     */
    public List<MinAllLinesEntity> toMinAllLines(List<MinLinesEntity> minLines, int categoryIndex, String marketType,
            String clearTime, int chartType, int closeTime) {
        // Number of days the category spans: category 2 gives 1201 / 240 = 5 by integer division,
        // categories 1, 3, 4 and 5 give 1, and any other value gives 100 / 240 = 0.
        int timePeriod = MinuteCounter.getMinuteCount(categoryIndex) / MinuteCounter.getMinuteCount(1);
        int listIndex = 0;
        // minLines must not be null.
        int listSize = minLines.size();
        // The oldest days are dropped only when there are more days than timePeriod but fewer than
        // twice as many, e.g. 7 days with period 5 start at index 2; 5 days or 10 days keep every
        // day.
        if (listSize - timePeriod > 0 && listSize - timePeriod < timePeriod) {
            listIndex = listSize - timePeriod;
        }
        List<MinAllLinesEntity> allLinesList = new ArrayList<MinAllLinesEntity>();
        // minLines的Date与MinAllLinesEntity的Date一致
        for (int i = listIndex; i < minLines.size(); i++) {
            ArrayList<DateValueEntity> minLine = new ArrayList<DateValueEntity>();
            ArrayList<DateValueEntity> averageLine = new ArrayList<DateValueEntity>();
            ArrayList<ColoredStickEntity> volumeLine = new ArrayList<ColoredStickEntity>();
            // Uses the singleton's marketTimes field rather than a parameter, so setMarketTimes
            // must be called first for non-default hours.
            fillMinLines(marketTimes, minLines.get(i).getDatas(), minLine, averageLine, volumeLine, marketType,
                    clearTime, chartType, closeTime);
            allLinesList.add(new MinAllLinesEntity(minLines.get(i).getDate(), minLine, averageLine, volumeLine));
        }
        return allLinesList;
    }

    /**
     * 将K线原始数据转换为成交量柱
     * 
     * @param lines
     * @param categoryIndex
     * @param flag
     * @return
     */
    public List<ColoredStickEntity> toColoredSticks(List<ResKLineEntity> lines, int categoryIndex, int flag) {
        List<ColoredStickEntity> list = new ArrayList<ColoredStickEntity>();
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                int time = lines.get(i).getTIME();
                String market = lines.get(i).getMARKET();
                // MQTY is divided by 100 unless the record's MARKET is "1" and flag is 1, e.g.
                // MQTY 25000 otherwise becomes 250.0.
                double vol = "1".equals(market) && 1 == flag ? lines.get(i).getMQTY() : lines.get(i).getMQTY() / 100.0;
                int upDown = flatColor;
                // Categories 3 to 5 use DATE instead of TIME as the x value and color by candle
                // direction: TDOP above UPMP is fall, equal or below is rise. All other categories
                // keep TIME and flatColor.
                switch (categoryIndex) {
                case 3:
                case 4:
                case 5:
                    time = lines.get(i).getDATE();
                    upDown = !(lines.get(i).getTDOP() < lines.get(i).getUPMP())
                            && lines.get(i).getTDOP() != lines.get(i).getUPMP() ? fallColor : riseColor;
                    break;
                case 0:
                case 1:
                case 2:
                default:
                    upDown = flatColor;
                    break;
                }

                list.add(new ColoredStickEntity(vol, 0, time, upDown));
            }
        }
        return list;
    }

    /**
     * 综合图表数据转换
     * 
     * @param tkLineEntitiesList
     *            原始数据
     * @param categoryIndex
     *            周期
     * @param marketType
     *            市场类型
     * @param clearTime
     *            清盘时间
     * @param chartType
     *            分时图类型，与当前分时图类型比较
     * @param closeTime
     *            绘制截止时间
     * @param mode
     *            分时图模式
     * @return
     */
    public List<MinAllLinesEntity> buildMinAllLines(List<ResMinEntity> tkLineEntitiesList, int categoryIndex,
            String marketType, String clearTime, int chartType, int closeTime, int mode) {
        /** 将原始数据转换成MinLines形式 **/
        List<MinLinesEntity> minLinesList = toMinLines(tkLineEntitiesList, mode);
        /** 组装 **/
        List<MinAllLinesEntity> minAllLinesList = toMinAllLines(minLinesList, categoryIndex, marketType, clearTime,
                chartType, closeTime);
        /** 合并 **/
        minAllLinesList = mergeMinAllLines(minAllLinesList);

        // Always a one-element list, even for null or empty input, because mergeMinAllLines wraps
        // whatever it receives.
        return minAllLinesList;
    }

    /**
     * 合并同类型的MinAllLinesEntity
     * 
     * @param minAllLinesList
     * @return
     */
    public List<MinAllLinesEntity> mergeMinAllLines(List<MinAllLinesEntity> minAllLinesList) {
        // The input must not be null; its order decides the order of points in the merged lines.
        List<MinAllLinesEntity> minAllLineList = new ArrayList<MinAllLinesEntity>();

        List<DateValueEntity> mergedMinLine = new ArrayList<DateValueEntity>();
        List<DateValueEntity> mergedAverageLine = new ArrayList<DateValueEntity>();
        List<ColoredStickEntity> mergedVolumeLine = new ArrayList<ColoredStickEntity>();
        for (MinAllLinesEntity minAllLinesEntity : minAllLinesList) {
            mergedMinLine.addAll(minAllLinesEntity.getMinLine());
            mergedAverageLine.addAll(minAllLinesEntity.getAverageLine());
            mergedVolumeLine.addAll(minAllLinesEntity.getVolumeLine());
        }
        // The three-list constructor leaves date at 0, so the merged entity carries no date.
        minAllLineList.add(new MinAllLinesEntity(mergedMinLine, mergedAverageLine, mergedVolumeLine));

        return minAllLineList;
    }

    /**
     * 将MinLines对象内的数据按分钟填充到MinAllLines的各条线内
     *
     * @param marketTimes
     *            市场代码与交易时间的映射表
     * @param minDatas
     *            MinLines
     * @param minLine
     *            MinAllLines
     * @param averageLine
     *            MinAllLines
     * @param volumeLine
     *            MinAllLines
     * @param marketType
     *            市场类型
     * @param clearTime
     *            清盘时间，为空时不填充
     * @param chartType
     *            分时图类型，与当前分时图类型比较
     * @param closeTime
     *            绘制截止时间
     */
    public void fillMinLines(Map<String, MarketTimeEntity> marketTimes, List<MinDataEntity> minDatas,
            List<DateValueEntity> minLine, List<DateValueEntity> averageLine, List<ColoredStickEntity> volumeLine,
            String marketType, String clearTime, int chartType, int closeTime) {
        // Does nothing for an empty day or an empty clearTime; apart from that emptiness test the
        // clearTime text is not read.
        if (minDatas.size() > 0 && !StringUtil.isEmpty(clearTime)) {
            // Indexes points by HHMM time so missing minutes can be found; a repeated time keeps
            // the later point.
            Map<Integer, MinDataEntity> map = new HashMap<Integer, MinDataEntity>();
            for (MinDataEntity data : minDatas) {
                map.put(data.getTime(), data);
            }
            // Without a market entry the sessions default to 930–1130 and 1300–1500.
            int closeTime2 = 1500;
            int openTime1;
            int closeTime1;
            int openTime2;
            if (marketTimes != null && marketTimes.get(marketType) != null) {
                MarketTimeEntity marketTime = marketTimes.get(marketType);
                openTime1 = marketTime.getOPEN_TIME1();
                closeTime1 = marketTime.getCLOSE_TIME1();
                openTime2 = marketTime.getOPEN_TIME2();
                closeTime2 = marketTime.getCLOSE_TIME2();

            } else {
                openTime1 = 930;
                closeTime1 = 1130;
                openTime2 = 1300;

            }
            // Splits openTime1 into minutes and hundreds, e.g. 930 gives tenMinute 30 and
            // hundredMinute 900; their sum is the HHMM of the current slot.
            int tenMinute = openTime1 % 100;
            int hundredMinute = openTime1 - tenMinute;
            // Seeded from the day's first point, so slots before the first recorded minute repeat
            // its price and average, with zero volume and flatColor.
            float lastMinValue = minDatas.get(0).getMinValue();
            float lastAverageValue = minDatas.get(0).getPjValue();
            int lastVolumeColor = flatColor;

            // 根据当前时间确定分时线绘制的截止时间
            if (currentTime > closeTime) {
                // 当前时间不晚于收盘时间且是同一类型的图时，画到当前时间（不早于开盘时间），否则画到收盘时间
                if (currentTime <= closeTime2 && chartType == currentType) {
                    // E.g. with currentTime 1015, closeTime 0, closeTime2 1500 and a matching
                    // type, drawing stops at 1015; with currentTime 900 it stops at openTime1, so
                    // the first slot still shows.
                    if (currentTime <= openTime1) {
                        closeTime = openTime1;
                    } else {
                        closeTime = currentTime;
                    }
                } else {
                    closeTime = closeTime2;
                }
            } else if (currentTime <= openTime1 && currentTime >= closeTime2) {
                // 比开盘时间早，但不早于收盘时间
                closeTime = closeTime2;
            }

            // At most getMinuteCount(1) = 240 slots; with the default hours they run 930–1129 and
            // 1300–1459, so the loop count ends the day before a closeTime of 1500 does.
            for (int i = 0; i < MinuteCounter.getMinuteCount(1); i++) {
                if (hundredMinute + tenMinute > closeTime) {
                    break;
                }

                // A missing minute repeats the last price, average and color with zero volume, so
                // the lines stay level across gaps.
                MinDataEntity minDataEntity = map.get(hundredMinute + tenMinute);
                double vol = 0;
                if (minDataEntity != null) {
                    lastMinValue = minDataEntity.getMinValue();
                    lastAverageValue = minDataEntity.getPjValue();
                    vol = minDataEntity.getVolMqty();
                    lastVolumeColor = minDataEntity.getVolColor();
                }
                minLine.add(new DateValueEntity(lastMinValue, hundredMinute + tenMinute));
                averageLine.add(new DateValueEntity(lastAverageValue, hundredMinute + tenMinute));
                volumeLine.add(new ColoredStickEntity(vol, 0, hundredMinute + tenMinute, lastVolumeColor));
                // Step one minute; reaching 60 carries into the hour, e.g. 959 becomes 1000.
                tenMinute++;

                if (tenMinute >= 60) {
                    hundredMinute += 100;
                    tenMinute = 0;
                }
                // 上午收盘后跳到下午开盘
                if (hundredMinute + tenMinute == closeTime1) {
                    // The slot equal to closeTime1 is never drawn: with the default hours the slot
                    // after 1129 is 1300. closeTime1 must be a value this minute walk reaches, or
                    // the jump to the afternoon never happens.
                    tenMinute = openTime2 % 100;
                    hundredMinute = openTime2 - tenMinute;
                }
            }
        }
    }
}
