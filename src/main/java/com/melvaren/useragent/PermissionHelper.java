/*
 * Holds role state for the whole process and answers permission checks from it. refreshRole
 * chooses guest mode for sessions that are not SyncUserAgent. For a synced session it repairs
 * permissions under the shared read lock and loads the role of the current member, falling back to
 * a built-in staff role when the repair fails. Registered StartCallbacks are notified only after a
 * successful refresh. checkPermission maps numeric codes to the can* methods, and each of those
 * reads guestMode and currentRole.
 */
package com.melvaren.useragent;

import android.content.Context;

import com.melvaren.lib.modcore.PermissionService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.useragent.callback.StartCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:权限帮助类
 * <p/>
 * 当前会话不是同步用户时视为离线模式，拥有所有权限；
 * 否则通过repairPermission修复权限后，按当前账本成员的角色判断。
 */
public class PermissionHelper {

    /**
     * Starts as the built-in staff role, so checks made before any refreshRole use the staff
     * rights.
     */
    private static Role currentRole = createStaffRole();
    private static boolean guestMode = false;

    /**
     * Callbacks are held weakly, so registering one does not keep it alive. Cleared entries are
     * removed during refreshRole.
     */
    private static List<WeakReference<StartCallback>> listeners = new ArrayList<>();

    public static boolean refreshRole(Context context) {
        boolean initResult = true;

        UserManager userManager = UserManager.getInstance(context);

        AbstractSession session = userManager.getCurrentUser();
        if (session instanceof SyncUserAgent) {
            guestMode = false;

            String currentUserId = ((SyncUserAgent) session).getUserInfo().getUserId();
            String currentUserPhone = ((SyncUserAgent) session).getUserInfo().getPhone();
            try {
                ((SyncUserAgent) session).lockRead();
                ServiceManager serviceManager = ((SyncUserAgent) session).getManager();
                if (serviceManager != null) {
                    PermissionService permissionService = serviceManager.getPermissionService();

                    int repairResult = permissionService.repairPermission(currentUserId, currentUserPhone);
                    // A non-zero repair result replaces the role with the staff role, yet the
                    // refresh still counts as successful and listeners are notified.
                    if (repairResult != 0) {
                        currentRole = createStaffRole();
                    } else {
                        BookMember bookMember = permissionService.getBookMember(currentUserId);
                        // A missing member or role returns false, and currentRole keeps whatever
                        // value it had before.
                        if (bookMember != null) {
                            String roleId = bookMember.getRoleUUID();
                            Role role = permissionService.getRole(roleId);
                            if (role != null) {
                                currentRole = role;
                            } else {
                                initResult = false;
                            }
                        } else {
                            initResult = false;
                        }
                    }
                } else {
                    initResult = false;
                }
            } finally {
                ((SyncUserAgent) session).unlockRead();
            }
        } else {
            // Guest mode leaves currentRole as it was. If a sync session returns later, the old
            // role stays in effect until its refresh succeeds.
            guestMode = true;
        }

        if (initResult) {

            // Cleared references are collected first and removed after the loop, because removing
            // them while iterating would break the iteration. Callbacks run synchronously on the
            // caller's thread.
            List<WeakReference<StartCallback>> wrongList = new ArrayList<>();

            for (WeakReference<StartCallback> callback : listeners) {

                if (callback.get() != null) {
                    callback.get().onStart();
                } else {
                    wrongList.add(callback);
                }
            }
            listeners.removeAll(wrongList);

        }
        return initResult;
    }

    public static boolean isOwnerRole() {
        // Only the fixed owner UUID counts as owner. The fallback staff role has a different UUID,
        // so hasFullAccess is false for it.
        return currentRole != null && "05A7D86A-99B7-11E5-A26A-6D60D60F6875".equals(currentRole.getRoleUUID());
    }

    public static void addListener(StartCallback callback) {
        WeakReference<StartCallback> wrongRef = new WeakReference<>(callback);
        listeners.add(wrongRef);
    }

    /**
     * Codes 1 to 21 each map to one check. Any other code, including 0 or a negative value,
     * returns true.
     */
    public static boolean checkPermission(int permission) {
        boolean result = true;

        switch (permission) {

            case 1:
                result = canAddPurchase();
                break;

            case 2:
                result = canAddShipment();
                break;

            case 3:
                result = canReturnManifest();
                break;

            case 4:
                result = canDeleteManifest();
                break;

            case 5:
                result = hasFullAccess();
                break;

            case 6:
                result = canDisplayCostPrice();
                break;

            case 7:
                result = canDisplayThisMonthPurchase();
                break;

            case 8:
                result = canDisplayInventory();
                break;

            case 9:
                result = canDisplayThisMonthShipment();
                break;

            case 10:
                result = canTransferManifest();
                break;

            case 11:
                result = canAssembleManifest();
                break;

            case 12:
                result = canDismountManifest();
                break;

            case 13:
                result = canDisplayPurchaseAnalysis();
                break;

            case 14:
                result = canDisplayShipmentAnalysis();
                break;

            case 15:
                result = canDisplayProfitAnalysis();
                break;

            case 16:
                result = canDisplayInventoryAnalysis();
                break;

            case 17:
                result = canModifyCategory();
                break;

            case 18:
                result = canModifyGoods();
                break;

            case 19:
                result = canModifyUnit();
                break;

            case 20:
                result = canUsePrinter();
                break;

            case 21:
                result = canModifySku();
                break;

        }
        return result;
    }

