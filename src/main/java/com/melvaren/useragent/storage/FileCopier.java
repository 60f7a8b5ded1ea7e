package com.melvaren.useragent.storage;

import android.content.Context;

import com.melvaren.lib.modcore.ServiceManager;

import java.io.File;

/**
 * 准备账本数据库文件: 本地默认账本和同步用的空账本.
 * No book file ships in the assets: a book comes into being as an empty database that
 * ServiceManager.open creates and upgrades to the current schema.
 */
public class FileCopier {

    private FileCopier() {
    }

    /**
     * 复制默认账本: leaves an existing book as it is, otherwise creates an empty one.
     */
    public static void copy(Context context, File book) {
        copyAssetBook(context, book);
    }

    /**
     * 准备默认账本. Returns true when the book file is in place afterwards.
     */
    public static boolean copyAssetBook(Context context, File book) {
        return book.exists() || createEmptyBook(book);
    }

    /**
     * 生成空账本 at the given path, replacing any file there. Returns false when it can't.
     */
    public static boolean copyEmptyDatabase(Context context, File book) {
        if (book.exists() && !book.delete()) {
            return false;
        }
        return createEmptyBook(book);
    }

    private static boolean createEmptyBook(File book) {
        ServiceManager manager = ServiceManager.open(book.getAbsolutePath());
        if (manager == null) {
            return false;
        }
        manager.close();
        return book.exists();
    }
}
