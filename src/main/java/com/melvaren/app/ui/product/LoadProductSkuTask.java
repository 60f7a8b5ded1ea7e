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
import java.util.ArrayList;
import java.util.List;

/**
 * 后台加载商品列表中每个商品的规格值, 填入各行的 sku。用户在加载期间选了规格筛选
 * (productLoadPending)时, 完成后关闭等待框并按 pendingSku 筛选。
 */
class LoadProductSkuTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<ProductListActivity> activityRef;
    private final ContentResolver resolver;
    private final String packageName;
    // 启动时的商品快照, 商品重新加载时不受影响
    private final List<ProductItem> items;

    LoadProductSkuTask(ProductListActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.resolver = activity.getContentResolver();
        this.packageName = activity.getPackageName();
        this.items = new ArrayList<>(activity.products);
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (ProductItem item : items) {
            if (isCancelled()) {
                break;
            }
            Uri uri = Uri.parse(ProviderUris.SkuValueUris.productSkuValuesUri(packageName) + item.product.getSkuUUID());
            Cursor cursor = resolver.query(uri, null, null, null, null);
            List<SKUValue> values = CursorModelParser.parseSkuValues(cursor);
            if (cursor != null) {
                cursor.close();
            }
            item.sku = values.isEmpty() ? null : SkuBean.fromSkuValues(values);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        ProductListActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity.productLoadPending) {
            activity.productLoadPending = false;
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            activity.applySkuFilter(activity.pendingSku);
        }
    }
}
