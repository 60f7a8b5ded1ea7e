/*
 * Imports the current book's products from the server into the local product store, adding only
 * those with no local product of the same name and type. handleImport checks the network and the
 * session, fetches the online list, and adds new products under the session's write lock. It
 * notifies the product and inventory URIs when any product was added. It reports back by
 * rebroadcasting the request intent locally with extra.result and extra.resultDesc.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.lib.modcore.ProductService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BeginningInventoryInfo;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.utils.BusinessUtils;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.request.ProductRequest;

import java.util.ArrayList;
import java.util.List;

public class ProductImportService extends IntentService {

    public ProductImportService() {
        super("ProductImport");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only action.importProduct is handled; any other action ends without a broadcast.
        String action = intent.getAction();
        if ("action.importProduct".equals(action)) {
            handleImport(intent);
        }
    }

    private void handleImport(Intent intent) {
        boolean success = false;
        String desc = "";
        if (NetworkUtils.isNetworkAvailable(this)) {

            AbstractSession session = UserManager.getInstance(this).getCurrentUser();
            if (session instanceof SyncUserAgent) {
                SyncUserAgent userAgent = (SyncUserAgent) session;
                String token = userAgent.getUserInfo().getToken();
                String currentBookId = userAgent.getCurrentBookId();
                ProductRequest productRequest = new ProductRequest();
                List<Product> onlineProducts = productRequest.fetchProducts(token, currentBookId);
                // An empty online list skips the lock entirely and reports that nothing was
                // fetched.
                if (onlineProducts.size() > 0) {
                    int count = 0;
                    try {
                        // The write lock covers both reading the local list and adding products,
                        // and the finally block releases it even if an add throws.
                        session.lockWrite();
                        ServiceManager manager = session.getManager();
                        if (manager != null) {
                            // 获取当前账本的本地商品信息
                            ProductService productService = manager.getProductService();
                            // The local list is read once, so products added during this loop are
                            // not in it; two online products with the same name and type are
                            // therefore both added.
                            Product[] products = productService.listProducts();
                            for (Product onlineProduct : onlineProducts) {
                                boolean localProductExist = false;
                                for (Product localProduct : products) {
                                    // Products match on name and type only; differences in price
                                    // or anything else do not make an online product new.
                                    if (onlineProduct.name.equals(localProduct.name)
                                            && onlineProduct.type.equals(localProduct.type)) {
                                        localProductExist = true;
                                        break;
                                    }
                                }

                                if (!localProductExist) {
                                    List<BeginningInventoryInfo> inventoryInfoList = new ArrayList<>();
                                    // An opening inventory record, with the online count and
                                    // price, is attached only for a positive count; otherwise the
                                    // product is added with an empty list.
                                    if (onlineProduct.getInventoryCount() > 0) {
                                        BeginningInventoryInfo inventoryInfo = new BeginningInventoryInfo();
                                        inventoryInfo.beginningCount = onlineProduct.getInventoryCount();
                                        inventoryInfo.beginningPrice = onlineProduct.getInventoryPrice();
                                        inventoryInfoList.add(inventoryInfo);
                                    }
                                    // 生成商品的uuid。
                                    onlineProduct.uuid = BusinessUtils.generateUUID();
                                    onlineProduct.isMultiUnitEnable = false;
                                    onlineProduct.isSKUHidden = true;
                                    onlineProduct.isGoodsHidden = false;
                                    int result = productService.addProduct(onlineProduct, inventoryInfoList);
                                    // Only adds that return 0 are counted; failed adds are skipped
                                    // without a message.
                                    if (result == 0) {
                                        count++;
                                    }
                                }
                            }
                        }
                    } finally {
                        session.unlockWrite();
                    }

                    // Notifications and success need at least one added product; for example, 5
                    // fetched with 3 already local gives 2 added, success, and a message counting
                    // 2.
                    if (count > 0) {
                        ContentResolver resolver = getContentResolver();
                        resolver.notifyChange(ProviderUris.ProductUris.productsUri(getPackageName()), null);
                        resolver.notifyChange(ProviderUris.InventoryUris.inventoryUri(getPackageName()), null);
                        success = true;
                        desc = String.format("成功导入 %d 个商品", count);
                    } else {
                        desc = "未导入新的商品";
                    }

                } else {
                    desc = "未拉取到新的商品";
                }

            } else {
                // Sessions that are not a SyncUserAgent cannot import and get a sign-in prompt
                // instead.
                desc = "请先登录示例账号";
            }
        } else {
            desc = "请打开网络";
        }

        intent.putExtra("extra.result", success);
        intent.putExtra("extra.resultDesc", desc);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
