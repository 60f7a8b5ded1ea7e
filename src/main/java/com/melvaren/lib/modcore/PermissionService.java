package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Role;

/**
 * Wrapper over native role and member storage. Every call passes the database path fixed at
 * construction.
 */
public class PermissionService {

    private String databasePath;

    /**
     * This constructor is package-private, so instances are created only from within this package.
     * A null or empty path is rejected, so native calls always receive a non-empty path.
     */
    PermissionService(String databasePath) {
        if (null == databasePath || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }

        this.databasePath = databasePath;
    }

    /**
     * 检查并修复权限
     * @param userId userId
     * @param roleUUID roleUUID
     * @return int
     */
    public int repairPermission(String userId, String roleUUID) {
        return checkAndRepairPermission(this.databasePath, userId, roleUUID);
    }

    /**
     * 获取默认角色的UUID
     * @return String
     */
    public String getDefaultRoleUUID2() {
        return getDefaultRoleUUID(this.databasePath);
    }

    /**
     * 添加角色
     * @param role role
     * @return int
     */
    public int addRole2(Role role) {
        // A null role throws NullPointerException here. The role is flattened into its id, its
        // name and twenty boolean flags for the native call.
        String roleUUID = role.getRoleUUID();
        String roleName = role.getRoleName();
        boolean canAddPurchaseManifest = role.isCanAddPurchaseManifest();
        boolean canAddShipmentManifest = role.isCanAddShipmentManifest();
        boolean canReturnManifest = role.isCanReturnManifest();
        boolean canDeleteManifest = role.isCanDeleteManifest();
        boolean displayCostPrice = role.isDisplayCostPrice();
        boolean displayThisMonthPurchase = role.isDisplayThisMonthPurchase();
        boolean displayInventory = role.isDisplayInventory();
        boolean displayThisMonthShipment = role.isDisplayThisMonthShipment();
        boolean canTransferManifest = role.isCanTransferManifest();
        boolean canAssemblingManifest = role.isCanAssemblingManifest();
        boolean canDismountManifest = role.isCanDismountManifest();
        boolean displayPurchaseAnalysis = role.isDisplayPurchaseAnalysis();
        boolean displayShipmentAnalysis = role.isDisplayShipmentAnalysis();
        boolean displayProfitAnalysis = role.isDisplayProfitAnalysis();
        boolean displayInventoryAnalysis = role.isDisplayInventoryAnalysis();
        boolean canModifyCategory = role.isCanModifyCategory();
        boolean canModifyGoods = role.isCanModifyGoods();
        boolean canModifyUnit= role.isCanModifyUnit();
        boolean canUsePrinter = role.isCanUsePrinter();
        boolean canModifySku = role.isCanModifySku();

        // All twenty flags are booleans passed by position. Swapping two of them still compiles
        // but silently stores one permission under another's name. This order must match the
        // native addRole signature exactly.
        return addRole(this.databasePath, roleUUID, roleName, canAddPurchaseManifest, canAddShipmentManifest, canReturnManifest, canDeleteManifest,
                displayCostPrice, displayThisMonthPurchase, displayInventory, displayThisMonthShipment, canTransferManifest, canAssemblingManifest,
                canDismountManifest, displayPurchaseAnalysis, displayShipmentAnalysis, displayProfitAnalysis, displayInventoryAnalysis, canModifyCategory,
                canModifyGoods, canModifyUnit, canUsePrinter, canModifySku);
    }

    /**
     * 添加默认店长角色，返回角色UUID
     * @return 店长角色UUID
     */
    public String createDefaultManagerRole() {
        // This returns the UUID of the role it creates rather than a status code.
        return addDefaultManagerRole(this.databasePath);
    }

    /**
     * 添加默认店员角色，返回角色UUID
     * @return 店员角色UUID
     */
    public String createDefaultSalesClerkRole() {
        // This also returns the UUID of the created role.
        return addDefaultSalesClerkRole(this.databasePath);
    }

