/*
 * Loads and creates periodical investment plans through FundApi2, and offers the picker options
 * for a plan's frequency and day. Both requests build their parameters with UrlBuilder.buildParams
 * and forward the typed response to the LoadCallback: success to onSuccess, failure to onFailure,
 * and onComplete in afterResponse. The option lists are per-instance ArrayList copies of the
 * static arrays. getDayOptions picks one of them by the index of the chosen entry in
 * frequencyTypes.
 */
package com.garrira.android.v2.fund.biz;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestCreateJsonModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestJsonModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.api.FundApi2;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class PeriodicalInvestManager{
	
	/**
	 * The order matters: getDayOptions maps index 0 to month days and indexes 1 and 2 to week
	 * days.
	 */
	public static String[] frequencyTypes = new String[] {"每月一次", "每周一次", "每双周一次"};
	/**
	 * The day choices stop at the 28th.
	 */
	public static String[] monthDays = new String[] {"每月1日", "每月2日", "每月3日", "每月4日", "每月5日", "每月6日", "每月7日", 
													"每月8日", "每月9日", "每月10日", "每月11日", "每月12日", "每月13日", 
													"每月14日", "每月15日", "每月16日", "每月17日", "每月18日", "每月19日",
													"每月20日", "每月21日", "每月22日", "每月23日", "每月24日", "每月25日", 
													"每月26日", "每月27日", "每月28日"
													};
	public static String[] weekDays = new String[] {"周一", "周二", "周三", "周四", "周五"};
	
	/**
	 * Each manager gets new lists, so changing one manager's lists leaves the static arrays and
	 * other managers unchanged.
	 */
	public ArrayList<String> cycleOptions = new ArrayList<String>(Arrays.asList(frequencyTypes));
	public ArrayList<String> monthDayList = new ArrayList<String>(Arrays.asList(monthDays));
	public ArrayList<String> weekDayList =  new ArrayList<String>(Arrays.asList(weekDays));
	private LoadCallback view;
	private Activity activity;
	
	public PeriodicalInvestManager(LoadCallback view, Activity activity){
		this.view = view;
		this.activity = activity;
	}
	
	public void loadPlanDetail(String productId) {

		// onFinished(true, "") is called before the request is sent.
		view.onFinished(true, "");
		
		// productId is put into the JSON text by String.format, not by a JSON builder.
		FundApi2.queryPeriodicalInvest(

				UrlBuilder.buildParams(
						String.format("{\"productId\":\"%s\"}", 
								productId
								)
				),

				new ResponseCallback(activity) {

					@Override
					public void onMappFailure(JsonModel jsonModel, ResponseCallback.ResponseInfo info) {
						handleFailure((FundPeriodicalInvestJsonModel) jsonModel, info);
					}

					@Override
					public void onMappSuccess(JsonModel jsonModel, ResponseCallback.ResponseInfo info) {
						handleSuccess((FundPeriodicalInvestJsonModel) jsonModel, info);
					}

					public void handleSuccess(FundPeriodicalInvestJsonModel jsonModel, ResponseInfo responseInfo) {
						view.onSuccess(jsonModel);
					}

					public void handleFailure(FundPeriodicalInvestJsonModel jsonModel, ResponseInfo responseInfo) {
						view.onFailure(jsonModel);
					}

					@Override
					public void afterResponse() {
						view.onComplete();
					}
				});
	}
	
	/**
	 * For example, frequency index 2 returns weekDayList with its five entries, while an index
	 * outside 0 to 2 returns null, so callers must check. The returned list is the manager's own
	 * field, so edits to it persist across calls.
	 */
	public ArrayList<String> getDayOptions(int frequeryType){
		switch (frequeryType) {
		case 0:
			return monthDayList;
		case 1:
		case 2:
			return weekDayList;
		default:	
			break;
		}
		return null;
	}

	/**
	 * Each status holds a numeric code: -1 for ALL, 1 for ING and 2 for END.
	 */
	public enum PeriodicalInvestStatus {
		ALL(-1), ING(1), END(2);

		private int code;

		PeriodicalInvestStatus(int code) {
			this.code = code;
		}
	}

	/**
	 * Sends param as its JSON text; unlike loadPlanDetail, it does not call onFinished first.
	 */
	public void createPlan(JSONObject param){
		FundApi2.createPeriodicalInvest(UrlBuilder.buildParams(param.toString()), new ResponseCallback(activity){

			@Override
			public void onMappFailure(JsonModel jsonModel, ResponseCallback.ResponseInfo info) {
				handleFailure((FundPeriodicalInvestCreateJsonModel) jsonModel, info);
			}

			@Override
			public void onMappSuccess(JsonModel jsonModel, ResponseCallback.ResponseInfo info) {
				handleSuccess((FundPeriodicalInvestCreateJsonModel) jsonModel, info);
			}

			public void handleSuccess(FundPeriodicalInvestCreateJsonModel jsonModel, ResponseInfo responseInfo) {
				view.onSuccess(jsonModel);
			}

			public void handleFailure(FundPeriodicalInvestCreateJsonModel jsonModel, ResponseInfo responseInfo) {
				view.onFailure(jsonModel);
			}

			@Override
			public void afterResponse() {
				view.onComplete();
			}
		});
	}

}
