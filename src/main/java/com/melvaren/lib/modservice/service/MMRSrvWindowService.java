/*
 * Fetches the current user's service-window list on the IntentService worker thread for the
 * listServiceWindow action, then local-broadcasts the received intent with the list and result
 * extras added.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.bean.MMRSrvWindow;

import java.util.ArrayList;

/**
 * 服务窗列表服务.
 */
public class MMRSrvWindowService extends IntentService {
    public MMRSrvWindowService() {
        super("MMRSrvWindowService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("action.listServiceWindow".equals(action)) {
            handleListServiceWindow(intent);
        }
    }

    /**
     * result is true only when a sync session returns a non-empty list. An empty list gives false
     * with an empty description, while no network or a non-sync session each give false with a
     * message.
     */
    private void handleListServiceWindow(Intent intent) {
        boolean result = false;
        String description = "";
        if (NetworkUtils.isConnected(this)) {
            UserManager manager = UserManager.getInstance(this);
            AbstractSession session = manager.getCurrentUser();
            if (session instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) session;
                ArrayList<MMRSrvWindow> windowList = syncUserAgent.getSrvWindows();
                if (windowList.size() > 0) {
                    result = true;
                    intent.putParcelableArrayListExtra("extra.srvWindowList", windowList);
                }
            } else {
                description = "请先登录示例账号";
            }
        } else {
            description = "请打开网络";
        }
        intent.putExtra("extra.result", result);
        // The description key here is extra.resultDesc, not the extra.resultDescription used by
        // MMRDataService.
        intent.putExtra("extra.resultDesc", description);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
