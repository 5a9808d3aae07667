/*
 * Persists MySelfEntity rows through an ORMLite DAO taken from the DatabaseHelper singleton, which
 * must be initialised first. Stocks are matched by MARKET plus SECU_CODE for the existence check
 * and for removal. Every method catches SQLException, prints it and carries on, so failures
 * surface as false, null or no change.
 */
package com.zalderel.quote.db;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.zalderel.quote.base.DatabaseHelper;
import com.zalderel.quote.entity.MySelfEntity;

import java.sql.SQLException;
import java.util.List;

public class MySelfDao extends BaseDao<MySelfEntity> {

    private DatabaseHelper databaseHelper;
    private Dao<MySelfEntity, Integer> dao;

    public MySelfDao() {
        databaseHelper = DatabaseHelper.getInstance();
        try {
            dao = databaseHelper.getDao(MySelfEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveAll(List<MySelfEntity> list) {
        // Opens a connection on the writable database with auto-commit off and commits once after
        // the loop; a failed createOrUpdate is skipped so the remaining entities are still saved.
        AndroidDatabaseConnection connection = new AndroidDatabaseConnection(databaseHelper.getWritableDatabase(), true);
        connection.setAutoCommit(false);

        for (MySelfEntity self : list) {
            try {
                dao.createOrUpdate(self);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        try {
            connection.commit(null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean exists(MySelfEntity entity) {
        try {
            // Any match counts, so a stock stored twice still gives true.
            List<MySelfEntity> list = dao.queryBuilder().where().eq("MARKET", entity.MARKET).and().eq("SECU_CODE", entity.SECU_CODE).query();
            if (list != null && list.size() > 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<MySelfEntity> getAll() {
        List<MySelfEntity> list = null;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void clear() {
        try {
            // Loads every row first and then deletes that list.
            dao.delete(getAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void removeByStock(MySelfEntity stock) {
        try {
            List<MySelfEntity> list = dao.queryBuilder().where().eq("MARKET", stock.MARKET).and().eq("SECU_CODE", stock.SECU_CODE).query();
            // Only the first match is removed; further rows for the same stock stay.
            if (list.size() > 0) {
                remove(list.get(0));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void remove(MySelfEntity entity) {
        try {
            dao.delete(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addIfAbsent(MySelfEntity stock) {
        try {
            // ORMLite's createIfNotExists checks by the entity's id, not by market and code.
            dao.createIfNotExists(stock);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
