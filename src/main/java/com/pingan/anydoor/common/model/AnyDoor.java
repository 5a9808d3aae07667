package com.pingan.anydoor.common.model;

import com.pingan.anydoor.module.app.model.AppItem;

import java.util.List;

/**
 * The cached switch config: panel versions forbidden for every app, and the per-app entries.
 */
public class AnyDoor {

    public List<String> forbiddenSdkList;

    public List<AppItem> appList;

}
