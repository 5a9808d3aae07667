package com.garnonia.hyperion.core.hfdatabase;

/**
 * Told by HFDataBase.create when the database file is new, older or newer than the version asked.
 */
public interface IHFDBCreateCallback {

    void onCreate(HFDataBase database);

    void onUpgrade(HFDataBase database, int oldVersion, int newVersion);

    void onDowngrade(HFDataBase database, int oldVersion, int newVersion);
}
