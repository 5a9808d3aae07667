/*
 * An eagerly built singleton that holds one ModuleDao, so every caller shares the same instance.
 */
package com.pingan.core.happy.db;

/** Entry to the module loader's stores. */
public class FinanceDBController {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final FinanceDBController INSTANCE = new FinanceDBController();

    private final ModuleDao moduleDao = new ModuleDao();

    public static FinanceDBController getInstance() {
        return INSTANCE;
    }

    public ModuleDao getModuleDao() {
        return moduleDao;
    }
}
