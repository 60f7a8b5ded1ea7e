package com.melvaren.lib.modcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * What the trade services share over a book database (tables in Schema.TRADE): the system
 * accounts and contacts, manifest ids, and money moves (fund_flow).
 */
final class TradeBook {

    /** 系统账户 */
    static final String CASH_ACCOUNT = "00000000-0000-4000-8000-000000000001";
    static final String CREDIT_BUYING_ACCOUNT = "00000000-0000-4000-8000-000000000002";
    static final String CREDIT_SALE_ACCOUNT = "00000000-0000-4000-8000-000000000003";
    static final String WEIXIN_ACCOUNT = "00000000-0000-4000-8000-000000000004";
    static final String CARD_ACCOUNT = "00000000-0000-4000-8000-000000000005";
    static final String INCOME_ACCOUNT = "00000000-0000-4000-8000-000000000006";
    static final String EXPENSE_ACCOUNT = "00000000-0000-4000-8000-000000000007";

    /** 默认往来单位 */
    static final String DEFAULT_CUSTOMER = "00000000-0000-4000-8000-000000000101";
    static final String DEFAULT_SUPPLIER = "00000000-0000-4000-8000-000000000102";

    /** account.accountMark：系统账户的种类，普通账户为0 */
    static final int MARK_CASH = 1;
    static final int MARK_CREDIT_BUYING = 2;
    static final int MARK_CREDIT_SALE = 3;
    static final int MARK_WEIXIN = 4;
    static final int MARK_CARD = 5;
    static final int MARK_INCOME = 6;
    static final int MARK_EXPENSE = 7;

    /** 单据编号前缀，下标为单据类型 */
    private static final String[] PREFIXES = {"JH", "XS", "JT", "XT", "SK", "FK", "DB", "CX", "PD",
            "ZZ", "PY", "PK", "BS", "SC", "QC", "ZH", "TZ", "QK", "CZ", "TK", "DJ", "SR", "ZC"};

    private static long lastIdMillis;

    private TradeBook() {
    }

    static String newUuid() {
        return UUID.randomUUID().toString().toUpperCase(Locale.US);
    }

