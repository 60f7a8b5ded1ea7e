/*
 * Uploads locally stored product images and records each returned image id on its product in the
 * current book. onHandleIntent hands a callback to ImageManager.syncLocalImages, then polls
 * uploadDone once a second until onFinished or onError sets it. Polling keeps the IntentService
 * worker inside onHandleIntent while the upload runs.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.melvaren.lib.modcore.ProductService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.ImageManager;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.callback.SyncCallback;

public class ProductImageUploadService extends IntentService {

    /**
     * Written by the callback's onFinished or onError and polled by the wait loop in
     * onHandleIntent.
     */
    private boolean uploadDone = false;

    public ProductImageUploadService() {
        super("ProductImageUploadService");
    }

    public static void startUpload(Context context) {
        Intent intent = new Intent(context, ProductImageUploadService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ImageManager imageManager = ImageManager.create(this);
        // When no ImageManager can be created, the intent ends at once with nothing uploaded.
        if (imageManager != null) {
            imageManager.syncLocalImages(new SyncCallback() {
                @Override
                public boolean onResult(boolean success, String uuid, String imageId) {
                    // Returns true only when the image id was saved on its product (result 0).
                    // Failures, a changed book or a signed-out user return false, and the last two
                    // also cancel the remaining uploads.
                    if (success) {
                        AbstractSession session = UserManager.getInstance(ProductImageUploadService.this).getCurrentUser();
                        if (session instanceof SyncUserAgent) {
                            SyncUserAgent userAgent = (SyncUserAgent) session;
                            String bookId = userAgent.getCurrentBookId();
                            // The images belong to imageManager's book, so the id is saved only
                            // while that book is still the current one.
                            if (bookId.equals(imageManager.getBookId())) {
                                // 保存图片信息
                                ServiceManager manager = userAgent.getManager();
                                ProductService productService = manager.getProductService();
                                int result = productService.setProductImageName(uuid, imageId);
                                if (result == 0) {
                                    return true;
                                }
                            } else {
                                // 如果用户切换了账户，则停止上传
                                imageManager.cancel();
                            }
                        } else {
                            // 如果用户已退出登陆，则停止上传
                            imageManager.cancel();
                        }
                    }
                    return false;
                }

                @Override
                public void onFinished() {
                    uploadDone = true;
                }

                @Override
                public void onError() {
                    uploadDone = true;
                }
            });

            // Blocks the worker thread until onFinished or onError runs; an interruption is
            // printed and the wait goes on.
            while (!uploadDone) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
