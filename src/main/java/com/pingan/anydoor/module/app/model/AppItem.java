package com.pingan.anydoor.module.app.model;

import java.util.List;

/**
 * One app's entry of the cached switch config: whether the panel is open for it, and the panel
 * versions forbidden for it.
 */
public class AppItem {

    public String appId;

    public boolean appIsOpen;

    public List<String> appForbiddenSdkList;

}
