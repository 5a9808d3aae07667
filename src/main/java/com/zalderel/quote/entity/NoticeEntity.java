/*
 * Holds one announcement parsed by fastjson: release and announcement dates, title and two ids.
 * Each defaults to empty when its key is absent.
 */
package com.zalderel.quote.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class NoticeEntity {

	@JSONField(name = "RELEASE_DT")
	public String RELEASE_DATE = "";		//发布的时间 
	
	@JSONField(name = "ANNOUNCE_DT")
	public String NOTICE_DATE     = "";	    //公告的时间
	
	@JSONField(name = "ANNOUNCE_TITLE")
	public String TITLE    = "";		//标题
	
	@JSONField(name = "OBJECT_ID")
	public String DOCUMENT_ID  = ""; //记录ID
	
	@JSONField(name = "TEXT_ID")
	public String TEXT_ID  = ""; //文本ID
}
