/*
 * Application-wide palette of color ints read from Android resources once, on the first
 * initInstance call. loadKlineColors fills the text, title-bar, tab and chart colors, and
 * loadMarketColors fills the rise, fall and flat colors; each picks its branch from a local scheme
 * number set in its own body, so switching themes means changing that number. Other classes read
 * the public fields directly through getInstance, for example AppInitializer when it configures
 * the chart engine and TimeDealAdapter when it colors trades.
 */
package com.zalderel.quote;

import android.content.Context;
import android.content.res.Resources;

/**
 * 主题颜色管理类
 * 
 */
public class ThemeColors {
    /**
     * Fields hold resolved color values, not resource ids, so they can go straight to setTextColor
     * or to a paint.
     */
    public int borderColor;
    
    public int textColor;
    public int titleBarBgColor;
    public int titleBarTextColor;
    public int sectionInfoColor;
    public int tabBgColor;
    public int cardBgColor;
    public int textBlackColor;
    public int hqLabelColor;
    public int hqValueColor;
    public int hqNeutralColor;
    
    /**
     * Colors for rise, fall and flat quote text, filled by loadMarketColors.
     */
    public int upColor;
    public int downColor;
    public int defaultColor;
    
    /**
     * Candlestick colors; AppInitializer copies these into the chart engine and converter
     * settings.
     */
    public int klineUpColor;
    public int klineDownColor;
    public int klineDefaultColor;
    
    /**
     * Colors for the intraday price line and average-price line.
     */
    public int minLineColor;
    public int avgLineColor;
    public int minVLineColor;
    
    public int ma5Color;
    public int ma10Color;
    public int ma20Color;
    
    /**
     * Created once by initInstance and never replaced afterward.
     */
    private static ThemeColors instance;
    /**
     * Kept so both load methods can resolve resources after construction; AppInitializer passes
     * the Application here.
     */
    private Context context;
    
    private ThemeColors(Context context){
        this.context=context;
    }
    
    /**
     * Returns null until initInstance has run, so any class that reads colors in its field
     * initializers, such as TimeDealAdapter, must be created after startup.
     */
    public static ThemeColors getInstance(){
        return instance;
    }
    
    /**
     * Both color groups load only when the instance is first created; on later calls the Context
     * argument is ignored and the existing instance is returned.
     */
    public static ThemeColors initInstance(Context context){
        if(instance==null){
            instance=new ThemeColors(context);
            instance.loadKlineColors();
            instance.loadMarketColors();
        }
        return instance;
    }
    
