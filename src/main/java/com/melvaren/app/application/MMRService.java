/*
 * Runs background sync as an IntentService, so each start request is handled in turn on a worker
 * thread. With no network it does nothing; on any connection it refreshes user info, and only on
 * Wi-Fi does it also start the product image upload.
 */
package com.melvaren.app.application;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.lib.modservice.service.ProductImageUploadService;
import com.melvaren.lib.modservice.service.UserService;

public class MMRService extends IntentService {

    /**
     * Entry point for callers; each call queues one more pass.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MMRService.class);
        context.startService(intent);
    }

    public MMRService() {
        super("MMRService");
    }

    private void syncUser() {
        UserService.startRequestUserInfo(this);
    }

    private void uploadProductImages() {
        ProductImageUploadService.startUpload(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // 如果网络不可用则不同步
        if (!NetworkUtils.isNetworkConnected(this)) {
            return;
        }

        // 同步用户信息
        syncUser();

        // 如果当前网络是WIFI同步商品图片
        if (NetworkUtils.isWifiConnected(this)) {
            // 同步商品图片
            uploadProductImages();
        }
    }
}
