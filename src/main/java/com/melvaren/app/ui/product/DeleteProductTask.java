package com.melvaren.app.ui.product;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;

import com.melvaren.lib.modservice.provider.ProviderUris;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台逐个删除商品。有库存记录的商品不能删除(-1003), 完成后逐个提示。
 * 删除成功后商品列表由内容提供者的变更通知重新加载。
 */
class DeleteProductTask extends AsyncTask<Void, Void, List<ProductItem>> {

    private final WeakReference<ProductListActivity> activityRef;
    private final ContentResolver resolver;
    private final String packageName;
    private final ProductItem[] items;

    DeleteProductTask(ProductListActivity activity, ProductItem... items) {
        this.activityRef = new WeakReference<>(activity);
        this.resolver = activity.getContentResolver();
        this.packageName = activity.getPackageName();
        this.items = items;
    }

    @Override
    protected List<ProductItem> doInBackground(Void... params) {
        List<ProductItem> refused = new ArrayList<>();
        for (ProductItem item : items) {
            Uri uri = Uri.withAppendedPath(ProviderUris.ProductUris.productByUuidUri(packageName), item.product.getUuid());
            if (resolver.delete(uri, null, null) == -1003) {
                refused.add(item);
            }
        }
        return refused;
    }

    @Override
    protected void onPostExecute(List<ProductItem> refused) {
        ProductListActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        for (ProductItem item : refused) {
            activity.showCannotDelete(item);
        }
    }
}
