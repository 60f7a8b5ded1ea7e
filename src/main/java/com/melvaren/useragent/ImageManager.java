/*
 * Keeps a book's images under its resource directory and syncs them with Qiniu storage. create
 * builds an instance only for a synced session with an open ServiceManager. uploadImage uploads
 * asynchronously under a new book-prefixed key. On success it files the image under its remote
 * name; on failure it files it under the "local" folder. syncLocalImages later uploads what is in
 * "local" and can be stopped between files by cancel, which shares the cancelled flag with it.
 * resolveImagePath looks for an image in the local, thumbnail and remote-named locations,
 * downloading it when the name looks remote.
 */
package com.melvaren.useragent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.lib.common.utils.BitmapUtils;
import com.melvaren.lib.common.utils.FileUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modcore.utils.BusinessUtils;
import com.melvaren.useragent.callback.CheckCallback;
import com.melvaren.useragent.callback.SyncCallback;
import com.melvaren.useragent.helper.StoragePaths;
import com.melvaren.useragent.request.QiniuRequest;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Description:远程图片同步管理类
 */
public class ImageManager {

    private final String logTag = "ImageManager";

    private UserInfo userInfo = null;
    private String bookId;
    private String imageDir;
    private File cacheDir;

    /**
     * Written by cancel and read by syncLocalImages between files. syncLocalImages resets it at
     * its start, so a cancel made before that call has no effect.
     */
    private boolean cancelled = false;

    private ImageManager(String bookPath, UserInfo userInfo, String bookId, File cacheDir) {
        this.userInfo = userInfo;
        this.bookId = bookId;
        // Uploaded images sit directly in this folder under their remote names. Failed uploads sit
        // in "local", and downloaded thumbnails sit in "thumbnail".
        imageDir = bookPath + File.separator + "image";
        this.cacheDir = cacheDir;
    }

    public static ImageManager create(Context context) {

        UserManager userManager = UserManager.getInstance(context);
        AbstractSession session = userManager.getCurrentUser();

        // Returns null unless the current session is a SyncUserAgent with a ServiceManager.
        // Callers must check for null.
        if (!(session instanceof SyncUserAgent) || session.getManager() == null) {
            return null;
        }

        UserInfo userInfo = ((SyncUserAgent) session).getUserInfo();
        String bookId = ((SyncUserAgent) session).getCurrentBookId();

        StoragePaths config = new StoragePaths(context);
        String bookPath = config.getBookResourcePath(userInfo.getUserId(), bookId);
        // An empty resource path also yields null instead of an instance rooted at a bad
        // directory.
        if (TextUtils.isEmpty(bookPath)) {
            return null;
        }

        return new ImageManager(bookPath, userInfo, bookId, context.getCacheDir());
    }

    public String getBookId() {
        return bookId;
    }

    private String newImageName() {
        String uuid = BusinessUtils.generateUUID();
        // A new name is the book id, a dash and a UUID. Book "42" gives "42-" followed by the
        // UUID.
        return bookId + '-' + uuid;
    }

    private boolean isRemoteName(String imageName) {
        // Needs one or more digits, a dash and at least one more character. "42-abc" counts as
        // remote, but "abc" and "x-1" do not, so names from newImageName look remote only when the
        // book id is all digits.
        return imageName.matches("\\d+-.+");
    }

    public void uploadImage(final String oldRemoteName, File file, final CheckCallback callback) {

        final File realFile;
        final File cacheFile = new File(cacheDir, file.getName());
        // Files over 204800 bytes are compressed into the cache copy, with 1080 and the same byte
        // limit passed to BitmapUtils.compressBitmapToFile. Smaller files are uploaded as they
        // are.
        if (file.length() > 204800L) {
            BitmapUtils.compressBitmapToFile(file.getAbsolutePath(), 1080,
                    204800L, cacheFile);
            realFile = cacheFile;
        } else {
            realFile = file;
        }

        final QiniuRequest qiniu = new QiniuRequest();
        final String newKey = newImageName();
        final File uploadFile = realFile;
        // The handler runs when the upload finishes, after uploadImage has returned. The callback
        // result therefore arrives asynchronously.
        qiniu.uploadAsync(userInfo.getToken(), bookId, realFile, newKey, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {

                String imageName;
                String imagePath;
                boolean result;
                if (info != null && info.isOK()) {

                    imageName = newKey;
                    result = true;

                    // The old image is deleted only when it had a remote-style name. The delete
                    // runs on its own thread, and the local copy is removed only after the remote
                    // delete succeeds.
                    if (!TextUtils.isEmpty(oldRemoteName) && isRemoteName(oldRemoteName)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean deleteResult = qiniu.deleteFile(userInfo.getToken(), bookId, oldRemoteName);
                                if (deleteResult) {
                                    String filePath = imageDir + File.separator + oldRemoteName;
                                    new File(filePath).delete();
                                }
                            }
                        }).start();
                    }

                    imagePath = remoteImagePath(imageName);
                } else {

                    // On failure the old name is kept, or the new key if there was none. The file
                    // goes under "local" so that syncLocalImages can upload it later.
                    imageName = oldRemoteName;
                    if (TextUtils.isEmpty(imageName)) {
                        imageName = newKey;
                    }

                    result = false;
                    imagePath = localImagePath(imageName);
                }

