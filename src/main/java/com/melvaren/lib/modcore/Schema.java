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

    /**
     * Book database: the catalogue. Lists of SKU value UUIDs are stored as one TEXT, the UUIDs
     * joined with ','.
     */
    static final String[] CATALOG = {
            "CREATE TABLE IF NOT EXISTS unit (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " uuid TEXT NOT NULL UNIQUE, name TEXT NOT NULL DEFAULT '',"
                    + " memo TEXT NOT NULL DEFAULT '', property TEXT NOT NULL DEFAULT '',"
                    + " decimalDigits INTEGER NOT NULL DEFAULT 0, sortIndex INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS category (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " uuid TEXT NOT NULL UNIQUE, name TEXT NOT NULL DEFAULT '',"
                    + " memo TEXT NOT NULL DEFAULT '', property TEXT NOT NULL DEFAULT '',"
                    + " sortIndex INTEGER NOT NULL DEFAULT 0)",
            // unitUUID is the base unit: stock and ratios are counted in it.
            "CREATE TABLE IF NOT EXISTS product (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " uuid TEXT NOT NULL UNIQUE, domain TEXT NOT NULL DEFAULT '',"
                    + " name TEXT NOT NULL DEFAULT '', type TEXT NOT NULL DEFAULT '',"
                    + " memo TEXT NOT NULL DEFAULT '', property TEXT NOT NULL DEFAULT '',"
                    + " imageName1 TEXT NOT NULL DEFAULT '', imageName2 TEXT NOT NULL DEFAULT '',"
                    + " imageName3 TEXT NOT NULL DEFAULT '', imageName4 TEXT NOT NULL DEFAULT '',"
                    + " imageName5 TEXT NOT NULL DEFAULT '', unit TEXT NOT NULL DEFAULT '',"
                    + " code TEXT NOT NULL DEFAULT '', categoryPath TEXT NOT NULL DEFAULT '',"
                    + " sellPrice REAL NOT NULL DEFAULT 0, currency TEXT NOT NULL DEFAULT '',"
                    + " isGoodsHidden INTEGER NOT NULL DEFAULT 0, isSKUHidden INTEGER NOT NULL DEFAULT 0,"
                    + " isMultiUnitEnable INTEGER NOT NULL DEFAULT 0, unitUUID TEXT NOT NULL DEFAULT '',"
                    + " categoryUUID TEXT NOT NULL DEFAULT '', skuUUID TEXT NOT NULL DEFAULT '',"
                    + " productBarCode TEXT NOT NULL DEFAULT '', productMerchantCode TEXT NOT NULL DEFAULT '',"
                    + " sortIndex INTEGER NOT NULL DEFAULT 0)",
            // Secondary units: one unitUUID holds ratio base units.
            "CREATE TABLE IF NOT EXISTS product_unit (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " goodsUUID TEXT NOT NULL, unitUUID TEXT NOT NULL, ratio REAL NOT NULL DEFAULT 1,"
                    + " UNIQUE (goodsUUID, unitUUID))",
            // Price and barcode of a product in one unit and one SKU combination.
            "CREATE TABLE IF NOT EXISTS product_item (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " goodsUUID TEXT NOT NULL, unitUUID TEXT NOT NULL DEFAULT '',"
                    + " goodsSkuUUID TEXT NOT NULL DEFAULT '', skuUUIDs TEXT NOT NULL DEFAULT '',"
                    + " imageName1 TEXT NOT NULL DEFAULT '', imageName2 TEXT NOT NULL DEFAULT '',"
                    + " imageName3 TEXT NOT NULL DEFAULT '', imageName4 TEXT NOT NULL DEFAULT '',"
                    + " imageName5 TEXT NOT NULL DEFAULT '', itemPrice REAL NOT NULL DEFAULT 0,"
                    + " itemBarCode TEXT NOT NULL DEFAULT '', UNIQUE (goodsUUID, goodsSkuUUID, unitUUID))",
            // Opening stock as entered (count and unit price in unitUUID).
            "CREATE TABLE IF NOT EXISTS beginning_inventory (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " goodsUUID TEXT NOT NULL, warehouseID INTEGER NOT NULL DEFAULT 0,"
                    + " unitUUID TEXT NOT NULL DEFAULT '', skuUUIDs TEXT NOT NULL DEFAULT '',"
                    + " beginningPrice REAL NOT NULL DEFAULT 0, beginningCount REAL NOT NULL DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS sku_type (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " uuid TEXT NOT NULL UNIQUE, name TEXT NOT NULL DEFAULT '',"
                    + " sortIndex INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS sku_value (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " uuid TEXT NOT NULL UNIQUE, typeUUID TEXT NOT NULL DEFAULT '',"
                    + " value TEXT NOT NULL DEFAULT '')",
            // The SKU values of a product, linked under the product's skuUUID.
            "CREATE TABLE IF NOT EXISTS goods_sku (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " goodsSKUUUID TEXT NOT NULL, skuValueUUID TEXT NOT NULL,"
                    + " UNIQUE (goodsSKUUUID, skuValueUUID))",
            "CREATE TABLE IF NOT EXISTS warehouse (warehouseID INTEGER PRIMARY KEY,"
                    + " warehouseName TEXT NOT NULL DEFAULT '', warehouseAddr TEXT NOT NULL DEFAULT '',"
                    + " contactUUID TEXT NOT NULL DEFAULT '', warehouseRemarks TEXT NOT NULL DEFAULT '',"
                    + " warehouseStatus INTEGER NOT NULL DEFAULT 0)",
            // Orders default to warehouse 0, so it always exists.
            "INSERT OR IGNORE INTO warehouse (warehouseID, warehouseName) VALUES (0, '默认仓库')",
            // Current stock, shared with the orders (TRADE): one row per product, SKU and
            // warehouse. count is in the product's base unit, amount is its cost value. skuUUID is
            // the SKU value UUIDs sorted and joined with ',' ('' without SKU). The catalogue fills
            // it from opening stock and reads it; posting orders adds to and subtracts from it.
            "CREATE TABLE IF NOT EXISTS inventory (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " goodsUUID TEXT NOT NULL, skuUUID TEXT NOT NULL DEFAULT '',"
                    + " warehouseID INTEGER NOT NULL DEFAULT 0, count REAL NOT NULL DEFAULT 0,"
                    + " amount REAL NOT NULL DEFAULT 0, UNIQUE (goodsUUID, skuUUID, warehouseID))",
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
