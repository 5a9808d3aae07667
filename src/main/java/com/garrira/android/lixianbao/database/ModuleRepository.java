/*
 * Reads, deletes and saves Module rows through the shared DAO, filtering on status, domain name,
 * module name and, when given, version. The public methods fix the status: queryReady and
 * queryByName use 1, the finished variants and deletes use 2, and queryByNameAndVersion uses 3.
 * Failures are printed and show up as a null list or a false return, not as an exception.
 * saveModule and upsertModule are synchronized on the one instance, so the lookup and write in
 * saveModule cannot interleave with another save.
 */
package com.garrira.android.lixianbao.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.garrira.android.lixianbao.local.Module;

import java.sql.SQLException;
import java.util.List;

public class ModuleRepository {

    public static final ModuleRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ModuleRepository() {
    }

    private List<Module> queryByStatus(int status) {
        Dao<Module, Integer> dao = ModuleDaoProvider.getInstance().getModuleDao();
        QueryBuilder<Module, Integer> queryBuilder = dao.queryBuilder();
        // Stays null if the query throws, so callers must handle null as well as an empty list.
        List<Module> modules = null;
        try {
            // The strings here must match Module's column names. Ascending id order puts the
            // lowest id at index 0, which saveModule depends on.
            queryBuilder.where().eq("status", status);
            queryBuilder.orderBy("id", true);
            modules = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return modules;
    }

    // a negative version matches any version
    private List<Module> queryByNameVersionStatus(String domainName, String moduleName, int version,int status) {
        Dao<Module, Integer> dao = ModuleDaoProvider.getInstance().getModuleDao();
        QueryBuilder<Module, Integer> queryBuilder = dao.queryBuilder();
        List<Module> modules = null;
        try {
            // For example, version -1 builds status = ? AND domain_name = ? AND module_name = ?,
            // while version 5 adds AND version = 5.
            if(version < 0){
                queryBuilder.where().eq("status", status).and().eq("domain_name", domainName).and().eq("module_name", moduleName);
            } else {
                queryBuilder.where().eq("status", status).and().eq("domain_name", domainName).and().eq("module_name", moduleName).and().eq("version", version);
            }
            queryBuilder.orderBy("id", true);
            modules = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return modules;
    }

    public List<Module> queryReady() {
        return queryByStatus(1);
    }

    public List<Module> queryFinished() {
        return queryByStatus(2);
    }

    public List<Module> queryByName(String domainName, String moduleName) {
        return queryByNameVersionStatus(domainName,moduleName,-1,1);
    }

    public List<Module> queryByNameAndVersion(String domainName, String moduleName, int version) {
        return queryByNameVersionStatus(domainName, moduleName,version,3);
    }

    public List<Module> queryFinishedByName(String domainName, String moduleName) {
        return queryByNameVersionStatus(domainName, moduleName,-1,2);
    }

    // a negative version matches any version
    public boolean deleteByNameVersionStatus(String domainName, String moduleName, int version,int status) {
        DeleteBuilder<Module, Integer> deleteBuilder = ModuleDaoProvider.getInstance().getModuleDao().deleteBuilder();
        try {
            if(version < 0){
                deleteBuilder.where().eq("status", status).and().eq("domain_name", domainName).and().eq("module_name", moduleName);
            } else {
                deleteBuilder.where().eq("status", status).and().eq("domain_name", domainName).and().eq("module_name", moduleName).and().eq("version", version);
            }
            // Returns true even when no row matched, because the count of deleted rows is ignored.
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean deleteModule(Module module){
        // Removes only rows with status 2 that have this module's names and exact version. A
        // version below 0 would remove every finished version of those names.
        return deleteFinished(module.domain_name,module.module_name,module.version);
    }

    public boolean deleteFinished(String domainName, String moduleName, int version) {
        return deleteByNameVersionStatus(domainName,moduleName,version,2);
    }

    public synchronized boolean saveModule(Module newModule) {
        // Reuses the id of the lowest-id status-1 row with the same names, so createOrUpdate
        // overwrites that row instead of adding one. Any other matching rows stay as they are. If
        // nothing matches, the id already on newModule is kept.
        List<Module> modules = queryByName(newModule.domain_name, newModule.module_name);
        if (modules != null && !modules.isEmpty()) {
            newModule.id = modules.get(0).id;
        }
        try {
            ModuleDaoProvider.getInstance().getModuleDao().createOrUpdate(newModule);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public synchronized boolean upsertModule(Module newModule) {
        try {
            // Unlike saveModule, no lookup is done here: the row is matched only by the id already
            // set on newModule.
            ModuleDaoProvider.getInstance().getModuleDao().createOrUpdate(newModule);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static class SingletonHolder {
        private static final ModuleRepository INSTANCE = new ModuleRepository();
    }
}
