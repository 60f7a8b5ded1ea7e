package com.melvaren.lib.modcore.model;

/**
 * 资金账户
 */
public class Account {

    /** 行ID */
    private int id;

    /** 唯一标识码 */
    private String uuid = "";

    /** 账户域 */
    private String accountDomain = "";

    /** 账户名称 */
    private String accountName = "";

    /** 账户类型 */
    private String accountType = "";

    /** 备注 */
    private String accountMemo = "";

    /** 账户属性 */
    private String accountProperty = "";

    /** 账户编码 */
    private String accountCode = "";

    /** 账户分类路径 */
    private String accountCategoryPath = "";

    /** 绑定物品模式 */
    private int bindGoodsSchema;

    /** 绑定物品域 */
    private String bindGoodsDomain = "";

    /** 绑定物品名称 */
    private String bindGoodsName = "";

    /** 绑定物品类型 */
    private String bindGoodsType = "";

    /** 绑定物品单位 */
    private String bindGoodsUnit = "";

    /** 绑定物品编码 */
    private String bindGoodsCode = "";

    /** 期初余额 */
    private double balanceGoodsAmount;

    /** 期初价格 */
    private double balanceGoodsPrice;

    /** 期初时间（秒） */
    private int balanceTime;

    /** 期初币种 */
    private String balanceGoodsCurrency = "";

    /** 账户标记（系统账户的种类，0为普通账户） */
    private int accountMark;

    /** 币种 */
    private int accountCurrency;

    /** 父账户UUID */
    private String accountParentUUID = "";

    public Account() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAccountDomain() {
        return accountDomain;
    }

    public void setAccountDomain(String accountDomain) {
        this.accountDomain = accountDomain;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountMemo() {
        return accountMemo;
    }

    public void setAccountMemo(String accountMemo) {
        this.accountMemo = accountMemo;
    }

    public String getAccountProperty() {
        return accountProperty;
    }

    public void setAccountProperty(String accountProperty) {
        this.accountProperty = accountProperty;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public String getAccountCategoryPath() {
        return accountCategoryPath;
    }

    public void setAccountCategoryPath(String accountCategoryPath) {
        this.accountCategoryPath = accountCategoryPath;
    }

    public int getBindGoodsSchema() {
        return bindGoodsSchema;
    }

    public void setBindGoodsSchema(int bindGoodsSchema) {
        this.bindGoodsSchema = bindGoodsSchema;
    }

    public String getBindGoodsDomain() {
        return bindGoodsDomain;
    }

    public void setBindGoodsDomain(String bindGoodsDomain) {
        this.bindGoodsDomain = bindGoodsDomain;
    }

    public String getBindGoodsName() {
        return bindGoodsName;
    }

    public void setBindGoodsName(String bindGoodsName) {
        this.bindGoodsName = bindGoodsName;
    }

    public String getBindGoodsType() {
        return bindGoodsType;
    }

    public void setBindGoodsType(String bindGoodsType) {
        this.bindGoodsType = bindGoodsType;
    }

    public String getBindGoodsUnit() {
        return bindGoodsUnit;
    }

    public void setBindGoodsUnit(String bindGoodsUnit) {
        this.bindGoodsUnit = bindGoodsUnit;
    }

    public String getBindGoodsCode() {
        return bindGoodsCode;
    }

    public void setBindGoodsCode(String bindGoodsCode) {
        this.bindGoodsCode = bindGoodsCode;
    }

    public double getBalanceGoodsAmount() {
        return balanceGoodsAmount;
    }

    public void setBalanceGoodsAmount(double balanceGoodsAmount) {
        this.balanceGoodsAmount = balanceGoodsAmount;
    }

    public double getBalanceGoodsPrice() {
        return balanceGoodsPrice;
    }

    public void setBalanceGoodsPrice(double balanceGoodsPrice) {
        this.balanceGoodsPrice = balanceGoodsPrice;
    }

    public int getBalanceTime() {
        return balanceTime;
    }

    public void setBalanceTime(int balanceTime) {
        this.balanceTime = balanceTime;
    }

    public String getBalanceGoodsCurrency() {
        return balanceGoodsCurrency;
    }

    public void setBalanceGoodsCurrency(String balanceGoodsCurrency) {
        this.balanceGoodsCurrency = balanceGoodsCurrency;
    }

    public int getAccountMark() {
        return accountMark;
    }

    public void setAccountMark(int accountMark) {
        this.accountMark = accountMark;
    }

    public int getAccountCurrency() {
        return accountCurrency;
    }

    public void setAccountCurrency(int accountCurrency) {
        this.accountCurrency = accountCurrency;
    }

    public String getAccountParentUUID() {
        return accountParentUUID;
    }

    public void setAccountParentUUID(String accountParentUUID) {
        this.accountParentUUID = accountParentUUID;
    }
}
