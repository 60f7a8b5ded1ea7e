package com.melvaren.useragent;

import android.content.Context;

import com.melvaren.lib.modcore.PermissionService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.UserDataOpService;
import com.melvaren.lib.modcore.UserServiceManager;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.helper.StoragePaths;
import com.melvaren.useragent.storage.BookFileSync;

/**
 * A user who signed in on an earlier run: their profile database with one connected book, the book
 * set up the way SyncUserAgent.migrateLocalBook sets one up (default roles, the owner as member,
 * book info), and the saved last user id.
 */
public final class TestBooks {

    public static final String USER_ID = "10086";
    public static final String BOOK_ID = "2001";
    public static final String PHONE = "13800000000";

    private TestBooks() {
    }

    /**
     * Whether the content provider is in the build: it waits on CalculateProvider's
     * useragent.request.ManageRequest, which the network layer has not brought in yet.
     */
    public static void signedInOwner(Context context) {
        StoragePaths paths = new StoragePaths(context);
        UserServiceManager users = UserServiceManager.open(paths.getAccountInfoPath(USER_ID));
        UserDataOpService dataOp = users.getUserDataOpService();
        UserInfo info = new UserInfo();
        info.setUserId(USER_ID);
        info.setToken("token-1");
        info.setPhone(PHONE);
        info.setNickname("老板");
        dataOp.updateUserInfo2(info);
        AccountBooksInfo book = new AccountBooksInfo();
        book.setAccountBooksId(BOOK_ID);
        book.setAccountBooksUri(paths.getBookFilePath(USER_ID, BOOK_ID));
        book.setStatus(AccountBooksInfo.STATUS_CONNECTED);
        dataOp.addAccountBooksInfo2(book);
        users.close();

        ServiceManager manager = ServiceManager.open(paths.getBookFilePath(USER_ID, BOOK_ID));
        PermissionService permissions = manager.getPermissionService();
        String ownerRole = permissions.createDefaultManagerRole();
        permissions.createDefaultSalesClerkRole();
        BookMember self = new BookMember();
        self.setUserId(USER_ID);
        self.setNickname("老板");
        self.setPhone(PHONE);
        self.setRoleUUID(ownerRole);
        permissions.addBookMember2(self);
        BookInfo bookInfo = new BookInfo();
        bookInfo.setBookName("街角小店");
        manager.getBookInfoService().insertBookInfo(bookInfo);
        manager.close();

        BookFileSync.saveLastUserId(paths.getAccountDir().getAbsolutePath(), USER_ID);
    }
}
