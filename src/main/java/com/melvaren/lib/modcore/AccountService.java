/*
 * Maps Account objects to rows of the account table and back, and records money moves on accounts
 * as manifests through TradeBook.addMoneyManifest. The public methods unpack an Account into
 * positional arguments and pass them, with the stored path, to private routines. Those routines
 * build their ContentValues in accountValues and run them on the handle that
 * BaseServiceManager.database shares per path. insertAccount depends on addAccount having stored
 * the new row's id and uuid in lastInserted, so that field carries state between the two calls on
 * one instance. Writes that add a manifest run it in one transaction with any account change, and
 * the int routines return 0 for success and -1 for a refused or failed write, while other
 * exceptions, such as IllegalStateException for a path that cannot be opened, propagate.
 */
package com.melvaren.lib.modcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melvaren.lib.modcore.model.Account;
import com.melvaren.lib.modcore.model.Manifest;

/**
 * Account records (the account table of a book database) and money moves between accounts. Every
 * call passes the stored database path, so one instance stays bound to one database for its
 * lifetime.
 */
public class AccountService {

    /**
     * 数据库路径
     */
    private String databasePath;

    /** id and uuid of the row the last addAccount made */
    private Account lastInserted;

    /**
     * Only emptiness is checked here; whether a database can be opened at the path is found out on
     * the first call, where BaseServiceManager.database throws IllegalStateException.
     */
    public AccountService(String databasePath) {

        // Fail fast on a null or empty path, since every call below receives it unchanged.
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    /**
     * 添加一个帐户
     * @param account 要添加的帐户实体类
     * @return 底层库返回的结果码
     */
    public int insertAccount(Account account) {

        // A null account throws NullPointerException here, before the database is touched.
        String accountDomain = account.getAccountDomain();
        String accountName = account.getAccountName();
        String accountType = account.getAccountType();
        String accountMemo = account.getAccountMemo();
        String accountProperty = account.getAccountProperty();
        String accountCode = account.getAccountCode();
        String accountCategoryPath = account.getAccountCategoryPath();
        int bindGoodsSchema = account.getBindGoodsSchema();
        String bindGoodsDomain = account.getBindGoodsDomain();
        String bindGoodsName = account.getBindGoodsName();
        String bindGoodsType = account.getBindGoodsType();
        String bindGoodsUnit = account.getBindGoodsUnit();
        String bindGoodsCode = account.getBindGoodsCode();
        // balanceGoodsAmount is the opening balance: addAccount stores it in the row and also
        // books it as a manifest when it is at least 0.005 in absolute value.
        double balanceGoodsAmount = account.getBalanceGoodsAmount();
        double balanceGoodsPrice = account.getBalanceGoodsPrice();
        int balanceTime = account.getBalanceTime();
        String balanceGoodsCurrency = account.getBalanceGoodsCurrency();
        int accountMark = account.getAccountMark();
        int accountCurrency = account.getAccountCurrency();
        String accountParentUUID = account.getAccountParentUUID();

        // Arguments bind to addAccount by position only. The order must match its
        // declaration exactly, or the many adjacent String parameters would be swapped without any
        // error.
        int result = addAccount(databasePath,
        		accountDomain,
                accountName,
                accountType,
                accountMemo,
                accountProperty,
                accountCode,
                accountCategoryPath,
                bindGoodsSchema,
                bindGoodsDomain,
                bindGoodsName,
                bindGoodsType,
                bindGoodsUnit,
                bindGoodsCode,
                balanceGoodsAmount,
                balanceGoodsPrice,
                balanceTime,
                balanceGoodsCurrency,
                accountMark,
                accountCurrency,
                accountParentUUID);
        // 新帐户的id和uuid写回实体
        if (result == 0) {
            // result is 0 only after addAccount has assigned lastInserted, so lastInserted is
            // never null here; on -1 the account keeps whatever id and uuid it had.
            account.setId(lastInserted.getId());
            account.setUuid(lastInserted.getUuid());
        }
        return result;
    }

    /**
     * 修改帐户
     *
     * @param account 修改后的帐户实体类
     * @return 底层库返回的结果码
     */
    public int editAccount(Account account) {

        String accountDomain = account.getAccountDomain();
        String accountName = account.getAccountName();
        String accountType = account.getAccountType();
        String accountMemo = account.getAccountMemo();
        String accountProperty = account.getAccountProperty();
        String accountCode = account.getAccountCode();
        String accountCategoryPath = account.getAccountCategoryPath();
        int bindGoodsSchema = account.getBindGoodsSchema();
        String bindGoodsDomain = account.getBindGoodsDomain();
        String bindGoodsName = account.getBindGoodsName();
        String bindGoodsType = account.getBindGoodsType();
        String bindGoodsUnit = account.getBindGoodsUnit();
        String bindGoodsCode = account.getBindGoodsCode();
        double balanceGoodsAmount = account.getBalanceGoodsAmount();
        double balanceGoodsPrice = account.getBalanceGoodsPrice();
        int balanceTime = account.getBalanceTime();
        String balanceGoodsCurrency = account.getBalanceGoodsCurrency();
        // The uuid is the only key: when no row has it, updateAccount matches nothing and returns
        // -1.
        String accountUUID = account.getUuid();
        int accountMark = account.getAccountMark();
        int accountCurrency = account.getAccountCurrency();
        String accountParentUUID = account.getAccountParentUUID();

        // Positional again: in updateAccount accountUUID sits between balanceGoodsCurrency and
        // accountMark, so the argument lists of this call and the addAccount call are not
        // interchangeable.
        return updateAccount(databasePath,
        		accountDomain,
                accountName,
                accountType,
                accountMemo,
                accountProperty,
                accountCode,
                accountCategoryPath,
                bindGoodsSchema,
                bindGoodsDomain,
                bindGoodsName,
                bindGoodsType,
                bindGoodsUnit,
                bindGoodsCode,
                balanceGoodsAmount,
                balanceGoodsPrice,
                balanceTime,
                balanceGoodsCurrency,
                accountUUID,
                accountMark,
                accountCurrency,
                accountParentUUID);
    }

    /**
     * 删除帐户
     * @param accountUUID 要删除的帐户的主键
     * @return 底层库返回的结果码
     */
    public int removeAccount(String accountUUID) {
        // deleteAccount returns -1 both for an account it refuses to delete and for a uuid that
        // matches no row; 0 means exactly one row was removed.
        return deleteAccount(databasePath, accountUUID);
    }

    /**
     * @return 所有帐户列表
     */
    public Account[] listAccounts() {
        // Every row in _id order, system accounts and income or expense accounts included; an
        // empty table gives an empty array rather than null.
        return queryAccountNative(databasePath);
    }

    /**
     * 通过uuid获取帐户
     *
     * @param uuid 帐户的uuid
     * @return 对应的帐户
     */
    public Account findAccount(String uuid) {
        // null when no row has the uuid; if several rows share it, the first the query yields is
        // returned.
        return queryAccountNative(databasePath, uuid);
    }

    public int createCashSubAccount(String accountName, double amount) {
        // amount is the opening balance. addCashSubAccount builds an Account and sends it through
        // insertAccount, so a non-zero amount is also booked as a manifest and the code returned
        // is insertAccount's.
        return addCashSubAccount(databasePath, accountName, amount);
    }

    public boolean bindWeixinAccount(String accountName) {
        // Creates the account with the constant uuid TradeBook.WEIXIN_ACCOUNT, or renames it when
        // it exists; true means one row was inserted or updated.
        return addWeixinAccount(databasePath, accountName);
    }

    public boolean hasWeiXinAccount() {
        // True when a row with TradeBook.WEIXIN_ACCOUNT as uuid exists; nothing else about the row
        // is checked.
        return isWeiXinAccountExist(databasePath);
    }

    public boolean isWeiXinPayEnabled() {
        // Gives the same answer as hasWeiXinAccount: the existence of that account is the only
        // test.
        return hasWeiXinAccount();
    }

    public int transferFunds(String sourceUuid, String desUuid, double amount, String remark) {
        // Returns -1 without writing when transferAccount rejects the amount or either uuid;
        // otherwise one TYPE_TRANSFER_ACCOUNT manifest records the move from sourceUuid to
        // desUuid.
        return transferAccount(databasePath, sourceUuid, desUuid, amount, remark);
    }

    public int modifyBeginningBalance(String uuid, double beginningBalance, String remark) {
        // The new value replaces the stored opening balance and the difference is booked: going
        // from 100 to 150 books +50, while going to 100.004 books nothing, though the column still
        // changes.
        return modifyAccountBeginningBalance(databasePath, uuid, beginningBalance, remark);
    }

    public Account[] listExtraIncomeExpenseAccounts(boolean includeChildren) {
        // true lists rows whose accountType is income, false those whose accountType is expense,
        // each in _id order.
        return queryExtraIncomeExpenseAccount(databasePath, includeChildren);
    }

    private Account queryAccountNative(String databasePath, String uuid) {
        // The cursor is closed in the finally block, also when readAccount throws for a missing
        // column.
        Cursor c = BaseServiceManager.database(databasePath).rawQuery(
                "SELECT * FROM account WHERE uuid = ?", new String[]{TradeBook.nonNull(uuid)});
        try {
            return c.moveToFirst() ? readAccount(c) : null;
        } finally {
            c.close();
        }
    }

    private Account[] queryAccountNative(String databasePath) {
        return queryAccounts(databasePath, "SELECT * FROM account ORDER BY _id");
    }

    /**
     * The array is sized from getCount before any row is read, and i advances with moveToNext, so
     * each slot is filled once; with no args an empty array reaches rawQuery.
     */
    private static Account[] queryAccounts(String databasePath, String sql, String... args) {
        Cursor c = BaseServiceManager.database(databasePath).rawQuery(sql, args);
        try {
            Account[] result = new Account[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                result[i] = readAccount(c);
            }
            return result;
        } finally {
            c.close();
        }
    }

    /**
     * Columns are looked up by name with getColumnIndexOrThrow, so a table lacking one throws
     * IllegalArgumentException instead of giving a partly filled Account. Text columns other than
     * uuid pass through TradeBook.nonNull before they are set.
     */
    private static Account readAccount(Cursor c) {
        Account account = new Account();
        account.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
        account.setUuid(c.getString(c.getColumnIndexOrThrow("uuid")));
        account.setAccountDomain(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("accountDomain"))));
        account.setAccountName(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("accountName"))));
        account.setAccountType(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("accountType"))));
        account.setAccountMemo(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("accountMemo"))));
        account.setAccountProperty(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("accountProperty"))));
        account.setAccountCode(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("accountCode"))));
        account.setAccountCategoryPath(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("accountCategoryPath"))));
        account.setBindGoodsSchema(c.getInt(c.getColumnIndexOrThrow("bindGoodsSchema")));
        account.setBindGoodsDomain(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("bindGoodsDomain"))));
        account.setBindGoodsName(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("bindGoodsName"))));
        account.setBindGoodsType(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("bindGoodsType"))));
        account.setBindGoodsUnit(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("bindGoodsUnit"))));
        account.setBindGoodsCode(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("bindGoodsCode"))));
        account.setBalanceGoodsAmount(c.getDouble(c.getColumnIndexOrThrow("balanceGoodsAmount")));
        account.setBalanceGoodsPrice(c.getDouble(c.getColumnIndexOrThrow("balanceGoodsPrice")));
        account.setBalanceTime(c.getInt(c.getColumnIndexOrThrow("balanceTime")));
        account.setBalanceGoodsCurrency(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("balanceGoodsCurrency"))));
        account.setAccountMark(c.getInt(c.getColumnIndexOrThrow("accountMark")));
        account.setAccountCurrency(c.getInt(c.getColumnIndexOrThrow("accountCurrency")));
        account.setAccountParentUUID(TradeBook.nonNull(c.getString(c.getColumnIndexOrThrow("accountParentUUID"))));
        return account;
    }

    /** The columns both addAccount and updateAccount write; the opening balance is not among them. */
    private static ContentValues accountValues(String accountDomain, String accountName, String accountType,
                                               String accountMemo, String accountProperty, String accountCode,
                                               String accountCategoryPath, int bindGoodsSchema, String bindGoodsDomain,
                                               String bindGoodsName, String bindGoodsType, String bindGoodsUnit,
                                               String bindGoodsCode, double balanceGoodsPrice,
                                               String balanceGoodsCurrency, int accountCurrency,
                                               String accountParentUUID) {
        // Null strings from the Account are stored as SQL NULL; readAccount passes them through
        // TradeBook.nonNull when the row is read back.
        ContentValues values = new ContentValues();
        values.put("accountDomain", accountDomain);
        values.put("accountName", accountName);
        values.put("accountType", accountType);
        values.put("accountMemo", accountMemo);
        values.put("accountProperty", accountProperty);
        values.put("accountCode", accountCode);
        values.put("accountCategoryPath", accountCategoryPath);
        values.put("bindGoodsSchema", bindGoodsSchema);
        values.put("bindGoodsDomain", bindGoodsDomain);
        values.put("bindGoodsName", bindGoodsName);
        values.put("bindGoodsType", bindGoodsType);
        values.put("bindGoodsUnit", bindGoodsUnit);
        values.put("bindGoodsCode", bindGoodsCode);
        values.put("balanceGoodsPrice", balanceGoodsPrice);
        values.put("balanceGoodsCurrency", balanceGoodsCurrency);
        values.put("accountCurrency", accountCurrency);
        values.put("accountParentUUID", accountParentUUID);
        return values;
    }

    /**
     * The opening balance and accountMark are left as they are: modifyBeginningBalance changes the
     * former, and the latter marks system accounts.
     */
    private int updateAccount(String databasePath,
                              String accountDomain,
                              String accountName,
                              String accountType,
                              String accountMemo,
                              String accountProperty,
                              String accountCode,
                              String accountCategoryPath,
                              int bindGoodsSchema,
                              String bindGoodsDomain,
                              String bindGoodsName,
                              String bindGoodsType,
                              String bindGoodsUnit,
                              String bindGoodsCode,
                              double balanceGoodsAmount,
                              double balanceGoodsPrice,
                              int balanceTime,
                              String balanceGoodsCurrency,
                              String accountUUID,
                              int accountMark,
                              int accountCurrency,
                              String accountParentUUID) {
        ContentValues values = accountValues(accountDomain, accountName, accountType, accountMemo,
                accountProperty, accountCode, accountCategoryPath, bindGoodsSchema, bindGoodsDomain,
                bindGoodsName, bindGoodsType, bindGoodsUnit, bindGoodsCode, balanceGoodsPrice,
                balanceGoodsCurrency, accountCurrency, accountParentUUID);
        // The row is chosen by uuid alone; update returns the number of rows it changed.
        int rows = BaseServiceManager.database(databasePath).update("account", values, "uuid = ?",
                new String[]{TradeBook.nonNull(accountUUID)});
        // Exactly one changed row is success. An unknown uuid changes none and gives -1; if two
        // rows shared the uuid, both would already be changed when -1 comes back.
        return rows == 1 ? 0 : -1;
    }

    /** System accounts, and accounts with money moves or sub-accounts, are kept. */
    private int deleteAccount(String databasePath, String accountUUID) {
        SQLiteDatabase db = BaseServiceManager.database(databasePath);
        // The key is normalised once and used for the three checks and the delete, so all four see
        // the same value.
        String uuid = TradeBook.nonNull(accountUUID);
        // The checks short-circuit in order: a non-zero mark, then any fund_flow row for the
        // account, then any child account; the first hit returns -1 and the later queries do not
        // run.
        if (TradeBook.accountMark(db, uuid) != 0
                || TradeBook.exists(db, "SELECT 1 FROM fund_flow WHERE accountUUID = ?", uuid)
                || TradeBook.exists(db, "SELECT 1 FROM account WHERE accountParentUUID = ?", uuid)) {
            return -1;
        }
        // The delete runs only after every check passed; exactly one deleted row gives 0.
        return db.delete("account", "uuid = ?", new String[]{uuid}) == 1 ? 0 : -1;
    }

    /**
     * The new row's id and uuid are kept in lastInserted so insertAccount can write them back. A
     * non-zero opening balance is booked as an opening-balance manifest (TYPE_MODIFY_BALANCE).
     */
    private int addAccount(String databasePath,
                           String accountDomain,
                           String accountName,
                           String accountType, String accountMemo,
                           String accountProperty,
                           String accountCode,
                           String accountCategoryPath,
                           int bindGoodsSchema,
                           String bindGoodsDomain,
                           String bindGoodsName,
                           String bindGoodsType,
                           String bindGoodsUnit,
                           String bindGoodsCode,
                           double balanceGoodsAmount,
                           double balanceGoodsPrice,
                           int balanceTime,
                           String balanceGoodsCurrency,
                           int accountMark,
                           int accountCurrency,
                           String accountParentUUID) {
        SQLiteDatabase db = BaseServiceManager.database(databasePath);
        ContentValues values = accountValues(accountDomain, accountName, accountType, accountMemo,
                accountProperty, accountCode, accountCategoryPath, bindGoodsSchema, bindGoodsDomain,
                bindGoodsName, bindGoodsType, bindGoodsUnit, bindGoodsCode, balanceGoodsPrice,
                balanceGoodsCurrency, accountCurrency, accountParentUUID);
        // The uuid is made here, not by the database, so it can name the manifest's account and be
        // kept in lastInserted without reading the row back.
        String uuid = TradeBook.newUuid();
        values.put("uuid", uuid);
        // These two columns are added only on insert, because accountValues leaves them out for
        // updateAccount.
        values.put("balanceGoodsAmount", balanceGoodsAmount);
        values.put("balanceTime", balanceTime);
        // The account row and its opening-balance manifest share one transaction: if the manifest
        // throws, endTransaction rolls the insert back too.
        db.beginTransaction();
        try {
            // insertOrThrow throws SQLException on a failed insert, which the catch below turns
            // into -1; with insert, a failure would come back as -1 and the manifest step would
            // still run.
            long id = db.insertOrThrow("account", null, values);
            // Amounts under 0.005 in absolute value count as zero: 0.004 books nothing, while -20
            // books a manifest of -20 with no source account and this account as destination.
            if (Math.abs(balanceGoodsAmount) >= 0.005) {
                TradeBook.addMoneyManifest(db, Manifest.TYPE_MODIFY_BALANCE, TradeBook.now(),
                        balanceGoodsAmount, null, uuid, "", "期初余额", 0);
            }
            db.setTransactionSuccessful();
            // lastInserted is set only once the transaction is marked successful, so a failed
            // insert leaves the previous value in place; the commit itself happens in
            // endTransaction.
            lastInserted = new Account();
            // The long row id is narrowed to int for setId.
            lastInserted.setId((int) id);
            lastInserted.setUuid(uuid);
            return 0;
        } catch (SQLException e) {
            return -1;
        } finally {
            db.endTransaction();
        }
    }

    /** 新建现金子账户，amount 为期初余额 */
    private int addCashSubAccount(String databasePath, String accountName, double amount) {
        Account account = new Account();
        // Fields not set here keep the defaults of a new Account.
        account.setAccountName(TradeBook.nonNull(accountName));
        account.setAccountType("cash");
        // The new account hangs under TradeBook.CASH_ACCOUNT as its parent.
        account.setAccountParentUUID(TradeBook.CASH_ACCOUNT);
        account.setBalanceGoodsAmount(amount);
        // The opening balance is dated now, taken from TradeBook.now().
        account.setBalanceTime(TradeBook.now());
        // Through insertAccount the new id and uuid land on this local Account, which is then
        // dropped; only the code is returned.
        return insertAccount(account);
    }

    /** 启用微信收款账户：没有则建立，已有则改名 */
    private boolean addWeixinAccount(String databasePath, String accountName) {
        SQLiteDatabase db = BaseServiceManager.database(databasePath);
        ContentValues values = new ContentValues();
        // TextUtils.isEmpty is true for null and for an empty string, so both fall back to the
        // default name.
        values.put("accountName", TextUtils.isEmpty(accountName) ? "微信" : accountName);
        // For an existing account only the name is written; its uuid, type and mark stay as they
        // are.
        if (isWeiXinAccountExist(databasePath)) {
            // true only when exactly one row was updated.
            return db.update("account", values, "uuid = ?", new String[]{TradeBook.WEIXIN_ACCOUNT}) == 1;
        }
        // A new account gets the constant uuid, type online and mark TradeBook.MARK_WEIXIN, so
        // later calls find it by that uuid.
        values.put("uuid", TradeBook.WEIXIN_ACCOUNT);
        values.put("accountType", "online");
        values.put("accountMark", TradeBook.MARK_WEIXIN);
        // insert reports failure as -1 instead of throwing, which maps to false.
        return db.insert("account", null, values) != -1;
    }

    private boolean isWeiXinAccountExist(String databasePath) {
        return TradeBook.exists(BaseServiceManager.database(databasePath),
                "SELECT 1 FROM account WHERE uuid = ?", TradeBook.WEIXIN_ACCOUNT);
    }

    /** 转账：生成一张转账单（TYPE_TRANSFER_ACCOUNT） */
    private int transferAccount(String databasePath, String sourceUuid, String desUuid, double amount, String remark) {
        SQLiteDatabase db = BaseServiceManager.database(databasePath);
        // !(amount > 0) rejects zero, negative amounts and NaN alike, since any comparison with
        // NaN is false. accountMark runs only when the cheaper checks pass, and a negative mark on
        // either side refuses the transfer.
        if (!(amount > 0) || TextUtils.isEmpty(sourceUuid) || TextUtils.isEmpty(desUuid)
                || sourceUuid.equals(desUuid) || TradeBook.accountMark(db, sourceUuid) < 0
                || TradeBook.accountMark(db, desUuid) < 0) {
            return -1;
        }
        // Only the manifest is written; the transaction makes whatever addMoneyManifest writes
        // commit or roll back as one unit.
        db.beginTransaction();
        try {
            TradeBook.addMoneyManifest(db, Manifest.TYPE_TRANSFER_ACCOUNT, TradeBook.now(), amount,
                    sourceUuid, desUuid, "", remark, 0);
            db.setTransactionSuccessful();
            return 0;
        } catch (SQLException e) {
            return -1;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets the account's opening balance; the difference from the old one is booked as an
     * opening-balance manifest (TYPE_MODIFY_BALANCE), so the balance moves by the same amount.
     */
    private int modifyAccountBeginningBalance(String databasePath, String uuid, double beginningBalance, String remark) {
        SQLiteDatabase db = BaseServiceManager.database(databasePath);
        // A NaN balance is refused before anything is read or written, as is an account for which
        // TradeBook.accountMark is negative.
        if (Double.isNaN(beginningBalance) || TradeBook.accountMark(db, uuid) < 0) {
            return -1;
        }
        // The old balance is read before the transaction starts, and the delta below is computed
        // from it.
        double old = TradeBook.queryDouble(db, "SELECT balanceGoodsAmount FROM account WHERE uuid = ?", uuid);
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("balanceGoodsAmount", beginningBalance);
            values.put("balanceTime", TradeBook.now());
            // The new opening balance and the time of the change are written first, in the same
            // transaction as the manifest.
            db.update("account", values, "uuid = ?", new String[]{uuid});
            // Worked example: stored 80, new 50 gives a delta of -30, booked as a
            // TYPE_MODIFY_BALANCE manifest of -30 with no source and this account as destination.
            double delta = beginningBalance - old;
            // Below 0.005 in absolute value no manifest is booked, though the row was already
            // updated above.
            if (Math.abs(delta) >= 0.005) {
                TradeBook.addMoneyManifest(db, Manifest.TYPE_MODIFY_BALANCE, TradeBook.now(), delta,
                        null, uuid, "", remark, 0);
            }
            db.setTransactionSuccessful();
            return 0;
        } catch (SQLException e) {
            return -1;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The caller passes true for the extra-income accounts and false for the extra-expense
     * accounts (AccountProvider), whatever the parameter's name says.
     */
    private Account[] queryExtraIncomeExpenseAccount(String databasePath, boolean includeChildren) {
        // The boolean only chooses the accountType value bound into the query.
        return queryAccounts(databasePath, "SELECT * FROM account WHERE accountType = ? ORDER BY _id",
                includeChildren ? "income" : "expense");
    }
}
