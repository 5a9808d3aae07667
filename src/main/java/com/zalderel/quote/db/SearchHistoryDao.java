/*
 * Records stock search history through an ORMLite DAO taken from the initialised DatabaseHelper
 * singleton. Entries are matched by MARKET and SECU_CODE for removal and lookup, and ordered by
 * the id column for recency, with getRecent also trimming the table. SQLException is printed and
 * swallowed, so failures surface as null lists, false or no change.
 */
package com.zalderel.quote.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalderel.quote.base.DatabaseHelper;
import com.zalderel.quote.entity.SearchStockHistoryTable;

import java.sql.SQLException;
import java.util.List;

public class SearchHistoryDao {

    private DatabaseHelper databaseHelper;
    private Dao<SearchStockHistoryTable, Integer> dao;  // id, primary key

    public SearchHistoryDao(Context context) {
        this.databaseHelper = DatabaseHelper.getInstance();
        try {
            dao = databaseHelper.getDao(SearchStockHistoryTable.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void remove(SearchStockHistoryTable stock) {
        try {

            List<SearchStockHistoryTable> list = dao.queryBuilder()
                    .where()
                    .eq("MARKET", stock.MARKET)
                    .and()
                    .eq("SECU_CODE", stock.SECU_CODE)
                    .query();

            // Only the first matching row is deleted; any duplicates remain.
            if(list.size() > 0) {
                dao.delete(list.get(0));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void add(SearchStockHistoryTable stock) {
        try {
            // Each call adds a new row, so the same stock can appear several times unless callers
            // check exists first.
            dao.create(stock);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<SearchStockHistoryTable> getAll() {

        List<SearchStockHistoryTable> tables = null;

        try {
            tables = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return tables;
    }

    /**
     * @return 最近 10 条．
     */
    public List<SearchStockHistoryTable> getRecent() {
        List<SearchStockHistoryTable> tables = null;

        try {
            // Trim example: with 105 rows, the 90 with the lowest ids are deleted, leaving 15;
            // below 100 rows nothing is removed.
            if (dao.queryForAll() != null && dao.queryForAll().size() >= 100) {
                List<SearchStockHistoryTable> deleted = dao.queryBuilder()
                        .orderBy("id", true)
                        .limit(90l)
                        .query();
                dao.delete(deleted);
            }
            // Sorting id descending and taking 10 returns the newest entries first, for example
            // ids 105 down to 96.
            tables = dao.queryBuilder().orderBy("id", false).limit(10l).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return tables;
    }

    public void clear() {
        try {
            // Loads every row first and then deletes that list.
            dao.delete(getAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean exists(String market, String code) {
        List<SearchStockHistoryTable> list = null;

        QueryBuilder<SearchStockHistoryTable, Integer> queryBuilder = dao.queryBuilder();

        try {
            // If building or running the query fails, list stays null and the method returns
            // false.
            queryBuilder.where().eq("MARKET", market).and().eq("SECU_CODE", code);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

}
