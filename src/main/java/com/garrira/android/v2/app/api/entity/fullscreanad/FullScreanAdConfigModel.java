/*
 * Holds a global switch string and a list of full-screen ad entries, with Gson mapping renamed
 * keys onto the fields. Each entry keeps its start and end both as a long timestamp and as a
 * string, along with separate image URLs. url is filled from androidPicUrl and schema from
 * redirectUrl.
 */
package com.garrira.android.v2.app.api.entity.fullscreanad;

import com.google.gson.annotations.SerializedName;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class FullScreanAdConfigModel extends JsonModel {

    @SerializedName("subConfigList")
    public List<FullScreanAdBean> bean;
    
	@SerializedName("switchConfig")
	public String globalswitch;


	public static class FullScreanAdBean {
		
		@SerializedName("id")
        public String id;
		
	    @SerializedName("splashEffStartTimestamp")
	    public long starttime;
	   
	    public String splashEffStartTime;
	    
	    @SerializedName("splashEffEndTimestamp")
	    public long endtime;
	    
	    public String splashEffEndTime;
	    
	    
	    public String iosPicUrl;
	    
	    @SerializedName("androidPicUrl")
        public String url;
        
        @SerializedName("redirectUrl")
        public String schema;
	}

}
