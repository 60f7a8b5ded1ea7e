/*
 * Keeps one open SQLiteDatabase per path in a static map and hands it to every service through
 * database(path), opening the file on first use and again after it was closed. All map access goes
 * through synchronized static methods, so two threads asking for one path get the same handle. An
 * instance only holds a path: close() removes and closes that path's handle, and the next database
 * call on the path opens a new one.
 */
package com.melvaren.lib.modcore;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BaseServiceManager {

    /** Open databases by path: every service on one path shares one handle. */
    private static final Map<String, SQLiteDatabase> DATABASES = new HashMap<>();

    protected String databasePath;

    protected BaseServiceManager(String databasePath) {
        this.databasePath = databasePath;
    }

    public String getDatabasePath() {
        return databasePath;
    }

    /**
     * 关闭数据库
     */
    public int close() {
        return this.closeDatabase(databasePath);
    }

    /**
     * The open database of a path, opened again if it was closed.
     */
    public static synchronized SQLiteDatabase database(String databasePath) {
        SQLiteDatabase db = DATABASES.get(databasePath);
        if (db == null || !db.isOpen()) {
            if (!openDatabaseNative(databasePath)) {
                throw new IllegalStateException("cannot open " + databasePath);
            }
            db = DATABASES.get(databasePath);
        }
        return db;
    }

    protected static synchronized boolean openDatabaseNative(String databasePath) {
        SQLiteDatabase db = DATABASES.get(databasePath);
        if (db != null && db.isOpen()) return true;
        try {
            File parent = new File(databasePath).getParentFile();
            // The parent directories are made first, since openOrCreateDatabase cannot create a
            // file in a directory that does not exist.
            if (parent != null) parent.mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            // Schema.USER tables are created only on paths that Schema.isUserDatabase accepts.
            if (Schema.isUserDatabase(databasePath)) Schema.create(db, Schema.USER);
            DATABASES.put(databasePath, db);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static synchronized int closeDatabase(String databasePath) {
        SQLiteDatabase db = DATABASES.remove(databasePath);
        if (db == null) return -1;
        db.close();
        return 0;
    }
}