    static double round2(double value) {
        return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * A new manifest id: a prefix for the type, then the time to the millisecond, e.g.
     * XS20160101120000123. Ids made in one process never repeat, and an id already in the book is
     * skipped. A type outside Manifest.TYPE_* gets "TD" (return).
     */
    static synchronized String generateManifestId(SQLiteDatabase db, int type) {
        String prefix = type >= 0 && type < PREFIXES.length ? PREFIXES[type] : "TD";
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        while (true) {
            long millis = Math.max(System.currentTimeMillis(), lastIdMillis + 1);
            lastIdMillis = millis;
            String id = prefix + format.format(new Date(millis));
            if (!exists(db, "SELECT 1 FROM manifest WHERE uuid = ?", id)) {
                return id;
            }
        }
    }

    static boolean exists(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    static double queryDouble(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getDouble(0) : 0;
        } finally {
            c.close();
        }
    }

    static String queryString(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    static boolean tableExists(SQLiteDatabase db, String table) {
        return exists(db, "SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", table);
    }

    static boolean columnExists(SQLiteDatabase db, String table, String column) {
        if (!tableExists(db, table)) {
            return false;
        }
        // PRAGMA takes no bound parameters; the table name is one of this code's own constants.
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                if (column.equalsIgnoreCase(c.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } finally {
            c.close();
        }
    }

    /**
     * An account's accountMark, or -1 when there is no such account. A system account that is
     * missing (ServiceManager.clearAll empties the tables) is made again first.
     */
    static int accountMark(SQLiteDatabase db, String accountUUID) {
        int mark = queryMark(db, accountUUID);
        if (mark < 0 && accountUUID != null && accountUUID.startsWith("00000000-0000-4000-8000-")) {
            for (String sql : Schema.TRADE) {
                if (sql.startsWith("INSERT OR IGNORE")) {
                    db.execSQL(sql);
                }
            }
            mark = queryMark(db, accountUUID);
        }
        return mark;
    }

    private static int queryMark(SQLiteDatabase db, String accountUUID) {
        Cursor c = db.rawQuery("SELECT accountMark FROM account WHERE uuid = ?",
                new String[]{nonNull(accountUUID)});
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    static boolean isCreditAccount(String accountUUID) {
        return CREDIT_BUYING_ACCOUNT.equals(accountUUID) || CREDIT_SALE_ACCOUNT.equals(accountUUID);
    }

    /** 付款方式的显示名 */
    static String payMethodName(SQLiteDatabase db, String accountUUID) {
        if (CASH_ACCOUNT.equals(accountUUID)) return "现金";
        if (CREDIT_BUYING_ACCOUNT.equals(accountUUID)) return "赊购";
        if (CREDIT_SALE_ACCOUNT.equals(accountUUID)) return "赊销";
        if (WEIXIN_ACCOUNT.equals(accountUUID)) return "微信";
        if (CARD_ACCOUNT.equals(accountUUID)) return "储值卡";
        return nonNull(queryString(db, "SELECT accountName FROM account WHERE uuid = ?",
                nonNull(accountUUID)));
    }

    /** 账户余额：该账户资金流水之和 */
    static double accountBalance(SQLiteDatabase db, String accountUUID) {
        return round2(queryDouble(db, "SELECT SUM(amount) FROM fund_flow WHERE accountUUID = ?",
                nonNull(accountUUID)));
    }

    /** 储值卡余额：储值卡账户中该会员流水之和的相反数 */
    static double cardBalance(SQLiteDatabase db, String contactUUID) {
        return round2(-queryDouble(db,
                "SELECT SUM(amount) FROM fund_flow WHERE accountUUID = ? AND contactUUID = ?",
                CARD_ACCOUNT, nonNull(contactUUID)));
    }

    /** Adds one fund_flow row; amount is signed, positive into the account. */
    static void addFundFlow(SQLiteDatabase db, String orderUUID, String manifestUUID,
                            int manifestType, String accountUUID, String contactUUID,
                            double amount, long time, String remark, int operatorId) {
        ContentValues values = new ContentValues();
        values.put("orderUUID", orderUUID);
        values.put("manifestUUID", manifestUUID);
        values.put("manifestType", manifestType);
        values.put("accountUUID", accountUUID);
        values.put("contactUUID", nonNull(contactUUID));
        values.put("amount", round2(amount));
        values.put("time", time);
        values.put("remark", nonNull(remark));
        values.put("operatorId", operatorId);
        db.insertOrThrow("fund_flow", null, values);
    }

    /**
     * Saves a manifest without goods lines that moves amount from one account to another
     * (transfer, opening balance, extra income or expense, card recharge or refund). Either
     * account may be null for a one-sided move. Returns the new manifest id.
     */
    static String addMoneyManifest(SQLiteDatabase db, int type, long time, double amount,
                                   String fromAccount, String toAccount, String contactUUID,
                                   String remark, int operatorId) {
        String id = generateManifestId(db, type);
        ContentValues values = new ContentValues();
        values.put("uuid", id);
        values.put("type", type);
        values.put("dateInSecond", time);
        values.put("amount", round2(amount));
        values.put("discount", 1.0);
        values.put("remark", nonNull(remark));
        values.put("contactUUID", nonNull(contactUUID));
        String payAccount = toAccount != null ? toAccount : fromAccount;
        values.put("payAccountUUID", nonNull(payAccount));
        values.put("payMethod", payMethodName(db, payAccount));
        values.put("operatorId", operatorId);
        values.put("operateTime", now());
        db.insertOrThrow("manifest", null, values);
        if (fromAccount != null) {
            addFundFlow(db, id, id, type, fromAccount, contactUUID, -amount, time, remark, operatorId);
        }
        if (toAccount != null) {
            addFundFlow(db, id, id, type, toAccount, contactUUID, amount, time, remark, operatorId);
        }
        return id;
    }
}
