package com.melvaren.lib.modcore;

public class UserServiceManager extends BaseServiceManager {

    /**
     * Unlike ServiceManager.open, runs no upgrade. Returns null only when the open fails.
     */
    public static UserServiceManager open(String databasePath) {
        boolean result = openDatabaseNative(databasePath);
        if (result) {
            return new UserServiceManager(databasePath);
        }
        return null;
    }

    private UserServiceManager(String databasePath) {
        super(databasePath);
    }

    public UserDataOpService getUserDataOpService() {
        return new UserDataOpService(this.databasePath);
    }
}
