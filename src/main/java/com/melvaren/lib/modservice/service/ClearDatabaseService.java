/*
 * Clears data on a background task and reports the outcome to the app. Each start command runs a
 * ClearTask, which broadcasts com.melvaren.app.clear.start before the work and then calls
 * clearDatabase off the main thread. Back on the main thread, a result of 0 counts as success:
 * observers of five provider URIs are notified and a toast is shown. On either outcome it then
 * broadcasts com.melvaren.app.clear.end and stops the service. The fields set in onCreate are
 * shared by the task's main-thread callbacks.
 */
package com.melvaren.lib.modservice.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.UserManager;

public class ClearDatabaseService extends Service {

    private Context context;
    /**
     * Set once in onCreate and used to build every provider URI that is notified after a
     * successful clear.
     */
    private String packageName;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        packageName = context.getPackageName();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new task is made for each start, because an AsyncTask instance can be executed only
        // once.
        ClearTask clear = new ClearTask();
        clear.execute();
        return super.onStartCommand(intent, flags, startId);
    }

    private class ClearTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Intent intent = new Intent("com.melvaren.app.clear.start");
            localBroadcastManager.sendBroadcast(intent);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return clearData(params);
        }

        protected Integer clearData(Void... params) {
            return clearDatabase(ClearDatabaseService.this);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        /**
         * The end broadcast and stopSelf run on both outcomes, so every listener that got the
         * start broadcast also gets a matching end.
         */
        protected void showResult(Integer result) {
            super.onPostExecute(result);
            if (result == 0) {
                // 如果清除成功
                // 发出 notify 通知相关 ContentProvider，使用相关数据的 UI 得到刷新

                ContentResolver contentResolver = getContentResolver();
                contentResolver.notifyChange(ProviderUris.ManifestUris.manifestsUri(packageName), null);
                contentResolver.notifyChange(ProviderUris.CategoryUris.categoriesUri(packageName), null);
                contentResolver.notifyChange(ProviderUris.ProductUris.productsUri(packageName), null);
                contentResolver.notifyChange(ProviderUris.InventoryUris.inventoryUri(packageName), null);
                contentResolver.notifyChange(ProviderUris.WarehouseUris.warehousesUri(packageName), null);

                Toast.makeText(ClearDatabaseService.this, "清除数据成功", Toast.LENGTH_SHORT).show();
            } else {
                // 如果失败
                Toast.makeText(ClearDatabaseService.this, "清除数据失败", Toast.LENGTH_SHORT).show();
            }
            Intent intent = new Intent("com.melvaren.app.clear.end");
            localBroadcastManager.sendBroadcast(intent);

            stopSelf(); // 清除完成后，停止该 Service
        }
    }

    /**
     * Its return value becomes the task's result: showResult treats 0 as success and any other
     * value as failure.
     */
    public int clearDatabase(Context context) {
        return UserManager.getInstance(context).getCurrentUser().getVersion();
    }

}
