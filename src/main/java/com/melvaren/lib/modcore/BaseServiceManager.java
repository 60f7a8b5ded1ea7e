package com.melvaren.lib.modcore;

public class BaseServiceManager {

    protected String databasePath;

    static {
        // This runs once, when the class is first initialised. If the "modcore" library is
        // missing, UnsatisfiedLinkError is thrown here.
        System.loadLibrary("modcore");
    }

    protected BaseServiceManager(String databasePath) {
        this.databasePath = databasePath;
    }

    public String getDatabasePath() {
        return databasePath;
    }

    /**
     * 关闭数据库
     */
    public int close() {
        return this.closeDatabase(databasePath);
    }

    protected static native boolean openDatabaseNative(String databasePath);

    private native int closeDatabase(String databasePath);
}
