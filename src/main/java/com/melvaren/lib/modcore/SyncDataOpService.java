package com.melvaren.lib.modcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Book sync steps for SyncAgent. Each begin call pairs with the matching finish call; the
 * parameter named tableName receives the path of the file the step writes or reads (SyncAgent's
 * upload and download files under the book's sync cache dir).
 * <p>
 * The files are JSON (UTF-8), self-contained, one object:
 * <pre>
 * {"format": "mmr-book-sync", "version": 1, "kind": "push" | "pull" | "data",
 *  "book": book.uri, "node": book.node, "time": ms,
 *  "since": cursor (pull only), "full": 0|1 (pull only), "cursor": cursor (data only),
 *  "entries": [{"table": "product", "key": "[\"UUID\"]", "stamp": ms, "hash": md5,
 *               "rows": [{column: value, ...}]}]}
 * </pre>
 * An entry is every row of one table with the same key columns (see TABLES), whole, without
 * _id: one row for most tables, all the lines, stock moves or money moves of one manifest for
 * the others, the whole table for the single-row ones. An entry with no rows says they were
 * deleted. stamp is when the change was found (ms, corrected by adjustTime); what a book holds
 * when it first syncs gets stamp 0, older than any change. Of two entries for one table and key
 * the larger stamp wins, and on equal stamps the larger hash (md5 of the rows). Current stock is
 * not sent: it follows from the opening stock and the stock moves, and the receiving side adds
 * them up again.
 * <ul>
 * <li>push (beginPushData): the entries changed since they were last pushed or pulled, and those
 * held since the first sync step and not pushed yet; 2 when there are none. The server keeps, per
 * table and key, the winning entry, and answers with data {"time": its clock in ms, "needCheck":
 * 0, or 1 to have the book pull everything before pushing again}.</li>
 * <li>pull request (beginPullData): no entries; since is the cursor of the last data file applied
 * (0 for everything, and always 0 when full is 1).</li>
 * <li>data (the server's answer to a pull, read by finishPullData): the entries stored after
 * since (sending every entry is also right) and the cursor to send next time.</li>
 * </ul>
 * The sync params (book.server, book.server.relay.pull|push, book.server.token, book.uri,
 * book.node) are rows of the book's meta table; the book file the server sends on connect or
 * migrate carries them. This service keeps its own state in meta (sync.*) and in sync_state, made
 * at the first sync step with the rows the book holds then.
 */
public class SyncDataOpService {

    private String databasePath;

    public SyncDataOpService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }

        this.databasePath = databasePath;
    }

    /** 列拉取前：逐行同步时整行传送，没有单独的列数据，返回 3（无需拉取） */
    private int preparePullColumn(String databasePath, String tableName) {
        return 3;
    }

    /** 列拉取后：下载的文件为数据文件时同 updatefrompull，没有文件时返回 3 */
    private int updateAfterPullColumn(String databasePath, String tableName) {
        File file = new File(TradeBook.nonNull(tableName));
        return file.length() > 0 ? updatefrompull(databasePath, tableName) : 3;
    }

    /** 迁移后的账本校验：数据库完好且有账本的表时为 0，否则 -1 */
    private int checkMigrateNative(String databasePath) {
        try {
            SQLiteDatabase db = BaseServiceManager.database(databasePath);
            if (!"ok".equalsIgnoreCase(TradeBook.queryString(db, "PRAGMA quick_check"))) {
                return -1;
            }
            for (String table : new String[]{"meta", "product", "manifest"}) {
                if (!TradeBook.tableExists(db, table)) {
                    return -1;
                }
            }
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Writes the push file: the entries whose rows changed since they were last pushed or pulled
     * (or were deleted), and those held since the first sync step and not pushed yet. Returns 0, 2
     * when there is nothing to push, -1 on an error.
     */
    private int preparePushData(String databasePath, String tableName) {
        try {
            SQLiteDatabase db = db();
            long stamp = now(db);
            JSONArray entries = new JSONArray();
            for (String[] spec : TABLES) {
                if (!TradeBook.tableExists(db, spec[0])) {
                    continue;
                }
                Map<String, List<Map<String, Object>>> local = readEntries(db, spec, null);
                Map<String, String[]> states = readStates(db, spec[0]);
                for (Map.Entry<String, List<Map<String, Object>>> entry : local.entrySet()) {
                    String hash = hash(entry.getValue());
                    String[] state = states.get(entry.getKey());
                    if (state == null || !state[0].equals(hash)) {
                        entries.add(entry(spec[0], entry.getKey(), stamp, hash, entry.getValue()));
                    } else if ("0".equals(state[2])) {
                        entries.add(entry(spec[0], entry.getKey(), Long.parseLong(state[1]), hash, entry.getValue()));
                    }
                }
                for (Map.Entry<String, String[]> state : states.entrySet()) {
                    if (!local.containsKey(state.getKey()) && !EMPTY_HASH.equals(state.getValue()[0])) {
                        entries.add(entry(spec[0], state.getKey(), stamp, EMPTY_HASH,
                                new ArrayList<Map<String, Object>>()));
                    }
                }
            }
            if (entries.isEmpty()) {
                return 2;
            }
            JSONObject payload = header(db, "push");
            payload.put("entries", entries);
            write(tableName, payload);
            return 0;
        } catch (RuntimeException | IOException e) {
            return -1;
        }
    }

    /**
     * After the server took the push file: its entries become the pushed state (a row changed
     * since beginPushData stays changed and goes with the next push). Returns 0, or -1.
     */
    private int updateAfterPushNative(String databasePath, String tableName) {
        try {
            JSONObject payload = read(tableName);
            SQLiteDatabase db = db();
            db.beginTransaction();
            try {
                JSONArray entries = payload.getJSONArray("entries");
                for (int i = 0; entries != null && i < entries.size(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    writeState(db, entry.getString("table"), entry.getString("key"), entry.getString("hash"),
                            entry.getLongValue("stamp"), true);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return 0;
        } catch (RuntimeException | IOException e) {
            return -1;
        }
    }

    /**
     * Writes the pull request file. isFullly (SyncAgent passes 1 when the server asked for a
     * check) asks for every entry. Returns 0, or -1.
     */
    private int preparePullData(String databasePath, String tableName, int isFullly) {
        try {
            SQLiteDatabase db = db();
            JSONObject payload = header(db, "pull");
            String cursor = getMeta(db, KEY_CURSOR);
            payload.put("since", isFullly != 0 || cursor == null ? "0" : cursor);
            payload.put("full", isFullly != 0 ? 1 : 0);
            write(tableName, payload);
            return 0;
        } catch (RuntimeException | IOException e) {
            return -1;
        }
    }

    /**
     * Applies the data file the server sent: each entry that wins over the local rows replaces
     * them, and the stock is brought in line with the stock moves and opening stock received.
     * Returns 1 when the book changed, 3 when nothing changed, -1 for an unreadable file or a
     * database error, -4 for a file of a newer format, -5 for a file of another book.
     */
    private int updatefrompull(String databasePath, String tableName) {
        JSONObject payload;
        try {
            payload = read(tableName);
        } catch (RuntimeException | IOException e) {
            return -1;
        }
        if (!FORMAT.equals(payload.getString("format"))) {
            return -1;
        }
        if (payload.getIntValue("version") > FORMAT_VERSION) {
            return -4;
        }
        try {
            SQLiteDatabase db = db();
            String book = getMeta(db, "book.uri");
            String fileBook = payload.getString("book");
            if (!TextUtils.isEmpty(book) && !TextUtils.isEmpty(fileBook) && !book.equals(fileBook)) {
                return -5;
            }
            JSONArray array = payload.getJSONArray("entries");
            List<JSONObject> entries = new ArrayList<>();
            for (int i = 0; array != null && i < array.size(); i++) {
                entries.add(array.getJSONObject(i));
            }
            // 先目录后单据：按 TABLES 的顺序应用
            Collections.sort(entries, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return tableIndex(a.getString("table")) - tableIndex(b.getString("table"));
                }
            });
            boolean changed = false;
            long now = now(db);
            db.beginTransaction();
            try {
                for (JSONObject entry : entries) {
                    changed |= apply(db, entry, now);
                }
                if (changed && TradeBook.tableExists(db, "inventory")) {
                    // 已删除商品的库存行一并删除（同 ProductService）
                    db.execSQL("DELETE FROM inventory WHERE goodsUUID NOT IN (SELECT uuid FROM product)");
                }
                if (payload.containsKey("cursor")) {
                    setMeta(db, KEY_CURSOR, payload.getString("cursor"));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return changed ? 1 : 3;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * SyncAgent passes the server's time and the local time (ms) when they differ by more than 15
     * seconds, (0, 0) otherwise; the difference is kept and added to the stamps of later changes.
     */
    private int adjustTimeNative(String databasePath, long currentTime, long serverTime) {
        try {
            setMeta(db(), KEY_CLOCK_OFFSET, String.valueOf(currentTime - serverTime));
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** 同步参数：账本 meta 表中该键的值，没有时为 null */
    private String getSyncParam(String databasePath, String paramName) {
        try {
            return getMeta(db(), paramName);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 列拉取前准备处理
     */
    public int beginPullColumns(String tableName) {
        return preparePullColumn(this.databasePath, tableName);
    }

    /**
     * 列拉取后更新处理
     */
    public int finishPullColumns(String tableName) {
        return updateAfterPullColumn(this.databasePath, tableName);
    }

    public int checkMigrate() {
        return checkMigrateNative(this.databasePath);
    }

    /**
     * 数据推送前的准备处理
     */
    public int beginPushData(String tableName) {
        return preparePushData(this.databasePath, tableName);
    }

    /**
     * 数据推送后的更新处理
     */
    public int finishPushData(String tableName) {
        return updateAfterPushNative(this.databasePath, tableName);
    }

    /**
     * 数据拉取前
     * @return 操作结果代码
     */
    public int beginPullData(String tableName, int isInit) {
        return preparePullData(this.databasePath, tableName, isInit);
    }

    public int finishPullData(String tableName) {
        return updatefrompull(this.databasePath, tableName);
    }

    public int adjustTime(long currentTime, long serverTime) {
        return adjustTimeNative(this.databasePath, currentTime, serverTime);
    }

    /**
     * 获取同步参数
     */
    public String getSyncParam2(String key) {
        // The meta value for the key, null when there is none; no default is applied here.
        return getSyncParam(this.databasePath, key);
    }

    /** 同步文件格式 */
    static final String FORMAT = "mmr-book-sync";
    static final int FORMAT_VERSION = 1;

    /** meta: 上次应用的数据文件的 cursor */
    private static final String KEY_CURSOR = "sync.pullCursor";
    /** meta: 服务器时间 − 本机时间（毫秒） */
    private static final String KEY_CLOCK_OFFSET = "sync.clockOffset";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** 没有行的一项（已删除）的 hash */
    private static final String EMPTY_HASH = md5("");

    /**
     * The synced tables, in the order they are applied, each with its key columns: a unique key
     * gives one row per entry; manifest_transaction, inventory_flow, fund_flow, arap_record and
     * beginning_inventory are keyed by their manifest (or product), so an entry is all of its
     * rows; book_info and shop have no key: the table is one entry. meta (versions, sync params
     * and state) and inventory (worked out from the stock moves) are not sent.
     */
    private static final String[][] TABLES = {
            {"book_info"},
            {"role", "roleUUID"},
            {"book_member", "userId"},
            {"unit", "uuid"},
            {"category", "uuid"},
            {"sku_type", "uuid"},
            {"sku_value", "uuid"},
            {"warehouse", "warehouseID"},
            {"product", "uuid"},
            {"product_unit", "goodsUUID", "unitUUID"},
            {"product_item", "goodsUUID", "goodsSkuUUID", "unitUUID"},
            {"goods_sku", "goodsSKUUUID", "skuValueUUID"},
            {"beginning_inventory", "goodsUUID"},
            {"contacts", "uuid"},
            {"card_discount", "uuid"},
            {"account", "uuid"},
            {"manifest", "uuid"},
            {"manifest_transaction", "manifestUUID"},
            {"inventory_flow", "manifestUUID"},
            {"fund_flow", "orderUUID"},
            {"arap_record", "arapOrderID"},
            {"shop"},
    };

    private SQLiteDatabase db() {
        SQLiteDatabase db = BaseServiceManager.database(databasePath);
        db.execSQL("CREATE TABLE IF NOT EXISTS meta (key TEXT PRIMARY KEY, value TEXT)");
        if (!TradeBook.tableExists(db, "sync_state")) {
            // 每项上次推送或拉取时的 hash 和时间戳；pushed 为 0 的项尚未推送。
            // 首次同步时账本已有的行记为时间戳 0、未推送。
            db.beginTransaction();
            try {
                db.execSQL("CREATE TABLE sync_state (tbl TEXT NOT NULL, k TEXT NOT NULL, hash TEXT NOT NULL,"
                        + " stamp INTEGER NOT NULL DEFAULT 0, pushed INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (tbl, k))");
                for (String[] spec : TABLES) {
                    if (TradeBook.tableExists(db, spec[0])) {
                        for (Map.Entry<String, List<Map<String, Object>>> entry : readEntries(db, spec, null).entrySet()) {
                            writeState(db, spec[0], entry.getKey(), hash(entry.getValue()), 0, false);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return db;
    }

    private static int tableIndex(String table) {
        for (int i = 0; i < TABLES.length; i++) {
            if (TABLES[i][0].equals(table)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One incoming entry. It replaces the local rows when its stamp is larger than theirs (or equal
     * with a larger hash); the local stamp is the one last pushed or pulled (0 for rows held since
     * the first sync step), or localStamp when the rows changed since. Returns whether rows
     * changed.
     */
    private static boolean apply(SQLiteDatabase db, JSONObject entry, long localStamp) {
        String table = entry.getString("table");
        int index = tableIndex(table);
        if (index < 0 || !TradeBook.tableExists(db, table)) {
            return false;
        }
        String[] spec = TABLES[index];
        String key = entry.getString("key");
        long stamp = entry.getLongValue("stamp");
        String hash = TradeBook.nonNull(entry.getString("hash"));
        List<Map<String, Object>> local = readEntries(db, spec, key).get(key);
        String localHash = hash(local == null ? new ArrayList<Map<String, Object>>() : local);
        String[] state = readState(db, table, key);
        if (localHash.equals(hash)) {
            writeState(db, table, key, localHash, Math.max(stamp, state == null ? 0 : Long.parseLong(state[1])), true);
            return false;
        }
        long current;
        if (state == null) {
            // 首次同步后新加的行；本地没有行时总是接收
            current = local == null ? -1 : localStamp;
        } else if (state[0].equals(localHash)) {
            current = Long.parseLong(state[1]);
        } else {
            // 上次同步后本地又有改动（或删除）
            current = localStamp;
        }
        if (stamp < current || (stamp == current && hash.compareTo(localHash) < 0)) {
            return false;
        }
        JSONArray rows = entry.getJSONArray("rows");
        List<ContentValues> values = new ArrayList<>();
        List<String> columns = columns(db, table);
        for (int i = 0; rows != null && i < rows.size(); i++) {
            values.add(toValues(rows.getJSONObject(i), columns));
        }
        replace(db, spec, key, values);
        List<Map<String, Object>> now = readEntries(db, spec, key).get(key);
        writeState(db, table, key, hash(now == null ? new ArrayList<Map<String, Object>>() : now), stamp, true);
        return true;
    }

    /**
     * Puts the entry's rows in place of the local ones (one row over one row is updated in
     * place), keeping the stock in line with the stock moves and opening stock.
     */
    private static void replace(SQLiteDatabase db, String[] spec, String key, List<ContentValues> rows) {
        String table = spec[0];
        boolean stockMoves = "inventory_flow".equals(table);
        boolean openingStock = "beginning_inventory".equals(table);
        if (stockMoves || openingStock) {
            addStock(db, table, spec, key, -1);
        }
        String where = where(spec);
        String[] args = keyArgs(key);
        List<Long> rowids = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT rowid FROM " + table + " WHERE " + where, args);
        try {
            while (c.moveToNext()) {
                rowids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        if (rowids.size() == 1 && rows.size() == 1) {
            db.update(table, rows.get(0), "rowid = ?", new String[]{String.valueOf(rowids.get(0))});
        } else {
            db.delete(table, where, args);
            for (ContentValues row : rows) {
                db.insertOrThrow(table, null, row);
            }
        }
        if (stockMoves || openingStock) {
            addStock(db, table, spec, key, 1);
        }
    }

    /**
     * Adds (sign 1) or takes away (sign -1) the entry's stock moves or opening stock to or from the
     * inventory rows, the way ManifestService and ProductService book them.
     */
    private static void addStock(SQLiteDatabase db, String table, String[] spec, String key, int sign) {
        String[] args = keyArgs(key);
        if ("inventory_flow".equals(table)) {
            Cursor c = db.rawQuery("SELECT goodsUUID, skuUUID, warehouseID, count, amount FROM inventory_flow WHERE "
                    + where(spec), args);
            try {
                while (c.moveToNext()) {
                    moveStock(db, c.getString(0), c.getString(1), c.getLong(2), sign * c.getDouble(3), sign * c.getDouble(4));
                }
            } finally {
                c.close();
            }
        } else {
            Cursor c = db.rawQuery("SELECT b.goodsUUID, b.skuUUIDs, b.warehouseID, b.beginningCount, b.beginningPrice,"
                    + " CASE WHEN b.unitUUID = '' OR b.unitUUID = IFNULL(p.unitUUID, '') THEN 1"
                    + " ELSE IFNULL((SELECT ratio FROM product_unit u WHERE u.goodsUUID = b.goodsUUID"
                    + " AND u.unitUUID = b.unitUUID AND u.ratio > 0), 1) END"
                    + " FROM beginning_inventory b LEFT JOIN product p ON p.uuid = b.goodsUUID WHERE b.goodsUUID = ?", args);
            try {
                while (c.moveToNext()) {
                    double count = c.getDouble(3);
                    moveStock(db, c.getString(0), CatalogSql.skuKey(CatalogSql.split(TradeBook.nonNull(c.getString(1)))),
                            c.getLong(2), sign * count * c.getDouble(5), sign * count * c.getDouble(4));
                }
            } finally {
                c.close();
            }
        }
    }

    private static void moveStock(SQLiteDatabase db, String goods, String sku, long warehouseID, double count, double amount) {
        String[] args = {TradeBook.nonNull(goods), TradeBook.nonNull(sku), String.valueOf(warehouseID)};
        db.execSQL("INSERT OR IGNORE INTO inventory (goodsUUID, skuUUID, warehouseID) VALUES (?, ?, ?)", args);
        double old = TradeBook.queryDouble(db, "SELECT amount FROM inventory WHERE goodsUUID = ? AND skuUUID = ?"
                + " AND warehouseID = ?", args);
        db.execSQL("UPDATE inventory SET count = count + ?, amount = ? WHERE goodsUUID = ? AND skuUUID = ?"
                + " AND warehouseID = ?", new Object[]{count, TradeBook.round2(old + amount), args[0], args[1], args[2]});
    }

    /**
     * The table's rows (or those of one key) by key: the key is the JSON array of the key column
     * values as text, and each row maps its columns (but _id) to their values.
     */
    private static Map<String, List<Map<String, Object>>> readEntries(SQLiteDatabase db, String[] spec, String key) {
        Map<String, List<Map<String, Object>>> entries = new LinkedHashMap<>();
        Cursor c = db.rawQuery("SELECT * FROM " + spec[0] + (key == null ? "" : " WHERE " + where(spec)),
                key == null ? new String[0] : keyArgs(key));
        try {
            while (c.moveToNext()) {
                Map<String, Object> row = new TreeMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    String column = c.getColumnName(i);
                    if ("_id".equals(column)) {
                        continue;
                    }
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            row.put(column, null);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(column, c.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(column, c.getDouble(i));
                            break;
                        default:
                            row.put(column, c.getString(i));
                            break;
                    }
                }
                List<String> values = new ArrayList<>();
                for (int i = 1; i < spec.length; i++) {
                    Object value = row.get(spec[i]);
                    values.add(value == null ? "" : value.toString());
                }
                String rowKey = JSON.toJSONString(values);
                if (!entries.containsKey(rowKey)) {
                    entries.put(rowKey, new ArrayList<Map<String, Object>>());
                }
                entries.get(rowKey).add(row);
            }
        } finally {
            c.close();
        }
        return entries;
    }

    /** "a = ? AND b = ?" for the key columns (all NOT NULL in Schema), "1" for a table without key */
    private static String where(String[] spec) {
        StringBuilder where = new StringBuilder();
        for (int i = 1; i < spec.length; i++) {
            where.append(i == 1 ? "" : " AND ").append(spec[i]).append(" = ?");
        }
        return where.length() == 0 ? "1" : where.toString();
    }

    private static String[] keyArgs(String key) {
        List<String> values = JSON.parseArray(key, String.class);
        return values == null ? new String[0] : values.toArray(new String[0]);
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                columns.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        } finally {
            c.close();
        }
        return columns;
    }

    /** A received row as ContentValues, for the columns this book has (never _id). */
    private static ContentValues toValues(JSONObject row, List<String> columns) {
        ContentValues values = new ContentValues();
        for (String column : row.keySet()) {
            if ("_id".equals(column) || !columns.contains(column)) {
                continue;
            }
            Object value = row.get(column);
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof BigDecimal || value instanceof Double || value instanceof Float) {
                values.put(column, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(column, ((Number) value).longValue());
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else {
                values.put(column, value.toString());
            }
        }
        return values;
    }

    /** md5 of the rows' JSON (columns sorted), the rows sorted; the same rows give the same hash */
    private static String hash(List<Map<String, Object>> rows) {
        List<String> texts = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            texts.add(JSON.toJSONString(row, SerializerFeature.WriteMapNullValue));
        }
        Collections.sort(texts);
        return md5(TextUtils.join("\n", texts));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject entry(String table, String key, long stamp, String hash, List<Map<String, Object>> rows) {
        JSONObject entry = new JSONObject(true);
        entry.put("table", table);
        entry.put("key", key);
        entry.put("stamp", stamp);
        entry.put("hash", hash);
        JSONArray array = new JSONArray();
        for (Map<String, Object> row : rows) {
            JSONObject object = new JSONObject(true);
            object.putAll(row);
            array.add(object);
        }
        entry.put("rows", array);
        return entry;
    }

    private static JSONObject header(SQLiteDatabase db, String kind) {
        JSONObject payload = new JSONObject(true);
        payload.put("format", FORMAT);
        payload.put("version", FORMAT_VERSION);
        payload.put("kind", kind);
        payload.put("book", TradeBook.nonNull(getMeta(db, "book.uri")));
        payload.put("node", TradeBook.nonNull(getMeta(db, "book.node")));
        payload.put("time", now(db));
        return payload;
    }

    /** {hash, stamp, pushed} of one key of the table, null when it was never synced */
    private static String[] readState(SQLiteDatabase db, String table, String key) {
        Cursor c = db.rawQuery("SELECT hash, stamp, pushed FROM sync_state WHERE tbl = ? AND k = ?", new String[]{table, key});
        try {
            return c.moveToFirst() ? new String[]{c.getString(0), String.valueOf(c.getLong(1)), String.valueOf(c.getInt(2))} : null;
        } finally {
            c.close();
        }
    }

    /** {hash, stamp, pushed} of each key of the table */
    private static Map<String, String[]> readStates(SQLiteDatabase db, String table) {
        Map<String, String[]> states = new HashMap<>();
        Cursor c = db.rawQuery("SELECT k, hash, stamp, pushed FROM sync_state WHERE tbl = ?", new String[]{table});
        try {
            while (c.moveToNext()) {
                states.put(c.getString(0), new String[]{c.getString(1), String.valueOf(c.getLong(2)), String.valueOf(c.getInt(3))});
            }
        } finally {
            c.close();
        }
        return states;
    }

    private static void writeState(SQLiteDatabase db, String table, String key, String hash, long stamp, boolean pushed) {
        db.execSQL("INSERT OR REPLACE INTO sync_state (tbl, k, hash, stamp, pushed) VALUES (?, ?, ?, ?, ?)",
                new Object[]{table, key, hash, stamp, pushed ? 1 : 0});
    }

    /** 本机时间加上服务器时间差（毫秒） */
    private static long now(SQLiteDatabase db) {
        long offset = 0;
        try {
            offset = Long.parseLong(TradeBook.nonNull(getMeta(db, KEY_CLOCK_OFFSET)));
        } catch (NumberFormatException e) {
            offset = 0;
        }
        return System.currentTimeMillis() + offset;
    }

    private static String getMeta(SQLiteDatabase db, String key) {
        return TradeBook.queryString(db, "SELECT value FROM meta WHERE key = ?", TradeBook.nonNull(key));
    }

    private static void setMeta(SQLiteDatabase db, String key, String value) {
        db.execSQL("INSERT OR REPLACE INTO meta (key, value) VALUES (?, ?)", new Object[]{key, value});
    }

    private static void write(String path, JSONObject payload) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(JSON.toJSONString(payload, SerializerFeature.WriteMapNullValue).getBytes(UTF8));
        } finally {
            out.close();
        }
    }

    private static JSONObject read(String path) throws IOException {
        InputStream in = new FileInputStream(new File(TradeBook.nonNull(path)));
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            JSONObject payload = JSON.parseObject(new String(bytes.toByteArray(), UTF8));
            if (payload == null) {
                throw new IOException("empty sync file");
            }
            return payload;
        } finally {
            in.close();
        }
    }
}
