package com.melvaren.lib.modcore;

import android.database.sqlite.SQLiteDatabase;

/**
 * The tables of the user profile database (accountinfo.mdb) and of a book database.
 */
final class Schema {

    /** Book schema version, kept in meta under "version". */
    static final int VERSION = 1;

    /** The user profile database. */
    static final String[] USER = {
            // 用户信息(单行)
            "CREATE TABLE IF NOT EXISTS user_info (_id INTEGER PRIMARY KEY, userId TEXT, token TEXT,"
                    + " nickname TEXT, phone TEXT, email TEXT, avatarUrl TEXT, city TEXT, job TEXT)",
            // 账本关联信息
            "CREATE TABLE IF NOT EXISTS account_books_info (accountBooksId TEXT PRIMARY KEY,"
                    + " accountBooksUri TEXT, roleUUID TEXT, status INTEGER DEFAULT 0, interHost TEXT)",
    };

    /** Book database: meta, book info, roles and members. */
    static final String[] BOOK = {
            // 键值表：版本号(version, dataVersion)等
            "CREATE TABLE IF NOT EXISTS meta (key TEXT PRIMARY KEY, value TEXT)",
            // 账簿信息(单行)
            "CREATE TABLE IF NOT EXISTS book_info (_id INTEGER PRIMARY KEY, bookName TEXT, bookAddress TEXT,"
                    + " bookType TEXT, enableNegativeInventory INTEGER DEFAULT 1, shopImageName TEXT,"
                    + " alertHighInventory INTEGER DEFAULT 0, alertLowInventory INTEGER DEFAULT 0,"
                    + " highInventoryValue REAL DEFAULT 0, lowInventoryValue REAL DEFAULT 0,"
                    + " bookStatus INTEGER DEFAULT 0)",
            // 角色
            "CREATE TABLE IF NOT EXISTS role (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " roleUUID TEXT NOT NULL UNIQUE, roleName TEXT,"
                    + " canAddPurchaseManifest INTEGER DEFAULT 0, canAddShipmentManifest INTEGER DEFAULT 0,"
                    + " canReturnManifest INTEGER DEFAULT 0, canDeleteManifest INTEGER DEFAULT 0,"
                    + " displayCostPrice INTEGER DEFAULT 0, displayThisMonthPurchase INTEGER DEFAULT 0,"
                    + " displayInventory INTEGER DEFAULT 0, displayThisMonthShipment INTEGER DEFAULT 0,"
                    + " canTransferManifest INTEGER DEFAULT 0, canAssemblingManifest INTEGER DEFAULT 0,"
                    + " canDismountManifest INTEGER DEFAULT 0, displayPurchaseAnalysis INTEGER DEFAULT 0,"
                    + " displayShipmentAnalysis INTEGER DEFAULT 0, displayProfitAnalysis INTEGER DEFAULT 0,"
                    + " displayInventoryAnalysis INTEGER DEFAULT 0, canModifyCategory INTEGER DEFAULT 0,"
                    + " canModifyGoods INTEGER DEFAULT 0, canModifyUnit INTEGER DEFAULT 0,"
                    + " canUsePrinter INTEGER DEFAULT 0, canModifySku INTEGER DEFAULT 0)",
            // 成员
            "CREATE TABLE IF NOT EXISTS book_member (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " userId TEXT NOT NULL UNIQUE, avatarUrl TEXT, nickname TEXT, roleUUID TEXT,"
                    + " phone TEXT, province TEXT, city TEXT, region TEXT, street TEXT, signature TEXT,"
                    + " remarks TEXT, post TEXT,"
                    + " star INTEGER DEFAULT 0, email TEXT, extensionPhone TEXT, weixin TEXT, qq TEXT,"
                    + " type INTEGER DEFAULT 0)",
    };

    /** Book database: the catalogue. */
    static final String[] CATALOG = {
    };

    /** Book database: contacts, cards, accounts and orders. */
    static final String[] TRADE = {
    };

    private Schema() {
    }

    static boolean isUserDatabase(String databasePath) {
        return databasePath.endsWith(".mdb");
    }

    static void create(SQLiteDatabase db, String[] statements) {
        for (String sql : statements) {
            db.execSQL(sql);
        }
    }
}
