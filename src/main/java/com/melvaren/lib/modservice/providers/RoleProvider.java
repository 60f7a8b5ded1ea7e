/*
 * Serves role records to content-URI callers by translating each request into a PermissionService
 * call. The constructor registers three paths: code 1 for the role collection, 2 for a numeric id
 * and 3 for a UUID. query, insert, update and delete each switch on those codes. Queries build a
 * MatrixCursor with one column per role flag. Inserts and updates turn ContentValues into a Role
 * through ModelConverter, and deletes remove a role by UUID. Every operation first needs a
 * non-null ServiceManager, and a return code of 0 from the permission service counts as success.
 */
package com.melvaren.lib.modservice.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.melvaren.lib.modcore.PermissionService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.lib.modservice.provider.ProviderUris.RoleUris;
import com.melvaren.lib.modservice.converter.ModelConverter;

/**
 * 角色类providers.
 *
 */
public class RoleProvider extends BaseProvider {

    private static final String TAG = RoleProvider.class.getSimpleName();

    /**
     * Starts with NO_MATCH, so any path not registered in the constructor resolves to -1 and falls
     * through to each switch's default branch.
     */
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public RoleProvider(Context context, String authority) {
        super(context);
        uriMatcher.addURI(authority, "roles", 1);
        uriMatcher.addURI(authority, "roles/#", 2);
        uriMatcher.addURI(authority, "roles/uuid/*", 3);
    }

    /**
     * Returns the same codes the switch statements below use, or -1 when the URI fits no
     * registered pattern.
     */
    @Override
    public int matchCode(Uri uri) {
        return uriMatcher.match(uri);
    }

    /**
     * Column names of the role cursor; clients read the permission flags by these exact strings,
     * so renaming one changes the public column name.
     */
    private static final String CAN_ADD_PURCHASE_MANIFEST = "canAddPurchaseManifest";
    private static final String CAN_ADD_SHIPMENT_MANIFEST = "canAddShipmentManifest";
    private static final String CAN_RETURN_MANIFEST = "canReturnManifest";
    private static final String CAN_DELETE_MANIFEST = "canDeleteManifest";
    private static final String DISPLAY_COST_PRICE = "displayCostPrice";
    private static final String DISPLAY_THIS_MONTH_PURCHASE = "displayThisMonthPurchase";
    private static final String DISPLAY_INVENTORY = "displayInventory";
    private static final String DISPLAY_THIS_MONTH_SHIPMENT = "displayThisMonthShipment";
    private static final String CAN_TRANSFER_MANIFEST = "canTransferManifest";
    private static final String CAN_ASSEMBLING_MANIFEST = "canAssemblingManifest";
    private static final String CAN_DISMOUNT_MANIFEST = "canDismountManifest";
    private static final String DISPLAY_PURCHASE_ANALYSIS = "displayPurchaseAnalysis";
    private static final String DISPLAY_SHIPMENT_ANALYSIS = "displayShipmentAnalysis";
    private static final String DISPLAY_PROFIT_ANALYSIS = "displayProfitAnalysis";
    private static final String DISPLAY_INVENTORY_ANALYSIS = "displayInventoryAnalysis";
    private static final String CAN_MODIFY_CATEGORY = "canModifyCategory";
    private static final String CAN_MODIFY_GOODS = "canModifyGoods";
    private static final String CAN_MODIFY_UNIT = "canModifyUnit";
    private static final String CAN_USE_PRINTER = "canUsePrinter";

    /**
     * Builds a cursor whose rows mirror Role objects field by field; projection, selection,
     * selectionArgs and sortOrder are not consulted, so callers always get every column.
     */
    @Override
    public Cursor query(ServiceManager serviceMgr, Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // A cursor with no columns is the fallback result: it is returned when the service manager
        // is missing, when the service yields null, or when the URI matches no code that fills it.
        MatrixCursor cursor = new MatrixCursor(new String[0]);
        // Even with no service manager the empty cursor is registered for change notifications on
        // the request URI, so an observer can requery once data becomes available.
        if (serviceMgr == null) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
            return cursor;
        }

        PermissionService permissionSvr = serviceMgr.getPermissionService();
        String[] args;

