/*
 * Hands out one shared ORMLite DAO for Module rows. It is created from DatabaseHelper on the first
 * getModuleDao call and kept in a field after that.
 */
package com.garrira.android.lixianbao.database;

import com.j256.ormlite.dao.Dao;
import com.garrira.android.lixianbao.local.Module;

import java.sql.SQLException;

public class ModuleDaoProvider {

    Dao<Module, Integer> moduleDao = null;

    public static final ModuleDaoProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ModuleDaoProvider() {
    }

    public Dao<Module, Integer> getModuleDao() {
        if (moduleDao == null) {
            try {
                // If getDao throws, the field stays null, so this call returns null and the next
                // call tries again.
                moduleDao = DatabaseHelper.getInstance().getDao(Module.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return moduleDao;
    }

    private static class SingletonHolder {
        private static final ModuleDaoProvider INSTANCE = new ModuleDaoProvider();
    }
}
