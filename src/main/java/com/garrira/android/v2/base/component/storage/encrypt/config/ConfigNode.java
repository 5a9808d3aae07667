/*
 * Named tree node; both the encryption config and the lookup paths are built from these.
 */
package com.garrira.android.v2.base.component.storage.encrypt.config;

import java.util.ArrayList;
import java.util.List;

public class ConfigNode {

    public String name = "";
    public List<ConfigNode> children = new ArrayList<>();

    public ConfigNode(String name) {
        this.name = name;
    }
}
