/*
 * Copies assets and files, creates and deletes files and folders, makes temporary JPEG files on
 * external storage, and hashes file content. copyFile relies on createFile to clear and recreate
 * the destination before it moves the bytes. Most helpers swallow errors and report them as false,
 * null or an empty string; only copyFile throws.
 */
package com.melvaren.lib.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 处理文件copy等操作。
 */
public class FileUtils {

    /**
     * 检查本地文件是否存在，如果不存在则将asset文件夹中的文件复制到指定路径。
     *
     * @param context: 上下文
     * @param source:  asset文件夹中的文件名
     * @param target:  需要存放的本地文件路径
     */
    public static boolean copyAssetToFile(Context context, String source, File target) {
        boolean result = false;
        // An existing target is left untouched and false is returned, so false means either that
        // the file was already there or that the copy failed.
        if (!target.exists()) {
            //复制文件主体
            try {
                //读取asset文件
                InputStream inputStream = context.getAssets().open(source);

                //写入文件
                FileOutputStream fos = new FileOutputStream(target);
                byte[] buffer = new byte[1024];
                int size = inputStream.read(buffer);
                while (size > 0) {
                    fos.write(buffer, 0, size);
                    size = inputStream.read(buffer);
                }
                inputStream.close();
                fos.close();
                result = true;
            } catch (IOException e) {
                // The partial file is removed so that the next call, which skips existing targets,
                // tries the copy again.
                target.delete();
                Log.e("FileUtils", "copy asset file: " + source + " fail!");
            }
        }
        return result;
    }

    /**
     * 将源文件copy到目标文件
     *
     * @param src
     * @param dst
     * @throws IOException
     */
    public static void copyFile(String src, String dst) throws IOException {
        File srcFile = new File(src);
        File dstFile = new File(dst);

        // createFile deletes any existing destination and makes a new empty one; a missing source
        // and a destination that can't be created both raise the same IOException.
        if (!srcFile.exists() || !createFile(dstFile)) {
            throw new IOException("no exist file");
        }

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;

        FileChannel in = null;
        FileChannel out = null;

        try {
            fileInputStream = new FileInputStream(srcFile);
            fileOutputStream = new FileOutputStream(dstFile);

            in = fileInputStream.getChannel();
            out = fileOutputStream.getChannel();

            // Moves the whole source, from position 0, through the channels without an explicit
            // buffer.
            in.transferTo(0, in.size(), out);
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            if (in != null) {
                in.close();
            }

            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Returns true only when a new empty file was created. An existing file's content is discarded
     * first, and false means the delete, the parent folders or the creation failed.
     */
    public static boolean createFile(File file) {
        if (file.exists()) {
            if (file.delete()) {// 先删除此文件
                try {
                    // 再新建此处文件
                    return file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            File tempF = file.getParentFile();
            if (tempF.exists() || tempF.mkdirs()) {// 创建路径
                try {
                    return file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 删除指定路径下的所有文件以及目录
     *
     * @param file 需要删除的文件或目录
     * @return 如果是目录或文件，则返回删除的结果(true/false)
     */
    public static boolean deleteRecursively(File file) {
        // listFiles gives null for a plain file, so this method deletes single files as well as
        // whole trees.
        File[] childFileList = file.listFiles();
        if (childFileList != null) {
            for (File childFile : childFileList) {
                // Results of the child deletes are ignored; the return value reports only the
                // final delete, which fails for a folder that still holds entries.
                if (childFile.isDirectory()) {
                    //递归到底层，所有的子目录全部删除
                    deleteRecursively(childFile);
                } else {
                    childFile.delete();
                }
            }
        }
        return file.delete();
    }

    /**
     * 外部存储（Sd卡）是否已挂载。
     * @return 是否已挂载 (true/false)
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState());
    }

    public static File createTempImageFile(String folderName, String componentName) {

        File tempImageFile = null;

        // 判断是否有可读写的外部存储
        if (isExternalStorageMounted()) {
            // Returns null when storage is not mounted, folderName is empty, the folder can't be
            // made or the temp file can't be created.
            if (!TextUtils.isEmpty(folderName)) {
                if (TextUtils.isEmpty(componentName)) {
                    componentName = "";
                }

                // The folder name gets a leading dot; e.g. folderName "pics" with componentName
                // "avatar" gives .pics/avatar under external storage, and an empty componentName
                // gives just .pics.
                File externalStorageDir = new File(Environment.getExternalStorageDirectory(), "." + folderName + File.separator + componentName);
                if (!externalStorageDir.exists()) {
                    externalStorageDir.mkdirs();
                }
                if (externalStorageDir.exists() && externalStorageDir.isDirectory()) {
                    try {
                        String fileName = String.valueOf(System.currentTimeMillis());
                        // createTempFile adds a generated part between the timestamp prefix and
                        // the .jpg suffix, so two calls in the same millisecond still get distinct
                        // files.
                        tempImageFile = File.createTempFile(fileName, ".jpg", externalStorageDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return tempImageFile;
    }

    public static String getFileMd5(File file) {
        String valueStr = "";
        try {
            //md5 of the file content; falls back to last modified time plus length if MD5 is unavailable
            FileInputStream in = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buff = new byte[10240];
            int len = 0;
            while ((len = in.read(buff)) != -1) {
                md.update(buff, 0, len);
            }
            in.close();
            byte[] data = md.digest();
            for (int i = 0; i < data.length; i++) {
                // Each byte is moved into the range 256 to 511 so it always prints as three hex
                // digits, and the leading digit is then dropped; e.g. 0x0a becomes 266, then
                // "10a", then "0a". The full digest gives 32 hex characters.
                valueStr += Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1);
            }

        } catch (IOException ignored) {
            // Read errors leave valueStr empty, because digest characters are appended only after
            // the whole file has been read.
            ignored.printStackTrace();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // The two values are added as numbers and then appended in decimal; e.g. lastModified
            // 1000 and length 24 give "1024".
            valueStr = valueStr + (file.lastModified() + file.length());
        }

        return valueStr;
    }
}
