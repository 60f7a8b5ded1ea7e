package com.melvaren.app.ui.account;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.CounterPartyARAP;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取每个欠款往来对象的联系人和欠款单据(应付 manifests/ap/uuid, 应收 manifests/ar/uuid),
 * 完成后填入 DebtListActivity 的 contactsByUuid 和 manifestsByUuid 并刷新界面.
 */
class DebtDataTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final DebtListActivity activity;
    private final List<CounterPartyARAP> arapList;
    /**
     * 0 表示应付款, 其它表示应收款
     */
    private final int debtType;

    private final Map<String, Contacts> contactsByUuid = new HashMap<>();
    private final Map<String, List<Manifest>> manifestsByUuid = new HashMap<>();

    DebtDataTask(Context context, DebtListActivity activity, List<CounterPartyARAP> arapList, int debtType) {
        this.context = context.getApplicationContext();
        this.activity = activity;
        this.arapList = arapList;
        this.debtType = debtType;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ContentResolver resolver = context.getContentResolver();
        String packageName = context.getPackageName();
        for (CounterPartyARAP arap : arapList) {
            String uuid = arap.getCounterPartyUUID();

            Contacts contacts = null;
            Cursor cursor = resolver.query(Uri.withAppendedPath(ProviderUris.ContactUris.contactByUuidUri(packageName), uuid),
                    null, null, null, null);
            if (cursor != null) {
                List<Contacts> list = CursorModelParser.parseContacts(cursor);
                cursor.close();
                if (!list.isEmpty()) {
                    contacts = list.get(0);
                }
            }
            // 找不到联系人时用只有uuid的联系人, 列表显示uuid
            if (contacts == null) {
                contacts = new Contacts();
                contacts.setUuid(uuid);
            }
            contactsByUuid.put(uuid, contacts);

            Uri manifestsUri = debtType == 0
                    ? ProviderUris.ManifestUris.apManifestsUri(packageName)
                    : ProviderUris.ManifestUris.arManifestsUri(packageName);
            ArrayList<Manifest> manifests = new ArrayList<>();
            cursor = resolver.query(Uri.withAppendedPath(manifestsUri, uuid), null, null, null, null);
            if (cursor != null) {
                manifests.addAll(CursorModelParser.parseManifests(cursor));
                cursor.close();
            }
            manifestsByUuid.put(uuid, manifests);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (activity.isFinishing()) {
            return;
        }
        activity.contactsByUuid.clear();
        activity.contactsByUuid.putAll(contactsByUuid);
        activity.manifestsByUuid.clear();
        activity.manifestsByUuid.putAll(manifestsByUuid);
        activity.refreshViews();
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
    }
}
