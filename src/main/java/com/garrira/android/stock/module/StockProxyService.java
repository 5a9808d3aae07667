package com.garrira.android.stock.module;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalderel.quote.callback.CodeMessageCallback;
import com.zalderel.quote.callback.DataDelegate;
import com.zalderel.quote.callback.ResultCallback;
import com.zalderel.quote.entity.MySelfEntity;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.model.data.StockSelfModel;
import com.garrira.android.stock.util.StatTracker;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the quote SDK's data hooks by routing them to the trade flow, the jump dispatcher and
 * StockApiClient. Result code 0 means success and 1 means failure.
 */
public class StockProxyService implements DataDelegate {

    /**
     * Message returned with code 1 on transport failures and on failed self-list loads; mapped
     * failures of the query methods pass null instead.
     */
    private static String errorMessage = "操作失败";

    @Override
    public void fetchData(Context context, String code, String name, int dealType) {
        // startTrade may return early or finish asynchronously, so the tracking call below runs
        // whether or not a trade screen is ever reached. dealType becomes tradeType, where 1 buys
        // and any other value sells.
        StockTradeAction action = new StockTradeAction();
        action.context = context;
        action.stockCode = code;
        action.stockName = name;
        action.tradeType = dealType;
        action.startTrade();
        StatTracker.trackStock("stock_proxy", "trade", dealType, name, code);
    }

    @Override
    public void handleBundle(Context context, Bundle bundle) {
        // Only type "web" is handled; any other bundle is ignored.
        String type = bundle.getString("type");
        if ("web".equals(type)) {
            String scene = bundle.getString("scene");
            String title = bundle.getString("title");
            String url = bundle.getString("url");

            StringBuilder buffer = new StringBuilder(32);
            buffer.append("garrira://stockweb?");
            buffer.append("url=").append(URLEncoder.encode(url));
            if (!TextUtils.isEmpty(scene)) {
                buffer.append("&scene=").append(scene);
            }
            if (!TextUtils.isEmpty(title)) {
                buffer.append("&title=").append(title);
            }

            Activity activity = GarriraUtils.findActivityContext(context, 20);
            JumpRouter.dispatch(activity, buffer.toString());
        }
    }

