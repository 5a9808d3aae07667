package com.pingan.core.happy.listener;

import com.pingan.core.happy.entity.ModuleInfo;

/** Told when a module's file fails its check (code 2: the file was changed). */
public interface ModulesScanListener {

    void onModuleScanException(int code, String message, ModuleInfo module, String filePath);
}