    /**
     * Every branch assigns the same set of fields; they differ only in textColor, titleBarBgColor
     * and sectionInfoColor.
     */
    public void loadKlineColors(){
        Resources r=context.getResources();
        // An exception from any resource lookup is swallowed, so fields assigned before it keep
        // their new values and the rest keep their old ones (0 on the first load).
        try{
            /**
             * colorNo:
             * 0-灰色文字主题
             * 2-白色标题栏
             * 其他-黑色标题栏
             */
            int colorNo=2;
            // With colorNo fixed at 2, the case 2 branch runs: white title bar, black text, gray
            // section info. The default branch is written first but is taken only for values other
            // than 0 and 2, and it gives the black title bar.
            switch(colorNo){
                default:
                    borderColor=r.getColor(R.color.kwl_border);
                
                    textColor=r.getColor(R.color.kwl_textcolor_black);
                    titleBarBgColor=r.getColor(R.color.kwl_titlebar_background_black);
                    titleBarTextColor=r.getColor(R.color.kwl_titlebar_text_color);
                    tabBgColor=r.getColor(R.color.kwl_tab_background);
                    sectionInfoColor=r.getColor(R.color.kwl_textcolor_gray);
                    textBlackColor=r.getColor(R.color.kwl_textcolor_black);
                    
                    klineUpColor=r.getColor(R.color.kwl_hq_kline_up_color);
                    klineDownColor=r.getColor(R.color.kwl_hq_kline_down_color);
                    klineDefaultColor=r.getColor(R.color.kwl_hq_kline_default_color);
                    
                    minLineColor=r.getColor(R.color.kwl_hq_kline_min_color);
                    avgLineColor=r.getColor(R.color.kwl_hq_kline_avg_color);
                    
                    ma5Color=r.getColor(R.color.kwl_hq_kline_ma5_color);
                    ma10Color=r.getColor(R.color.kwl_hq_kline_ma10_color);
                    ma20Color=r.getColor(R.color.kwl_hq_kline_ma20_color);
                    
                    minVLineColor=r.getColor(R.color.kwl_hq_kline_min_vline_color);
                
                    break;
                case 0:
                    borderColor=r.getColor(R.color.kwl_border);
                
                    textColor=r.getColor(R.color.kwl_textcolor_gray);
                    titleBarBgColor=r.getColor(R.color.kwl_titlebar_background);
                    titleBarTextColor=r.getColor(R.color.kwl_titlebar_text_color);
                    tabBgColor=r.getColor(R.color.kwl_tab_background);
                    sectionInfoColor=r.getColor(R.color.kwl_section_info_color);
                    textBlackColor=r.getColor(R.color.kwl_textcolor_black);

                    klineUpColor=r.getColor(R.color.kwl_hq_kline_up_color);
                    klineDownColor=r.getColor(R.color.kwl_hq_kline_down_color);
                    klineDefaultColor=r.getColor(R.color.kwl_hq_kline_default_color);
                    
                    minLineColor=r.getColor(R.color.kwl_hq_kline_min_color);
                    avgLineColor=r.getColor(R.color.kwl_hq_kline_avg_color);
                    
                    ma5Color=r.getColor(R.color.kwl_hq_kline_ma5_color);
                    ma10Color=r.getColor(R.color.kwl_hq_kline_ma10_color);
                    ma20Color=r.getColor(R.color.kwl_hq_kline_ma20_color);
                    
                    minVLineColor=r.getColor(R.color.kwl_hq_kline_min_vline_color);
                    
                    break;
                case 2:
                    borderColor=r.getColor(R.color.kwl_border);
                    
                    textColor=r.getColor(R.color.kwl_textcolor_black);
                    titleBarBgColor=r.getColor(R.color.kwl_titlebar_background_white);
                    titleBarTextColor=r.getColor(R.color.kwl_titlebar_text_color);
                    tabBgColor=r.getColor(R.color.kwl_tab_background);
                    sectionInfoColor=r.getColor(R.color.kwl_textcolor_gray);
                    textBlackColor=r.getColor(R.color.kwl_textcolor_black);
                    
                    klineUpColor=r.getColor(R.color.kwl_hq_kline_up_color);
                    klineDownColor=r.getColor(R.color.kwl_hq_kline_down_color);
                    klineDefaultColor=r.getColor(R.color.kwl_hq_kline_default_color);
                    
                    minLineColor=r.getColor(R.color.kwl_hq_kline_min_color);
                    avgLineColor=r.getColor(R.color.kwl_hq_kline_avg_color);
                    
                    ma5Color=r.getColor(R.color.kwl_hq_kline_ma5_color);
                    ma10Color=r.getColor(R.color.kwl_hq_kline_ma10_color);
                    ma20Color=r.getColor(R.color.kwl_hq_kline_ma20_color);
                    
                    minVLineColor=r.getColor(R.color.kwl_hq_kline_min_vline_color);
                    break;
            }
        }catch(Exception e){
            
        }
    }
    
    /**
     * Chooses how rise and fall map to colors; defaultColor comes from the same resource in both
     * cases.
     */
    public void loadMarketColors(){
        Resources r=context.getResources();
        /**
         * colorNo:
         * 0-红涨绿跌
         * 1-绿涨红跌
         */
        int colorNo=0;
        // colorNo is fixed at 0, so upColor and downColor come straight from kwl_up_color and
        // kwl_down_color; case 1 swaps in the market down and up resources for the opposite
        // convention, and any other value would leave all three fields unset.
        switch(colorNo){
            case 0:
                upColor=r.getColor(R.color.kwl_up_color);
                downColor=r.getColor(R.color.kwl_down_color);
                defaultColor=r.getColor(R.color.kwl_default_color);
                break;
            case 1:
                upColor=r.getColor(R.color.kwl_market_down_color);
                downColor=r.getColor(R.color.kwl_market_up_color);
                defaultColor=r.getColor(R.color.kwl_default_color);
                break;
        }
    }
}
