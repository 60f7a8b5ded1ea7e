package com.melvaren.app.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 在后台保存当前单据. 成功时服务发出 "action.addManifestFinished"(带单据);
 * 失败时这里发出不带单据的同一广播, 界面据此提示失败.
 */
class AddManifestTask extends AsyncTask<Void, Void, Manifest> {

    private final Context context;
    private final ManifestOperateService manifestService;

    AddManifestTask(Context context, ManifestOperateService manifestService) {
        this.context = context.getApplicationContext();
        this.manifestService = manifestService;
    }

    @Override
    protected Manifest doInBackground(Void... params) {
        return manifestService.finishManifest();
    }

    @Override
    protected void onPostExecute(Manifest manifest) {
        if (manifest == null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action.addManifestFinished"));
        }
    }
}
