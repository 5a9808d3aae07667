/*
 * Parses a server response made of code, subcode and message plus a result object, keeping the raw
 * text so it can later be re-parsed into a GarriraMappJson.
 */
package service.garrira.model;

import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.util.helper.StringUtils;

import jv.framework.model.JVModel;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LuJson extends JVModel {
	private String message = ""; // 成功或失败后服务端返回的提示信息
	private String subCode = "";
	/**
	 * Stays "-1" when fillResponse gets null or empty text, or when parsing fails before the code
	 * is read.
	 */
	private String code = "-1";
	private String originalJsonStr;

	public String getMessage() {
		return message;
	}

	public String getSubCode() {
		return subCode;
	}

	public String getCode() {
		return code;
	}

	public void fillResponse(String jsonStr) {
		if (!StringUtils.isEmpty((CharSequence) jsonStr)) {
			originalJsonStr = jsonStr;
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			try {
				// A top-level array or non-JSON text throws here; the exception is caught and
				// printed, leaving the defaults but keeping originalJsonStr.
				JSONObject json = (JSONObject) jsonParser.nextValue();
				if (json != null) {
					code = json.optString("code");
					subCode = json.optString("subcode");
					message = json.optString("message");
					modelFromJsonObject(json.optJSONObject("result"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setDefaultValue() {
	}

	public GarriraMappJson toMappJson() {
		return GarriraMappJson.parse2(getClass().getName(), originalJsonStr);
	}
}
