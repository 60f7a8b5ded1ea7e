/*
 * Reads and writes the user database's user_info row and its account_books_info records, using the
 * path checked once at construction. Public methods unpack UserInfo and AccountBooksInfo objects
 * into private methods that build ContentValues and run them through BaseServiceManager.database.
 * The write methods return 0 or -1 and turn a RuntimeException into -1. Book records are keyed by
 * accountBooksId and carry a status; addJoiningAccountBooks stores STATUS_CONNECTING and
 * setConnected moves a record to STATUS_CONNECTED. The query helpers select by id, by status or
 * all rows, always in rowid order.
 */
package com.melvaren.lib.modcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.UserInfo;

/**
 * Storage for the user profile and account book records in the user database (accountinfo.mdb),
 * tied to one database path.
 */
public class UserDataOpService {
    /**
     * Set once by the constructor; every public method passes it to the private method it wraps.
     */
    private String databasePath;

    /**
     * A null or empty path throws RuntimeException here, so no method ever runs with one.
     */
    public UserDataOpService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }

        this.databasePath = databasePath;
    }

    /**
     * The user database holds one user_info row: the first call inserts it, later calls update it.
     * A null argument leaves the stored value as it is (logout stores token ""). Returns 0, or -1
     * on a database error.
     */
    private int updateUserInfo(
            String databasePath,
            String userId,
            String token,
            String nickname,
            String phone,
            String email,
            String headImage,
            String city,
            String job
    ) {
        // Only non-null fields go into values, and that is what leaves the other stored columns
        // alone: the update touches just the keys present.
        ContentValues values = new ContentValues();
        putIfNotNull(values, "userId", userId);
        putIfNotNull(values, "token", token);
        putIfNotNull(values, "nickname", nickname);
        putIfNotNull(values, "phone", phone);
        putIfNotNull(values, "email", email);
        // The model's avatarUrl arrives as headImage and is stored in the avatarUrl column.
        putIfNotNull(values, "avatarUrl", headImage);
        putIfNotNull(values, "city", city);
        putIfNotNull(values, "job", job);
        try {
            // Opening the database happens inside the try, so a RuntimeException raised there is
            // also returned as -1.
            SQLiteDatabase db = BaseServiceManager.database(databasePath);
            // When every argument is null there is nothing to write, and 0 is returned without
            // running a statement.
            if (values.size() == 0) {
                return 0;
            }
            // The update has no WHERE clause, so it changes every user_info row; a row is inserted
            // only when the update changed none. Example: on a fresh database the update returns 0
            // and the insert adds the first row, and a second call then updates that row. insert
            // reports a rejected row as -1.
            if (db.update("user_info", values, null, null) == 0 && db.insert("user_info", null, values) == -1) {
                return -1;
            }
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Null when no user info was stored. isLogin is true when there is a token and a display name
     * (a bound account); a silently registered user has no display name.
     */
    private UserInfo queryUserInfo(String databasePath) {
        // Ordered by _id and limited to 1, so the earliest row is read if there are several.
        Cursor cursor = BaseServiceManager.database(databasePath).query("user_info",
                new String[]{"userId", "token", "nickname", "phone", "email", "avatarUrl", "city", "job"},
                null, null, null, null, "_id", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(cursor.getString(0));
            userInfo.setToken(cursor.getString(1));
            userInfo.setNickname(cursor.getString(2));
            userInfo.setPhone(cursor.getString(3));
            userInfo.setEmail(cursor.getString(4));
            userInfo.setAvatarUrl(cursor.getString(5));
            userInfo.setCity(cursor.getString(6));
            userInfo.setJob(cursor.getString(7));
            // Example: a token with no display name gives isLogin false, and so does the empty
            // token stored at logout.
            userInfo.setIsLogin(!TextUtils.isEmpty(userInfo.getToken())
                    && !TextUtils.isEmpty(userInfo.getDisplayName()));
            return userInfo;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns 0, or -1 when the id is already recorded or on a database error.
     */
    private int addAccountBooksInfo(
            String databasePath,
            String accountBooksId,
            String accountBooksUri,
            String roleId,
            int status,
            String interHost
    ) {
        // Null Strings are stored as nulls; no field is checked here.
        ContentValues values = new ContentValues();
        values.put("accountBooksId", accountBooksId);
        values.put("accountBooksUri", accountBooksUri);
        values.put("roleUUID", roleId);
        values.put("status", status);
        values.put("interHost", interHost);
        try {
            // SQLiteDatabase.insert returns -1 instead of throwing when the row is rejected by a
            // constraint, which is how an id that is already recorded yields -1.
            return BaseServiceManager.database(databasePath).insert("account_books_info", null, values) == -1 ? -1 : 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * A book being joined starts in STATUS_CONNECTING, until setConnected.
     */
    private int addJoiningAccountBooksInfo(
            String databasePath,
            String accountBooksId,
            String accountBooksUri,
            String roleId,
            String interHost
    ) {
        // Only the status is fixed here; every other field comes from the caller.
        return addAccountBooksInfo(databasePath, accountBooksId, accountBooksUri, roleId,
                AccountBooksInfo.STATUS_CONNECTING, interHost);
    }

    /**
     * Returns 0, or -1 when the id is not recorded or on a database error.
     */
    private int updateAccountBooksInfo(
            String databasePath,
            String accountBooksId,
            String accountBooksUri,
            int status,
            String interHost
    ) {
        // The uri, status and interHost are replaced. roleUUID is not in values, so the stored
        // role stays.
        ContentValues values = new ContentValues();
        values.put("accountBooksUri", accountBooksUri);
        values.put("status", status);
        values.put("interHost", interHost);
        return updateAccountBooks(databasePath, accountBooksId, values);
    }

    /**
     * 设置为正常连接(STATUS_CONNECTED)
     */
    private int updateConnected(
            String databasePath,
            String accountBooksId
    ) {
        ContentValues values = new ContentValues();
        // Only the status changes. An unknown id matches no row and gives -1.
        values.put("status", AccountBooksInfo.STATUS_CONNECTED);
        return updateAccountBooks(databasePath, accountBooksId, values);
    }

    /**
     * Returns 0 also when the id was not recorded, so removing a book twice is harmless; -1 on a
     * database error.
     */
    private int deleteAccountBooksInfo(String databasePath, String uuid) {
        try {
            // The number of deleted rows is ignored, so an unknown id still gives 0.
            BaseServiceManager.database(databasePath).delete("account_books_info", "accountBooksId = ?",
                    new String[]{uuid});
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * All records in the order they were added; empty, never null.
     */
    private AccountBooksInfo[] queryAccountBooksInfoNative(String databasePath) {
        // A null selection and null args read every row.
        return queryAccountBooks(databasePath, null, null);
    }

    /**
     * Three overloads share one name. A String argument selects lookup by id, an int selects
     * lookup by status, and no extra argument lists all.
     */
    private AccountBooksInfo queryAccountBooksInfoNative(String databasePath, String accountBooksId) {
        // The first match in rowid order, or null when the id is not recorded.
        AccountBooksInfo[] infos = queryAccountBooks(databasePath, "accountBooksId = ?", new String[]{accountBooksId});
        return infos.length == 0 ? null : infos[0];
    }

    private AccountBooksInfo[] queryAccountBooksInfoNative(String databasePath, int status) {
        // query takes String arguments, so the int status is bound as its decimal text.
        return queryAccountBooks(databasePath, "status = ?", new String[]{String.valueOf(status)});
    }

    private AccountBooksInfo[] queryConnectedAccountBooksInfo(String databasePath) {
        // Delegates to the int overload with STATUS_CONNECTED.
        return queryAccountBooksInfoNative(databasePath, AccountBooksInfo.STATUS_CONNECTED);
    }

    /**
     * Skipping nulls, rather than putting them, is what lets updateUserInfo leave columns
     * unchanged.
     */
    private static void putIfNotNull(ContentValues values, String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    private static int updateAccountBooks(String databasePath, String accountBooksId, ContentValues values) {
        // Exactly one changed row counts as success. An unknown id (0 rows) or more than one
        // changed row gives -1.
        try {
            return BaseServiceManager.database(databasePath).update("account_books_info", values,
                    "accountBooksId = ?", new String[]{accountBooksId}) == 1 ? 0 : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * The name and BookInfo are not stored here; SyncUserAgent fills them from the book database.
     */
    private static AccountBooksInfo[] queryAccountBooks(String databasePath, String selection, String[] selectionArgs) {
        // Ordered by rowid, so records come back in the order they were stored.
        Cursor cursor = BaseServiceManager.database(databasePath).query("account_books_info",
                new String[]{"accountBooksId", "accountBooksUri", "roleUUID", "status", "interHost"},
                selection, selectionArgs, null, null, "rowid");
        try {
            // The array is sized from getCount, and each info goes at the cursor's position, so it
            // is filled in order. It is empty, not null, when nothing matches.
            AccountBooksInfo[] infos = new AccountBooksInfo[cursor.getCount()];
            while (cursor.moveToNext()) {
                AccountBooksInfo info = new AccountBooksInfo();
                info.setAccountBooksId(cursor.getString(0));
                info.setAccountBooksUri(cursor.getString(1));
                info.setRoleUUID(cursor.getString(2));
                info.setStatus(cursor.getInt(3));
                info.setInterHost(cursor.getString(4));
                infos[cursor.getPosition()] = info;
            }
            return infos;
        } finally {
            cursor.close();
        }
    }

    /**
     * Null fields in userInfo leave the stored values unchanged.
     */
    public int updateUserInfo2(UserInfo userInfo) {
        return updateUserInfo(
                databasePath,
                userInfo.getUserId(),
                userInfo.getToken(),
                userInfo.getNickname(),
                userInfo.getPhone(),
                userInfo.getEmail(),
                userInfo.getAvatarUrl(),
                userInfo.getCity(),
                userInfo.getJob()
        );
    }

    /**
     * Returns null when no user_info row exists.
     */
    public UserInfo getUserInfo() {
        return queryUserInfo(databasePath);
    }

    /**
     * The caller's status is stored as given, unlike addJoiningAccountBooks, which fixes it.
     */
    public int addAccountBooksInfo2(AccountBooksInfo accountBookInfo) {
        return addAccountBooksInfo(
                databasePath,
                accountBookInfo.getAccountBooksId(),
                accountBookInfo.getAccountBooksUri(),
                accountBookInfo.getRoleUUID(),
                accountBookInfo.getStatus(),
                accountBookInfo.getInterHost()
        );
    }

    public AccountBooksInfo getOrAddAccountBooksInfo(AccountBooksInfo accountBooksInfo) {
        // Example: if the id is already recorded, the stored record is returned and the argument
        // is not written. If it is not, the argument is added and returned itself. If that add
        // fails, null is returned.
        AccountBooksInfo info = queryAccountBooksInfoNative(
                databasePath,
                accountBooksInfo.getAccountBooksId()
        );

        if (info == null) {
            int result = addAccountBooksInfo2(accountBooksInfo);
            if (result == 0) {
                info = accountBooksInfo;
            }
        }

        return info;
    }

    public int removeAccountBooksInfo(String accountBooksId) {
        return deleteAccountBooksInfo(databasePath, accountBooksId);
    }

    /**
     * roleUUID is not passed on, so an update cannot change the stored role.
     */
    public int updateAccountBooksInfo2(AccountBooksInfo accountBookInfo) {
        return updateAccountBooksInfo(
                databasePath,
                accountBookInfo.getAccountBooksId(),
                accountBookInfo.getAccountBooksUri(),
                accountBookInfo.getStatus(),
                accountBookInfo.getInterHost()
        );
    }

    /**
     * All records in rowid order; empty when there are none.
     */
    public AccountBooksInfo[] listAccountBooksInfos() {
        return queryAccountBooksInfoNative(databasePath);
    }

    /**
     * Records whose stored status equals the given value.
     */
    public AccountBooksInfo[] listAccountBooksInfosByStatus(int status) {
        return queryAccountBooksInfoNative(databasePath, status);
    }

    /**
     * Null when the id is not recorded.
     */
    public AccountBooksInfo getAccountBooksInfo(String accountBookId) {
        return queryAccountBooksInfoNative(databasePath, accountBookId);
    }

    /**
     * Returns -1 when the id is not recorded.
     */
    public int setConnected(String accountBookId) {
        return updateConnected(databasePath, accountBookId);
    }

    /**
     * The caller's status field is ignored; the record is stored as STATUS_CONNECTING.
     */
    public int addJoiningAccountBooks(AccountBooksInfo accountBooksInfo) {
        return addJoiningAccountBooksInfo(
                databasePath,
                accountBooksInfo.getAccountBooksId(),
                accountBooksInfo.getAccountBooksUri(),
                accountBooksInfo.getRoleUUID(),
                accountBooksInfo.getInterHost()
        );
    }

    /**
     * The records that setConnected has marked, or that were added with STATUS_CONNECTED.
     */
    public AccountBooksInfo[] listConnectedAccountBooksInfos() {
        return queryConnectedAccountBooksInfo(databasePath);
    }

    /**
     * Records whose status is STATUS_DISABLE; this module sets that status only when a caller
     * passes it in.
     */
    public AccountBooksInfo[] listDisabledAccountBooksInfos() {
        return listAccountBooksInfosByStatus(AccountBooksInfo.STATUS_DISABLE);
    }
}
