package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.Account;

/**
 * Thin wrapper over the "modcore" native library for account records. Every call passes the stored
 * database path, so one instance stays bound to one database for its lifetime. This class loads no
 * library itself: its native methods resolve only after "modcore" is loaded, as
 * BaseServiceManager's static block does.
 */
public class AccountService {

    /**
     * 数据库路径
     */
    private String databasePath;

    public AccountService(String databasePath) {

        // Fail fast on a null or empty path, since every native call below receives it unchanged.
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

        // A null account throws NullPointerException here, before any native call is made.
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
        int accountMark = account.getAccountMark();
        int accountCurrency = account.getAccountCurrency();
        String accountParentUUID = account.getAccountParentUUID();

        // Arguments bind to the native addAccount by position only. The order must match its
        // declaration exactly, or the many adjacent String parameters would be swapped without any
        // error.
        return addAccount(databasePath,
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
        // The uuid selects the record to update. It is passed after balanceGoodsCurrency, so this
        // argument list is not the same shape as insertAccount's.
        String accountUUID = account.getUuid();
        int accountMark = account.getAccountMark();
        int accountCurrency = account.getAccountCurrency();
        String accountParentUUID = account.getAccountParentUUID();

        // Same positional rule as addAccount, with accountUUID inserted between
        // balanceGoodsCurrency and accountMark.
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
        return deleteAccount(databasePath, accountUUID);
    }

    /**
     * @return 所有帐户列表
     */
    public Account[] listAccounts() {
        return queryAccountNative(databasePath);
    }

    /**
     * 通过uuid获取帐户
     *
     * @param uuid 帐户的uuid
     * @return 对应的帐户
     */
    public Account findAccount(String uuid) {
        return queryAccountNative(databasePath, uuid);
    }

    public int createCashSubAccount(String accountName, double amount) {
        return addCashSubAccount(databasePath, accountName, amount);
    }

    public boolean bindWeixinAccount(String accountName) {
        return addWeixinAccount(databasePath, accountName);
    }

    public boolean hasWeiXinAccount() {
        return isWeiXinAccountExist(databasePath);
    }

    public int transferFunds(String sourceUuid, String desUuid, double amount, String remark) {
        return transferAccount(databasePath, sourceUuid, desUuid, amount, remark);
    }

    public int modifyBeginningBalance(String uuid, double beginningBalance, String remark) {
        return modifyAccountBeginningBalance(databasePath, uuid, beginningBalance, remark);
    }

    public Account[] listExtraIncomeExpenseAccounts(boolean includeChildren) {
        return queryExtraIncomeExpenseAccount(databasePath, includeChildren);
    }

    /**
     * This native method is overloaded. JNI then needs the native side to export the long,
     * signature-qualified symbol for each overload, so changing the parameters means changing the
     * native function name too.
     */
    private native Account queryAccountNative(String databasePath, String uuid);

    private native Account[] queryAccountNative(String databasePath);

    /**
     * JNI links each native method by its class, package, name and parameter list. Changing any of
     * these makes the first call fail with UnsatisfiedLinkError.
     */
    private native int updateAccount(String databasePath,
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
                                     String accountParentUUID);

    private native int deleteAccount(String databasePath, String accountUUID);

    private native int addAccount(String databasePath,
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
                                  String accountParentUUID);

    private native int addCashSubAccount(String databasePath, String accountName, double amount);

    private native boolean addWeixinAccount(String databasePath, String accountName);

    private native boolean isWeiXinAccountExist(String databasePath);

    private native int transferAccount(String databasePath, String sourceUuid, String desUuid, double amount, String remark);

    private native int modifyAccountBeginningBalance(String databasePath, String uuid, double beginningBalance, String remark);

    private native Account[] queryExtraIncomeExpenseAccount(String databasePath, boolean includeChildren);
}
