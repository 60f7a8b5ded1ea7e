package com.melvaren.app.ui.product;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.melvaren.app.bean.SkuBean;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * 后台加载每个规格类别的规格值, 完成后填入商品列表的 skuFilter(规格筛选的可选项)。
 * 用户在加载期间点了规格筛选(skuTypePending)时, 完成后关闭等待框并打开规格弹窗。
 */
class LoadSkuTypesTask extends AsyncTask<Void, Void, SkuBean> {

    private final WeakReference<ProductListActivity> activityRef;
    private final ContentResolver resolver;
    private final String packageName;
    // 规格类别 UUID : 类别名
    private final Map<String, String> skuNames;

    LoadSkuTypesTask(ProductListActivity activity, Map<String, String> skuNames) {
        this.activityRef = new WeakReference<>(activity);
        this.resolver = activity.getContentResolver();
        this.packageName = activity.getPackageName();
        this.skuNames = skuNames;
    }

    @Override
    protected SkuBean doInBackground(Void... params) {
        SkuBean bean = new SkuBean();
        for (Map.Entry<String, String> entry : skuNames.entrySet()) {
            if (isCancelled()) {
                break;
            }
            Uri uri = Uri.parse(ProviderUris.SkuValueUris.typeSkuValuesUri(packageName) + entry.getKey());
            Cursor cursor = resolver.query(uri, null, null, null, null);
            List<SKUValue> values = CursorModelParser.parseSkuValues(cursor);
            if (cursor != null) {
                cursor.close();
            }
            for (SKUValue value : values) {
                value.setSkuTypeUUID(entry.getKey());
                value.setSkuType(entry.getValue());
            }
            // 没有值的类别不作为筛选项
            if (!values.isEmpty()) {
                bean.putValues(entry.getKey(), values);
            }
        }
        return bean;
    }

    @Override
    protected void onPostExecute(SkuBean bean) {
        ProductListActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.skuFilter = bean;
        if (activity.skuTypePending) {
            activity.skuTypePending = false;
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            activity.showSkuPopup();
        }
    }
}