    /**
     * 添加采购单
     *
     * @return true则允许操作
     */
    public static boolean canAddPurchase() {
        // guestMode short-circuits, so currentRole is read only for synced sessions. The other
        // can* checks below follow the same pattern.
        return guestMode || currentRole.isCanAddPurchaseManifest();
    }

    /**
     * 添加出货单
     *
     * @return true则允许操作
     */
    public static boolean canAddShipment() {
        return guestMode || currentRole.isCanAddShipmentManifest();
    }

    /**
     * 退货
     *
     * @return true则允许操作
     */
    public static boolean canReturnManifest() {
        return guestMode || currentRole.isCanReturnManifest();
    }

    /**
     * 删除单据
     *
     * @return true则允许操作
     */
    public static boolean canDeleteManifest() {
        return guestMode || currentRole.isCanDeleteManifest();
    }

    /**
     * 全权限
     *
     * @return true则允许操作
     */
    public static boolean hasFullAccess() {
        // Unlike the other checks, this one reads no role flag and depends only on the owner UUID.
        return guestMode || isOwnerRole();
    }

    /**
     * 查看成本价
     *
     * @return true则允许操作
     */
    public static boolean canDisplayCostPrice() {
        return guestMode || currentRole.isDisplayCostPrice();
    }

    /**
     * 查看本月采购数
     *
     * @return true则允许操作
     */
    public static boolean canDisplayThisMonthPurchase() {
        return guestMode || currentRole.isDisplayThisMonthPurchase();
    }

    /**
     * 显示库存总量与库存货值
     *
     * @return true则允许操作
     */
    public static boolean canDisplayInventory() {
        return guestMode || currentRole.isDisplayInventory();
    }

    /**
     * 查看本月出货数
     *
     * @return true则允许操作
     */
    public static boolean canDisplayThisMonthShipment() {
        return guestMode || currentRole.isDisplayThisMonthShipment();
    }

    /**
     * 转移货品
     *
     * @return true则允许操作
     */
    public static boolean canTransferManifest() {
        return guestMode || currentRole.isCanTransferManifest();
    }

    /**
     * 组装加工
     *
     * @return true则允许操作
     */
    public static boolean canAssembleManifest() {
        return guestMode || currentRole.isCanAssemblingManifest();
    }

    /**
     * 还原单据
     *
     * @return true则允许操作
     */
    public static boolean canDismountManifest() {
        return guestMode || currentRole.isCanDismountManifest();
    }

    /**
     * 采购数据分析
     *
     * @return true则允许操作
     */
    public static boolean canDisplayPurchaseAnalysis() {
        return guestMode || currentRole.isDisplayPurchaseAnalysis();
    }

    /**
     * 出货数据分析
     *
     * @return true则允许操作
     */
    public static boolean canDisplayShipmentAnalysis() {
        return guestMode || currentRole.isDisplayShipmentAnalysis();
    }

    /**
     * 利润数据分析
     *
     * @return true则允许操作
     */
    public static boolean canDisplayProfitAnalysis() {
        return guestMode || currentRole.isDisplayProfitAnalysis();
    }

    /**
     * 库存数据分析
     *
     * @return true则允许操作
     */
    public static boolean canDisplayInventoryAnalysis() {
        return guestMode || currentRole.isDisplayInventoryAnalysis();
    }

    /**
     * 创建、修改、删除分类
     *
     * @return true则允许操作
     */
    public static boolean canModifyCategory() {
        return guestMode || currentRole.isCanModifyCategory();
    }

    /**
     * 创建、修改、删除商品
     *
     * @return true则允许操作
     */
    public static boolean canModifyGoods() {
        return guestMode || currentRole.isCanModifyGoods();
    }

    /**
     * 创建、修改、删除单位
     *
     * @return true则允许操作
     */
    public static boolean canModifyUnit() {
        return guestMode || currentRole.isCanModifyUnit();
    }

    /**
     * 使用打印机
     *
     * @return true则允许操作
     */
    public static boolean canUsePrinter() {
        return guestMode || currentRole.isCanUsePrinter();
    }

    /**
     * 创建、修改、删除SKU
     *
     * @return true则允许操作
     */
    public static boolean canModifySku() {
        // This is the last check that checkPermission can reach, through code 21.
        return guestMode || currentRole.isCanModifySku();
    }

    /**
     * This role is used at class load and whenever repairPermission fails. It can add purchases
     * and shipments, transfer, assemble and dismount, view purchase and shipment analysis, print,
     * and modify SKUs. Every other flag is false.
     */
    private static Role createStaffRole() {
        Role role = new Role();
        role.setRoleName("店员");
        role.setRoleUUID("05AC9D96-99B7-11E5-A26A-6D60D60F6875");
        role.setCanAddPurchaseManifest(true);
        role.setCanAddShipmentManifest(true);
        role.setCanReturnManifest(false);
        role.setCanDeleteManifest(false);
        role.setDisplayCostPrice(false);
        role.setDisplayThisMonthPurchase(false);
        role.setDisplayInventory(false);
        role.setDisplayThisMonthShipment(false);
        role.setCanTransferManifest(true);
        role.setCanAssemblingManifest(true);
        role.setCanDismountManifest(true);
        role.setDisplayPurchaseAnalysis(true);
        role.setDisplayShipmentAnalysis(true);
        role.setDisplayProfitAnalysis(false);
        role.setDisplayInventoryAnalysis(false);
        role.setCanModifyCategory(false);
        role.setCanModifyGoods(false);
        role.setCanModifyUnit(false);
        role.setCanUsePrinter(true);
        role.setCanModifySku(true);
        return role;
    }

}
