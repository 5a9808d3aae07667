/*
 * Performs the one-time startup setup of the quote module from an Application: it loads theme
 * colors, configures and opens the local database, sets up the HTTP client, and then starts the
 * quote and chart engines. Order inside initialize matters, because initEngines reads
 * ThemeColors.getInstance(), which stays null until initInstance has run, and the database
 * version, tables and name are all set before DatabaseHelper.init is called. The other entry
 * points write server addresses into the static fields of Constants2 and hand UI and data
 * callbacks to the shared DelegateHolder singleton.
 */
package com.zalderel.quote;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalderel.quote.base.DatabaseHelper;
import com.zalderel.quote.callback.DataDelegate;
import com.zalderel.quote.callback.DelegateHolder;
import com.zalderel.quote.callback.UiDelegate;
import com.zalderel.quote.entity.MySelfEntity;
import com.zalderel.quote.entity.MySelfUnLoginEntity;
import com.zalderel.quote.entity.SearchStockHistoryTable;
import com.zalderel.quote.request.QuoteQuery;
import com.zenvavo.convert.ChartDataConverter;
import com.zenvatix.lib.ZenvaTixConfig;
import com.zenvatix.lib.model.HqCommEngine;
import com.zenvatix.lib.net.HttpUtils;
import com.zenvatix.lib.utils.StringUtil;

public class AppInitializer {

    /**
     * Expects the Application; a repeated call reruns database, HTTP and engine setup, while
     * ThemeColors keeps the instance from the first call.
     */
    public static void initialize(Application application){
        // Runs first because initEngines below copies colors out of the ThemeColors singleton.
        ThemeColors.initInstance(application);

        // The database file ends up under the app's private files directory, for example
        // <filesDir>/quotation/myself.
        String cachePath= application.getFilesDir().getAbsolutePath()+"/quotation/";
        //数据库版本号
        PackageManager manager = application.getPackageManager();
        // The app's versionCode is used as DatabaseHelper.version; if the package lookup fails,
        // info stays null and the version falls back to 1.
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(info==null){
            DatabaseHelper.version = 1;
        }else {
            DatabaseHelper.version = info.versionCode;
        }
        // Version, tables and name are all assigned before DatabaseHelper.init, which is called
        // last in this block.
        DatabaseHelper.registerTable(MySelfEntity.class);
        DatabaseHelper.registerTable(MySelfUnLoginEntity.class);
        DatabaseHelper.registerTable(SearchStockHistoryTable.class);
        DatabaseHelper.setDatabaseName(cachePath+"myself");//数据库名字
        DatabaseHelper.init(application);

        // The HTTP client is set up before the engines, whose first step sends the service-time
        // and market-time queries.
        initHttp(application);
        initEngines(application);
    }

    /**
     * 设置服务器地址，空值不覆盖
     * @param quoteUrl 行情url
     * @param zxidUrl 自选url
     */
    public static void setServerUrls(String quoteUrl,String hotUrl, String zxidUrl){
        // Each argument is checked on its own, so an empty value keeps the current Constants2
        // address; for example, setServerUrls("", hot, "") changes only hotUrl.
        if(!StringUtil.isEmpty(quoteUrl)) {
            Constants2.serverUrl=quoteUrl;
        }
        if(!StringUtil.isEmpty(hotUrl)) {
            Constants2.hotUrl=hotUrl;
        }
        if(!StringUtil.isEmpty(zxidUrl)) {
            Constants2.zxUrl = zxidUrl;
        }
    }

    /**
     * 添加ui回调
     * @param listener 回调实现
     */
    public static void addListener(UiDelegate listener){
        // Passes the delegate to the shared DelegateHolder singleton.
        DelegateHolder.getInstance().setUiHandler(listener);
    }

    /**
     * 添加数据回调
     * @param listener 回调实现
     */
    public static void addListener(DataDelegate listener){
        DelegateHolder.getInstance().setDataHandler(listener);
    }

    private static void initEngines(Application application){
        // Starts the server-time and market-time queries before the chart configuration below.
        QuoteQuery query=new QuoteQuery(application);
        query.queryServiceTime();
        query.queryMarketTime();

        HqCommEngine.getInstance().init();
        // The int color values are read from ThemeColors at this moment, so later changes to those
        // fields do not reach these settings through this code.
        ZenvaTixConfig.getInstance().initApplication(application);
        ZenvaTixConfig.getInstance().setUpColor(ThemeColors.getInstance().klineUpColor);//设置涨的颜色
        ZenvaTixConfig.getInstance().setDownColor(ThemeColors.getInstance().klineDownColor);//设置跌的颜色
        ZenvaTixConfig.getInstance().setDefaultColor(ThemeColors.getInstance().klineDefaultColor);//设置平盘的颜色
        ZenvaTixConfig.getInstance().setMinColor(ThemeColors.getInstance().minLineColor);//分时线曲线颜色
        ZenvaTixConfig.getInstance().setMinAvgColor(ThemeColors.getInstance().avgLineColor);//分时均价曲线颜色
        ChartDataConverter.getInstance().setColors(ThemeColors.getInstance().klineUpColor,
                ThemeColors.getInstance().klineDownColor,ThemeColors.getInstance().klineDefaultColor);
    }

    private static void initHttp(Application application) {
        // After the shared HttpUtils instance is initialized, a JSON content-type header is set on
        // it.
        HttpUtils.getInstance().init(application);
        //设置头信息
        HttpUtils.getInstance().SetHeaders("Content-Type", "application/json;charset=UTF-8");

    }
}
