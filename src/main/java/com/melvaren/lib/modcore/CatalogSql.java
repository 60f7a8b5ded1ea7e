package com.melvaren.lib.modcore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

/**
 * Small helpers shared by the catalogue services (product, SKU, unit, category, warehouse).
 */
final class CatalogSql {

    /** 操作成功 */
    static final int OK = 0;
    /** 失败: no such row, a duplicate, or a database error */
    static final int FAILED = -1;
    /** 被使用, 不能删除 (the code the providers answer for a refused delete) */
    static final int IN_USE = -1003;

    private CatalogSql() {
    }

    static String newUUID() {
        return UUID.randomUUID().toString().toUpperCase(Locale.US);
    }

    static String text(String value) {
        return value == null ? "" : value;
    }

    static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** UUIDs joined with ',', in the given order; null gives "". */
    static String join(String[] uuids) {
        if (uuids == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String uuid : uuids) {
            if (isEmpty(uuid)) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(uuid);
        }
        return sb.toString();
    }

    /** The SKU key of the inventory table: the UUIDs sorted, then joined. */
    static String skuKey(String[] uuids) {
        if (uuids == null) return "";
        String[] sorted = uuids.clone();
        for (int i = 0; i < sorted.length; i++) sorted[i] = text(sorted[i]);
        Arrays.sort(sorted);
        return join(sorted);
    }

    static String[] split(String joined) {
        return isEmpty(joined) ? new String[0] : joined.split(",");
    }

    static boolean tableExists(SQLiteDatabase db, String table) {
        return exists(db, "SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", table);
    }

    /** Whether the query returns a row. */
    static boolean exists(SQLiteDatabase db, String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs an INSERT, UPDATE or DELETE with bound arguments and returns the number of rows it
     * changed.
     */
    static int change(SQLiteDatabase db, String sql, Object... args) {
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                if (arg == null) {
                    statement.bindNull(i + 1);
                } else if (arg instanceof Double || arg instanceof Float) {
                    statement.bindDouble(i + 1, ((Number) arg).doubleValue());
                } else if (arg instanceof Number) {
                    statement.bindLong(i + 1, ((Number) arg).longValue());
                } else if (arg instanceof Boolean) {
                    statement.bindLong(i + 1, (Boolean) arg ? 1 : 0);
                } else {
                    statement.bindString(i + 1, arg.toString());
                }
            }
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /** OK when at least one row changed, FAILED otherwise. */
    static int result(int changedRows) {
        return changedRows > 0 ? OK : FAILED;
    }

    static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? "" : cursor.getString(index);
    }

    static int integer(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    static long longValue(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    static double real(Cursor cursor, String column) {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
    }
}
