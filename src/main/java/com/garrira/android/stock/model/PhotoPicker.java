/*
 * Wraps ImagePicker for a fragment. openPicker keeps the request params and starts a capture or
 * selection, and onActivityResult forwards results to the picker. buildCallback turns the stored
 * "callback" name and a result into a call string. reset drops both the params and the picker, so
 * the next openPicker builds a new picker.
 */
package com.garrira.android.stock.model;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.garrira.android.v2.base.imagepicker.ImagePicker;

import org.json.JSONObject;

public class PhotoPicker {

    ImagePicker picker;
    JSONObject params;

    public void openPicker(Fragment fragment,JSONObject params,ImagePicker.ResultCallback callback){
        // The picker is created once and reused, so a different fragment passed later is ignored
        // until reset.
        if(this.picker==null){
            picker = new ImagePicker(fragment).setMaxSize(400, 400);
        }
        this.params=params;
        String type=this.params.optString("photoFrom");
        // "take" maps to 1 and "pick" to 0, both case-insensitive. Anything else, including a
        // missing key, stays 2.
        int targetType= 2;
        if("take".equalsIgnoreCase(type)){
            targetType= 1;
        }else if("pick".equalsIgnoreCase(type)){
            targetType= 0;
        }
        picker.setCallback(callback).pickImage(targetType,1);
    }

    public boolean onActivityResult(int requestCode,int resultCode,Intent data){
        // Returns false when no picker has been created yet.
        return picker!=null&&picker.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Returns null when there are no params or no callback name. For example, name "done", code 0
     * and arg it's give done('0','it\'s').
     */
    public String buildCallback(String arg,int resultCode){
        String callbackFuntion=params==null?null:params.optString("callback");
        if(TextUtils.isEmpty(callbackFuntion)){
            return null;
        }
        boolean hasParam= !TextUtils.isEmpty(arg);
        StringBuilder funcationBuilder=new StringBuilder();
        funcationBuilder.append(callbackFuntion).append('(');

        funcationBuilder.append('\'').append(resultCode).append('\'');

        funcationBuilder.append(',');

        if(hasParam){
            // 转义后放入单引号字符串参数
            funcationBuilder.append('\'').append(arg.replace("\\", "\\\\").replace("'", "\\'")).append('\'');
        }else{
            funcationBuilder.append('\'').append("").append('\'');
        }
        funcationBuilder.append(')');
        return funcationBuilder.toString();
    }


    public void reset(){
        this.params=null;
        if(picker!=null){
            picker=null;
        }
    }
}
