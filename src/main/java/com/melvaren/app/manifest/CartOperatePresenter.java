package com.melvaren.app.manifest;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.CartPresenter;
import com.melvaren.app.util.RegexValidators;
import com.melvaren.app.view.CartView;
import com.melvaren.app.widget.SearchResultView;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest.ManifestTransaction;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 选商品界面的购物车: 经货单服务改当前货单, 货单变化(action.manifestChanged)时刷新界面;
 * 货单完成(action.addManifestFinished)时关闭界面. 搜索在交进来的商品里按名称(全字母时按拼音)、
 * 条码、商家编码查找.
 */
public class CartOperatePresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, CartPresenter {

    private CartView view;

    private ManifestOperateService service;

    /**
     * 搜索范围: filterItems 交进来的全部商品, 不重复
     */
    private LinkedHashSet<ChooseProductItem> searchScope = new LinkedHashSet<>();

    private String keyword = "";

    /**
     * 按商品 uuid 缓存 loadInventory 查到的库存
     */
    private Map<String, InventoryDetail> inventoryDetails = new HashMap<>();

    /**
     * 账簿是否允许负库存, 账簿信息(104)读到前按允许
     */
    private boolean enableNegativeInventory = true;

    private InventoryLoadTask inventoryTask;

    public CartOperatePresenter(CartView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void setService(ManifestOperateService service) {
        this.service = service;
        loaderManager.initLoader(104, null, this);
    }

    @Override
    public void refresh() {
        if (view == null || service == null) {
            return;
        }
        int type = service.getManifestType();
        view.setManifestType(type, service.getManifestId(), service.getManifestDate(), service.getManifestDescription());
        view.updateCart(type, service.getTransactions());
        view.setCostAmount(service.getTotalAmount(), service.getTotalDiscount());
    }

    @Override
    public int getManifestType() {
        return service != null ? service.getManifestType() : -1;
    }

    @Override
    public void addProduct(Product product, HashMap<String, List<SKUValue>> skuMap) {
        if (service == null) {
            return;
        }
        // 服务建的行带着货单里已有的数量, 加 1 后替换原行
        List<ManifestTransaction> transactions = service.buildTransactions(product, skuMap);
        if (transactions == null || transactions.isEmpty()) {
            return;
        }
        ManifestTransaction transaction = transactions.get(0);
        transaction.setProductCount(transaction.getProductCount() + 1);
        service.addTransaction(transaction);
    }

    @Override
    public void addTransaction(ManifestTransaction transaction) {
        if (service != null) {
            service.addTransaction(transaction);
        }
    }

    @Override
    public void addTransactions(List<ManifestTransaction> transactions) {
        // 服务的批量添加会跳过数量为 0 的行而不删除, 所以逐行添加
        for (ManifestTransaction transaction : transactions) {
            addTransaction(transaction);
        }
    }

    @Override
    public boolean checkStock(Product product, SKUValue sku) {
        if (service == null || service.getManifestType() != 1 || enableNegativeInventory) {
            return true;
        }
        // 货单里该商品(给了规格时只算含该规格的行)已有的数量再加 1, 不超过库存即可
        double count = 1;
        for (ManifestTransaction transaction : service.getTransactions()) {
            if (!product.getUuid().equals(transaction.getProductUUID())) {
                continue;
            }
            if (sku != null && !hasSku(transaction, sku)) {
                continue;
            }
            count += transaction.getProductCount();
        }
        InventoryDetail detail = inventoryDetails.get(product.getUuid());
        double stock = detail != null ? detail.currentTotalCount : product.getInventoryCount();
        return !(count > stock);
    }

    private static boolean hasSku(ManifestTransaction transaction, SKUValue sku) {
        SKUValue[] values = transaction.getSkuValues();
        if (values == null) {
            return false;
        }
        for (SKUValue value : values) {
            if (value != null && TextUtils.equals(value.getSkuValueUUID(), sku.getSkuValueUUID())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void loadInventory(Product product) {
        if (inventoryTask != null && inventoryTask.getStatus() != AsyncTask.Status.FINISHED) {
            inventoryTask.cancel(false);
        }
        inventoryTask = new InventoryLoadTask(context, product);
        inventoryTask.execute();
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword != null ? keyword.trim() : "";
        if (view instanceof SearchResultView) {
            ((SearchResultView) view).refreshSearchResults(match(new ArrayList<>(searchScope)));
        }
    }

    @Override
    public void filterItems(List<ChooseProductItem> items) {
        if (items == null) {
            return;
        }
        searchScope.addAll(items);
        if (view != null) {
            view.onSearchResult(match(items));
        }
    }

    /**
     * 关键字为空时全部符合; 全是字母时比拼音名, 否则比名称; 条码和商家编码总是比较
     */
    private List<ChooseProductItem> match(List<ChooseProductItem> items) {
        if (TextUtils.isEmpty(keyword)) {
            return new ArrayList<>(items);
        }
        boolean isLetters = RegexValidators.isLetters(keyword);
        List<ChooseProductItem> result = new ArrayList<>();
        for (ChooseProductItem item : items) {
            Product product = item.product;
            String name = isLetters ? item.getPinyinName() : product.getName();
            if (contains(name, keyword) || contains(product.getProductBarCode(), keyword)
                    || contains(product.getProductMerchantCode(), keyword)) {
                result.add(item);
            }
        }
        return result;
    }

    private static boolean contains(String value, String query) {
        return value != null && value.contains(query);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"action.manifestChanged", "action.addManifestFinished"};
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("action.manifestChanged".equals(action)) {
            refresh();
        } else if ("action.addManifestFinished".equals(action)) {
            if (view != null) {
                view.finish();
            }
        }
    }

    @Override
    public void release() {
        view = null;
        service = null;
        if (inventoryTask != null && inventoryTask.getStatus() != AsyncTask.Status.FINISHED) {
            inventoryTask.cancel(false);
        }
        loaderManager.destroyLoader(104);
        super.release();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == 104) {
            String packageName = context.getPackageName();
            return new CursorLoader(context, ProviderUris.BookInfoUris.bookInfoUri(packageName), null, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 104) {
            BookInfo info = CursorModelParser.parseBookInfo(data);
            if (info != null) {
                enableNegativeInventory = info.isEnableNegativeInventory();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * 查一个商品本单位在目标仓库的库存, 查到后缓存并交给界面
     */
    private class InventoryLoadTask extends AsyncTask<Void, Void, InventoryDetail> {

        private Context context;
        private Product product;
        private long warehouseId;

        InventoryLoadTask(Context context, Product product) {
            this.context = context;
            this.product = product;
            this.warehouseId = service != null ? service.getTargetWarehouseId() : 0;
        }

        @Override
        protected InventoryDetail doInBackground(Void... empty) {
            String selection = "uuid=?, unitUUID=?, warehouseId=?";
            String[] selectionArgs = {product.getUuid(), product.getUnitUUID(), String.valueOf(warehouseId)};
            Uri uri = ProviderUris.InventoryUris.inventoryUri(context.getPackageName());
            Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            List<InventoryDetail> details = CursorModelParser.parseInventoryDetails(cursor);
            if (cursor != null) {
                cursor.close();
            }
            return details != null && details.size() > 0 ? details.get(0) : null;
        }

        @Override
        protected void onPostExecute(InventoryDetail detail) {
            if (view == null || detail == null) {
                return;
            }
            inventoryDetails.put(product.getUuid(), detail);
            view.onInventoryLoaded(product, detail);
        }
    }
}
