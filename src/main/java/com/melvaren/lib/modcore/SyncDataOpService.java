package com.melvaren.lib.modcore;

/**
 * Per-table sync steps. Each begin call is meant to pair with the matching finish call for the
 * same table name.
 */
public class SyncDataOpService {

    private String databasePath;

    public SyncDataOpService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }

        this.databasePath = databasePath;
    }

    private native int preparePullColumn(String databasePath, String tableName);
    private native int updateAfterPullColumn(String databasePath, String tableName);
    private native int checkMigrateNative(String databasePath);
    private native int preparePushData(String databasePath, String tableName);
    private native int updateAfterPushNative(String databasePath, String tableName);
    /**
     * isFullly is an int flag, passed through unchanged from beginPullData's isInit.
     */
    private native int preparePullData(String databasePath, String tableName, int isFullly);
    private native int updatefrompull(String databasePath, String tableName);
    /**
     * Both times go to native code unchanged, with no unit conversion in Java.
     */
    private native int adjustTimeNative(String databasePath, long currentTime, long serverTime);
    private native String getSyncParam(String databasePath, String paramName);

    /**
     * 列拉取前准备处理
     */
    public int beginPullColumns(String tableName) {
        return preparePullColumn(this.databasePath, tableName);
    }

    /**
     * 列拉取后更新处理
     */
    public int finishPullColumns(String tableName) {
        return updateAfterPullColumn(this.databasePath, tableName);
    }

    public int checkMigrate() {
        return checkMigrateNative(this.databasePath);
    }

    /**
     * 数据推送前的准备处理
     */
    public int beginPushData(String tableName) {
        return preparePushData(this.databasePath, tableName);
    }

    /**
     * 数据推送后的更新处理
     */
    public int finishPushData(String tableName) {
        return updateAfterPushNative(this.databasePath, tableName);
    }

    /**
     * 数据拉取前
     * @return 操作结果代码
     */
    public int beginPullData(String tableName, int isInit) {
        return preparePullData(this.databasePath, tableName, isInit);
    }

    public int finishPullData(String tableName) {
        return updatefrompull(this.databasePath, tableName);
    }

    public int adjustTime(long currentTime, long serverTime) {
        return adjustTimeNative(this.databasePath, currentTime, serverTime);
    }

    /**
     * 获取同步参数
     */
    public String getSyncParam2(String key) {
        // Returns whatever native code gives back for the key, with no default applied here.
        return getSyncParam(this.databasePath, key);
    }
}
