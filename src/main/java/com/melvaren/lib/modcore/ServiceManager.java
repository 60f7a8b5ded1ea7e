package com.melvaren.lib.modcore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvaren.lib.modcore.model.BookMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Entry point for one opened database. It hands out a new service object on every getter call, and
 * each shares only the path.
 */
public class ServiceManager extends BaseServiceManager {
    /**
     * Tables clearAll keeps: the book's own info, roles, members and meta, and the units (数据初始化
     * 清空除商品单位外的所有数据). The catalogue's unit table is named unit or units. The sync
     * state (SyncDataOpService) is kept too, so the next push sends the cleared rows as deleted.
     */
    private static final Set<String> KEPT_ON_CLEAR = new HashSet<>(Arrays.asList(
            "meta", "book_info", "role", "book_member", "unit", "units", "sync_state"));

    /** 当前用户ID，本地用户为 "00000" */
    private static volatile String currentUserId;

    public static void setCurrentUserId(String userId) {
        currentUserId = userId;
    }

    /**
     * The id last given to setCurrentUserId, for services that stamp an operator.
     */
    static String currentUserId() {
        return currentUserId;
    }

    /**
     * 生成大写的 UUID，如 05A7D86A-99B7-11E5-A26A-6D60D60F6875 的格式
     */
    public static String generateUUID() {
        return UUID.randomUUID().toString().toUpperCase(Locale.US);
    }

    /**
     * The book schema version of this core. getDatabaseVersion reaches it after runUpgrade.
     */
    public static int getCoreVersion() {
        return Schema.VERSION;
    }

    /**
     * Deletes every row of every table of the book except KEPT_ON_CLEAR, in one transaction, so it
     * covers whatever tables the catalogue and trade parts add. Returns 0, or -1 on a database
     * error (then nothing is deleted).
     */
    private int clearDatabase(String databasePath) {
        try {
            SQLiteDatabase db = database(databasePath);
            List<String> tables = new ArrayList<>();
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    if (!KEPT_ON_CLEAR.contains(name) && !name.startsWith("sqlite_")
                            && !name.equals("android_metadata")) {
                        tables.add(name);
                    }
                }
            } finally {
                cursor.close();
            }
            db.beginTransaction();
            try {
                for (String table : tables) {
                    // A table name cannot be a bound parameter; it comes from sqlite_master.
                    db.delete("\"" + table.replace("\"", "\"\"") + "\"", null, null);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * The Java services read SQLite directly and keep no cache; the one cached value is the
     * current member, which is read again here (after a sync it may have changed). A member no
     * longer in the book is left as it was.
     */
    private void setCacheInvalid(String databasePath) {
        if (this.bookMember != null && this.bookMember.getUserId() != null) {
            BookMember member = new PermissionService(databasePath).getBookMember(this.bookMember.getUserId());
            if (member != null) {
                this.bookMember = member;
            }
        }
    }

    /**
     * Returns null when the open fails or runUpgrade returns anything but 0. Callers must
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
            // The version is read before the upgrade runs, so runDataUpgrade gets the version the
            // file had before this step.
            int version = ds.getDatabaseVersion();
            boolean b = ds.runUpgrade() == 0;
            if (b) {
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

    public void setCurrentMember(BookMember bookMember) { setBookMember(bookMember); }

    public BookMember getCurrentMember() { return getBookMember(); }

    public String getDbPath() { return getDatabasePath(); }

    public void invalidateCache() {
        setCacheInvalid(this.databasePath);
    }

    public void refresh() { invalidateCache(); }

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

    /** 同步后修复数据用：fixDataAfterSync */
    public DatabaseService getSyncService() { return getDatabaseService(); }

    public DatabaseService getDataFixService() { return getDatabaseService(); }

    /**
     * ManifestService and CardDiscountService get the manager itself. The other services get only
     * the path.
     */
    public ManifestService getManifestService() {
        return new ManifestService(this);
    }

    public ManifestService getBalanceService() {
        return getManifestService();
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