    /**
     * 更新角色
     * @param role role
     * @return int
     */
    public int updateRole2(Role role) {
        // This unpacks the role the same way as addRole2. Adding a permission means changing Role,
        // both wrapper methods, both native declarations and the native code together.
        String roleUUID = role.getRoleUUID();
        String roleName = role.getRoleName();
        boolean canAddPurchaseManifest = role.isCanAddPurchaseManifest();
        boolean canAddShipmentManifest = role.isCanAddShipmentManifest();
        boolean canReturnManifest = role.isCanReturnManifest();
        boolean canDeleteManifest = role.isCanDeleteManifest();
        boolean displayCostPrice = role.isDisplayCostPrice();
        boolean displayThisMonthPurchase = role.isDisplayThisMonthPurchase();
        boolean displayInventory = role.isDisplayInventory();
        boolean displayThisMonthShipment = role.isDisplayThisMonthShipment();
        boolean canTransferManifest = role.isCanTransferManifest();
        boolean canAssemblingManifest = role.isCanAssemblingManifest();
        boolean canDismountManifest = role.isCanDismountManifest();
        boolean displayPurchaseAnalysis = role.isDisplayPurchaseAnalysis();
        boolean displayShipmentAnalysis = role.isDisplayShipmentAnalysis();
        boolean displayProfitAnalysis = role.isDisplayProfitAnalysis();
        boolean displayInventoryAnalysis = role.isDisplayInventoryAnalysis();
        boolean canModifyCategory = role.isCanModifyCategory();
        boolean canModifyGoods = role.isCanModifyGoods();
        boolean canModifyUnit = role.isCanModifyUnit();
        boolean canUsePrinter = role.isCanUsePrinter();
        boolean canModifySku = role.isCanModifySku();

        // The flag order here must stay identical to the native updateRole signature. It matches
        // the order used in addRole2.
        return updateRole(this.databasePath, roleUUID, roleName, canAddPurchaseManifest, canAddShipmentManifest, canReturnManifest, canDeleteManifest,
                displayCostPrice, displayThisMonthPurchase, displayInventory, displayThisMonthShipment, canTransferManifest, canAssemblingManifest,
                canDismountManifest, displayPurchaseAnalysis, displayShipmentAnalysis, displayProfitAnalysis, displayInventoryAnalysis, canModifyCategory,
                canModifyGoods, canModifyUnit, canUsePrinter, canModifySku);
    }

    /**
     * 删除角色
     * @param roleUUID roleUUID
     * @return int
     */
    public int deleteRole2(String roleUUID) {
        return deleteRole(this.databasePath, roleUUID);
    }

    /**
     * 读取所有角色
     * @return Role[]
     */
    public Role[] getAllRoles() {
        // This returns every role stored under this path.
        return queryRoleNative(this.databasePath);
    }

    /**
     * 读取指定角色
     * @param roleUUID roleUUID
     * @return Role
     */
    public Role getRole(String roleUUID) {
        return queryRole(this.databasePath, roleUUID);
    }

    /**
     * 读取成员角色
     * @param userId userId
     * @return Role
     */
    public Role getRoleByUserId(String userId) {
        // This looks up the role assigned to the member with this user id.
        return queryRoleByUserId(this.databasePath, userId);
    }

    /**
     * 添加成员
     * @param member member
     * @return int
     */
    public int addBookMember2(BookMember member) {
        // A null member throws NullPointerException here. The member is flattened into sixteen
        // Strings and two ints for the native call.
        String userId = member.getUserId();
        String avatarUrl = member.getAvatarUrl();
        String nickname = member.getNickname();
        String roleUUID = member.getRoleUUID();
        String phone = member.getPhone();
        String province = member.getProvince();
        String city = member.getCity();
        String region = member.getRegion();
        String street = member.getStreet();
        String signature = member.getSignature();
        String remarks = member.getRemarks();
        String post = member.getPost();
        int star = member.getStar();
        String email = member.getEmail();
        String extensionPhone = member.getExtensionPhone();
        String weixin = member.getWeixin();
        String qq = member.getQq();
        int type = member.getType();

        // Most arguments are Strings passed by position, so two swapped fields still compile and
        // are stored in each other's columns. The order must match the native addBookMember
        // signature.
        return addBookMember(this.databasePath, userId, avatarUrl, nickname, roleUUID, phone, province, city, region,
                street, signature, remarks, post, star, email, extensionPhone, weixin, qq, type);
    }

