/*
 * Reads replies shaped as an object whose ANSWERS array has a first element carrying an
 * ANS_MSG_HDR object and an ANS_COMM_DATA array. The public methods extract the data array as text
 * or as a JSONArray, the first object of a JSON array, the header's MSG_CODE and MSG_TEXT, or a
 * typed list that fastjson builds from the data array. Errors raised during JSON handling are
 * caught and turned into a null result.
 */
package com.zenvatix.lib.net;

import com.alibaba.fastjson.JSON;
import com.zenvatix.lib.net.entity.CommonEntity;
import com.zenvatix.lib.net.entity.ResponseEntity;
import com.zenvatix.lib.utils.LogUtil;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetDataParser {
    /**
     * Returns the serialized ANS_COMM_DATA of the first answer; a missing key or bad JSON is
     * swallowed and gives null.
     */
    public static String getAnsData(String netStr){
        String result = null;
        try {
            JSONObject object = NBSJSONObjectInstrumentation.init(netStr);
            JSONArray ansArray = object.getJSONArray("ANSWERS");
            result = NBSJSONArrayInstrumentation.toString(ansArray.getJSONObject(0).getJSONArray("ANS_COMM_DATA"));
        }catch (Exception ex){

        }
        return result;
    }

    public static JSONArray parseAnsData(String netStr){
        JSONArray jsonArray = null;
        try {
            JSONObject object = NBSJSONObjectInstrumentation.init(netStr);
            JSONArray ansArray = object.getJSONArray("ANSWERS");
            jsonArray = ansArray.getJSONObject(0).getJSONArray("ANS_COMM_DATA");
        }catch (Exception ex){

        }
        return jsonArray;
    }


    /**
     * Expects a JSON array string and returns its first element re-serialized, so
     * [{"a":1},{"a":2}] gives {"a":1}. Null, empty or unparsable input gives null.
     */
    public static String getObjectData(String jsonstr){
        String result = null;
        if(jsonstr == null){
            return result;
        }
        try {
            JSONArray array = NBSJSONArrayInstrumentation.init(jsonstr);
            if (array == null || array.length() == 0) {
                return result;
            }
            JSONObject object = array.getJSONObject(0);

                result =NBSJSONObjectInstrumentation.toString(object);

        } catch (Exception e) {
           e.printStackTrace();
        }
        return result;
    }

    public static CommonEntity parseCommonEntity(ResponseEntity res){
        CommonEntity entity = null;
        // Status 0 means HttpRequest decoded the body. Any other status, or a reply without the
        // header path, returns null; optString yields an empty string for a missing MSG_CODE or
        // MSG_TEXT.
        if(res.getStatus() ==0){
            try{
                JSONObject hdrJson = NBSJSONObjectInstrumentation.init(res.getContentAsString()).getJSONArray("ANSWERS").getJSONObject(0).getJSONObject("ANS_MSG_HDR");
                entity = new CommonEntity();
                entity.MSG_CODE = hdrJson.optString("MSG_CODE");
                entity.MSG_TEXT = hdrJson.optString("MSG_TEXT");

            }catch (Exception ex){
                ex.printStackTrace();
                LogUtil.writeLog(ex);
            }
        }


        return entity;
    }
    /**
     * Returns null rather than an empty list when the status is non-zero, when the data array is
     * missing or empty, or when fastjson cannot map it onto clazz; res itself must not be null.
     */
    public static <T> List<T> parseDataList(ResponseEntity res,Class<T> clazz){
        List<T> list = null;
        if(res.getStatus() !=0){
            return list;
        }
        JSONArray array = parseANS_COMM_DATA(res.getContentAsString());
        if (array == null || array.length() <=0){
            return list;
        }
        try{
            // The org.json array is serialized and then reparsed by fastjson, so field mapping
            // onto clazz follows fastjson's rules.
            list=JSON.parseArray(NBSJSONArrayInstrumentation.toString(array), clazz);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Does the same ANSWERS[0].ANS_COMM_DATA lookup as parseAnsData and is used by parseDataList.
     */
    private static JSONArray parseANS_COMM_DATA(String netStr){
        JSONArray jsonArray = null;
        try {
            JSONObject object = NBSJSONObjectInstrumentation.init(netStr);
            JSONArray ansArray = object.getJSONArray("ANSWERS");
            jsonArray = ansArray.getJSONObject(0).getJSONArray("ANS_COMM_DATA");
        }catch (Exception ex){

        }
        return jsonArray;
    }
}
