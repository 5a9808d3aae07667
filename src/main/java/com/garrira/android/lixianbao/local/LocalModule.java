/*
 * Copies only the version, domain name and module name from a Module, forming one entry of the
 * JSON version report.
 */
package com.garrira.android.lixianbao.local;

public class LocalModule {
    public int version;
    public String domain_name = "";
    public String module_name = "";

    public LocalModule(Module module) {
        version = module.version;
        domain_name = module.domain_name;
        module_name = module.module_name;
    }

}
