package com.melvaren.lib.modcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Role;

/**
 * Role and member storage of a book database. Every call passes the database path fixed at
 * construction.
 */
public class PermissionService {

    private String databasePath;

    /**
     * This constructor is package-private, so instances are created only from within this package.
     * A null or empty path is rejected, so the storage calls always receive a non-empty path.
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
        // name and twenty boolean flags. A role without a UUID gets a new one.
        if (role.getRoleUUID() == null || role.getRoleUUID().length() == 0) {
            role.setRoleUUID(ServiceManager.generateUUID());
        }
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
        // addRole signature exactly.
        int result = addRole(this.databasePath, roleUUID, roleName, canAddPurchaseManifest, canAddShipmentManifest, canReturnManifest, canDeleteManifest,
                displayCostPrice, displayThisMonthPurchase, displayInventory, displayThisMonthShipment, canTransferManifest, canAssemblingManifest,
                canDismountManifest, displayPurchaseAnalysis, displayShipmentAnalysis, displayProfitAnalysis, displayInventoryAnalysis, canModifyCategory,
                canModifyGoods, canModifyUnit, canUsePrinter, canModifySku);
        // 回写新行的ID
        Role stored = result == 0 ? queryRole(this.databasePath, roleUUID) : null;
        if (stored != null) {
            role.setId(stored.getId());
        }
        return result;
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
        // both wrapper methods, addRole, updateRole, ROLE_COLUMNS and readRole together.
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

        // The flag order here must stay identical to the updateRole signature. It matches the
        // order used in addRole2.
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
        // Strings and two ints.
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
        // are stored in each other's columns. The order must match the addBookMember signature.
        int result = addBookMember(this.databasePath, userId, avatarUrl, nickname, roleUUID, phone, province, city, region,
                street, signature, remarks, post, star, email, extensionPhone, weixin, qq, type);
        // 回写新行的ID
        BookMember stored = result == 0 ? queryBookMember(this.databasePath, userId) : null;
        if (stored != null) {
            member.setId(stored.getId());
        }
        return result;
    }

    /**
     * 更新成员
     * @param member member
     * @return int
     */
    public int updateBookMember2(BookMember member) {
        // This uses the same unpacking and order as addBookMember2. A field added to BookMember
        // must be added to both methods, addBookMember, updateBookMember and readMember.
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

        // The argument order must stay identical to the updateBookMember signature below.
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
     * 按用户ID读取成员角色(getUserRole 为调用方使用的名称)
     */
    public Role getUserRole(String userId) { return getRoleByUserId(userId); }

    public BookMember getBookMemberByUserId(String userId) { return getBookMember(userId); }

    public int updateBookMember(BookMember member) { return updateBookMember2(member); }

    public int addRole(Role role) { return addRole2(role); }

    public int updateRole(Role role) { return updateRole2(role); }

    public int deleteRole(String roleUUID) { return deleteRole2(roleUUID); }

    public Role[] getRoles() { return getAllRoles(); }

    /** 店长角色，固定UUID，拥有全部权限 */
    private static final String MANAGER_ROLE_UUID = "05A7D86A-99B7-11E5-A26A-6D60D60F6875";
    /** 店员角色，固定UUID */
    private static final String SALES_CLERK_ROLE_UUID = "05AC9D96-99B7-11E5-A26A-6D60D60F6875";

    /** 角色的权限列，顺序与 addRole/updateRole 的参数一致 */
    private static final String[] FLAG_COLUMNS = {
            "canAddPurchaseManifest", "canAddShipmentManifest", "canReturnManifest",
            "canDeleteManifest", "displayCostPrice", "displayThisMonthPurchase",
            "displayInventory", "displayThisMonthShipment", "canTransferManifest",
            "canAssemblingManifest", "canDismountManifest", "displayPurchaseAnalysis",
            "displayShipmentAnalysis", "displayProfitAnalysis", "displayInventoryAnalysis",
            "canModifyCategory", "canModifyGoods", "canModifyUnit",
            "canUsePrinter", "canModifySku"
    };

    private static final String[] MEMBER_COLUMNS = {"_id", "userId", "avatarUrl", "nickname", "roleUUID", "phone",
            "province", "city", "region", "street", "signature", "remarks", "post", "star", "email", "extensionPhone",
            "weixin", "qq", "type"};

    /**
     * Returns 0, or -1 when the UUID exists already or on a database error.
     */
    private int addRole(String databasePath, String roleUUID, String roleName, boolean canAddPurchaseManifest,
                        boolean canAddShipmentManifest, boolean canReturnManifest, boolean canDeleteManifest,
                        boolean displayCostPrice, boolean displayThisMonthPurchase, boolean displayInventory,
                        boolean displayThisMonthShipment, boolean canTransferManifest, boolean canAssemblingManifest,
                        boolean canDismountManifest, boolean displayPurchaseAnalysis, boolean displayShipmentAnalysis,
                        boolean displayProfitAnalysis, boolean displayInventoryAnalysis, boolean canModifyCategory,
                        boolean canModifyGoods, boolean canModifyUnit, boolean canUsePrinter, boolean canModifySku) {
        ContentValues values = roleValues(roleName, canAddPurchaseManifest, canAddShipmentManifest, canReturnManifest,
                canDeleteManifest, displayCostPrice, displayThisMonthPurchase, displayInventory, displayThisMonthShipment,
                canTransferManifest, canAssemblingManifest, canDismountManifest, displayPurchaseAnalysis,
                displayShipmentAnalysis, displayProfitAnalysis, displayInventoryAnalysis, canModifyCategory,
                canModifyGoods, canModifyUnit, canUsePrinter, canModifySku);
        values.put("roleUUID", roleUUID);
        try {
            return BaseServiceManager.database(databasePath).insert("role", null, values) == -1 ? -1 : 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Returns 0, or -1 when there is no role with this UUID or on a database error.
     */
    private int updateRole(String databasePath, String roleUUID, String roleName, boolean canAddPurchaseManifest,
                        boolean canAddShipmentManifest, boolean canReturnManifest, boolean canDeleteManifest,
                        boolean displayCostPrice, boolean displayThisMonthPurchase, boolean displayInventory,
                        boolean displayThisMonthShipment, boolean canTransferManifest, boolean canAssemblingManifest,
                        boolean canDismountManifest, boolean displayPurchaseAnalysis, boolean displayShipmentAnalysis,
                        boolean displayProfitAnalysis, boolean displayInventoryAnalysis, boolean canModifyCategory,
                        boolean canModifyGoods, boolean canModifyUnit, boolean canUsePrinter, boolean canModifySku) {
        ContentValues values = roleValues(roleName, canAddPurchaseManifest, canAddShipmentManifest, canReturnManifest,
                canDeleteManifest, displayCostPrice, displayThisMonthPurchase, displayInventory, displayThisMonthShipment,
                canTransferManifest, canAssemblingManifest, canDismountManifest, displayPurchaseAnalysis,
                displayShipmentAnalysis, displayProfitAnalysis, displayInventoryAnalysis, canModifyCategory,
                canModifyGoods, canModifyUnit, canUsePrinter, canModifySku);
        return update(databasePath, "role", values, "roleUUID = ?", roleUUID);
    }

    /**
     * Returns 0, or -1 when there is no role with this UUID or on a database error.
     */
    private int deleteRole(String databasePath, String roleUUID) {
        try {
            return BaseServiceManager.database(databasePath).delete("role", "roleUUID = ?",
                    new String[]{roleUUID}) == 1 ? 0 : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * All roles in the order they were added; empty, never null.
     */
    private Role[] queryRoleNative(String databasePath) {
        return queryRoles(databasePath, "SELECT " + roleColumns("") + " FROM role ORDER BY _id", null);
    }

    private Role queryRole(String databasePath, String roleUUID) {
        Role[] roles = queryRoles(databasePath, "SELECT " + roleColumns("") + " FROM role WHERE roleUUID = ?",
                new String[]{roleUUID});
        return roles.length == 0 ? null : roles[0];
    }

    /**
     * The role of the member with this user id; null when there is no such member or its role is
     * missing.
     */
    private Role queryRoleByUserId(String databasePath, String userId) {
        Role[] roles = queryRoles(databasePath, "SELECT " + roleColumns("r.")
                + " FROM role r JOIN book_member m ON m.roleUUID = r.roleUUID WHERE m.userId = ?",
                new String[]{userId});
        return roles.length == 0 ? null : roles[0];
    }

    /**
     * Returns 0, or -1 when the user id is already a member or on a database error.
     */
    private int addBookMember(String databasePath, String userId, String avatarUrl, String nickname,
                              String roleUUID, String phone, String province, String city, String region,
                              String street, String signature, String remarks, String post, int star, String email,
                              String extensionPhone, String weixin, String qq, int type) {
        ContentValues values = memberValues(userId, avatarUrl, nickname, roleUUID, phone, province, city, region, street,
                signature, remarks, post, star, email, extensionPhone, weixin, qq, type);
        try {
            return BaseServiceManager.database(databasePath).insert("book_member", null, values) == -1 ? -1 : 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Every field of the member with this user id is replaced. Returns 0, or -1 when there is no
     * such member or on a database error.
     */
    private int updateBookMember(String databasePath, String userId, String avatarUrl, String nickname,
                              String roleUUID, String phone, String province, String city, String region,
                              String street, String signature, String remarks, String post, int star, String email,
                              String extensionPhone, String weixin, String qq, int type) {
        ContentValues values = memberValues(userId, avatarUrl, nickname, roleUUID, phone, province, city, region, street,
                signature, remarks, post, star, email, extensionPhone, weixin, qq, type);
        return update(databasePath, "book_member", values, "userId = ?", userId);
    }

    /**
     * Returns 0, or -1 when there is no such member or on a database error.
     */
    private int deleteBookMember(String databasePath, String userId) {
        try {
            return BaseServiceManager.database(databasePath).delete("book_member", "userId = ?",
                    new String[]{userId}) == 1 ? 0 : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * All members, cash registers included, in the order they were added; empty, never null.
     */
    private BookMember[] queryBookMemberNative(String databasePath) {
        return queryMembers(databasePath, null, null);
    }

    private BookMember queryBookMember(String databasePath, String userId) {
        BookMember[] members = queryMembers(databasePath, "userId = ?", new String[]{userId});
        return members.length == 0 ? null : members[0];
    }

    /**
     * 收银台成员(type 1)
     */
    private BookMember[] queryCashRegister(String databasePath ) {
        return queryMembers(databasePath, "type = ?", new String[]{"1"});
    }

    /**
     * Called with the user's id and phone (PermissionHelper), not a role UUID. Makes sure the two
     * default roles exist. A user with no member row takes over the person member (type 0)
     * registered with the same phone, if any. A member whose role is missing gets the sales clerk
     * role. Returns 0 when the user is a member with a valid role, -1 when the user is not a
     * member or on a database error.
     */
    private int checkAndRepairPermission(String databasePath, String userId, String roleUUID) {
        String phone = roleUUID;
        if (addDefaultManagerRole(databasePath) == null || addDefaultSalesClerkRole(databasePath) == null) {
            return -1;
        }
        try {
            SQLiteDatabase db = BaseServiceManager.database(databasePath);
            BookMember member = queryBookMember(databasePath, userId);
            if (member == null && phone != null && phone.length() > 0) {
                BookMember[] byPhone = queryMembers(databasePath, "phone = ? AND type = 0", new String[]{phone});
                if (byPhone.length > 0) {
                    ContentValues values = new ContentValues();
                    values.put("userId", userId);
                    db.update("book_member", values, "_id = ?", new String[]{String.valueOf(byPhone[0].getId())});
                    member = queryBookMember(databasePath, userId);
                }
            }
            if (member == null) {
                return -1;
            }
            if (member.getRoleUUID() == null || queryRole(databasePath, member.getRoleUUID()) == null) {
                ContentValues values = new ContentValues();
                values.put("roleUUID", SALES_CLERK_ROLE_UUID);
                db.update("book_member", values, "userId = ?", new String[]{userId});
            }
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * 新成员的默认角色：店员(不存在时先创建)
     */
    private String getDefaultRoleUUID(String databasePath) {
        return addDefaultSalesClerkRole(databasePath);
    }

    /**
     * Adds the 店长 role under its fixed UUID with every permission, unless it exists. Returns the
     * UUID, or null on a database error.
     */
    private String addDefaultManagerRole(String databasePath) {
        return addDefaultRole(databasePath, MANAGER_ROLE_UUID, "店长", true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true, true, true);
    }

    /**
     * Adds the 店员 role under its fixed UUID, unless it exists, with the staff permissions
     * PermissionHelper starts from. Returns the UUID, or null on a database error.
     */
    private String addDefaultSalesClerkRole(String databasePath) {
        return addDefaultRole(databasePath, SALES_CLERK_ROLE_UUID, "店员", true, true, false, false, false, false,
                false, false, true, true, true, true, true, false, false, false, false, false, true, true);
    }

    private String addDefaultRole(String databasePath, String roleUUID, String roleName, boolean... flags) {
        ContentValues values = new ContentValues();
        values.put("roleUUID", roleUUID);
        values.put("roleName", roleName);
        for (int i = 0; i < FLAG_COLUMNS.length; i++) {
            values.put(FLAG_COLUMNS[i], flags[i] ? 1 : 0);
        }
        try {
            BaseServiceManager.database(databasePath).insertWithOnConflict("role", null, values,
                    SQLiteDatabase.CONFLICT_IGNORE);
            return queryRole(databasePath, roleUUID) == null ? null : roleUUID;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static ContentValues roleValues(String roleName, boolean... flags) {
        ContentValues values = new ContentValues();
        values.put("roleName", roleName);
        for (int i = 0; i < FLAG_COLUMNS.length; i++) {
            values.put(FLAG_COLUMNS[i], flags[i] ? 1 : 0);
        }
        return values;
    }

    private static String roleColumns(String prefix) {
        StringBuilder columns = new StringBuilder(prefix + "_id, " + prefix + "roleUUID, " + prefix + "roleName");
        for (String column : FLAG_COLUMNS) {
            columns.append(", ").append(prefix).append(column);
        }
        return columns.toString();
    }

    private static Role[] queryRoles(String databasePath, String sql, String[] selectionArgs) {
        Cursor cursor = BaseServiceManager.database(databasePath).rawQuery(sql, selectionArgs);
        try {
            Role[] roles = new Role[cursor.getCount()];
            while (cursor.moveToNext()) {
                roles[cursor.getPosition()] = readRole(cursor);
            }
            return roles;
        } finally {
            cursor.close();
        }
    }

    /**
     * Columns as roleColumns lists them: _id, roleUUID, roleName, then FLAG_COLUMNS.
     */
    private static Role readRole(Cursor cursor) {
        Role role = new Role();
        role.setId(cursor.getInt(0));
        role.setRoleUUID(cursor.getString(1));
        role.setRoleName(cursor.getString(2));
        role.setCanAddPurchaseManifest(cursor.getInt(3) != 0);
        role.setCanAddShipmentManifest(cursor.getInt(4) != 0);
        role.setCanReturnManifest(cursor.getInt(5) != 0);
        role.setCanDeleteManifest(cursor.getInt(6) != 0);
        role.setDisplayCostPrice(cursor.getInt(7) != 0);
        role.setDisplayThisMonthPurchase(cursor.getInt(8) != 0);
        role.setDisplayInventory(cursor.getInt(9) != 0);
        role.setDisplayThisMonthShipment(cursor.getInt(10) != 0);
        role.setCanTransferManifest(cursor.getInt(11) != 0);
        role.setCanAssemblingManifest(cursor.getInt(12) != 0);
        role.setCanDismountManifest(cursor.getInt(13) != 0);
        role.setDisplayPurchaseAnalysis(cursor.getInt(14) != 0);
        role.setDisplayShipmentAnalysis(cursor.getInt(15) != 0);
        role.setDisplayProfitAnalysis(cursor.getInt(16) != 0);
        role.setDisplayInventoryAnalysis(cursor.getInt(17) != 0);
        role.setCanModifyCategory(cursor.getInt(18) != 0);
        role.setCanModifyGoods(cursor.getInt(19) != 0);
        role.setCanModifyUnit(cursor.getInt(20) != 0);
        role.setCanUsePrinter(cursor.getInt(21) != 0);
        role.setCanModifySku(cursor.getInt(22) != 0);
        return role;
    }

    private static ContentValues memberValues(String userId, String avatarUrl, String nickname, String roleUUID,
                                              String phone, String province, String city, String region,
                                              String street, String signature, String remarks, String post, int star,
                                              String email, String extensionPhone, String weixin, String qq, int type) {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("avatarUrl", avatarUrl);
        values.put("nickname", nickname);
        values.put("roleUUID", roleUUID);
        values.put("phone", phone);
        values.put("province", province);
        values.put("city", city);
        values.put("region", region);
        values.put("street", street);
        values.put("signature", signature);
        values.put("remarks", remarks);
        values.put("post", post);
        values.put("star", star);
        values.put("email", email);
        values.put("extensionPhone", extensionPhone);
        values.put("weixin", weixin);
        values.put("qq", qq);
        values.put("type", type);
        return values;
    }

    private static BookMember[] queryMembers(String databasePath, String selection, String[] selectionArgs) {
        Cursor cursor = BaseServiceManager.database(databasePath).query("book_member", MEMBER_COLUMNS,
                selection, selectionArgs, null, null, "_id");
        try {
            BookMember[] members = new BookMember[cursor.getCount()];
            while (cursor.moveToNext()) {
                BookMember member = new BookMember();
                member.setId(cursor.getInt(0));
                member.setUserId(cursor.getString(1));
                member.setAvatarUrl(cursor.getString(2));
                member.setNickname(cursor.getString(3));
                member.setRoleUUID(cursor.getString(4));
                member.setPhone(cursor.getString(5));
                member.setProvince(cursor.getString(6));
                member.setCity(cursor.getString(7));
                member.setRegion(cursor.getString(8));
                member.setStreet(cursor.getString(9));
                member.setSignature(cursor.getString(10));
                member.setRemarks(cursor.getString(11));
                member.setPost(cursor.getString(12));
                member.setStar(cursor.getInt(13));
                member.setEmail(cursor.getString(14));
                member.setExtensionPhone(cursor.getString(15));
                member.setWeixin(cursor.getString(16));
                member.setQq(cursor.getString(17));
                member.setType(cursor.getInt(18));
                members[cursor.getPosition()] = member;
            }
            return members;
        } finally {
            cursor.close();
        }
    }

    private static int update(String databasePath, String table, ContentValues values, String whereClause, String arg) {
        try {
            return BaseServiceManager.database(databasePath).update(table, values, whereClause,
                    new String[]{arg}) == 1 ? 0 : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
