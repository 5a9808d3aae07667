/*
 * Builds quote-service requests, encrypts them and posts them over HTTP, then hands back the
 * parsed reply. Each public query method fills a fresh map from getCommData with field codes and
 * serializes it to JSON. sendRequest then wraps that JSON in a REQUESTS envelope tagged with a
 * service ID. It encrypts the envelope with a random 8-character DES key and sends that key
 * RSA-encrypted beside it. Replies come back through the CallBack interface, except for the
 * six-argument queryKLine, which turns the reply into typed lists and posts a QHTEvent on the
 * default EventBus.
 */
package com.zenvatix.lib.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.zenvavo.convert.MinuteCounter;
import com.zenvavo.entity.kline.ResKLineEntity;
import com.zenvavo.entity.kline.ResMinEntity;
import com.zenvatix.lib.entity.KLineRequestEntity;
import com.zenvatix.lib.entity.QuotationEntity;
import com.zenvatix.lib.event.QHTEvent;
import com.zenvatix.lib.net.HttpUtils;
import com.zenvatix.lib.net.IHttpResponeListener;
import com.zenvatix.lib.net.NetDataParser;
import com.zenvatix.lib.net.entity.CommonEntity;
import com.zenvatix.lib.net.entity.ResponseEntity;
import com.zenvatix.lib.utils.LogUtil;
import com.zenvatix.lib.utils.RSAUtils;
import com.zenvatix.lib.utils.StringUtil;
import com.fennovik.util.des.KDDes;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ZenvaTixModel {
	public static final String DATA_DIR_LINE = "data_Dir_Line";

	public static final String DATA_MIN_LINE = "data_Min_Line";

	public static final String DATA_MIN_VOL = "data_Min_Volume";

	public static final String DATA_KLINE_DAY_LINE = "data_KLine_Day_Line";

	public static final String DATA_KLINE_DAY_VOL = "data_KLine_Day_Vol";

	public static final String DATA_KLINE_TYPE = "data_KLine_Type";

	public static final String FUNC_MIN_LINE = "func_min_line";

	public static final String FUNC_K_LINE = "func_k_line";

	public static final String DATA_STEP_LINE = "data_Step_Line";

	/**
	 * Keys written into REQ_COMM_DATA; BEGIN and POS both carry the same field code, NO_BEGIN.
	 */
	private static final String BEGIN = "NO_BEGIN";

	private static final String WHT_TP = "WHT_TP";

	private static final String CODE = "CODE";

	private static final String PAGE_NUM = "NO_COUNT";

	private static final String NUM = "RECNUM";

	private static final String SORT_FIELD = "SORT_FIELD_ID";

	private static final String SORT_DIRECTOR = "SORT_DIRECTOR";

	private static final String BLOCK_ID = "BLOCKID";

	private static final String KEY = "KEY";
	private static final String ISFILTER = "ISFILTER";

	private static final String SECU_CODE = "SCR_CODE";
	private static final String MARKET = "MKT_TP_CODE";
	private static final String DATE_TYPE = "DATETYPE";
	private static final String NEAR_DIRECTOR = "DIRECTION";

	private static final String HQ_TYPE = "QTE_TP";
	private static final String PERIOD_ID = "PERIOD_ID";
	private static final String START_DATE = "SRT_DT";
	private static final String START_TIME = "SRT_TM";
	private static final String END_DATE = "END_DT";
	private static final String END_TIME = "END_TM";
	private static final String SEARCH_NUM = "NUM";
	private static final String POS = "NO_BEGIN";

	private static final String SERVICE_QUERY_QUOTATION = "9102473";// 查询实时行情
	private static final String SERVICE_QUERY_TIME_HQ = "9103003";// 查询分时行情
	private static final String SERVICE_QUERY_MIN_LINE = "9103002";// 查询分钟K线
	private static final String SERVICE_QUERY_K_LINE = "9103001";// 查询日周月K线
	private static final String SERVICE_QUERY_MARKET_RANK_LIST = "9107001";// 查询排行版
	private static final String SERVICE_SEARCH_STOCK = "9102560";// 股票模糊查询
	private static final String SERVICE_QUERY_SECURITY_INFO = "9104502";// 个券信息
	private static final String SERVICE_QUERY_BASKET_QUOTE = "9103010";// 组合行情
	private static final String SERVICE_QUERY_NEW = "9108010";// 新闻
	private static final String SERVICE_QUERY_NOTICE = "9108011";// 公告
	private static final String SERVICE_QUERY_HQ_SERVICE_TIME = "9107101";// 查询系统时间
	private static final String SERVICE_QUERY_MARKET_TIME = "9107102";// 查询市场时间
	private static final String SERVICE_QUERY_EX_RIGHT_DATAS = "9108012";// 除权除息历史信息

	@SuppressLint("NewApi")
	public String findMsgTxtErrorInfo(String content) {
		String result = null;
		try {
			int index = content.lastIndexOf("错误信息：");
			result = content.substring("错误信息：".length() + index);
			if(result.isEmpty()) {
				result = null;
			}
		}catch (Exception e) {
			LogUtil.writeLog(e);
		}
		return result;
	}
	/**
	 * Alphabet for the per-request DES key; its length, 35, bounds the indexes produced in
	 * getRandomString.
	 */
	private static String randomChars="abcdefghijklmnopqrstuvwxyz012345678";
	private static final SecureRandom secureRandom = new SecureRandom();
	// random index in [0, count]
	private static int getRandom(int count){
	    return secureRandom.nextInt(count + 1);
	}
	/**
	 * Each character is drawn with getRandom(len-1), that is nextInt(35), so the index is always 0
	 * to 34 and stays inside randomChars. sendRequest calls this with 8.
	 */
	private static String getRandomString(int length){
	    StringBuffer sb=new StringBuffer();
	    int len=randomChars.length();
	    for(int i=0;i<length;i++){
	        sb.append(randomChars.charAt(getRandom(len-1)));
	    }
	    return sb.toString();
	}
	/**
	 * Returns a new empty mutable map on every call, so each query owns its own request fields and
	 * can add to them without affecting other calls.
	 */
	public static Map<String, Object> getCommData() {
		Map<String, Object> reqCommData = new HashMap<String, Object>();
		return reqCommData;
	}

	/**
	 * Splices the already-serialized field JSON in verbatim, so reqCommData must be valid JSON.
	 * With a null argument, StringBuilder writes the text null in its place. For example,
	 * {"KEY":"a"} with service 9102560 becomes
	 * {"REQUESTS":[{"REQ_COMM_DATA":{"KEY":"a"},"REQ_MSG_HDR":{"SERVICE_ID":"9102560"}}]}.
	 */
	private static String makeRequestParam(String reqCommData, String serviceId) {
		StringBuilder requestParams = new StringBuilder();
		requestParams.append("{\"REQUESTS\":[{\"REQ_COMM_DATA\":");
		requestParams.append(reqCommData);
		requestParams.append(",\"REQ_MSG_HDR\":{\"SERVICE_ID\":\"");
		requestParams.append(serviceId);
		requestParams.append("\"}}]}");
		return requestParams.toString();
	}

	/**
	 * Shared transport for every query. It builds the envelope, encrypts it, posts it, and on
	 * response passes the parsed common header plus the extracted answer data to callBack. The
	 * funcId argument is not read here.
	 */
	private static void sendRequest(Context context, String url,
			String reqCommData, String serviceId, final String funcId,
			final CallBack callBack) {
		String reqParam = makeRequestParam(reqCommData, serviceId);
		if (reqParam != null) {
			// the random DES key is sent RSA-encrypted, the request body DES-encrypted with it
			String kdDesKey = "";
			String kdRsaKey = "";
			kdDesKey = getRandomString(8);
			try {
				// The DES key is wrapped in a one-entry JSON map under RSAKEY before RSA
				// encryption with the public key loaded from the app asset.
				Map<String,Object> map = getCommData();
				map.put("RSAKEY", kdDesKey);
				
				AssetManager mAssetManager=context.getResources().getAssets();
				InputStream is = mAssetManager.open("rsa_public_key.pem");
				kdRsaKey = RSAUtils.encryptByPublicKey(JSON.toJSONString(map), RSAUtils.loadPublicKey(is));
			} catch (Exception e) {
				e.printStackTrace();
			}
			KDDes mKDDes = new KDDes();
			String key = mKDDes.enCrypt(reqParam, kdDesKey);
			// The body has three pipe-separated fields: a literal L, the RSA-wrapped key, and the
			// DES ciphertext of the envelope.
			String body = "L|" + kdRsaKey + "|" + key;
			HttpUtils.getInstance().HttpPost(context, url, body,
					new IHttpResponeListener() {

						@Override
						public void onHttpRespone(ResponseEntity result) {
							// Runs on the HttpUtils response path. The common header comes from
							// the raw response, and resp is the answer section extracted from the
							// content string.
							CommonEntity commonEntity = NetDataParser
									.parseCommonEntity(result);
							String resp = NetDataParser.getAnsData(result
									.getContentAsString());
							callBack.callBack(commonEntity, resp);
						}
					});
		}

	}

	/**
	 * Requests news for one security, paged by the NO_BEGIN start position and the RECNUM count.
	 */
	public static void queryNew(Context context,String url,String func_New,String stock_code,int no_begin,int recnum,CallBack callBack)
	{
		Map<String, Object> reqCommData = getCommData();
		reqCommData.put(SECU_CODE, stock_code);
		reqCommData.put(BEGIN, no_begin);
		reqCommData.put(NUM, recnum);
		String requestBody = JSON.toJSONString(reqCommData);
		sendRequest(context, url, requestBody, SERVICE_QUERY_NEW, func_New, callBack);
	}

	public static void queryNotice(Context context,String url,String func_New,String stock_code,int no_begin,int recnum,CallBack callBack)
	{
		Map<String, Object> reqCommData = getCommData();
		reqCommData.put(SECU_CODE, stock_code);
		reqCommData.put(BEGIN, no_begin);
		reqCommData.put(NUM, recnum);
		String requestBody = JSON.toJSONString(reqCommData);
		sendRequest(context, url, requestBody, SERVICE_QUERY_NOTICE, func_New, callBack);
	}


	/**
	 * Sends only market and code; secuType is not put into the request. The inner callback narrows
	 * resp to its object data before forwarding, and skips forwarding when callBack is null.
	 */
	public static void queryStockInfo(Context context, String url,
			String funcId, String marketId, String stockCode, int secuType,
			final CallBack callBack) {
		Map<String, Object> reqCommData = getCommData();
		reqCommData.put(MARKET, marketId);
		reqCommData.put(SECU_CODE, stockCode);
		String requestBody = JSON.toJSONString(reqCommData);
		sendRequest(context, url, requestBody, SERVICE_QUERY_SECURITY_INFO,
				funcId, new CallBack() {

					@Override
					public void callBack(CommonEntity commonEntity,
							String resp) {
						String jsonData = NetDataParser.getObjectData(resp);
						if (callBack != null) {
							callBack.callBack(commonEntity, jsonData);
						}
					}
				});
	}

	/**
	 * Same field layout and reply narrowing as queryStockInfo, but sent to the real-time quotation
	 * service.
	 */
	public static void queryQuote(Context context, String url, String funcId,
			String marketId, String stockCode, int secuType,
			final CallBack callBack) {
		Map<String, Object> reqCommData = getCommData();
		reqCommData.put(MARKET, marketId);
		reqCommData.put(SECU_CODE, stockCode);
		String requestBody = JSON.toJSONString(reqCommData);
		sendRequest(context, url, requestBody, SERVICE_QUERY_QUOTATION,
				funcId, new CallBack() {

					@Override
					public void callBack(CommonEntity commonEntity,
							String resp) {
						String jsonData = NetDataParser.getObjectData(resp);
						if (callBack != null) {
							callBack.callBack(commonEntity, jsonData);
						}
					}
				});
	}

	public static void queryHotCombination(Context context, String url,
			final CallBack callBack) {
		// Passes null fields and a null service ID, so makeRequestParam writes the literal text
		// null in both places of the envelope.
		sendRequest(context, url, null, null, null, callBack);
	}

	/**
	 * Sends a list of security codes plus a start position and a page size under NO_COUNT, and
	 * forwards the raw reply unchanged.
	 */
	public static void queryBasketQuote(Context context, String url,
			String funcId, String stockCodes, String beginPos, int num,
			String orderIDs, CallBack callBack) {
		Map<String, Object> reqCommData = getCommData();
		reqCommData.put(CODE, stockCodes);
		reqCommData.put(BEGIN, beginPos);
		reqCommData.put(PAGE_NUM, num);
		String requestBody = JSON.toJSONString(reqCommData);
		sendRequest(context, url, requestBody, SERVICE_QUERY_BASKET_QUOTE,
				funcId, callBack);

	}

	/**
	 * All ranking parameters are passed through as strings and forwarded untouched; the reply is
	 * not narrowed.
	 */
	public static void queryMarketRankList(Context context, String url,
			String funcId, String blockId, String sortFiled,
			String sortRank, String beginPos, String pageNum,
			CallBack callBack) {
		Map<String, Object> reqCommData = getCommData();
		reqCommData.put(BLOCK_ID, blockId);
		reqCommData.put(SORT_FIELD, sortFiled);
		reqCommData.put(SORT_DIRECTOR, sortRank);
		reqCommData.put(BEGIN, beginPos);
		reqCommData.put(PAGE_NUM, pageNum);
		String requestBody = JSON.toJSONString(reqCommData);
		sendRequest(context, url, requestBody, SERVICE_QUERY_MARKET_RANK_LIST,
				funcId, callBack);
	}

	/**
	 * ISFILTER is always sent as the string 2, whatever the caller passes; key and num are the
	 * only caller-controlled fields.
	 */
	public static void searchStock(Context context,String url,String funcId,String key,int num,CallBack back)
	{
		Map<String, Object> reqCommData = getCommData();
		reqCommData.put(KEY, key);
		reqCommData.put(SEARCH_NUM, num);
		reqCommData.put(ISFILTER, "2");
		String requestBody = JSON.toJSONString(reqCommData);
		sendRequest(context, url, requestBody, SERVICE_SEARCH_STOCK, funcId,
				back);
	}

	public static void queryTimeHQ(Context context, String url,
			final String funcId, String marketId, String stockCode,
			int recnum, String dateType, String director, CallBack callBack) {
		Map<String, Object> reqCommData = getCommData();
		reqCommData.put(MARKET, marketId);
		reqCommData.put(SECU_CODE, stockCode);
		reqCommData.put(DATE_TYPE, dateType);
		reqCommData.put(NEAR_DIRECTOR, director);
		reqCommData.put(NUM, recnum);
		String requestBody = JSON.toJSONString(reqCommData);
		sendRequest(context, url, requestBody, SERVICE_QUERY_TIME_HQ, funcId,
				callBack);
	}

	/**
	 * Event-posting variant: instead of returning data to a caller, it parses the reply by type
	 * and posts a QHTEvent on the default EventBus. Type also selects the service: 1 and 2 use the
	 * minute-line service, 3 to 5 use the K-line service, and any other value keeps the
	 * minute-line service and sends no NUM field.
	 */
	public static void queryKLine(Context context, String url,
			final KLineRequestEntity request, final int type,
			final int quote_timestamp, final QuotationEntity quotationEntity) {
		Map<String, Object> reqCommData = getCommData();
		reqCommData.put(MARKET, request.getMarket());
		reqCommData.put(SECU_CODE, request.getStockCode());
		reqCommData.put(HQ_TYPE, request.getHqType());
		reqCommData.put(PERIOD_ID, request.getPeriodId());
		reqCommData.put(WHT_TP, request.getWhtTP());
		String serviceId = SERVICE_QUERY_MIN_LINE;
		// Start and end dates are always sent, defaulting to an empty string, whereas the times,
		// direction and date type are sent only when present.
		if(!StringUtil.isNull(request.getStartDate()))
		{
			reqCommData.put(START_DATE, request.getStartDate());
		}else 
		{
			reqCommData.put(START_DATE, "");
		}
		if(!StringUtil.isNull(request.getStartTime()))
		{
			reqCommData.put(START_TIME, request.getStartTime());
		}
		if(!StringUtil.isNull(request.getEndDate()))
		{
			reqCommData.put(END_DATE, request.getEndDate());
		}else 
		{
			reqCommData.put(END_DATE, "");
		}
		if(!StringUtil.isNull(request.getEndTime()))
		{
			reqCommData.put(END_TIME, request.getEndTime());
		}
		if(!StringUtil.isNull(request.getDirector()))
		{
			reqCommData.put(NEAR_DIRECTOR, request.getDirector());
		}
		if(!StringUtil.isNull(request.getDateType()))
		{
			reqCommData.put(DATE_TYPE, request.getDateType());
		}
		switch (type) {
		case 1:
			// NUM is the caller's count when positive, otherwise MinuteCounter.getMinuteCount with
			// the same type. A request with num 0 and type 3 therefore asks for getMinuteCount(3)
			// records.
			reqCommData.put(NUM,request.getNum() > 0 ? request.getNum() : MinuteCounter.getMinuteCount(1));
			serviceId = SERVICE_QUERY_MIN_LINE;
			break;
		case 2:
			reqCommData.put(NUM,request.getNum() > 0 ? request.getNum() : MinuteCounter.getMinuteCount(2));
			serviceId = SERVICE_QUERY_MIN_LINE;
			break;
		case 3:
			reqCommData.put(NUM,request.getNum() > 0 ? request.getNum() : MinuteCounter.getMinuteCount(3));
			serviceId = SERVICE_QUERY_K_LINE;
			break;
		case 4:
			reqCommData.put(NUM,request.getNum() > 0 ? request.getNum() : MinuteCounter.getMinuteCount(4));
			serviceId = SERVICE_QUERY_K_LINE;
			break;
		case 5:
			reqCommData.put(NUM,request.getNum() > 0 ? request.getNum() : MinuteCounter.getMinuteCount(5));
			serviceId = SERVICE_QUERY_K_LINE;
			break;
		default:
			break;
		}
		String requestBody = JSON.toJSONString(reqCommData);
		LogUtil.d("request->" + requestBody);
		sendRequest(context, url, requestBody, serviceId, FUNC_MIN_LINE,
				new CallBack() {

					@Override
					public void callBack(CommonEntity commonEntity, String resp) {
						// The event always carries the request, the quotation entity, the security
						// type, the WHT_TP value and the quote timestamp, so subscribers can match
						// a reply to what was asked.
						QHTEvent event = new QHTEvent("event_hq_Process");
						event.addData("data_stock_request_info", request);
						event.addData("data_stock_info", quotationEntity);
						event.addData("data_stock_type", request.getSecuType());
						event.addData("data_stock_kline_wht_tp",
								request.getWhtTP());
						switch (type) {
						case 1:
						case 2: {
							List<ResMinEntity> list = null;
							if (resp != null) {
								list = JSON.parseArray(resp,
										ResMinEntity.class);
							}else if(quotationEntity != null){
								list = new ArrayList<ResMinEntity>();
								double value = 0;
								if(quotationEntity.getZJCJ()>0){
									value = quotationEntity.getZJCJ();
								}else{
									value = quotationEntity.getZRSP();
								}
								ResMinEntity e = new ResMinEntity();
								e.setMARKET(quotationEntity.getMARKET());
								e.setSECU_CODE(quotationEntity.getSECU_CODE());
								e.setDATE(quotationEntity.getDATE());
								e.setTIME(quotationEntity.getTIME());
								e.setUPMP(String.valueOf(value * 10000));
								e.setMAXP(String.valueOf(value * 10000));
								e.setMINP(String.valueOf(value * 10000));
								list.add(e);
							}
							event.addData("data_stock_kline", list);
							break;
						}
						case 3:
						case 4:
						case 5: {
							// For day, week and month types a null reply leaves the list null,
							// with no fallback point; subscribers receive null under
							// data_stock_kline.
							List<ResKLineEntity> list = null;
							if (resp != null) {
								list = JSON.parseArray(resp,
										ResKLineEntity.class);
								LogUtil.d("request response->"+list.size());
							}
							event.addData("data_stock_kline", list);
							break;
						}
						default:
							break;
						}
						event.addData("data_quote_time", quote_timestamp);
						// Types 1, 3, 4 and 5 each get a func ID naming the chart kind; type 2 and
						// unknown types leave the event's func ID unset.
						switch (type) {
						case 1:
							event.setFuncId("hq_func_kline_min");
							break;
						case 2:
							break;
						case 3:
							event.setFuncId("hq_func_kline_day");
							break;
						case 4:
							event.setFuncId("hq_func_kline_week");
							break;
						case 5:
							event.setFuncId("hq_func_kline_month");
							break;
						default:
							break;
						}
						EventBus.getDefault().post(event);
					}
				});
	}

	/**
	 * Callback variant: it sends the same minimum fields and the same type-to-service mapping, but
	 * omits WHT_TP. Dates are sent only when present rather than defaulting to empty. The raw
	 * answer goes straight to callBack.
	 */
	public static void queryKLine(Context context, String url,
			KLineRequestEntity request, final int type, final CallBack callBack) {
		Map<String, Object> reqCommData = getCommData();
		reqCommData.put(MARKET, request.getMarket());
		reqCommData.put(SECU_CODE, request.getStockCode());
		reqCommData.put(HQ_TYPE, request.getHqType());
		reqCommData.put(PERIOD_ID, request.getPeriodId());
		if(!StringUtil.isNull(request.getStartDate()))
		{
			reqCommData.put(START_DATE, request.getStartDate());
		}
		if(!StringUtil.isNull(request.getStartTime()))
		{
			reqCommData.put(START_TIME, request.getStartTime());
		}
		if(!StringUtil.isNull(request.getEndDate()))
		{
			reqCommData.put(END_DATE, request.getEndDate());
		}
		if(!StringUtil.isNull(request.getEndTime()))
		{
			reqCommData.put(END_TIME, request.getEndTime());
		}
		if(!StringUtil.isNull(request.getDirector()))
		{
			reqCommData.put(NEAR_DIRECTOR, request.getDirector());
		}
		if(!StringUtil.isNull(request.getDateType()))
		{
			reqCommData.put(DATE_TYPE, request.getDateType());
		}
		String serviceId = SERVICE_QUERY_MIN_LINE;
		switch (type) {
		case 1:
			reqCommData.put(NUM,request.getNum() > 0 ? request.getNum() : MinuteCounter.getMinuteCount(1));
			serviceId = SERVICE_QUERY_MIN_LINE;
			break;
		case 2:
			reqCommData.put(NUM,request.getNum() > 0 ? request.getNum() : MinuteCounter.getMinuteCount(2));
			serviceId = SERVICE_QUERY_MIN_LINE;
			break;
		case 3:
			reqCommData.put(NUM,request.getNum() > 0 ? request.getNum() : MinuteCounter.getMinuteCount(3));
			serviceId = SERVICE_QUERY_K_LINE;
			break;
		case 4:
			reqCommData.put(NUM,request.getNum() > 0 ? request.getNum() : MinuteCounter.getMinuteCount(4));
			serviceId = SERVICE_QUERY_K_LINE;
			break;
		case 5:
			reqCommData.put(NUM,request.getNum() > 0 ? request.getNum() : MinuteCounter.getMinuteCount(5));
			serviceId = SERVICE_QUERY_K_LINE;
			break;
		default:
			break;
		}
		String requestBody = JSON.toJSONString(reqCommData);
		sendRequest(context, url, requestBody, serviceId, FUNC_MIN_LINE,
				callBack);
	}

	/**
	 * Sends an empty field map, serialized as {}, to the system-time service.
	 */
	public static void queryHqServiceTime(Context context,String url,String funcID,CallBack callBack)
	{
		Map<String, Object> reqCommData = getCommData();
		String requestBody = JSON.toJSONString(reqCommData);
		sendRequest(context, url, requestBody, SERVICE_QUERY_HQ_SERVICE_TIME, funcID,
				callBack);
	}

	public static void queryMarketTime(Context context,String url,String funcID,String marketID,CallBack callBack)
	{
		Map<String, Object> reqCommData = getCommData();
		// The market code is included only when it is neither null nor empty; otherwise the
		// request carries no fields at all.
		if(!StringUtil.isNull(marketID)&&!StringUtil.isEmpty(marketID))
		{
			reqCommData.put(MARKET, marketID);
		}
		String requestBody = JSON.toJSONString(reqCommData);
		sendRequest(context, url, requestBody, SERVICE_QUERY_MARKET_TIME, funcID,
				callBack);
	}

	public static void queryExRightDatas(Context context, String url,
			String funcId, String marketId, String stockCode,
			final CallBack callBack) {
		Map<String, Object> reqCommData = getCommData();
		// The security code is sent only together with a non-empty market ID. A blank market
		// therefore drops the stock code too and sends {}.
		if(!StringUtil.isNull(marketId)&&!StringUtil.isEmpty(marketId))
		{
			reqCommData.put(MARKET, marketId);
			reqCommData.put(SECU_CODE, stockCode);
		}
		
		String requestBody = JSON.toJSONString(reqCommData);
		sendRequest(context, url, requestBody, SERVICE_QUERY_EX_RIGHT_DATAS,
				funcId,callBack);
	}
	/**
	 * Receives the common response header and the answer text. Depending on the query, resp is the
	 * raw answer section or, for queryQuote and queryStockInfo, its object data.
	 */
	public static interface CallBack {
		public void callBack( CommonEntity commonEntity, String resp);
	}

}