    @Override
    public void fetchMySelfList(Context context, final ResultCallback<List<MySelfEntity>> callback) {

        StockApiClient.getSelfModel(new ResponseCallback(GarriraUtils.findActivityContext(context, 100)) {

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                handleFailure((StockSelfModel)model, info);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                handleSuccess((StockSelfModel)model, info);
            }

            public void handleSuccess(StockSelfModel model, ResponseInfo info) {
                if (callback != null) {
                    // A null model or data list gives count 0, and the resulting empty list is
                    // still reported with code 0.
                    int count = model == null || model.data == null ? 0 : model.data.size();
                    List<MySelfEntity> list = new ArrayList<MySelfEntity>(count + 1);

                    for (int i = 0; i < count; i++) {
                        // The first item that throws ends the loop, so the callback still gets
                        // code 0 with the entities converted before it.
                        try {
                            StockSelfModel.StockSelfItem item = model.data.get(i);
                            // Only id, market and code are copied; SECU_TYPE keeps its default.
                            MySelfEntity entity = new MySelfEntity();
                            entity.id = item.getId();
                            entity.MARKET = item.getStockMarket();
                            entity.SECU_CODE = item.getStockCode();
                            list.add(entity);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    callback.onResult(0, null, list);
                }
            }

            public void handleFailure(StockSelfModel model, ResponseInfo info) {
                if (callback != null) {
                    // A mapped failure ignores the model and answers like a transport failure,
                    // with code 1 and errorMessage.
                    callback.onResult(1, errorMessage, null);
                }
            }

            @Override
            public void onFailure(NetResponse netResponse) {
                if (callback != null) {
                    callback.onResult(1, errorMessage, null);
                }
            }
        });
    }

    @Override
    public void queryWithCode(Context context, String code, String market, String type, final CodeMessageCallback callback) {
        // Single-stock payload including the type, sent to getStockDetail; the outcome is tracked
        // under stock_portfolio/add.
        String json = buildPortfolioJson(code, market, type, null);

        StockApiClient.getStockDetail(json, new ResponseCallback<JsonModel>(GarriraUtils.findActivityContext(context, 100)) {

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                if (callback != null) {
                    callback.onCodeMessage(0, null);
                }
                StatTracker.trackResult("stock_portfolio", "add", "success");
            }

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                if (callback != null) {
                    callback.onCodeMessage(1, null);
                }
                StatTracker.trackResult("stock_portfolio", "add", "fail");
            }

            @Override
            public void onFailure(NetResponse netResponse) {
                if (callback != null) {
                    callback.onCodeMessage(1, errorMessage);
                }
                StatTracker.trackResult("stock_portfolio", "add", "fail");
            }
        });
    }

    @Override
    public void queryWithCallback(Context context, String code, String market, final CodeMessageCallback callback) {
        // The payload has no type, so stockType is sent as an empty string; the outcome is tracked
        // under stock_portfolio/remove.
        String json = buildPortfolioJson(code, market, null, null);

        StockApiClient.getStockRank(json, new ResponseCallback<JsonModel>(GarriraUtils.findActivityContext(context, 100)) {

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                if (callback != null) {
                    callback.onCodeMessage(0, null);
                }
                StatTracker.trackResult("stock_portfolio", "remove", "success");
            }

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                if (callback != null) {
                    callback.onCodeMessage(1, null);
                }
                StatTracker.trackResult("stock_portfolio", "remove", "fail");
            }

            @Override
            public void onFailure(NetResponse netResponse) {
                if (callback != null) {
                    callback.onCodeMessage(1, errorMessage);
                }
                StatTracker.trackResult("stock_portfolio", "remove", "fail");
            }
        });
    }

    @Override
    public void queryForEntities(Context context, List<MySelfEntity> list, final CodeMessageCallback callback) {
        // Batch payload built from each entity's code, market and type; this path does no
        // tracking.
        String json = buildPortfolioJson(null, null, null, list);

        StockApiClient.getStockHolding(json, new ResponseCallback<JsonModel>(GarriraUtils.findActivityContext(context, 100)) {

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                if (callback != null) {
                    callback.onCodeMessage(0, null);
                }
            }

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                if (callback != null) {
                    callback.onCodeMessage(1, null);
                }
            }

            @Override
            public void onFailure(NetResponse netResponse) {
                if (callback != null) {
                    callback.onCodeMessage(1, errorMessage);
                }
            }
        });
    }

    /**
     * Example: code "600000", market "SH" and type null give
     * "[{\"stockCode\":\"600000\",\"stockMarket\":\"SH\",\"stockType\":\"\"}]", where the outer
     * double quotes are part of the text, so the array travels as an escaped JSON string. A
     * non-null list takes priority over the single-stock arguments, and an empty list gives "[]"
     * with its quotes.
     */
    private String buildPortfolioJson(String code, String market, String type, List<MySelfEntity> list) {
        StringBuilder buffer = new StringBuilder(16);

        if (list == null) {
            buffer.append("\"[");
            appendStockJson(buffer, code, market, type);
        } else {
            int jsonCount = list == null ? 0 : list.size();

            buffer.append("\"[");
            for (int i = 0; i < jsonCount; i++) {
                MySelfEntity p = list.get(i);
                appendStockJson(buffer, p.SECU_CODE, p.MARKET, p.SECU_TYPE).append(',');
            }
            // Removes the comma left after the last object; it is skipped for an empty list so
            // that the opening bracket survives.
            if (jsonCount > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
        }

        return buffer.append("]\"").toString();
    }

    /**
     * A null code or market is appended by StringBuilder as the text null, while a null type
     * becomes an empty string. Values are inserted without escaping.
     */
    private StringBuilder appendStockJson(StringBuilder buffer, String code, String market, String type) {
        buffer.append('{');
        buffer.append("\\\"stockCode\\\"").append(":").append("\\\"").append(code).append("\\\",");
        buffer.append("\\\"stockMarket\\\"").append(":").append("\\\"").append(market).append("\\\",");
        buffer.append("\\\"stockType\\\"").append(":").append("\\\"").append(type == null ? "" : type).append("\\\"}");
        return buffer;
    }
}
