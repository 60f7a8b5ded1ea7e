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

    /**
     * Book database: contacts, cards, accounts and orders. Money moves are rows of fund_flow
     * (amount signed, positive into the account; an account's balance is their sum, and a card's
     * balance is minus the sum of the card account's rows of that contact); stock moves are rows of
     * inventory_flow, each also added to the catalogue's inventory table.
     */
    static final String[] TRADE = {
            "CREATE TABLE IF NOT EXISTS contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " uuid TEXT NOT NULL UNIQUE, avatar TEXT, name TEXT, phone TEXT,"
                    + " relationships TEXT, gender INTEGER DEFAULT 0, birthday INTEGER DEFAULT 0,"
                    + " company TEXT, companyAddress TEXT, memo TEXT, cardId TEXT,"
                    + " cardStatus INTEGER DEFAULT 0, cardDiscount REAL DEFAULT 1,"
                    + " isSystem INTEGER DEFAULT 0)",
            // 默认客户（散客）和默认供应商，不在往来单位列表中显示
            "INSERT OR IGNORE INTO contacts (uuid, name, relationships, isSystem)"
                    + " VALUES ('" + TradeBook.DEFAULT_CUSTOMER + "', '散客', '[\"客户\"]', 1)",
            "INSERT OR IGNORE INTO contacts (uuid, name, relationships, isSystem)"
                    + " VALUES ('" + TradeBook.DEFAULT_SUPPLIER + "', '默认供应商', '[\"供应商\"]', 1)",
            "CREATE TABLE IF NOT EXISTS card_discount (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " uuid TEXT NOT NULL UNIQUE, status INTEGER DEFAULT 0, amountUpper REAL,"
                    + " amountLower REAL, discount REAL, createOperatorID INTEGER,"
                    + " modifyOperatorID INTEGER, createTime INTEGER, modifyTime INTEGER)",
            "CREATE TABLE IF NOT EXISTS account (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " uuid TEXT NOT NULL UNIQUE, accountDomain TEXT, accountName TEXT,"
                    + " accountType TEXT, accountMemo TEXT, accountProperty TEXT, accountCode TEXT,"
                    + " accountCategoryPath TEXT, bindGoodsSchema INTEGER DEFAULT 0,"
                    + " bindGoodsDomain TEXT, bindGoodsName TEXT, bindGoodsType TEXT,"
                    + " bindGoodsUnit TEXT, bindGoodsCode TEXT, balanceGoodsAmount REAL DEFAULT 0,"
                    + " balanceGoodsPrice REAL DEFAULT 0, balanceTime INTEGER DEFAULT 0,"
                    + " balanceGoodsCurrency TEXT, accountMark INTEGER DEFAULT 0,"
                    + " accountCurrency INTEGER DEFAULT 0, accountParentUUID TEXT)",
            // 系统账户：现金、赊购、赊销、储值卡、其他收入、其他支出（微信账户在绑定时创建）
            "INSERT OR IGNORE INTO account (uuid, accountName, accountType, accountMark)"
                    + " VALUES ('" + TradeBook.CASH_ACCOUNT + "', '现金', 'cash', " + TradeBook.MARK_CASH + ")",
            "INSERT OR IGNORE INTO account (uuid, accountName, accountType, accountMark)"
                    + " VALUES ('" + TradeBook.CREDIT_BUYING_ACCOUNT + "', '赊购', 'credit', " + TradeBook.MARK_CREDIT_BUYING + ")",
            "INSERT OR IGNORE INTO account (uuid, accountName, accountType, accountMark)"
                    + " VALUES ('" + TradeBook.CREDIT_SALE_ACCOUNT + "', '赊销', 'credit', " + TradeBook.MARK_CREDIT_SALE + ")",
            "INSERT OR IGNORE INTO account (uuid, accountName, accountType, accountMark)"
                    + " VALUES ('" + TradeBook.CARD_ACCOUNT + "', '储值卡', 'card', " + TradeBook.MARK_CARD + ")",
            "INSERT OR IGNORE INTO account (uuid, accountName, accountType, accountMark)"
                    + " VALUES ('" + TradeBook.INCOME_ACCOUNT + "', '其他收入', 'income', " + TradeBook.MARK_INCOME + ")",
            "INSERT OR IGNORE INTO account (uuid, accountName, accountType, accountMark)"
                    + " VALUES ('" + TradeBook.EXPENSE_ACCOUNT + "', '其他支出', 'expense', " + TradeBook.MARK_EXPENSE + ")",
            // 单据：uuid 即单据编号；contactUUID 在进货单(0)中为卖方，其余为买方
            "CREATE TABLE IF NOT EXISTS manifest (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " uuid TEXT NOT NULL UNIQUE, type INTEGER NOT NULL, dateInSecond INTEGER,"
                    + " amount REAL DEFAULT 0, discount REAL DEFAULT 1, eraseAmount REAL DEFAULT 0,"
                    + " lessAmount REAL DEFAULT 0, remark TEXT, contactUUID TEXT,"
                    + " payAccountUUID TEXT, payMethod TEXT, hasManifestPayed INTEGER DEFAULT 1,"
                    + " arapAmount REAL DEFAULT 0, operatorId INTEGER DEFAULT 0,"
                    + " operateTime INTEGER DEFAULT 0, isReturned INTEGER DEFAULT 0,"
                    + " sourceManifestUUID TEXT, sourceWarehouseID INTEGER DEFAULT 0,"
                    + " targetWarehouseID INTEGER DEFAULT 0)",
            "CREATE INDEX IF NOT EXISTS manifest_date ON manifest (dateInSecond)",
            // 单据商品行；goodsUUID 供商品删除前检查是否被单据使用
            "CREATE TABLE IF NOT EXISTS manifest_transaction (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " uuid TEXT NOT NULL UNIQUE, manifestUUID TEXT NOT NULL, goodsUUID TEXT,"
                    + " goodsName TEXT, category TEXT, categoryUUID TEXT, unit TEXT, unitUUID TEXT,"
                    + " imageName TEXT, skuUUID TEXT, skuUUIDs TEXT, warehouseID INTEGER DEFAULT 0,"
                    + " count REAL DEFAULT 0, discount REAL DEFAULT 1, price REAL DEFAULT 0,"
                    + " realPrice REAL DEFAULT 0, unitDigits INTEGER DEFAULT 0,"
                    + " operatorID INTEGER DEFAULT 0, operateTimestamp INTEGER DEFAULT 0,"
                    + " transTime INTEGER DEFAULT 0, countBefore REAL DEFAULT 0,"
                    + " countAfter REAL DEFAULT 0, costPrice REAL DEFAULT 0)",
            "CREATE INDEX IF NOT EXISTS manifest_transaction_manifest ON manifest_transaction (manifestUUID)",
            "CREATE INDEX IF NOT EXISTS manifest_transaction_goods ON manifest_transaction (goodsUUID)",
            // 库存变动（基本单位，count、amount 带符号），每行同时计入 inventory
            "CREATE TABLE IF NOT EXISTS inventory_flow (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " manifestUUID TEXT NOT NULL, manifestType INTEGER, goodsUUID TEXT,"
                    + " skuUUID TEXT, warehouseID INTEGER DEFAULT 0, count REAL DEFAULT 0,"
                    + " amount REAL DEFAULT 0, time INTEGER DEFAULT 0)",
            "CREATE INDEX IF NOT EXISTS inventory_flow_manifest ON inventory_flow (manifestUUID)",
            // 资金流水：manifestUUID 为款项所属单据，orderUUID 为产生该流水的单据（结算时为收付款单）
            "CREATE TABLE IF NOT EXISTS fund_flow (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " orderUUID TEXT NOT NULL, manifestUUID TEXT NOT NULL, manifestType INTEGER,"
                    + " accountUUID TEXT NOT NULL, contactUUID TEXT, amount REAL DEFAULT 0,"
                    + " time INTEGER DEFAULT 0, remark TEXT, operatorId INTEGER DEFAULT 0)",
            "CREATE INDEX IF NOT EXISTS fund_flow_account ON fund_flow (accountUUID)",
            "CREATE INDEX IF NOT EXISTS fund_flow_manifest ON fund_flow (manifestUUID)",
            "CREATE INDEX IF NOT EXISTS fund_flow_order ON fund_flow (orderUUID)",
            // 应收应付结算：一张收款单(4)或付款单(5)结算的各张赊账单据
            "CREATE TABLE IF NOT EXISTS arap_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " arapOrderID TEXT NOT NULL, manifestUUID TEXT NOT NULL, manifestType INTEGER,"
                    + " contactUUID TEXT, accountUUID TEXT, amount REAL DEFAULT 0,"
                    + " time INTEGER DEFAULT 0, operatorId INTEGER DEFAULT 0)",
            "CREATE INDEX IF NOT EXISTS arap_record_manifest ON arap_record (manifestUUID)",
            // 店铺编号（微信收款绑定用），一行
            "CREATE TABLE IF NOT EXISTS shop (shopId TEXT)",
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
