package com.melvaren.useragent.storage;

import com.melvaren.lib.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 记录最近使用的用户和账本: small text files beside the accounts and the books.
 */
public class BookFileSync {

    /** 帐户目录下记录最近登录用户id的文件 */
    private static final String LAST_USER_FILE = "lastuser";

    /** 账本目录下记录当前账本id的文件 */
    private static final String CURRENT_BOOK_FILE = "currentbook";

    private BookFileSync() {
    }

    /**
     * 读取最近使用的用户id; empty when none was saved.
     */
    public static String readLastUserId(String accountDir) {
        return read(new File(accountDir, LAST_USER_FILE));
    }

    public static boolean saveLastUserId(String accountDir, String userId) {
        return write(new File(accountDir, LAST_USER_FILE), userId);
    }

    /**
     * 删除用户的本地数据 (its profile and books); the saved last user id is cleared when it is
     * this user's.
     */
    public static boolean removeUserData(String accountDir, String userId) {
        if (userId == null || userId.isEmpty()) {
            return false;
        }
        if (userId.equals(readLastUserId(accountDir))) {
            new File(accountDir, LAST_USER_FILE).delete();
        }
        File userDir = new File(accountDir, userId);
        return !userDir.exists() || FileUtils.deleteRecursively(userDir);
    }

    /**
     * 记录当前账本
     */
    public static boolean setCurrentBook(String booksDir, String bookId) {
        return write(new File(booksDir, CURRENT_BOOK_FILE), bookId);
    }

    /**
     * 在给定账本中选出上次使用的账本; null when it is not among them.
     */
    public static String selectBook(String booksDir, String[] bookIds) {
        String current = read(new File(booksDir, CURRENT_BOOK_FILE));
        if (bookIds != null) {
            for (String bookId : bookIds) {
                if (current.equals(bookId)) {
                    return bookId;
                }
            }
        }
        return null;
    }

    private static String read(File file) {
        if (!file.isFile()) {
            return "";
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                int n = in.read(data, offset, data.length - offset);
                if (n < 0) {
                    break;
                }
                offset += n;
            }
            return new String(data, 0, offset, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    private static boolean write(File file, String value) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