        switch (uriMatcher.match(uri)) {
            case 1: // roles
                Role[] roles = permissionSvr.getRoles();
                // A null array returns before the notification URI is set at the end of the
                // method, while an empty array still produces a header-only cursor below.
                if (roles == null) {
                    return cursor;
                }
                // Twenty-two columns in a fixed order; RowBuilder.add fills columns strictly left
                // to right, so this array and the add calls below must stay in the same order or
                // values land under the wrong names.
                args = new String[]{"_id", "roleUUID", "roleName", CAN_ADD_PURCHASE_MANIFEST,
                        CAN_ADD_SHIPMENT_MANIFEST, CAN_RETURN_MANIFEST, CAN_DELETE_MANIFEST, DISPLAY_COST_PRICE,
                        DISPLAY_THIS_MONTH_PURCHASE, DISPLAY_INVENTORY, DISPLAY_THIS_MONTH_SHIPMENT,
                        CAN_TRANSFER_MANIFEST, CAN_ASSEMBLING_MANIFEST, CAN_DISMOUNT_MANIFEST,
                        DISPLAY_PURCHASE_ANALYSIS, DISPLAY_SHIPMENT_ANALYSIS, DISPLAY_PROFIT_ANALYSIS,
                        DISPLAY_INVENTORY_ANALYSIS, CAN_MODIFY_CATEGORY, CAN_MODIFY_GOODS, CAN_MODIFY_UNIT, CAN_USE_PRINTER};
                cursor = new MatrixCursor(args);
                // One row per role, in the order the service returns them; the boolean flags are
                // stored as Boolean objects in the MatrixCursor.
                for (Role role : roles) {
                    MatrixCursor.RowBuilder rb = cursor.newRow();
                    rb.add(role.getId());
                    rb.add(role.getRoleUUID());
                    rb.add(role.getRoleName());
                    rb.add(role.isCanAddPurchaseManifest());
                    rb.add(role.isCanAddShipmentManifest());
                    rb.add(role.isCanReturnManifest());
                    rb.add(role.isCanDeleteManifest());
                    rb.add(role.isDisplayCostPrice());
                    rb.add(role.isDisplayThisMonthPurchase());
                    rb.add(role.isDisplayInventory());
                    rb.add(role.isDisplayThisMonthShipment());
                    rb.add(role.isCanTransferManifest());
                    rb.add(role.isCanAssemblingManifest());
                    rb.add(role.isCanDismountManifest());
                    rb.add(role.isDisplayPurchaseAnalysis());
                    rb.add(role.isDisplayShipmentAnalysis());
                    rb.add(role.isDisplayProfitAnalysis());
                    rb.add(role.isDisplayInventoryAnalysis());
                    rb.add(role.isCanModifyCategory());
                    rb.add(role.isCanModifyGoods());
                    rb.add(role.isCanModifyUnit());
                    rb.add(role.isCanUsePrinter());

                }
                break;

            case 2: // roles/#
                break;

            case 3: // roles/uuid/*
                String roleUUID = uri.getLastPathSegment();
                Role role = permissionSvr.getRole(roleUUID);
                if (role == null) {
                    return cursor;
                }
                args = new String[]{"_id", "roleUUID", "roleName", CAN_ADD_PURCHASE_MANIFEST,
                        CAN_ADD_SHIPMENT_MANIFEST, CAN_RETURN_MANIFEST, CAN_DELETE_MANIFEST, DISPLAY_COST_PRICE,
                        DISPLAY_THIS_MONTH_PURCHASE, DISPLAY_INVENTORY, DISPLAY_THIS_MONTH_SHIPMENT,
                        CAN_TRANSFER_MANIFEST, CAN_ASSEMBLING_MANIFEST, CAN_DISMOUNT_MANIFEST,
                        DISPLAY_PURCHASE_ANALYSIS, DISPLAY_SHIPMENT_ANALYSIS, DISPLAY_PROFIT_ANALYSIS,
                        DISPLAY_INVENTORY_ANALYSIS, CAN_MODIFY_CATEGORY, CAN_MODIFY_GOODS, CAN_MODIFY_UNIT, CAN_USE_PRINTER};
                cursor = new MatrixCursor(args);
                MatrixCursor.RowBuilder rb = cursor.newRow();
                rb.add(role.getId());
                rb.add(role.getRoleUUID());
                rb.add(role.getRoleName());
                rb.add(role.isCanAddPurchaseManifest());
                rb.add(role.isCanAddShipmentManifest());
                rb.add(role.isCanReturnManifest());
                rb.add(role.isCanDeleteManifest());
                rb.add(role.isDisplayCostPrice());
                rb.add(role.isDisplayThisMonthPurchase());
                rb.add(role.isDisplayInventory());
                rb.add(role.isDisplayThisMonthShipment());
                rb.add(role.isCanTransferManifest());
                rb.add(role.isCanAssemblingManifest());
                rb.add(role.isCanDismountManifest());
                rb.add(role.isDisplayPurchaseAnalysis());
                rb.add(role.isDisplayShipmentAnalysis());
                rb.add(role.isDisplayProfitAnalysis());
                rb.add(role.isDisplayInventoryAnalysis());
                rb.add(role.isCanModifyCategory());
                rb.add(role.isCanModifyGoods());
                rb.add(role.isCanModifyUnit());
                rb.add(role.isCanUsePrinter());
                break;

            default:
                break;
        }
        // Reached for the filled list and single-role cursors and for unmatched codes; it lets the
        // content resolver notify this cursor when the request URI changes.
        cursor.setNotificationUri(context.getContentResolver(), uri);
        return cursor;
    }

    /**
     * Only the collection URI (code 1) creates a role; any other code returns null, and a non-zero
     * service result also yields null.
     */
    @Override
    public Uri insert(ServiceManager serviceMgr, Uri uri, ContentValues values) {
        if (serviceMgr == null) {
            return null;
        }

        PermissionService mPermissionService = serviceMgr.getPermissionService();

        Uri retUri = null;
        switch (uriMatcher.match(uri)) {
            case 1: // roles
                Role role = ModelConverter.valuesToRole(values);
                int errorCode = mPermissionService.addRole(role);
                if (errorCode == 0) {
                    // The id is read from the Role object after addRole returns, so the URI
                    // carries whatever id the role holds at that point.
                    int id = role.getId();
                    Uri rolesDirUri = RoleUris.rolesDirUri(packageName);
                    // For example an id of 7 produces rolesDirUri(packageName) with "/7" appended.
                    retUri = ContentUris.withAppendedId(rolesDirUri, id);
                }
                break;

            case 2: // roles/#
                break;

            case 3: // roles/uuid/*
                break;

            default:
                break;

        }
        return retUri;
    }


    /**
     * Which role is changed is decided by the ContentValues alone, because selection and
     * selectionArgs are never read; the result is 1 on a zero error code and 0 otherwise.
     */
    @Override
    public int update(ServiceManager serviceMgr, Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        if (serviceMgr == null) {
            return 0;
        }

        PermissionService permissionSrv = serviceMgr.getPermissionService();
        int updateRowCount = 0;

        switch (uriMatcher.match(uri)) {
            case 1: // roles
                Role role = ModelConverter.valuesToRole(values);
                int errorCode = permissionSrv.updateRole(role);
                if (errorCode == 0) {
                    updateRowCount = 1;
                }
                break;

            case 2: // roles/#
                break;

            case 3: // roles/uuid/*
                break;

            default:
                break;
        }
        return updateRowCount;
    }

    /**
     * Deletes only through the UUID path (code 3), returning 1 when the service reports 0 and 0 in
     * every other case, including a missing service manager.
     */
    @Override
    public int delete(ServiceManager serviceMgr, Uri uri, String selection,
                      String[] selectionArgs) {
        if (serviceMgr == null) {
            return 0;
        }

        PermissionService permissionSrv = serviceMgr.getPermissionService();
        int delectRowCount = 0;

        switch (uriMatcher.match(uri)) {
            case 1: // roles
                break;

            case 2: // roles/#
                break;

            case 3: // roles/uuid/*
                // For .../roles/uuid/ab12 the role with UUID "ab12" is deleted.
                String roleUUID = uri.getLastPathSegment();
                int errorCode = permissionSrv.deleteRole(roleUUID);
                if (errorCode == 0) {
                    delectRowCount = 1;
                }
                break;

            default:
                break;
        }

        return delectRowCount;
    }
}
