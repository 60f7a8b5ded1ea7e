package com.melvaren.app.ui.manifest;

import android.content.Context;
import android.os.AsyncTask;

import com.melvaren.lib.modcore.SKUService;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ProductSKU;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.useragent.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 为货单详情中当前可见、还没有规格值的商品行读出规格值, 完成后刷新列表.
 */
class ManifestRefreshTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final ManifestDetailActivity activity;
    private final List<Manifest.ManifestTransaction> transactions = new ArrayList<>();

    ManifestRefreshTask(ManifestDetailActivity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        // 只取可见的行(页脚不算)
        if (activity.productAdapter == null) {
            return;
        }
        int first = Math.max(0, activity.productListView.getFirstVisiblePosition());
        int last = activity.productListView.getLastVisiblePosition();
        int count = activity.productAdapter.getCount();
        if (last < first) {
            last = count - 1;
        }
        for (int i = first; i <= last && i < count; i++) {
            transactions.add(activity.productAdapter.getItem(i));
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        SKUService skuService = UserManager.getInstance(context).getCurrentUser().getManager().getSkuService();
        for (Manifest.ManifestTransaction item : transactions) {
            if (isCancelled()) {
                break;
            }
            SKUValue[] skuValues = item.getSkuValues();
            if (skuValues != null && skuValues.length > 0) {
                continue;
            }
            ProductSKU productSKU = skuService.getGoodsSku(item.getProductSKUUUID());
            if (productSKU != null) {
                item.setSkuValues(productSKU.getSkuValues());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!activity.isFinishing() && activity.productAdapter != null) {
            activity.productAdapter.notifyDataSetChanged();
        }
    }
}
