/*
 * Describes one request that a web-driven page asks the native side to run, holding method names,
 * a bean name and paging state next to the inherited request fields. toJsonString writes these
 * back out as a JSON object, and setPostData replaces the body with a requestCode and params pair.
 */
package service.garrira.model;

import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import jv.framework.model.JVRequestModel;

import org.json.JSONException;
import org.json.JSONObject;

public class LuwaRequestModel extends JVRequestModel {
	public String frontMethodName;
	public String nextMethodName;
	public String beanName;
	public String methodName;
	/**
	 * Paging state starts at page "1", pulling from the start; setDefaultValue does not reset
	 * either field.
	 */
	private String pageNo = "1";
	private PullToRefreshBase.PullFrom mode = PullToRefreshBase.PullFrom.PULL_FROM_START; 
	
	
	@Override
	public void setDefaultValue() {
		super.setDefaultValue();
		frontMethodName = "";
		nextMethodName = "";
		beanName = "";
		methodName = "";
		// Overrides the inherited isShowLoading value after the parent has set its own default.
		isShowLoading = "2";
	}
	
	public String getFrontMethodName() {
		return frontMethodName;
	}
	public void setFrontMethodName(String frontMethodName) {
		this.frontMethodName = frontMethodName;
	}
	public String getNextMethodName() {
		return nextMethodName;
	}
	public void setNextMethodName(String nextMethodName) {
		this.nextMethodName = nextMethodName;
	}
	public String getMethodName() {
		return methodName;
	}
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	public String getBeanName() {
		return beanName;
	}
	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}
	public String toJsonString(){
	    // Each %s string is written inside quotes as it is, while postData is written bare, as an
	    // object's JSON text or its toString(); postData must be non-null here.
	    return 	String.format("{\"frontMethodName\":\"%s\",\"nextMethodName\":\"%s\",\"beanName\":\"%s\",\"methodName\":\"%s\",\"method\":\"%s\",\"isShowLoading\":\"%s\",\"url\":\"%s\",\"loadingContent\":\"%s\",\"postData\":%s}",
                 frontMethodName,nextMethodName,beanName,methodName,method,isShowLoading,url,loadingContent,postData instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(postData) : postData.toString());
	}
	public void setPostData(String requestCode, String params){
	     try{
	       JSONObject newpost = new JSONObject();
           newpost.put("requestCode", requestCode);
           // params is stored as a string value, not as a nested object; if put fails, postData
           // keeps its previous value.
           newpost.put("params",params);
           postData = newpost;
	     } catch (JSONException e) {
	     		e.printStackTrace();
  		}
	}
	public String getPageNo() {
		return pageNo;
	}
	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
	public PullToRefreshBase.PullFrom getMode() {
		return mode;
	}
	public void setMode(PullToRefreshBase.PullFrom mode) {
		this.mode = mode;
	}
	
}
