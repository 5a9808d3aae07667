package com.pingan.anydoor.module.pcenter.model;

import java.util.Map;

/**
 * The personal-center settings of the initial config: the names of the settings (comma separated)
 * and their values by name.
 */
public class UrlData {

    private String cfgList;

    private Map<String, String> cfgMap;

    public void setCfgList(String cfgList) {
        this.cfgList = cfgList;
    }

    public void setCfgMap(Map<String, String> cfgMap) {
        this.cfgMap = cfgMap;
    }
}
