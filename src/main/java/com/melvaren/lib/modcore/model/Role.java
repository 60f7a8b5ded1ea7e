package com.melvaren.lib.modcore.model;

/**
 * 角色(权限集合)
 *
 * Every flag starts false. The two default roles have fixed UUIDs: 店长
 * 05A7D86A-99B7-11E5-A26A-6D60D60F6875 (all flags on) and 店员 05AC9D96-99B7-11E5-A26A-6D60D60F6875.
 */
public class Role {

    private int id;// 本地行ID
    private String roleUUID;// 角色编号
    private String roleName;// 角色名称
    private boolean canAddPurchaseManifest;// 新增进货单
    private boolean canAddShipmentManifest;// 新增销售单
    private boolean canReturnManifest;// 退货
    private boolean canDeleteManifest;// 删除单据
    private boolean displayCostPrice;// 显示成本价
    private boolean displayThisMonthPurchase;// 显示本月进货
    private boolean displayInventory;// 显示库存
    private boolean displayThisMonthShipment;// 显示本月销售
    private boolean canTransferManifest;// 调拨
    private boolean canAssemblingManifest;// 组装
    private boolean canDismountManifest;// 拆卸
    private boolean displayPurchaseAnalysis;// 显示进货分析
    private boolean displayShipmentAnalysis;// 显示销售分析
    private boolean displayProfitAnalysis;// 显示利润分析
    private boolean displayInventoryAnalysis;// 显示库存分析
    private boolean canModifyCategory;// 修改分类
    private boolean canModifyGoods;// 修改商品
    private boolean canModifyUnit;// 修改单位
    private boolean canUsePrinter;// 使用打印机
    private boolean canModifySku;// 修改规格

    public Role() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRoleUUID() {
        return roleUUID;
    }

    public void setRoleUUID(String roleUUID) {
        this.roleUUID = roleUUID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public boolean isCanAddPurchaseManifest() {
        return canAddPurchaseManifest;
    }

    public void setCanAddPurchaseManifest(boolean canAddPurchaseManifest) {
        this.canAddPurchaseManifest = canAddPurchaseManifest;
    }

    public boolean isCanAddShipmentManifest() {
        return canAddShipmentManifest;
    }

    public void setCanAddShipmentManifest(boolean canAddShipmentManifest) {
        this.canAddShipmentManifest = canAddShipmentManifest;
    }

    public boolean isCanReturnManifest() {
        return canReturnManifest;
    }

    public void setCanReturnManifest(boolean canReturnManifest) {
        this.canReturnManifest = canReturnManifest;
    }

    public boolean isCanDeleteManifest() {
        return canDeleteManifest;
    }

    public void setCanDeleteManifest(boolean canDeleteManifest) {
        this.canDeleteManifest = canDeleteManifest;
    }

    public boolean isDisplayCostPrice() {
        return displayCostPrice;
    }

    public void setDisplayCostPrice(boolean displayCostPrice) {
        this.displayCostPrice = displayCostPrice;
    }

    public boolean isDisplayThisMonthPurchase() {
        return displayThisMonthPurchase;
    }

    public void setDisplayThisMonthPurchase(boolean displayThisMonthPurchase) {
        this.displayThisMonthPurchase = displayThisMonthPurchase;
    }

    public boolean isDisplayInventory() {
        return displayInventory;
    }

    public void setDisplayInventory(boolean displayInventory) {
        this.displayInventory = displayInventory;
    }

    public boolean isDisplayThisMonthShipment() {
        return displayThisMonthShipment;
    }

    public void setDisplayThisMonthShipment(boolean displayThisMonthShipment) {
        this.displayThisMonthShipment = displayThisMonthShipment;
    }

    public boolean isCanTransferManifest() {
        return canTransferManifest;
    }

    public void setCanTransferManifest(boolean canTransferManifest) {
        this.canTransferManifest = canTransferManifest;
    }

    public boolean isCanAssemblingManifest() {
        return canAssemblingManifest;
    }

    public void setCanAssemblingManifest(boolean canAssemblingManifest) {
        this.canAssemblingManifest = canAssemblingManifest;
    }

    public boolean isCanDismountManifest() {
        return canDismountManifest;
    }

    public void setCanDismountManifest(boolean canDismountManifest) {
        this.canDismountManifest = canDismountManifest;
    }

    public boolean isDisplayPurchaseAnalysis() {
        return displayPurchaseAnalysis;
    }

    public void setDisplayPurchaseAnalysis(boolean displayPurchaseAnalysis) {
        this.displayPurchaseAnalysis = displayPurchaseAnalysis;
    }

    public boolean isDisplayShipmentAnalysis() {
        return displayShipmentAnalysis;
    }

    public void setDisplayShipmentAnalysis(boolean displayShipmentAnalysis) {
        this.displayShipmentAnalysis = displayShipmentAnalysis;
    }

    public boolean isDisplayProfitAnalysis() {
        return displayProfitAnalysis;
    }

    public void setDisplayProfitAnalysis(boolean displayProfitAnalysis) {
        this.displayProfitAnalysis = displayProfitAnalysis;
    }

    public boolean isDisplayInventoryAnalysis() {
        return displayInventoryAnalysis;
    }

    public void setDisplayInventoryAnalysis(boolean displayInventoryAnalysis) {
        this.displayInventoryAnalysis = displayInventoryAnalysis;
    }

    public boolean isCanModifyCategory() {
        return canModifyCategory;
    }

    public void setCanModifyCategory(boolean canModifyCategory) {
        this.canModifyCategory = canModifyCategory;
    }

    public boolean isCanModifyGoods() {
        return canModifyGoods;
    }

    public void setCanModifyGoods(boolean canModifyGoods) {
        this.canModifyGoods = canModifyGoods;
    }

    public boolean isCanModifyUnit() {
        return canModifyUnit;
    }

    public void setCanModifyUnit(boolean canModifyUnit) {
        this.canModifyUnit = canModifyUnit;
    }

    public boolean isCanUsePrinter() {
        return canUsePrinter;
    }

    public void setCanUsePrinter(boolean canUsePrinter) {
        this.canUsePrinter = canUsePrinter;
    }

    public boolean isCanModifySku() {
        return canModifySku;
    }

    public void setCanModifySku(boolean canModifySku) {
        this.canModifySku = canModifySku;
    }
}
