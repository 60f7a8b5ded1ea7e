package com.melvaren.useragent.helper;

import com.melvaren.lib.common.net.PostRequest;
import com.melvaren.lib.common.utils.FileUtils;
import com.melvaren.lib.modcore.DatabaseService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.sync.SyncAgent;
import com.melvaren.useragent.request.BaseRequest;

import java.io.File;
import java.io.IOException;

/**
 * 数据库备份管理器，用于在数据库升级时备份数据库
 */
public class DatabaseBackupManager {

    private ServiceManager serviceManager = null;
    private DatabaseService database = null;
    private SyncAgent syncApi = null;

    private int version = -1;
    private boolean forceSync = false;
    private String token = "";

    public DatabaseBackupManager(ServiceManager serviceManager, SyncAgent syncAgent, String token, boolean forceSync) {
        this.serviceManager = serviceManager;
        this.database = this.serviceManager.getDatabaseService();

        this.syncApi = syncAgent;
        this.syncApi.setListener(null);

        this.token = token;
        this.forceSync = forceSync;
    }

    public boolean needsUpgrade() {
        return version < ServiceManager.getCoreVersion() && database.isUpgradeRequired();
    }

    public boolean hasPendingData() {
        return database.needsLockUpgrade();
    }

    public int sync() {

        boolean pending = false;
        boolean restorable = false;
        try {

            restorable = prepare();

            if (!restorable) {

                return -1;
            }

            pending = hasPendingData();
            boolean needsSync = pending || needsUpgrade();

            // 以下失败分支需回滚备份，故清除 restorable
            if (needsSync && !forceSync) {

                restorable = false;
                return -2;
            }

            if (pending) {

                if (!uploadData()) {

                    restorable = false;
                    return -3;
                }
            }

            if (needsSync) {

                int result = downloadData();

                if (result == -6) {

                    return -4;
                } else if (result == -5) {

                    restorable = false;
                    return -5;
                } else if (result < 0) {

                    restorable = false;
                    return -7;
                }
            }

            restorable = isRestorable();

            if (!restorable) {

                return -6;
            }

            if (needsSync) {

                int result = queryVersion();

                result = result < 0 ? result : downloadFile();

                if (result == -5) {

                    restorable = false;
                    return -5;
                } else if (result < 0) {

                    restorable = false;
                    return -7;
                }
            }

            restorable = checkIntegrity();

            if (!restorable) {

                return -6;
            }

            if (needsSync) {
                int result = queryStatus();

                result = result < 0 ? result : downloadData();

                if (result < 0) {

                    restorable = false;
                    return -7;
                }
            }

            return 0;
        } finally {

            if (pending) {

                uploadWithRetry();
            }

            if (restorable) {

                archiveBackup();
            } else {

                rollback();
            }
        }
    }

    /**
     * 替换数据库
     *
     * @param localPath 本地库路径
     * @return 替换成功 | 没找到备份，认为是正常的
     */
    public static boolean replaceWithBackup(String localPath) {

        File localFile = new File(localPath);
        File backupFile = new File(localFile.getParentFile(), localFile.getName() + ".bak");
        if (backupFile.exists()) {
            try {

                localFile.delete();

                FileUtils.copyFile(backupFile.getAbsolutePath(), localFile.getAbsolutePath());

                backupFile.delete();
            } catch (IOException e) {
                return false;
            }
        }

        return true;
    }

    private boolean uploadData() {
        PostRequest request = new BaseRequest().createRequest();
        request.addParam("token", token);
        return syncApi.controlBook(request);
    }

    private boolean uploadWithRetry() {
        boolean result = false;
        int retryCount = 3;
        while (!result && retryCount > 0) {
            PostRequest request = new BaseRequest().createRequest();
            request.addParam("token", token);
            result = syncApi.releaseBook(request);
            retryCount--;
        }
        return result;
    }

    private int downloadData() {
        PostRequest request = new BaseRequest().createRequest();
        request.addParam("token", token);
        return syncApi.pushData(request, false);
    }

