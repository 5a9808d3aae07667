/*
 * Receives a broadcast whose ad_info extra is AES-decrypted into JSON with the configured yztkey
 * value. When the JSON's appId equals this host's appId, it opens the target: type "network" as a
 * web plugin page, any other type as a host plugin. Failures in decryption, JSON parsing or
 * launching are caught and logged, so a bad broadcast opens nothing.
 */
package com.pingan.anydoor.hybrid.presentor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.garnonia.hyperion.core.hfendecrypt.AESCoder;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.module.plugin.PluginManager2;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import org.json.JSONObject;

public class OpenPluginReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
        System.out.println("OpenPluginReceiver");
        try{
            PluginAdManager.getInstance();
            String content = intent.getStringExtra("ad_info");
            String key = ADConfigManager.getInstance().getConfig("yztkey");
            String openPluginInfo = AESCoder.decrypt(content, key);

            try{

                JSONObject temp = NBSJSONObjectInstrumentation.init(openPluginInfo);
                String appId = temp.getString("appId");
                // Broadcasts for another appId are ignored. The expected shape is {"appId":...,
                // "ad_info":{"type":..., "target":...}}; a missing key makes getString throw, and
                // the message is dropped.
                if(PAAnydoor.getInstance().getAnydoorInfo().appId.equals(appId)){
                    JSONObject ad_info = temp.getJSONObject("ad_info");
                    String type = ad_info.getString("type");
                    String target = ad_info.getString("target");
                    if("network".equals(type)){
                        // For network ads the target is used as the page URL in a minimal
                        // PluginInfo with an empty plugin uid.
                        PluginInfo info = new PluginInfo();
                        info.url = target;
                        info.title = "活动";
                        info.pluginUid="";
                        PluginManager2.getInstance().startPluginActivity(PAAnydoor.getInstance().getContext(), info);
                    }else{
                        PluginManager2.getInstance().openHostPlugin(PAAnydoor.getInstance().getContext(), target);
                    }
                }
            }catch (Exception e){
                HFLogger.e(e);
            }


        }catch (Exception e){
            HFLogger.e(e);
        }

	}

}
