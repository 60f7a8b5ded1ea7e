package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.BookMember;

/**
 * Entry point for one opened database. It hands out a new service object on every getter call, and
 * each shares only the path.
 */
public class ServiceManager extends BaseServiceManager {
    public static native void setCurrentUserId(String userId);
    public static native String generateUUID();
    public static native int getCoreVersion();
    private native int clearDatabase(String databasePath);
    private native void setCacheInvalid(String databasePath);

    /**
     * Returns null when the native open fails or runUpgrade returns anything but 0. Callers must
     * check for null.
     */
    public static ServiceManager open(String databasePath) {
        boolean result = openDatabaseNative(databasePath);
        if (result) {
            ServiceManager serviceManager = new ServiceManager(databasePath);
            if (serviceManager.getDatabaseService().runUpgrade() == 0) return serviceManager;
        }
        return null;
    }

    /**
     * Opens, upgrades and then closes again. Only a full pass of all three upgrade steps returns
     * true. If the open itself fails, false is returned with nothing to close.
     */
    public static boolean verifyDatabase(String databasePath) {
        boolean result = openDatabaseNative(databasePath);
        if (result) {
            ServiceManager serviceManager = new ServiceManager(databasePath);
            DatabaseService ds = serviceManager.getDatabaseService();
            boolean b = ds.runUpgrade() == 0;
            if (b) {
                // The version is read before the structure upgrade runs, so runDataUpgrade gets
                // the version the file had before this step.
                int version = ds.getDatabaseVersion();
                if (ds.runStructureUpgrade() == 0 && ds.runDataUpgrade(version) == 0) {
                    result = true;
                }
                else {
                    result = false;
                }
            }
            else {
                result = false;
            }

            serviceManager.close();
        }

        return result;
    }

    /**
     * Same as verifyDatabase but without the data upgrade step. The manager is closed on every
     * path after a successful open.
     */
    public static boolean checkDatabase(String databasePath) {
        boolean ret = openDatabaseNative(databasePath);
        if (ret) {
            ServiceManager serviceManager = new ServiceManager(databasePath);
            DatabaseService ds = serviceManager.getDatabaseService();
            boolean b = ds.runUpgrade() == 0;
            if (b) {
                if (ds.runStructureUpgrade() == 0) {
                    ret = true;
                }
                else{
                    ret = false;
                }
            }
            else {
                ret = false;
            }
            serviceManager.close();
        }

        return ret;
    }

    private BookMember bookMember;

    private ServiceManager(String databasePath) {
        super(databasePath);
    }

    public void setBookMember(BookMember bookMember) {
        this.bookMember = bookMember;
    }

    public BookMember getBookMember() {
        return this.bookMember;
    }

    /**
     * Never returns null or empty. With no member set, or no user id on the member, it falls back
     * to "0".
     */
    public String getUserId() {
        String userId = null;
        if (this.bookMember != null) {
            userId = this.bookMember.getUserId();
        }

        if (userId == null || userId.isEmpty()) {
            userId = "0"; // 没有登录的设备标识为0
        }
        return userId;
    }

    public void invalidateCache() {
        setCacheInvalid(this.databasePath);
    }

    public int clearAll() {
        return clearDatabase(this.databasePath);
    }

    public ContactsService getContactsService() {
        return new ContactsService(this.databasePath);
    }

    public PermissionService getPermissionService() {
        return new PermissionService(this.databasePath);
    }

    public BookInfoService getBookInfoService() {
        return new BookInfoService(this.databasePath);
    }

    public DatabaseService getDatabaseService() {
        return new DatabaseService(this.databasePath);
    }

    /**
     * ManifestService and CardDiscountService get the manager itself. The other services get only
     * the path.
     */
    public ManifestService getManifestService() {
        return new ManifestService(this);
    }

    public FinanceCalculateService getFinanceCalculateService() {
        return new FinanceCalculateService(this.databasePath);
    }

    public ProductService getProductService() { return new ProductService(this.databasePath); }

    public CategoryService getCategoryService() {
        return new CategoryService(this.databasePath);
    }

    public AccountService getAccountService() {
        return new AccountService(this.databasePath);
    }

    public SyncDataOpService getSyncDataOpService() {
        return new SyncDataOpService(this.databasePath);
    }

    public SKUService getSkuService() { return new SKUService(this.databasePath); }

    public UnitService getUnitService() {
        return new UnitService(this.databasePath);
    }

    public CardDiscountService getCardDiscountService() {
        return new CardDiscountService(this);
    }

    public WarehouseService getWarehouseService() {
        return new WarehouseService(this.databasePath);
    }
}
