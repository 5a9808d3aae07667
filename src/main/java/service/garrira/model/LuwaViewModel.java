/*
 * Holds the page-level settings of a web-driven controller together with its request models.
 * Requests arrive either as requestArray, turned lazily into a map keyed by method name, or are
 * added one by one as JSON text that toControllerJsonString wraps into the controller's JSON.
 */
package service.garrira.model;

import com.garrira.android.account.TradeState;

import java.util.HashMap;
import java.util.Map;

import jv.framework.model.JVViewControllerModel;

import org.json.JSONArray;

public class LuwaViewModel extends JVViewControllerModel {
	private TradeState page = new TradeState();

	public JSONArray requestArray;
	private StringBuilder requestModelJsonString;
	public String naviBarTitle;
	public String naviBarStyle; // 1:系统自带导航 , 2:H5定制的导航
	public String naviBarRightTxt;
	public String naviBarBackBtn; // 1:默认浏览器后退1:H5里面某个位置退出当前Controller链
	public String mainReqKey; // 标记是否是主请求 0:不是，1:是
	public String pullMode; // 是否支持上拉刷新 0:都不支持，1:支持上拉刷新 2:支持下拉刷新,
							// 3:支持上拉和下拉刷新
	private Map<String, LuwaRequestModel> requestModelList;
	public String requestModelDependencyMode; // 请求model是否有依赖关系，0:不是，1:是

	@Override
	public void setDefaultValue() {
		requestModelJsonString = new StringBuilder("");
		naviBarTitle = "";
		alias = "";
		naviBarStyle = "1";
		naviBarBackBtn = "1";
		mainReqKey = "";
		pullMode = "0";
		requestModelDependencyMode = "0";
	}

	/**
	 * 请求model列表，以methodName为key
	 */
	public Map<String, LuwaRequestModel> getRequestModelList() {
		// Built on the first call only; when requestArray is null the map stays empty, otherwise
		// setRequestModelList replaces it with the parsed one.
		if (requestModelList == null) {
			requestModelList = new HashMap<String, LuwaRequestModel>();
			setRequestModelList();
		}
		return requestModelList;
	}

	public void setRequestModelList() {
		if (requestArray != null) {
			requestModelList = new HashMap<String, LuwaRequestModel>(requestArray.length());
			int length = requestArray.length();
			for (int i = 0; i < length; i++) {
				LuwaRequestModel model = new LuwaRequestModel();
				model.modelFromJsonObject(requestArray.optJSONObject(i));
				// Entries sharing a methodName overwrite each other, so the last one in the array
				// wins.
				requestModelList.put(model.getMethodName(), model);
			}
		}
	}

	public String toControllerJsonString() {
		String json = requestModelJsonString.toString();
		// addRequestMethod leaves a comma after each entry; removing the last one turns "A,B,"
		// into "A,B" inside the brackets.
		if (json.endsWith(",")) {
			json = json.substring(0, json.length() - 1);
		}
		return String
				.format("{\"naviBarStyle\":\"%s\",\"mainReqKey\":\"%s\",\"pullMode\":\"%s\",\"naviBarTitle\":\"%s\",\"alias\":\"%s\",\"requestModelDependencyMode\":\"%s\",\"requestArray\":[%s]}",
						naviBarStyle, mainReqKey, pullMode, naviBarTitle, alias, requestModelDependencyMode, json);
	}

	public void addRequestMethod(LuwaRequestModel model) {
		String strmodel = model.toJsonString();
		// Skips a model whose JSON text already appears in the buffer, so adding the same request
		// twice writes it once; setDefaultValue must have created the buffer first.
		if (requestModelJsonString.indexOf(strmodel) == -1) {
			requestModelJsonString.append(strmodel).append(",");
		}
	}

	public TradeState getPage() {
		return page;
	}

}
