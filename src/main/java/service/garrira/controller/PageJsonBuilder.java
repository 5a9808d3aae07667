/*
 * Assembles, by plain string concatenation, the JSON text a native web container reads to open a
 * known page: its URL, title, refresh type and, for some pages, lastPageData or webViewLoadType.
 * The three shorter entry points fill their unused arguments with empty strings and delegate to
 * buildPageJsonFull. That method picks a fixed template for each PageType. Some templates insert
 * the host URL, or a display name read from the app state cache at call time.
 */
package service.garrira.controller;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.helper.StringUtils;

/**
 * 工具类，用来生成原生装载js页面的http参数json串(字符串形式)
 */
public class PageJsonBuilder {

    /**
     * One constant per supported page. Each constant selects a template in buildPageJsonFull.
     */
    public enum PageType {
        ACCOUNT_RECHARGE_TRANSFER,
        FINANCE_HELP,
        LJB_OPEN,
        RISK,
        ACCESS_QUESTION,
        LJB_INTRODUCE,
        LJB_SERVICE_INTRODUCE,
        PA_BANK_E_ACCOUNT_INTRODUCE,
        XJY_COMMITMENT,
    }

    public static String buildPageJson(PageType pageType) {
        return buildPageJsonWithData(pageType, "");
    }

    public static String buildPageJsonWithData(PageType pageType, String lastPageData) {
        return buildPageJsonFull(pageType, lastPageData, "", "");
    }

    public static String buildPageJsonWithTitle(PageType pageType, String title,
            String webUrl) {
        return buildPageJsonFull(pageType, "", title, webUrl);
    }

    /**
     * title and webUrl are read only by PA_BANK_E_ACCOUNT_INTRODUCE and
     * XJY_COMMITMENT. All values are concatenated without escaping, so they must not
     * contain double quotes or backslashes. A constant with no case here yields "".
     */
    public static String buildPageJsonFull(PageType type, String lastPageData, String title,
            String webUrl) {
        String json = "";
        switch (type) {
        case ACCOUNT_RECHARGE_TRANSFER:
            json = "{\"webUrl\":\""
                    + "http://ms.example/mres/myaccount/transfer/myaccount_transfer.html"
                    + "\",\"alias\":\"myaccountTransfer\"," +
                    "\"naviBarTitle\":\"充值\",\"refreshType\":\"0\",\"lastPageData\":{}}";

            break;

        case FINANCE_HELP:
            json =
                    "{\"webUrl\":\"http://hybrid-dev.example:8080/hybrid/finance/help/finance_help.html\",\"alias\":\"financeHelp\","
                            + "\"naviBarTitle\":\"遇到问题\",\"refreshType\":\"0\" ,\"lastPageData\":{}}";
            break;

        // lastPageData is inserted unquoted, as raw JSON, so callers must pass a JSON value such
        // as an object. The page title adds the cached display name after the fixed prefix.
        case LJB_OPEN:
            json =
                    "{\"webUrl\":\"http://hybrid-dev.example:8080/hybrid/finance/ljbopen/finance_ljbopen.html\",\"alias\":\"ljbOpen\","
                            + "\"naviBarTitle\":\"开通"
                            + AppStateCache.getInstance().getGlobalInfo().getLjbName()
                            + "\",\"refreshType\":\"3\" ,\"lastPageData\":" + lastPageData + "}";
            break;

        // RISK sets no naviBarTitle and inserts lastPageData unchanged.
        case RISK:
            String riskUrl =
                    UrlBuilder.hostUrl + "/mres/myaccount/risk/risk_assess.html";
            json =
                    "{\"webUrl\":\"" + riskUrl + "\",\"refreshType\":\"0\" " +
                            ",\"lastPageData\":" + lastPageData + "}";
            break;

        // An empty lastPageData is replaced by {} here, unlike LJB_OPEN and RISK, which insert it
        // unchanged.
        case ACCESS_QUESTION:
            String accessQuestionUrl =
                    UrlBuilder.hostUrl + "/mres/myaccount/risk/assess_question.html";
            json =
                    "{\"webUrl\":\""
                            + accessQuestionUrl
                            + "\",\"naviBarTitle\":\"风险承受能力评估\",\"refreshType\":\"0\" "
                            + ",\"lastPageData\":"
                            + (StringUtils.isNotEmpty(lastPageData) ? lastPageData : "{}") + "}";

            break;

        // These templates add webViewLoadType "1". H5PagePerformanceTracker requires that value,
        // together with a URL containing its pageId, before it reports timings for pages not on
        // its fixed index path. These templates have no lastPageData.
        case LJB_INTRODUCE: // LJB介绍页
            json =
                    "{\"webUrl\":\"https://m.example/m-h5/pages/ljb-intro-landing\",\"naviBarTitle\":\""
                            + AppStateCache.getInstance().getGlobalInfo().getLjbName()
                            + "\",\"refreshType\":\"0\",\"webViewLoadType\":\"1\"}";
            break;

        case LJB_SERVICE_INTRODUCE: // LJB服务介绍页
            json =
                    "{\"webUrl\":\"https://m.example/m-h5/pages/ljb-intro\",\"naviBarTitle\":\""
                            + AppStateCache.getInstance().getGlobalInfo().getLjbName()
                            + "服务说明\",\"refreshType\":\"0\",\"webViewLoadType\":\"1\"}";
            break;

        // Both the URL and the title come from the caller. This template also sets webViewLoadType
        // "1".
        case PA_BANK_E_ACCOUNT_INTRODUCE:
            json =
                    "{\"webUrl\":\"" + webUrl + "\",\"naviBarTitle\":\"" + title
                            + "\",\"refreshType\":\"0\",\"webViewLoadType\":\"1\"}";
            break;

        case XJY_COMMITMENT:
            // Reads webUrl but ignores title, and always sends an empty lastPageData object.
            json = "{\"webUrl\":\"" + webUrl
                    + "\",\"refreshType\":\"0\" ,\"lastPageData\":{}}";
            break;
        }
        return json;
    }
}
