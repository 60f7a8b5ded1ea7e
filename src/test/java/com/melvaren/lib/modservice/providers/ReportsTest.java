package com.melvaren.lib.modservice.providers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.provider.MMRContentProvider;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reports read through the content resolver the way the screens and presenters ask for them, after
 * orders saved on the local book. Bought: 可乐 10 × 2.00, 薯片 4 × 3.00 (32.00). Sold: to 张三 可乐
 * 3 × 3 + 薯片 2 × 5 (19.00); to a walk-in 可乐 1 × 3 (3.00); to 张三 薯片 1 × 5 (5.00), returned.
 * So sales 22.00 at cost 8.00 + 6.00, profit 8.00; stock 可乐 6 (12.00), 薯片 2 (6.00); cash −10.00.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private static final double D = 0.001;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final String root = ProviderUris.CalculateUris.calculateRootUri(app.getPackageName()).toString();
    private final long now = System.currentTimeMillis() / 1000;
    private TestShop shop;

    @Before
    public void setUp() {
        if (resolver.acquireContentProviderClient(ProviderUris.authorityOf(app.getPackageName())) == null) {
            Robolectric.setupContentProvider(MMRContentProvider.class, ProviderUris.authorityOf(app.getPackageName()));
        }
        shop = new TestShop(UserManager.getInstance(app).getCurrentUser());
        shop.order(Manifest.TYPE_PURCHASES, null, shop.cola, 10, 2, shop.chips, 4, 3);
        shop.order(Manifest.TYPE_SHIPMENT, shop.zhang, shop.cola, 3, 3, shop.chips, 2, 5);
        shop.order(Manifest.TYPE_SHIPMENT, null, shop.cola, 1, 3);
        shop.giveBack(shop.order(Manifest.TYPE_SHIPMENT, shop.zhang, shop.chips, 1, 5));
    }

    @After
    public void tearDown() {
        UserManager.release();
    }

    private Cursor query(String path, String selection, String... args) {
        Cursor cursor = resolver.query(Uri.parse(root + path), null, selection, args.length == 0 ? null : args, null);
        cursor.moveToFirst();
        return cursor;
    }

    private static double num(Cursor c, String column) {
        return c.getDouble(c.getColumnIndexOrThrow(column));
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private String period(long from, long to) {
        return "?beginning_date_in_second=" + from + "&ending_date_in_second=" + to;
    }

    @Test
    public void purchaseAndSalesAnalysis() {
        Cursor buy = query("calculate/analysisPurchase" + period(now - 3600, now + 3600), null);
        assertEquals(32, num(buy, "totalAmount"), D);
        assertEquals(1, num(buy, "mountRecordCount"), D);
        assertEquals(32, num(buy, "amountCash"), D);
        // 可乐 20.00 first, then 薯片 12.00
        assertEquals("可乐", text(buy, "productName"));
        assertEquals(10, num(buy, "productNum"), D);
        assertEquals(20, num(buy, "productCash"), D);

        Cursor sell = query("calculate/analysisShipment" + period(now - 3600, now + 3600), null);
        assertEquals(22, num(sell, "totalAmount"), D);
        assertEquals(2, sell.getCount());
        assertEquals("可乐", text(sell, "productName"));
        assertEquals(4, num(sell, "productNum"), D);
        assertEquals(12, num(sell, "productCash"), D);
        assertEquals("饮料", text(sell, "categoryName"));
        sell.moveToNext();
        // the returned 薯片 counts against the sales: 3 sold, 1 back
        assertEquals("薯片", text(sell, "productName"));
        assertEquals(2, num(sell, "productNum"), D);
        assertEquals(10, num(sell, "productCash"), D);
        assertEquals("未分类", text(sell, "categoryName"));
    }

    @Test
    public void periodsLeaveOutOrdersOutsideThem() {
        Cursor yesterday = query("calculate/analysisShipment" + period(now - 2 * 86400, now - 86400), null);
        assertEquals(0, yesterday.getCount());
        Cursor profit = query("calculate/analysisGrossProfit" + period(now - 2 * 86400, now - 86400), null);
        assertEquals(0, profit.getCount());
    }

    @Test
    public void grossProfit() {
        Cursor c = query("calculate/analysisGrossProfit" + period(now - 3600, now + 3600), null);
        assertEquals(8, num(c, "totalProfit"), D);
        assertEquals(0.3636, num(c, "totalProfitRate"), D);
        assertEquals(22, num(c, "amountCash"), D);
        assertEquals(8, num(c, "amountProfit"), D);
        assertEquals("可乐", text(c, "productName"));
        assertEquals(4, num(c, "productProfit"), D);
        assertEquals("饮料", text(c, "categoryName"));
        assertEquals(0.3333, num(c, "categoryProfitRate"), D);
    }

    @Test
    public void inventoryByCategoryProductAndWarehouse() {
        Cursor categories = query("analysis/category", null);
        assertEquals("饮料", text(categories, "categoryName"));
        assertEquals(12, num(categories, "categoryTotalAmount"), D);
        assertEquals(0.6667, num(categories, "categoryRate"), D);
        Cursor products = query("analysis/product", null);
        assertEquals("可乐", text(products, "productName"));
        assertEquals(6, num(products, "productTotalCount"), D);
        products.moveToNext();
        assertEquals(2, num(products, "productTotalCount"), D);
        assertEquals(6, num(products, "productTotalAmount"), D);

        JSONObject all = JSON.parseObject(text(query("calculate/analysisInventory/-1", null), "inventoryReport"));
        assertEquals(18, all.getDoubleValue("totalInventoryAmount"), D);
        JSONObject store0 = JSON.parseObject(text(query("calculate/analysisInventory/0", null), "inventoryReport"));
        assertEquals(18, store0.getDoubleValue("totalInventoryAmount"), D);
        JSONObject store7 = JSON.parseObject(text(query("calculate/analysisInventory/7", null), "inventoryReport"));
        assertEquals(0, store7.getDoubleValue("totalInventoryAmount"), D);

        Cursor detail = resolver.query(ProviderUris.InventoryUris.inventoryUri(app.getPackageName()), null,
                "uuid = ? , unitUUID = ? ,warehouseId = ? ", new String[]{shop.cola.getUuid(), "", "0"}, null);
        detail.moveToFirst();
        JSONObject cola = JSON.parseObject(text(detail, "inventoryDetail")).getJSONArray("skuInventories").getJSONObject(0);
        assertEquals(6, cola.getDoubleValue("currentTotalCount"), D);
        assertEquals(2, cola.getDoubleValue("averageCostPrice"), D);
    }

    @Test
    public void accountSummary() {
        Cursor today = query("calculate", null);
        assertEquals(32, num(today, "todayPurchasesAmount"), D);
        assertEquals(22, num(today, "todayShipmentAmount"), D);
        assertEquals(8, num(today, "thisMonthGrossProfit"), D);
        Cursor balances = query("calculate/accountBalance", null);
        assertEquals("现金", text(balances, "accountName").substring(0, 2));
        assertEquals(-10, num(balances, "balance"), D);
    }

    @Test
    public void customerReports() {
        Cursor summary = query("calculate/customSummary", "time", String.valueOf(now - 3600), String.valueOf(now + 3600));
        JSONObject total = JSON.parseObject(text(summary, "customReportSummary"));
        assertEquals(27, total.getDoubleValue("totalSaleAmount"), D);
        assertEquals(5, total.getDoubleValue("totalReturnAmount"), D);
        assertEquals(22, total.getDoubleValue("netSaleAmount"), D);
        assertEquals(8, total.getDoubleValue("totalProfitAmount"), D);
        JSONArray customers = JSON.parseArray(text(summary, "customReport"));
        assertEquals("张三", customers.getJSONObject(0).getString("customName"));
        assertEquals(19, customers.getJSONObject(0).getDoubleValue("netSaleAmount"), D);
        assertEquals(7, customers.getJSONObject(0).getDoubleValue("totalProfitAmount"), D);
        assertEquals(3, customers.getJSONObject(1).getDoubleValue("netSaleAmount"), D);

        String from = String.valueOf(now - 3600), to = String.valueOf(now + 3600), zhang = shop.zhang.getUuid();
        Cursor detail = query("calculate/customDetail", "time", from, to, zhang);
        assertEquals(2, JSON.parseObject(text(detail, "customDetailReport")).getIntValue("totalManifestCount"));
        assertEquals(24, JSON.parseObject(text(detail, "customDetailReport")).getDoubleValue("totalManifestAmount"), D);
        assertEquals(2, JSON.parseArray(text(detail, "manifest")).size());
        Cursor back = query("calculate/customReturnDetail", "time", from, to, zhang);
        assertEquals(5, JSON.parseObject(text(back, "customDetailReport")).getDoubleValue("totalManifestAmount"), D);
        JSONObject returned = JSON.parseArray(text(back, "customProductReturnReport")).getJSONObject(0);
        assertEquals("薯片", returned.getString("productName"));
        assertEquals(1, returned.getDoubleValue("totalSaleCount"), D);
    }
}
