/*
 * Process-wide singleton that caches trading-time entries per market and keeps a clock base used
 * to turn the device time into an elapsed value. Entries go into a map keyed by market code
 * through putTime and are read back as the live map. The elapsed-time getters subtract baseTime
 * from the current millis and parse the string DateUtil returns. Until setBaseTime is called,
 * baseTime is 0 and the getters work from the raw current millis.
 */
package com.zalderel.quote;

import com.zalderel.quote.util.DateUtil;
import com.zenvavo.entity.kline.MarketTimeEntity;
import com.zenvatix.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class MarketTimeCache {
    private static MarketTimeCache instance;
    /**市场交易时间*/
    private Map<String, MarketTimeEntity> timeMap=new HashMap<String,MarketTimeEntity>();
    /**请求当前时间的基准值*/
    private long baseTime;
    private int status = 0;

    private MarketTimeCache(){}

    public static MarketTimeCache getInstance(){
        if(instance==null){
            instance=new MarketTimeCache();
        }
        return instance;
    }

    public void putTime(String secuMkt, MarketTimeEntity entity){
        timeMap.put(secuMkt,entity);
    }

    public Map<String, MarketTimeEntity> getTimeMap() {
        return timeMap;
    }

    /**
     * 设置当前时间的基准值，当前时间减去该值即为换算后的时间
     * @param serverTime 基准值
     */
    public void setBaseTime(long serverTime){
        this.baseTime = serverTime;
    }

    public int getElapsedMinutes(){
        // Takes the formatted difference as a number and integer-divides it by 100; if formatTime
        // returned "093015", the result would be 930, and an empty result gives -1.
        long longTime = System.currentTimeMillis() - baseTime;
        String strChangtime = DateUtil.formatTime(longTime);
        return StringUtil.isNull(strChangtime) || StringUtil.isEmpty(strChangtime) ? -1
                : Integer.parseInt(strChangtime) / 100;
    }

    public int getElapsedSeconds(){
        long longTime = System.currentTimeMillis() - baseTime;
        // Same as above but parses the formatDate string without dividing; an empty result gives
        // -1.
        String strChangtime = DateUtil.formatDate(longTime);
        return StringUtil.isNull(strChangtime) || StringUtil.isEmpty(strChangtime) ? -1
                : Integer.parseInt(strChangtime);
    }

    /**
     * Returns exactly what getElapsedMinutes returns.
     */
    public int getMarketTime(){
        return getElapsedMinutes();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
