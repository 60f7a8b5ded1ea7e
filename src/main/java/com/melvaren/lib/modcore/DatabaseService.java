package com.melvaren.lib.modcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade and sync routines for one database path. The versions live in the book's meta table.
 */
public class DatabaseService {

    /** meta 中的结构版本 */
    private static final String KEY_VERSION = "version";
    /** meta 中的数据版本 */
    private static final String KEY_DATA_VERSION = "dataVersion";

    private String databasePath;

    public DatabaseService(String databasePath) {

        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    public String getDatabasePath() {
        return databasePath;
    }

    /**
     * 升级数据库
     */
    public int runUpgrade() {
        // runUpgrade, runStructureUpgrade and runDataUpgrade each call a separate routine.
        // Nothing here enforces the order in which callers run them.
        return this.upgradeDatabase(databasePath);
    }

    /**
     * 是否需要在线升级
     */
    public boolean checkOnlineUpgrade() {
        return needOnlineUpgrade(databasePath);
    }

    /**
     * 升级数据库结构
     */
    public int runStructureUpgrade() {
        return this.upgradeDatabaseStructure(databasePath);
    }

    /**
     * 升级数据库数据
     */
    public int runDataUpgrade(int version) {
        // version is forwarded unchecked.
        return this.upgradeDatabaseData(databasePath, version);
    }

    /**
     * 修复同步后数据
     */
    public int fixupAfterSync() {
        return fixupDataAfterSync(databasePath);
    }

    /**
     * 准备推送的列数据
     */
    public int preparePushData(String isManual) {
        // isManual is passed through as a String, not a boolean (SyncAgent passes the upload file
        // path), and preparePushColumnData decides what to do with it.
        return this.preparePushColumnData(databasePath, isManual);
    }

    /**
     * 当前数据库版本
     */
    public int getDatabaseVersion() {
        return this.getCurrentDatabaseVersion(databasePath);
    }

    /**
     * 是否需要锁定升级
     */
    public boolean needsLockUpgrade() {
        return isNeedLockUpgrade(databasePath);
    }
    
    /**
     * 同步后修复数据(getSyncService/getDataFixService 的调用名)
     */
    public int fixDataAfterSync() {
        return fixupAfterSync();
    }

    /**
     * 是否需要在线升级(isUpgradeRequired 为调用方使用的名称)
     */
    public boolean isUpgradeRequired() {
        return checkOnlineUpgrade();
    }

    /**
     * Creates the book tables that are missing (BOOK, CATALOG, TRADE) and records Schema.VERSION as
     * the structure version. A book with no recorded version is new: it has no old data, so its
     * data version is recorded too. An older book keeps its data version until
     * upgradeDatabaseData runs. Returns 0, or -1 on a database error.
     */
    private int upgradeDatabase(String databasePath) {
        try {
            SQLiteDatabase db = BaseServiceManager.database(databasePath);
            db.beginTransaction();
            try {
                createTables(db);
                int version = readVersion(db, KEY_VERSION);
                if (version == 0) {
                    writeVersion(db, KEY_DATA_VERSION, Schema.VERSION);
                }
                if (version < Schema.VERSION) {
                    writeVersion(db, KEY_VERSION, Schema.VERSION);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * True while the book's structure version is below the core version.
     */
    private boolean needOnlineUpgrade(String databasePath) {
        int version = getCurrentDatabaseVersion(databasePath);
        return version >= 0 && version < Schema.VERSION;
    }

    /**
     * Creates the tables that are missing, without touching the versions. Returns 0, or -1 on a
     * database error.
     */
    private int upgradeDatabaseStructure(String databasePath) {
        try {
            SQLiteDatabase db = BaseServiceManager.database(databasePath);
            db.beginTransaction();
            try {
                createTables(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Brings the data from version up to Schema.VERSION and records the data version. Up to
     * version 1 there is no data to convert. Returns -1 while the structure is still older than the
     * core (runUpgrade must run first) or on a database error.
     */
    private int upgradeDatabaseData(String databasePath, int version) {
        try {
            SQLiteDatabase db = BaseServiceManager.database(databasePath);
            if (readVersion(db, KEY_VERSION) < Schema.VERSION) {
                return -1;
            }
            writeVersion(db, KEY_DATA_VERSION, Schema.VERSION);
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * A synced book may come from the server's copy: the missing tables are created and the
     * version recorded, as on open.
     */
    private int fixupDataAfterSync(String databasePath) {
        return upgradeDatabase(databasePath);
    }

    /**
     * Returns 3, nothing to push: this core keeps no per-column change log, so there is never
     * column data to write to the file.
     */
    private int preparePushColumnData(String databasePath, String isManual) {
        return 3;
    }

    /**
     * The structure version recorded in meta: 0 for a book that has none yet, -1 when the database
     * cannot be read.
     */
    private int getCurrentDatabaseVersion(String databasePath) {
        try {
            return readVersion(BaseServiceManager.database(databasePath), KEY_VERSION);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * True while the data version is below the core version, that is until upgradeDatabaseData
     * has run on an upgraded book. A new book is never pending.
     */
    private boolean isNeedLockUpgrade(String databasePath) {
        try {
            return readVersion(BaseServiceManager.database(databasePath), KEY_DATA_VERSION) < Schema.VERSION;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static void createTables(SQLiteDatabase db) {
        Schema.create(db, Schema.BOOK);
        Schema.create(db, Schema.CATALOG);
        Schema.create(db, Schema.TRADE);
    }

    /**
     * 0 when the key or the meta table is missing.
     */
    private static int readVersion(SQLiteDatabase db, String key) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = 'meta'", null);
        try {
            if (!cursor.moveToFirst()) {
                return 0;
            }
        } finally {
            cursor.close();
        }
        cursor = db.rawQuery("SELECT value FROM meta WHERE key = ?", new String[]{key});
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static void writeVersion(SQLiteDatabase db, String key, int version) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", String.valueOf(version));
        db.insertWithOnConflict("meta", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
