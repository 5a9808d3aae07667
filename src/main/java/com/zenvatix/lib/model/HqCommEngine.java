/*
 * Turns raw quote data carried by EventBus events into chart series on a background thread. init
 * registers the shared engine, and uninit removes it. A process event supplies the request entity,
 * quote, stock type, time, weight type and raw list. The handler builds a reply carrying market
 * and code, sends it through the minute or k-line conversion chosen by the function id, and each
 * conversion posts the filled reply. The engine also receives its own replies and ignores them,
 * because their command matches neither branch.
 */
package com.zenvatix.lib.model;

import android.annotation.SuppressLint;

import com.zenvavo.convert.ChartDataConverter;
import com.zenvavo.entity.LineEntity;
import com.zenvavo.entity.ListChartData;
import com.zenvavo.entity.OHLCEntity;
import com.zenvavo.entity.kline.MinAllLinesEntity;
import com.zenvavo.entity.kline.ResKLineEntity;
import com.zenvavo.entity.kline.ResMinEntity;
import com.zenvatix.lib.ZenvaTixConfig;
import com.zenvatix.lib.ZenvaTixConst;
import com.zenvatix.lib.entity.KLineRequestEntity;
import com.zenvatix.lib.entity.QuotationEntity;
import com.zenvatix.lib.event.QHTEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HqCommEngine {
	private static HqCommEngine engine;

	/**
	 * The instance is made on first call, and every caller shares its registration state.
	 */
	public static HqCommEngine getInstance() {
		if (engine == null) engine = new HqCommEngine();
		return engine;
	}
	
	
	/**
	 * Always returns 0.
	 */
	public int init() {
		registerEventBus();
		return 0;
	}

	@SuppressLint("NewApi")
	public void uninit() {
		unregisterEventBus();
	}
	
	/**
	 * EventBus 基础业务线程，进行相关的数据请求业务处理方法
	 */
	public synchronized void registerEventBus() {
		// EventBus throws if a subscriber is registered twice, so the check comes first.
		// Synchronizing keeps the check and the register call together.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}
	
	public synchronized void unregisterEventBus() {
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}
	
	/**
	 * BACKGROUND mode runs the handler off the main thread. It delivers on the posting thread when
	 * the post already comes from a background thread.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEvent(QHTEvent event) {
		// An event whose command is null throws NullPointerException here.
		if (event.getCmd().equals(ZenvaTixConst.EVENT_HQ_REFRESH)) {

		} else if (event.getCmd().equals(ZenvaTixConst.EVENT_HQ_PROCESS)) {
			// All five data entries must be present. The three Integer values are unboxed, so a
			// missing key throws NullPointerException.
			KLineRequestEntity qryEntity = (KLineRequestEntity) event.getData().get(ZenvaTixConst.DATA_STOCK_REQUEST_INFO);
			QuotationEntity quote = (QuotationEntity) event.getData().get(ZenvaTixConst.DATA_STOCK_INFO);
			int stock_type = (Integer) event.getData().get(ZenvaTixConst.DATA_STOCK_TYPE);
			int time = (Integer) event.getData().get(ZenvaTixConst.DATA_QUOTE_TIME);
			int klineWhtTp=(Integer) event.getData().get(ZenvaTixConst.DATA_STOCK_KLINE_WHT_TP);
			
			// The reply is built before the function id is checked. If the id matches none of the
			// four branches, nothing is posted.
			QHTEvent ansEvent = getAnsEvent(qryEntity);
			ansEvent.addData(ZenvaTixConst.DATA_STOCK_KLINE_WHT_TP, klineWhtTp);
			if (ZenvaTixConst.HQ_FUNC_KLINE_MIN.equals(event.getFuncId())) {
				
				List<ResMinEntity> hqList = (List<ResMinEntity>) event.getData().get(ZenvaTixConst.DATA_STOCK_KLINE);
				// Passes 1 as the type, the only type toMinLinesData turns into series.
				toMinLinesData(hqList, 1, qryEntity, time, ansEvent);
			} else if (ZenvaTixConst.HQ_FUNC_KLINE_DAY.equals(event.getFuncId())) {	
				List<ResKLineEntity> hqList = (List<ResKLineEntity>) event.getData().get(ZenvaTixConst.DATA_STOCK_KLINE);
				// Types 3, 4 and 5 choose the day, week and month keys in toKLineData.
				toKLineData(hqList, 3,ansEvent,stock_type,quote);
				
			} else if (ZenvaTixConst.HQ_FUNC_KLINE_WEEK.equals(event.getFuncId())) {
				List<ResKLineEntity> hqList = (List<ResKLineEntity>) event.getData().get(ZenvaTixConst.DATA_STOCK_KLINE);
				toKLineData(hqList, 4,ansEvent,stock_type,quote);
			} else if (ZenvaTixConst.HQ_FUNC_KLINE_MONTH.equals(event.getFuncId())) {
				List<ResKLineEntity> hqList = (List<ResKLineEntity>) event.getData().get(ZenvaTixConst.DATA_STOCK_KLINE);
				toKLineData(hqList, 5,ansEvent,stock_type,quote);
			}
		}
	}
	
	/**
	 * 
	 * 作用：构造分时图的数据对象
	 * @param hqList
	 * @param qryEntity
	 */
	private static void toMinLinesData(List<ResMinEntity> hqList,int mtype, KLineRequestEntity qryEntity, int mtime, QHTEvent ansEvent){
		// Two series are made: "Main" in the minute colour and "MA" in the average colour. MA is
		// marked not to display an area.
		List<LineEntity> lineList = new ArrayList<LineEntity>();
		
		LineEntity pLineEntity = new LineEntity();
		pLineEntity.setTitle("Main");
		pLineEntity.setLineColor(ZenvaTixConfig.getInstance().getMinColor());
		LineEntity ppLineEntity = new LineEntity();
		ppLineEntity.setTitle("MA");
		ppLineEntity.setLineColor( ZenvaTixConfig.getInstance().getMinAvgColor());
		ppLineEntity.setDisplayArea(false);
		if (mtype == 1) {//实时走势
			// A null list throws NullPointerException here. An empty list skips the series but
			// still posts a reply with the raw list and the minute function id.
			if ( hqList.size() > 0 ){
				// The trading date is taken from the first entry only.
				int hqDate = hqList.get(0).getDATE();
				//绘制本交易日的分时数据
				List<MinAllLinesEntity> allMinLines = ChartDataConverter.getInstance().buildMinAllLines(hqList, mtype, qryEntity.getMarket(), qryEntity.getStockCode(), hqDate, mtime, qryEntity.getSecuType());
				// Series are filled only when the converter returns exactly one day's lines. In
				// that case index size-1 is 0, and any other count leaves just the raw list in the
				// reply.
				if (allMinLines.size() == 1) {
					ppLineEntity.setLineData(allMinLines.get(allMinLines.size()-1).getAverageLine());
					// MA is added before Main, so receivers see the list in that order.
					lineList.add(ppLineEntity);
					pLineEntity.setLineData((allMinLines.get(allMinLines.size()-1).getMinLine()));
					lineList.add(pLineEntity);
					//记录分时图的成交量
					ListChartData volData = new ListChartData((allMinLines.get(allMinLines.size()-1).getVolumeLine()));
					ansEvent.addData(ZenvaTixConst.HQ_DATA_KLINE_MIN, lineList);
					ansEvent.addData(ZenvaTixConst.HQ_DATA_KLINE_MIN_VOL, volData);
				}
			}
			ansEvent.addData(ZenvaTixConst.DATA_HQREQ_LIST, hqList);
			ansEvent.setFuncId(ZenvaTixConst.HQ_FUNC_KLINE_MIN);
		}
		// The reply is posted for every type, but only type 1 sets a function id and data.
		EventBus.getDefault().post(ansEvent);
	}
	
	
	// 单个数据明细校验
	private boolean processOHLCItem(ResKLineEntity data) {
		// Returns false, leaving the entry untouched, when none of the five prices is positive;
		// the caller then drops the bar. Otherwise each non-positive price is filled from the
		// first positive one in a fixed fallback order, in place on the caller's object. Later
		// fills can use earlier ones. Example: TDOP 0, LDCP 10, MINP 9.5, MAXP 0, UPMP 0 gives
		// TDOP 10, then UPMP 9.5 from MINP, MINP stays 9.5, and MAXP 9.5 from the new UPMP.
		boolean process = false;
		
		if ((data.getTDOP() > 0 || data.getUPMP() > 0 || data.getMAXP() > 0
				|| data.getMINP() > 0 || data.getLDCP() > 0)) {
			if (data.getTDOP() <=0){
				//根据昨收价或者最低价或者最高价或者涨停价，依次补充今开价
				if (data.getLDCP() > 0)
					data.setTDOP(data.LDCP);
				else if (data.getMINP() > 0)
					data.setTDOP(data.MINP);
				else if (data.getMAXP() > 0)
					data.setTDOP(data.MAXP);
				else if (data.getUPMP() > 0)
					data.setTDOP(data.UPMP);
			}
			
			if (data.getUPMP() <=0){
				//根据最高价或者最低价或者今开价或者昨收价，依次补充涨停价
				if (data.getMAXP() > 0)
					data.setUPMP(data.MAXP);
				else if (data.getMINP() > 0)
					data.setUPMP(data.MINP);
				else if (data.getTDOP() > 0)
					data.setUPMP(data.TDOP);
				else if (data.getLDCP() > 0)
					data.setUPMP(data.LDCP);
			}
			
			
			if (data.getMINP() <=0){
				//根据今开价或者最高价或者涨停价或者昨收价，依次补充最低价
				if (data.getTDOP() > 0)
					data.setMINP(data.TDOP);
				else if (data.getMAXP() > 0)
					data.setMINP(data.MAXP);
				else if (data.getUPMP() > 0)
					data.setMINP(data.UPMP);
				else if (data.getLDCP() > 0)
					data.setMINP(data.LDCP);
			}
			
			if (data.getMAXP() <=0){
				//根据涨停价或者今开价或者最低价或者昨收价，依次补充最高价
				if (data.getUPMP() > 0)
					data.setMAXP(data.UPMP);
				else if (data.getTDOP() > 0)
					data.setMAXP(data.TDOP);
				else if (data.getMINP() > 0)
					data.setMAXP(data.MINP);
				else if (data.getLDCP() > 0)
					data.setMAXP(data.LDCP);
			}
			process = true;
			
		}
		
		return process;
	}
	
	/**
	 * 
	 * 作用：构造k线图的数据对象（1、日线；2、周线；3、月线）
	 * @param hqDates	数据源集合
	 * @param ansEvent  需要返回的数据对象
	 */
	private void toKLineData(List<ResKLineEntity> hqDates, int mtype,
			QHTEvent ansEvent,int stock_type, QuotationEntity quote) {
		List<OHLCEntity> OHLCList = new ArrayList<OHLCEntity>();
		// With a null input list, the reply still carries these empty price and volume lists.
		ListChartData volList = new ListChartData(new ArrayList());
		if (hqDates != null){
			List<ResKLineEntity> tempList = new ArrayList<ResKLineEntity>();
			// Walks from the last entry to the first, so tempList holds the kept bars in reverse
			// of the input order. Bars rejected by processOHLCItem are left out of both series.
			for (int size = hqDates.size(); size > 0; --size) {
				ResKLineEntity hqEntity = hqDates.get(size-1);
				if (processOHLCItem(hqEntity)){
					tempList.add(hqEntity);
				}
			}
			
			OHLCList = ChartDataConverter.getInstance().toOhlcList(tempList);
			volList = new ListChartData(ChartDataConverter.getInstance().toColoredSticks(
					tempList, mtype,stock_type));
		}
		
		// The type sets both the function id and the keys the series are stored under. Any other
		// type posts the reply with only market, code and weight type.
		if (mtype == 3) {
			ansEvent.setFuncId(ZenvaTixConst.HQ_FUNC_KLINE_DAY);
			ansEvent.addData(ZenvaTixConst.HQ_DATA_KLINE_DAY, OHLCList);
			ansEvent.addData(ZenvaTixConst.HQ_DATA_KLINE_DAY_VOL, volList);
		} else if (mtype == 4) {
			ansEvent.setFuncId(ZenvaTixConst.HQ_FUNC_KLINE_WEEK);
			ansEvent.addData(ZenvaTixConst.HQ_DATA_KLINE_WEEK, OHLCList);
			ansEvent.addData(ZenvaTixConst.HQ_DATA_KLINE_WEEK_VOL, volList);
		} else if (mtype == 5) {
			ansEvent.setFuncId(ZenvaTixConst.HQ_FUNC_KLINE_MONTH);
			ansEvent.addData(ZenvaTixConst.HQ_DATA_KLINE_MONTH, OHLCList);
			ansEvent.addData(ZenvaTixConst.HQ_DATA_KLINE_MONTH_VOL, volList);
		}
		EventBus.getDefault().post(ansEvent);
		
	}
	
	/**
	 * 
	 * 作用：请求分时图、k线图的数据
	 * 
	 */
	public static void reqRefreshUI(String funcId) {
		QHTEvent refresh = new QHTEvent(ZenvaTixConst.EVENT_HQ_REFRESH);
		refresh.setFuncId(funcId);
		EventBus.getDefault().post(refresh);
	}
	
	/**
	 * 
	 * 作用：构建k线图的公共数据回调对象
	 * 
	 * @param qryEntity
	 * @return 回调事件
	 */
	private static QHTEvent getAnsEvent(KLineRequestEntity qryEntity) {
		// Uses the request entity for the market and code, so a missing request entity throws
		// NullPointerException here.
		QHTEvent refresh = new QHTEvent(ZenvaTixConst.EVENT_HQ_ANS);
		refresh.addData(ZenvaTixConst.DATA_MARKET, qryEntity.getMarket());
		refresh.addData(ZenvaTixConst.DATA_STOCKCODE, qryEntity.getStockCode());
		return refresh;
	}
}
