package com.melvaren.useragent.helper;

import android.content.Context;

import java.io.File;

/**
 * 获取各种存储功能的相关路径
 */
public class StoragePaths {

    private String basePath = "";

    public StoragePaths(Context context) {
        basePath = context.getDatabasePath("temp.sqlite").getParent();
    }

    /**
     * 获取用户帐户目录
     *
     * @return 用户帐户目录
     */
    public File getAccountDir() {
        return new File(basePath + "/account");
    }

    public String getAccountInfoPath(String accountId) {
        File accountDir = ensureAccountDirs(accountId);
        File profile = new File(accountDir, "profile");
        return profile.getAbsolutePath() + "/accountinfo.mdb";
    }

    public String getBookFilePath(String accountId, String bookId) {
        return getBookDir(accountId, bookId).getAbsolutePath() + "/jinchuhuobook.bdb";
    }

    public String getDefaultBookPath() {
        File defaultBooksDir = getDefaultBooksDir();
        assert defaultBooksDir != null;
        return defaultBooksDir.getAbsolutePath() + "/jinchuhuobook.bdb";
    }

    public File getSyncInitDir() {
        File defaultBooksDir = getDefaultBooksDir();
        if (defaultBooksDir != null) {
            File dir = new File(defaultBooksDir, "syncinit");
            return dir.exists() || dir.mkdirs() ? dir : null;
        }
        return null;
    }

    private File getDefaultBooksDir() {

        File defaultBooksDir = new File(basePath + "/local/books/default");

        return defaultBooksDir.exists() || defaultBooksDir.mkdirs() ? defaultBooksDir : null;
    }

    private File ensureAccountDirs(String accountId) {
        File account = new File(basePath + "/account/" + accountId);
        File profile = new File(account, "profile");
        File books = new File(account, "books");
        if ((profile.exists() || profile.mkdirs()) && (books.exists() || books.mkdirs())) {
            return account;
        }
        return null;
    }

    /**
     * 获取用户帐户下的账本目录
     *
     * @param accountId 用户帐户id
     * @return 账本目录
     */
    public File getBooksDir(String accountId) {
        File account = ensureAccountDirs(accountId);
        return new File(account, "books");
    }

    /**
     * 获取账本目录
     *
     * @param accountId 用户帐户id
     * @param bookId    账本id
     * @return 账本目录
     */
    public File getBookDir(String accountId, String bookId) {
        File books = getBooksDir(accountId);
        File book = new File(books, bookId);
        File boolResource = new File(book, "resource");
        File bookSync = new File(book, "sync");
        if ((boolResource.exists() || boolResource.mkdirs()) && (bookSync.exists() || bookSync.mkdirs())) {
            return book;
        }
        return null;
    }

    public String getBookResourcePath(String accountId, String bookId) {
        File books = getBooksDir(accountId);
        File book = new File(books, bookId);
        File boolResource = new File(book, "resource");
        return boolResource.exists() ? boolResource.getAbsolutePath() : "";
    }

    public File getSyncCacheDir(String accountId, String bookId) {
        File bookDir = getBookDir(accountId, bookId);
        if (bookDir != null) {
            File sync = new File(bookDir, "sync");
            File dir = new File(sync, "syncache");
            return dir.exists() || dir.mkdirs() ? dir : null;
        }
        return null;
    }

    public File getTempDir(String accountId, String bookId) {
        File bookDir = getBookDir(accountId, bookId);
        if (bookDir != null) {
            File dir = new File(bookDir, "temp");
            return dir.exists() || dir.mkdirs() ? dir : null;
        }
        return null;
    }
}
