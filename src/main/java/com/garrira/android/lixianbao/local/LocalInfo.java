/*
 * Holds the summaries of locally installed modules and turns them into a JSON array string through
 * Gson. A null or empty list yields the empty string, which the update request replaces with "[]".
 */
package com.garrira.android.lixianbao.local;

import com.google.gson.Gson;
import com.garrira.android.util.GsonFactory;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.util.ArrayList;

//上报给服务器
public class LocalInfo {
    public ArrayList<LocalModule> mLocalModules = new ArrayList<LocalModule>();

    @Override
    public String toString() {
        String result = "";
        if (null == mLocalModules || mLocalModules.size() < 1) {
            result = "";
        } else {
            Gson gson = GsonFactory.createGson();
            result = !(gson instanceof Gson) ? gson.toJson(mLocalModules)
                    : NBSGsonInstrumentation.toJson(gson, mLocalModules);
        }
        return result;
    }
}
