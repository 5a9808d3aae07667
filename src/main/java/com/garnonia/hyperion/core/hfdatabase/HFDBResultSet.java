package com.garnonia.hyperion.core.hfdatabase;

import android.database.Cursor;

/**
 * Rows of a query, standing on the first row when handed out; next() moves to the following row.
 */
public class HFDBResultSet {

    private final Cursor cursor;

    HFDBResultSet(Cursor cursor) {
        this.cursor = cursor;
        cursor.moveToFirst();
    }

    /** Moves to the next row; false when there is none. */
    public boolean next() {
        return cursor.moveToNext();
    }

    public int getRowCount() {
        return cursor.getCount();
    }

    /** Index of the named column, -1 when the query has none. */
    public int getColumnIndex(String columnName) {
        return cursor.getColumnIndex(columnName);
    }

    public int getColumnIndexByKey(String columnName) {
        return getColumnIndex(columnName);
    }

    /** Text of the column in the current row; null for a missing column or a NULL value. */
    public String getString(int columnIndex) {
        return columnIndex < 0 || cursor.isAfterLast() ? null : cursor.getString(columnIndex);
    }

    public String getStringValue(int columnIndex) {
        return getString(columnIndex);
    }

    public void close() {
        cursor.close();
    }
}
