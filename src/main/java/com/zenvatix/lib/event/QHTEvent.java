/*
 * Message object sent over EventBus. It carries a command id, read through getCmd, an optional
 * function id, a String-keyed data map, and publisher and subscriber tags. Senders build it with a
 * constructor, chain addData calls and post it. Receivers branch on getCmd and getFuncId and read
 * values back from getData.
 */
package com.zenvatix.lib.event;

import java.util.HashMap;
import java.util.Map;

public class QHTEvent {
	private String msgId = null ;
	private String funcId = null ;
	private Map<String,Object> msgData = new HashMap<String,Object>() ;
	private String pubTag = null;						//发布界面函数
	private String subTag = null;							//接受界面函数
	
	/**
	 * The id is trimmed, and a null id stays null. The given map is copied into a fresh HashMap,
	 * so later changes to the caller's map do not reach the event.
	 */
	public QHTEvent(String id,Map<String,Object> data){
		this.msgId = null ;
		this.msgData = new HashMap<String,Object>();
		
		if(id != null)
			this.msgId = id.trim() ;
		if(data != null)
			this.msgData.putAll(data) ;
	}
	public QHTEvent(){
		this(null);
	}
	public QHTEvent(String id){
		this(id,null);
	}
	
	public QHTEvent(String id,Map<String,Object> data, String pubTag, String subTag ){
		this(id,data);
		this.pubTag = pubTag;
		this.subTag = subTag;
	}
	
	public String getCmd(){
		return msgId ;
	}
	
	/**
	 * Unlike the constructor, this stores the id without trimming.
	 */
	public void setCmd(String id){
		this.msgId = id;
	}
	
	public String getFuncId() {
		return funcId;
	}
	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}
	
	public Map<String, Object> getData() {
		return msgData;
	}
	/**
	 * Keeps the caller's map itself, with no copy. Passing null makes a later addData or getData
	 * lookup throw.
	 */
	public void setData(Map<String, Object> data) {
		this.msgData = data;
	}
	
	public String getPubTag() {
		return pubTag;
	}
	public void setPubTag(String pubTag) {
		this.pubTag = pubTag;
	}
	public String getSubTag() {
		return subTag;
	}
	public void setSubTag(String subTag) {
		this.subTag = subTag;
	}
	
	/**
	 * The key is trimmed, so " code" and "code" go to the same entry, and a null key throws
	 * NullPointerException. Returns this so calls can be chained.
	 */
	public QHTEvent addData(String key, Object data){
		this.msgData.put(key.trim(), data);
		return this;
	}
	public QHTEvent addData(Map<String,Object> data){
		this.msgData.putAll(data);
		return this;
	}
}
