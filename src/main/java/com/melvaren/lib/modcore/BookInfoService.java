/*
 * Reads and writes the one book_info row of a book database. insertBookInfo and editBookInfo copy
 * a BookInfo into positional arguments, and both private writers build their ContentValues in
 * toValues, which stores booleans as 1 or 0; queryBookInfo reads them back with != 0. addBookInfo
 * inserts only while the table is empty, and updateBookInfo changes every row. Both writers turn
 * any RuntimeException into -1, while getBookInfo lets exceptions propagate.
 */
package com.melvaren.lib.modcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.melvaren.lib.modcore.model.BookInfo;

public class BookInfoService {

    private String databasePath;

    /**
     * Package-private, so only code in com.melvaren.lib.modcore can create this service. A null
     * or empty path is rejected before it is stored.
     */
    BookInfoService(String databasePath) {

        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    /**
     * 添加账簿信息
     *
     * @param entity 要添加的账簿实体类
     * @return 底层库返回的结果码
     */
    public int insertBookInfo(BookInfo entity) {

        String bookName = entity.getBookName();
        String bookAddress = entity.getBookAddress();
        String bookType = entity.getBookType();
        boolean enableNegativeInventory = entity.isEnableNegativeInventory();
        String shopImageName = entity.getShopImageName();
        boolean isHighInventoryEnabled = entity.isAlertHighInventory();
        boolean isLowInventoryEnabled = entity.isAlertLowInventory();
        double highInventoryValue = entity.getHighInventoryValue();
        double lowInventoryValue = entity.getLowInventoryValue();
        int bookStatus = entity.bookStatus;

        // Returns -1 when a book_info row already exists, so this call never replaces the record;
        // editBookInfo changes it instead.
        return addBookInfo(databasePath,
                bookName,
                bookAddress,
                bookType,
                enableNegativeInventory,
                shopImageName,
                isHighInventoryEnabled,
                isLowInventoryEnabled,
                highInventoryValue,
                lowInventoryValue,
                bookStatus);
    }

    /**
     * 编辑账簿信息
     *
     * @param bookInfo 需要编辑的账簿实体类
     * @return 底层库返回的结果码
     */
    public int editBookInfo(BookInfo bookInfo) {

        String bookName = bookInfo.getBookName();
        String bookAddress = bookInfo.getBookAddress();
        String bookType = bookInfo.getBookType();
        boolean enableNegativeInventory = bookInfo.isEnableNegativeInventory();
        String shopImageName = bookInfo.getShopImageName();
        boolean isHighInventoryEnabled = bookInfo.isAlertHighInventory();
        boolean isLowInventoryEnabled = bookInfo.isAlertLowInventory();
        double highInventoryValue = bookInfo.getHighInventoryValue();
        double lowInventoryValue = bookInfo.getLowInventoryValue();
        int status = bookInfo.bookStatus;
        // No key is passed here: the book database has a single book info record.
        return updateBookInfo(databasePath,
                bookName,
                bookAddress,
                bookType,
                enableNegativeInventory,
                shopImageName,
                isHighInventoryEnabled,
                isLowInventoryEnabled,
                highInventoryValue,
                lowInventoryValue,
                status);
    }

    /**
     * 查询账套信息
     *
     * @return 账套信息
     */
    public BookInfo getBookInfo() {
        // Unlike the writers, this path is not inside a try, so a database that cannot be opened
        // throws IllegalStateException here.
        return queryBookInfo(databasePath);
    }

    /**
     * The names address, type and status differ from the Java locals, but only the order matters
     * to the binding. The book database holds one book_info row: returns -1 when it already
     * exists or on a database error, else 0.
     */
    private int addBookInfo(String databasePath,
                            String bookName,
                            String address,
                            String type,
                            boolean enableNegativeInventory,
                            String shopImageName,
                            boolean isHighInventoryEnabled,
                            boolean isLowInventoryEnabled,
                            double highInventoryValue,
                            double lowInventoryValue,
                            int status) {
        // The try also covers BaseServiceManager.database, so a path that cannot be opened gives
        // -1 rather than an IllegalStateException.
        try {
            SQLiteDatabase db = BaseServiceManager.database(databasePath);
            // queryNumEntries counts the rows; any count above zero refuses the insert.
            if (DatabaseUtils.queryNumEntries(db, "book_info") > 0) {
                return -1;
            }
            ContentValues values = toValues(bookName, address, type, enableNegativeInventory, shopImageName,
                    isHighInventoryEnabled, isLowInventoryEnabled, highInventoryValue, lowInventoryValue, status);
            // insert reports failure as -1 rather than throwing, which maps to -1 here too.
            return db.insert("book_info", null, values) == -1 ? -1 : 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Null while no book info was added.
     */
    private BookInfo queryBookInfo(String databasePath) {
        // Ordered by _id with a limit of one, so if the table ever held several rows the one with
        // the smallest _id would be read.
        Cursor cursor = BaseServiceManager.database(databasePath).query("book_info",
                new String[]{"bookName", "bookAddress", "bookType", "enableNegativeInventory", "shopImageName",
                        "alertHighInventory", "alertLowInventory", "highInventoryValue", "lowInventoryValue",
                        "bookStatus"},
                null, null, null, null, "_id", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            BookInfo bookInfo = new BookInfo();
            // Indices 0 to 9 follow the order of the projection above; changing one list means
            // changing the other.
            bookInfo.setBookName(cursor.getString(0));
            bookInfo.setBookAddress(cursor.getString(1));
            bookInfo.setBookType(cursor.getString(2));
            // Stored as 1 or 0 by toValues; any non-zero integer reads as true.
            bookInfo.enableNegativeInventory = cursor.getInt(3) != 0;
            bookInfo.setShopImageName(cursor.getString(4));
            bookInfo.setAlertHighInventory(cursor.getInt(5) != 0);
            bookInfo.setAlertLowInventory(cursor.getInt(6) != 0);
            bookInfo.setHighInventoryValue(cursor.getDouble(7));
            bookInfo.setLowInventoryValue(cursor.getDouble(8));
            bookInfo.bookStatus = cursor.getInt(9);
            return bookInfo;
        } finally {
            cursor.close();
        }
    }

    /**
     * Updates the single book_info row. Returns -1 when there is none yet or on a database error.
     */
    private int updateBookInfo(String databasePath,
                               String bookName,
                               String address,
                               String type,
                               boolean enableNegativeInventory,
                               String shopImageName,
                               boolean isHighInventoryEnabled,
                               boolean isLowInventoryEnabled,
                               double highInventoryValue,
                               double lowInventoryValue,
                               int status) {
        try {
            ContentValues values = toValues(bookName, address, type, enableNegativeInventory, shopImageName,
                    isHighInventoryEnabled, isLowInventoryEnabled, highInventoryValue, lowInventoryValue, status);
            // With no WHERE clause every row is updated. Any count above zero is success; an empty
            // table updates nothing and gives -1, so editBookInfo cannot create the record.
            return BaseServiceManager.database(databasePath).update("book_info", values, null, null) > 0 ? 0 : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static ContentValues toValues(String bookName,
                                          String address,
                                          String type,
                                          boolean enableNegativeInventory,
                                          String shopImageName,
                                          boolean isHighInventoryEnabled,
                                          boolean isLowInventoryEnabled,
                                          double highInventoryValue,
                                          double lowInventoryValue,
                                          int status) {
        ContentValues values = new ContentValues();
        values.put("bookName", bookName);
        values.put("bookAddress", address);
        values.put("bookType", type);
        // Booleans are stored as the integers 1 or 0, matching the != 0 reads in queryBookInfo.
        values.put("enableNegativeInventory", enableNegativeInventory ? 1 : 0);
        values.put("shopImageName", shopImageName);
        values.put("alertHighInventory", isHighInventoryEnabled ? 1 : 0);
        values.put("alertLowInventory", isLowInventoryEnabled ? 1 : 0);
        values.put("highInventoryValue", highInventoryValue);
        values.put("lowInventoryValue", lowInventoryValue);
        values.put("bookStatus", status);
        return values;
    }
}
