package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.UserInfo;

/**
 * Native storage for the user profile and account book records, tied to one database path.
 */
public class UserDataOpService {
    private String databasePath;

    public UserDataOpService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }

        this.databasePath = databasePath;
    }

    private native int updateUserInfo(
            String databasePath,
            String userId,
            String token,
            String nickname,
            String phone,
            String email,
            String headImage,
            String city,
            String job
    );

    private native UserInfo queryUserInfo(String databasePath);

    private native int addAccountBooksInfo(
            String databasePath,
            String accountBooksId,
            String accountBooksUri,
            String roleId,
            int status,
            String interHost
    );

    private native int addJoiningAccountBooksInfo(
            String databasePath,
            String accountBooksId,
            String accountBooksUri,
            String roleId,
            String interHost
    );

    private native int updateAccountBooksInfo(
            String databasePath,
            String accountBooksId,
            String accountBooksUri,
            int status,
            String interHost
    );

    private native int updateConnected(
            String databasePath,
            String accountBooksId
    );

    private native int deleteAccountBooksInfo(String databasePath, String uuid);

    private native AccountBooksInfo[] queryAccountBooksInfoNative(String databasePath);

    /**
     * Three overloads share one native name. A String argument selects lookup by id, an int
     * selects lookup by status, and no extra argument lists all.
     */
    private native AccountBooksInfo queryAccountBooksInfoNative(String databasePath, String accountBooksId);

    private native AccountBooksInfo[] queryAccountBooksInfoNative(String databasePath, int status);

    private native AccountBooksInfo[] queryConnectedAccountBooksInfo(String databasePath);

    public int updateUserInfo2(UserInfo userInfo) {
        // getAvatarUrl() is sent in the headImage slot.
        return updateUserInfo(
                databasePath,
                userInfo.getUserId(),
                userInfo.getToken(),
                userInfo.getNickname(),
                userInfo.getPhone(),
                userInfo.getEmail(),
                userInfo.getAvatarUrl(),
                userInfo.getCity(),
                userInfo.getJob()
        );
    }

    public UserInfo getUserInfo() {
        return queryUserInfo(databasePath);
    }

    public int addAccountBooksInfo2(AccountBooksInfo accountBookInfo) {
        return addAccountBooksInfo(
                databasePath,
                accountBookInfo.getAccountBooksId(),
                accountBookInfo.getAccountBooksUri(),
                accountBookInfo.getRoleUUID(),
                accountBookInfo.getStatus(),
                accountBookInfo.getInterHost()
        );
    }

    /**
     * If a record with this id already exists, the stored one is returned and the argument is
     * ignored. Otherwise the argument is inserted and returned as it is, not re-read. If the
     * insert returns non-zero, the result is null.
     */
    public AccountBooksInfo getOrAddAccountBooksInfo(AccountBooksInfo accountBooksInfo) {
        AccountBooksInfo info = queryAccountBooksInfoNative(
                databasePath,
                accountBooksInfo.getAccountBooksId()
        );

        if (info == null) {
            int result = addAccountBooksInfo2(accountBooksInfo);
            if (result == 0) {
                info = accountBooksInfo;
            }
        }

        return info;
    }

    public int removeAccountBooksInfo(String accountBooksId) {
        return deleteAccountBooksInfo(databasePath, accountBooksId);
    }

    /**
     * Update sends no roleId, so the role cannot be changed through this call.
     */
    public int updateAccountBooksInfo2(AccountBooksInfo accountBookInfo) {
        return updateAccountBooksInfo(
                databasePath,
                accountBookInfo.getAccountBooksId(),
                accountBookInfo.getAccountBooksUri(),
                accountBookInfo.getStatus(),
                accountBookInfo.getInterHost()
        );
    }

    public AccountBooksInfo[] listAccountBooksInfos() {
        return queryAccountBooksInfoNative(databasePath);
    }

    public AccountBooksInfo[] listAccountBooksInfosByStatus(int status) {
        return queryAccountBooksInfoNative(databasePath, status);
    }

    public AccountBooksInfo getAccountBooksInfo(String accountBookId) {
        return queryAccountBooksInfoNative(databasePath, accountBookId);
    }

    public int setConnected(String accountBookId) {
        return updateConnected(databasePath, accountBookId);
    }

    /**
     * Unlike addAccountBooksInfo2, this sends no status.
     */
    public int addJoiningAccountBooks(AccountBooksInfo accountBooksInfo) {
        return addJoiningAccountBooksInfo(
                databasePath,
                accountBooksInfo.getAccountBooksId(),
                accountBooksInfo.getAccountBooksUri(),
                accountBooksInfo.getRoleUUID(),
                accountBooksInfo.getInterHost()
        );
    }

    public AccountBooksInfo[] listConnectedAccountBooksInfos() {
        return queryConnectedAccountBooksInfo(databasePath);
    }

    /**
     * The int constant picks the status overload of queryAccountBooksInfoNative.
     */
    public AccountBooksInfo[] listDisabledAccountBooksInfos() {
        return listAccountBooksInfosByStatus(AccountBooksInfo.STATUS_DISABLE);
    }
}