    /**
     * 更新成员
     * @param member member
     * @return int
     */
    public int updateBookMember2(BookMember member) {
        // This uses the same unpacking and order as addBookMember2. A field added to BookMember
        // must be added to both methods and both natives.
        String userId = member.getUserId();
        String avatarUrl = member.getAvatarUrl();
        String nickname = member.getNickname();
        String roleUUID = member.getRoleUUID();
        String phone = member.getPhone();
        String province = member.getProvince();
        String city = member.getCity();
        String region = member.getRegion();
        String street = member.getStreet();
        String signature = member.getSignature();
        String remarks = member.getRemarks();
        String post = member.getPost();
        int star = member.getStar();
        String email = member.getEmail();
        String extensionPhone = member.getExtensionPhone();
        String weixin = member.getWeixin();
        String qq = member.getQq();
        int type = member.getType();

        // The argument order must stay identical to the native updateBookMember signature.
        return updateBookMember(this.databasePath, userId, avatarUrl, nickname, roleUUID, phone, province, city, region,
                street, signature, remarks, post, star, email, extensionPhone, weixin, qq, type);
    }

    /**
     * 删除成员
     * @param userId userId
     * @return int
     */
    public int deleteBookMember2(String userId) {
        return deleteBookMember(this.databasePath, userId);
    }

    /**
     * 获取所有成员
     * @return BookMember[]
     */
    public BookMember[] getAllBookMembers() {
        return queryBookMemberNative(this.databasePath);
    }

    /**
     * 获取单个成员
     * @param userId userId
     * @return BookMember
     */
    public BookMember getBookMember(String userId) {
        return queryBookMember(this.databasePath, userId);
    }

    /**
     * 获取收银成员
     * @return BookMember[]
     */
    public BookMember[] getCashRegister() {
        return queryCashRegister(this.databasePath);
    }

    /**
     * These parameter lists are the contract with the native library. Their order and types must
     * match the native implementation exactly.
     */
    private native int addRole(String databasePath, String roleUUID, String roleName, boolean canAddPurchaseManifest,
                               boolean canAddShipmentManifest, boolean canReturnManifest, boolean canDeleteManifest,
                               boolean displayCostPrice, boolean displayThisMonthPurchase, boolean displayInventory,
                               boolean displayThisMonthShipment, boolean canTransferManifest, boolean canAssemblingManifest,
                               boolean canDismountManifest, boolean displayPurchaseAnalysis, boolean displayShipmentAnalysis,
                               boolean displayProfitAnalysis, boolean displayInventoryAnalysis, boolean canModifyCategory,
                               boolean canModifyGoods, boolean canModifyUnit, boolean canUsePrinter, boolean canModifySku);
    private native int updateRole(String databasePath, String roleUUID, String roleName, boolean canAddPurchaseManifest,
                               boolean canAddShipmentManifest, boolean canReturnManifest, boolean canDeleteManifest,
                               boolean displayCostPrice, boolean displayThisMonthPurchase, boolean displayInventory,
                               boolean displayThisMonthShipment, boolean canTransferManifest, boolean canAssemblingManifest,
                               boolean canDismountManifest, boolean displayPurchaseAnalysis, boolean displayShipmentAnalysis,
                               boolean displayProfitAnalysis, boolean displayInventoryAnalysis, boolean canModifyCategory,
                               boolean canModifyGoods, boolean canModifyUnit, boolean canUsePrinter, boolean canModifySku);
    private native int deleteRole(String databasePath, String roleUUID);
    private native Role[] queryRoleNative(String databasePath);
    private native Role queryRole(String databasePath, String roleUUID);
    private native Role queryRoleByUserId(String databasePath, String userId);

    private native int addBookMember(String databasePath, String userId, String avatarUrl, String nickname,
                                     String roleUUID, String phone, String province, String city, String region,
                                     String street, String signature, String remarks, String post, int star, String email,
                                     String extensionPhone, String weixin, String qq, int type);
    private native int updateBookMember(String databasePath, String userId, String avatarUrl, String nickname,
                                     String roleUUID, String phone, String province, String city, String region,
                                     String street, String signature, String remarks, String post, int star, String email,
                                     String extensionPhone, String weixin, String qq, int type);
    private native int deleteBookMember(String databasePath, String userId);
    private native BookMember[] queryBookMemberNative(String databasePath);
    private native BookMember queryBookMember(String databasePath, String userId);

    private native BookMember[] queryCashRegister(String databasePath );

    /**
     * Both the user id and the role UUID are passed through unchanged from repairPermission.
     */
    private native int checkAndRepairPermission(String databasePath, String userId, String roleUUID);

    private native String getDefaultRoleUUID(String databasePath);

    private native String addDefaultManagerRole(String databasePath);

    private native String addDefaultSalesClerkRole(String databasePath);
}
