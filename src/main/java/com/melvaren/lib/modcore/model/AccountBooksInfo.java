/*
 * Describes one account book: its server id, name, URI, connection status, role and internal host,
 * plus a nested BookInfo, all parcelable. writeToParcel and the parcel constructor share one fixed
 * order: three strings, the int status, two strings, then the nested BookInfo last.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 账本信息
 *
 */
public class AccountBooksInfo implements Parcelable {

    /**
     * Status codes that the status field holds. The values are not contiguous, and the default
     * status of 0 matches none of them.
     */
    public static int STATUS_MIGRATING = 1;// 迁移中
    public static int STATUS_CONNECTING = 2;// 连接中
    public static int STATUS_CONNECTED = 3;// 正常连接
    public static int STATUS_DISABLE = 13;// 账本被禁用


    private String accountBooksId = "";// 账本服务器ID
    private String accountBookName = "";// 账本名称
    private String accountBooksUri = "";// 账本APPUri
    /**
     * Holds one of the STATUS_ codes, but nothing here checks that a value passed to the setter is
     * one of them.
     */
    private int status = 0;// 账本连接状态
    private String roleUUID = "";// 角色编号(企业对应角色编号)
    private String interHost = "";// 账本主机内网IP

    /**
     * Starts as a fresh BookInfo, but the parcel constructor and setBookInfo replace it, so it can
     * be null after reading a parcel that held null.
     */
    private BookInfo bookInfo = new BookInfo();// 账本详细参数

    public AccountBooksInfo() {
    }

    protected AccountBooksInfo(Parcel in) {
        accountBooksId = in.readString();
        accountBookName = in.readString();
        accountBooksUri = in.readString();
        status = in.readInt();
        roleUUID = in.readString();
        interHost = in.readString();
        // Uses BookInfo's class loader so that the nested object's CREATOR can be found. This read
        // must stay last to match writeToParcel.
        bookInfo = in.readParcelable(BookInfo.class.getClassLoader());
    }

    public String getAccountBooksId() {
        return accountBooksId;
    }

    public void setAccountBooksId(String accountBooksId) {
        this.accountBooksId = accountBooksId;
    }

    public String getAccountBookName() {
        return accountBookName;
    }

    public void setAccountBookName(String accountBookName) {
        this.accountBookName = accountBookName;
    }

    public String getAccountBooksUri() {
        return accountBooksUri;
    }

    public void setAccountBooksUri(String accountBooksUri) {
        this.accountBooksUri = accountBooksUri;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRoleUUID() {
        return roleUUID;
    }

    public void setRoleUUID(String roleUUID) {
        this.roleUUID = roleUUID;
    }

    public String getInterHost() {
        return interHost;
    }

    public void setInterHost(String interHost) {
        this.interHost = interHost;
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountBooksId);
        dest.writeString(accountBookName);
        dest.writeString(accountBooksUri);
        dest.writeInt(status);
        dest.writeString(roleUUID);
        dest.writeString(interHost);
        // Writes the nested object with its class name, which readParcelable needs in order to
        // rebuild it.
        dest.writeParcelable(bookInfo, flags);
    }

    public static final Creator<AccountBooksInfo> CREATOR = new Creator<AccountBooksInfo>() {
        @Override
        public AccountBooksInfo createFromParcel(Parcel in) {
            return new AccountBooksInfo(in);
        }

        @Override
        public AccountBooksInfo[] newArray(int size) {
            return new AccountBooksInfo[size];
        }
    };
}
