package com.melvaren.lib.modcore;

/**
 * Wrapper over the native upgrade and sync routines for one database path.
 */
public class DatabaseService {

    private String databasePath;

    public DatabaseService(String databasePath) {

        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    public String getDatabasePath() {
        return databasePath;
    }

    /**
     * 升级数据库
     */
    public int runUpgrade() {
        // runUpgrade, runStructureUpgrade and runDataUpgrade each call a separate native routine.
        // Nothing here enforces the order in which callers run them.
        return this.upgradeDatabase(databasePath);
    }

    /**
     * 是否需要在线升级
     */
    public boolean checkOnlineUpgrade() {
        return needOnlineUpgrade(databasePath);
    }

    /**
     * 升级数据库结构
     */
    public int runStructureUpgrade() {
        return this.upgradeDatabaseStructure(databasePath);
    }

    /**
     * 升级数据库数据
     */
    public int runDataUpgrade(int version) {
        // version is forwarded unchecked.
        return this.upgradeDatabaseData(databasePath, version);
    }

    /**
     * 修复同步后数据
     */
    public int fixupAfterSync() {
        return fixupDataAfterSync(databasePath);
    }

    /**
     * 准备推送的列数据
     */
    public int preparePushData(String isManual) {
        // isManual is passed through as a String, not a boolean, and the native side decides which
        // values it accepts.
        return this.preparePushColumnData(databasePath, isManual);
    }

    /**
     * 当前数据库版本
     */
    public int getDatabaseVersion() {
        return this.getCurrentDatabaseVersion(databasePath);
    }

    /**
     * 是否需要锁定升级
     */
    public boolean needsLockUpgrade() {
        return isNeedLockUpgrade(databasePath);
    }
    
	private native int upgradeDatabase(String databasePath);

    private native boolean needOnlineUpgrade(String databasePath);

    private native int upgradeDatabaseStructure(String databasePath);

    private native int upgradeDatabaseData(String databasePath, int version);

    private native int fixupDataAfterSync(String databasePath);

    private native int preparePushColumnData(String databasePath, String isManual);

    private native int getCurrentDatabaseVersion(String databasePath);

    private native boolean isNeedLockUpgrade(String databasePath);
}