                try {
                    // The image is copied from the uploaded file, which is the compressed cache
                    // copy when compression ran, into the chosen folder.
                    FileUtils.copyFile(uploadFile.getAbsolutePath(), imagePath);
                } catch (IOException e) {
                    // If the copy fails, the callback gets false and the old name, which may be
                    // null or empty, even when the upload itself succeeded.
                    result = false;
                    imageName = oldRemoteName;
                    Log.d(logTag, "无法复制图片至" + imagePath);
                }

                if (callback != null) {
                    callback.onCheck(result, imageName);
                }
                // The compressed temporary copy is removed only after the callback has run,
                // because the copy above reads from it.
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
        });
    }

    private String remoteImagePath(String remoteName) {
        return imageDir + File.separator + remoteName;
    }

    private String localImagePath(String localName) {
        return imageDir + File.separator + "local" + File.separator + localName;
    }

    private String thumbnailPath(String remoteName) {
        return imageDir + File.separator + "thumbnail" + File.separator + remoteName;
    }

    public void syncLocalImages(SyncCallback callback) {

        cancelled = false;

        String localPath = imageDir + File.separator + "local";
        File localDir = new File(localPath);
        // listFiles returns null when the "local" folder is missing. That case reports onFinished
        // with no callbacks per file.
        File[] files = localDir.listFiles();

        if (files != null) {

            QiniuRequest qiniu = new QiniuRequest();
            String newKey;
            String remoteName;
            String localFilePath;
            boolean syncResult;
            Boolean deleteCache;
            for (File file : files) {

                // Cancellation is checked only before each file starts, so a file already
                // uploading is finished first.
                if (cancelled) {
                    break;
                }

                newKey = newImageName();
                // uploadSync returns the remote name, or an empty value on failure. On failure the
                // local file name is reported back instead.
                remoteName = qiniu.uploadSync(userInfo.getToken(), bookId, file, newKey);

                if (!TextUtils.isEmpty(remoteName)) {

                    syncResult = true;

                    localFilePath = remoteImagePath(remoteName);
                    try {
                        FileUtils.copyFile(file.getAbsolutePath(), localFilePath);
                    } catch (IOException e) {
                        syncResult = false;
                        remoteName = file.getName();
                        Log.d(logTag, "无法复制图片至" + localFilePath);
                    }
                } else {

                    remoteName = file.getName();
                    syncResult = false;
                }

                // The callback decides whether the local file is removed. Only Boolean.TRUE
                // deletes it; null or false keeps it for the next sync.
                deleteCache = null;
                if (callback != null) {
                    deleteCache = callback.onResult(syncResult, file.getName(), remoteName);
                }
                if (deleteCache != null && deleteCache == true) {
                    file.delete();
                }
            }

            if (callback != null) {
                // A cancelled run reports onError even if some files were already synced, and
                // onFinished is not called.
                if (cancelled) {
                    callback.onError();
                } else {
                    callback.onFinished();
                }
            }
        } else {
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public String resolveImagePath(String imageName, int reqWidth, int reqHeight) {
        // 先看看在不在本地
        String localPath = localImagePath(imageName);
        File localFile = new File(localPath);
        if (localFile.exists()) {
            return localPath;
        }
        // 再看看有没有缩略图
        if (reqWidth != 0 && reqHeight != 0) {
            String thumbPath = thumbnailPath(imageName);
            File thumbnailFile = new File(thumbPath);
            if (thumbnailFile.exists()) {
                return thumbPath;
            }
        }
        // 如果大图都没有
        String imagePath = remoteImagePath(imageName);
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            // 如果是远程命名的图片则从远程获取
            if (isRemoteName(imageName)) {

                // With sizes given, the download is saved into the thumbnail folder. Otherwise it
                // goes to the remote-named full path.
                if (reqWidth != 0 && reqHeight != 0) {
                    imagePath = thumbnailPath(imageName);
                } else {
                    imagePath = remoteImagePath(imageName);
                }
                QiniuRequest qiniu = new QiniuRequest();
                boolean downloadResult = qiniu.downloadImage(userInfo.getToken(), bookId, imageName, imagePath, reqWidth, reqHeight);
                if (!downloadResult) {
                    // An empty string means no file could be found or downloaded. Callers test for
                    // emptiness, not null.
                    imagePath = "";
                }

            } else {
                imagePath = "";
            }
        }

        return imagePath;
    }

}
