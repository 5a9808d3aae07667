/*
 * Holds one news item parsed by fastjson, mapping date, title, source and two id keys onto string
 * fields. Each field defaults to empty, so it is not null when its key is missing.
 */
package com.zalderel.quote.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class NewEntity {

	@JSONField(name = "NEWS_DT")
	public String DATE    = "";			//日期
	
	@JSONField(name = "NEWS_TITLE")
	public String TITLE     = "";	    //标题
	
	@JSONField(name = "NEWS_SRC")
	public String FROM     = "";		//来源 
	
	@JSONField(name = "OBJECT_ID")
	public String DOCUMENT_ID     = "";  //记录ID
	
	@JSONField(name = "TEXT_ID")          
	public String TEXT_ID     = "";		//文件ID
	

	@Override
	public String toString() {
		return "NewEntity [DATE=" + DATE + ", TITLE=" + TITLE + ", FROM="
				+ FROM + ", DOCUMENT_ID=" + DOCUMENT_ID + ", TEXT_ID="
				+ TEXT_ID + "]";
	}

}
