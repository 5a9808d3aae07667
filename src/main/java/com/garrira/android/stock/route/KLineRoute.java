/*
 * Launches the market K-line activity for one security. createBundle copies five URL parameters
 * into the bundle unchanged. open reads them back, parses the security type and decodes the name
 * before calling MarketDetailKLineActivity.launch.
 */
package com.garrira.android.stock.route;

import android.content.Context;
import android.os.Bundle;

import com.zalderel.quote.market.MarketDetailKLineActivity;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.util.helper.StringUtils;

import java.util.HashMap;

public class KLineRoute extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        HashMap<String, String> params = parsedUrl.params;

        bundle.putString("market", params.get("market"));
        bundle.putString("stockcode", params.get("stockcode"));
        bundle.putString("stockname", params.get("stockname"));
        bundle.putString("secutype", params.get("secutype"));
        bundle.putString("plateform", params.get("plateform"));

        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        String plateform = bundle.getString("plateform");
        // Only an empty plateform or the value kwl launches the chart; any other plateform value
        // makes open do nothing.
        if (StringUtils.isEmpty(plateform) || "kwl".equals(plateform)) {
            String market = bundle.getString("market");
            String stockCode = bundle.getString("stockcode");
            String stockName = bundle.getString("stockname");
            // secutype is parsed as an int with 0 given as the default, so "2" gives 2 and a
            // missing value falls back to 0.
            int secuType = NumberUtils.parseInt(bundle.getString("secutype"), 0);
            // The name is URL-decoded here, not in createBundle, so the bundle still holds it
            // exactly as it came in the URL.
            MarketDetailKLineActivity.launch(context, market, stockCode, StringUtils.urlDecode(stockName), secuType);
        }
    }

}
