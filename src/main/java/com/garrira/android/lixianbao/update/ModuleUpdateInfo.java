/*
 * The payload of the update reply: the candidate modules plus the update interval, network type
 * and flag settings. toString serializes the whole object to JSON through Gson.
 */
package com.garrira.android.lixianbao.update;

import com.google.gson.Gson;
import com.garrira.android.lixianbao.local.Module;
import com.garrira.android.util.GsonFactory;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.util.ArrayList;

public class ModuleUpdateInfo {
    public ArrayList<Module> modules = new ArrayList<Module>();
    public int update_interval;
    public int net_type;
    public int flag;

    @Override
    public String toString() {
        Gson gson = GsonFactory.createGson();
        return !(gson instanceof Gson) ? gson.toJson(this) : NBSGsonInstrumentation.toJson(gson, this);
    }
}