    private int queryStatus() {
        PostRequest request = new BaseRequest().createRequest();
        request.addParam("token", token);
        return syncApi.pushColumns(request);
    }

    private int downloadFile() {
        PostRequest request = new BaseRequest().createRequest();
        request.addParam("token", token);
        return syncApi.pullData(request, false);
    }

    private int queryVersion() {

        PostRequest request = new BaseRequest().createRequest();
        request.addParam("token", token);
        return syncApi.pullColumns(request);
    }

    /**
     * 初始化备份：若有旧备份则先恢复并重新打开数据库，再备份当前数据库
     */
    private boolean prepare() {

        if (restoreDatabase()) {

            serviceManager = ServiceManager.open(serviceManager.getDatabasePath());
        }

        version = database.getDatabaseVersion();

        return createBackup();
    }

    private boolean hasBackup() {
        if (version < 0 || database == null) {

            return false;
        }

        File databaseFile = new File(database.getDatabasePath());
        File databaseBak = new File(databaseFile.getParentFile(), databaseFile.getName() + ".bak");

        return databaseBak.exists();
    }

    /**
     * 完成备份
     */
    private void archiveBackup() {

        moveBackupToArchive();
    }

    /**
     * 回滚备份
     */
    private void rollback() {

        restoreDatabase();
        serviceManager = ServiceManager.open(serviceManager.getDatabasePath());
    }

    /**
     * 是否可以回退备份
     *
     * @return true 说明数据库可以回退备份
     */
    private boolean isRestorable() {

        return hasBackup() && database.runUpgrade() == 0 && database.runStructureUpgrade() == 0;
    }

    /**
     * 验证数据完整性
     *
     * @return true 说明数据库通过完整性校验
     */
    private boolean checkIntegrity() {
        return hasBackup() && database.runDataUpgrade(version >= 7 ? version : 7) == 0;
    }

    private boolean createBackup() {
        File dbFile = new File(database.getDatabasePath());
        File backupFile = new File(dbFile.getParentFile(), dbFile.getName() + ".bak");
        if (backupFile.exists()) {
            if (!backupFile.delete()) {
                return false;
            }
        }
        try {
            FileUtils.copyFile(dbFile.getAbsolutePath(), backupFile.getAbsolutePath());
        } catch (IOException e) {
            return false;
        }
        return backupFile.exists();
    }

    private boolean restoreDatabase() {
        File file = new File(serviceManager.getDatabasePath());
        File backup = new File(file.getParentFile(), file.getName() + ".bak");
        if (backup.exists()) {

            try {
                serviceManager.close();

                file.delete();

                FileUtils.copyFile(backup.getAbsolutePath(), file.getAbsolutePath());

                deleteBackup();

                return true;
            } catch (IOException e) {
                return false;
            }
        }

        return false;
    }

    private void deleteBackup() {
        File file = new File(serviceManager.getDatabasePath());
        File backup = new File(file.getParentFile(), file.getName() + ".bak");
        if (backup.exists()) {
            if (!backup.delete()) {
                backup.delete();
            }
        }
    }

    private void moveBackupToArchive() {

        File databaseFile = new File(database.getDatabasePath());
        File databaseBak = new File(databaseFile.getParentFile(), databaseFile.getName() + ".bak");
        if (databaseBak.exists()) {

            File archiveDir = new File(databaseFile.getParentFile(), "bak");
            if (!archiveDir.exists()) {

                archiveDir.mkdirs();
            }
            if (archiveDir.exists()) {

                File archiveBak = new File(archiveDir, version + ".bak");
                if (databaseBak.renameTo(archiveBak)) {

                    File[] archives = archiveDir.listFiles();
                    if (archives.length > 3) {

                        File lastBak = archives[0];
                        for (File anArchive : archives) {

                            File nextBak = anArchive.lastModified() < lastBak.lastModified() ? anArchive : lastBak;
                            lastBak = nextBak;
                        }

                        lastBak.delete();
                    }
                }
            } else {

                if (!databaseBak.delete()) {

                    databaseBak.delete();
                }
            }
        }
    }
}
