package com.melvaren.app.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.MoreSettingActivity;
import com.melvaren.app.ui.ScreenDriver;
import com.melvaren.app.ui.product.adapter.ProductAdapter;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.CatalogProvidersTest;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.TestBooks;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 商品列表 (ProductListActivity.start, from 基础设置's 商品 row) and 库存商品详情 (an Intent with "extra.itemDetail") over a
 * signed-in owner's book with 可乐: 10 红 and 5 蓝 in stock (CatalogProvidersTest.addCola).
 */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBooks.signedInOwner(app);
        UserManager.getInstance(app);
        CatalogProvidersTest.addCola(app.getContentResolver(), app.getPackageName());
    }

    @After
    public void tearDown() {
        UserManager.release();
    }

    /** Lets loaders' and tasks' background work finish. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheProductWithItsStock() throws InterruptedException {
        // 基础设置's 商品 row starts the list
        MoreSettingActivity settings = Robolectric.buildActivity(MoreSettingActivity.class, new Intent(app, MoreSettingActivity.class)).setup().get();
        settings.findViewById(R.id.more_settings_goods_ly).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), started.getComponent().getClassName());
        ProductListActivity activity = Robolectric.buildActivity(ProductListActivity.class, started).setup().get();
        settle();

        assertEquals("1种商品", text(activity, R.id.bottom_count_tv));
        ListView list = (ListView) activity.findViewById(R.id.product_list_lv);
        ProductAdapter adapter = (ProductAdapter) list.getAdapter();
        assertEquals(1, adapter.getCount());
        android.view.View row = adapter.getView(0, null, list);
        assertEquals("可乐", ((TextView) row.findViewById(R.id.product_name_tv)).getText().toString());
        assertEquals("库存 15瓶", ((TextView) row.findViewById(R.id.product_count_tv)).getText().toString());
        // 规格已加载: 可乐 has 红 and 蓝
        assertNotNull(adapter.getProductItem(0).sku);
        assertEquals(2, adapter.getProductItem(0).sku.getValues(adapter.getProductItem(0).sku.getTypeUuids().get(0)).size());
    }

    @Test
    public void multiSelectDeleteKeepsWhatHasStockAndClearsTheCount() throws Exception {
        ContentValues sprite = new ContentValues();
        sprite.put("name", "雪碧");
        sprite.put("sellPrice", 3);
        sprite.put("beginningInventoryInfoList", "[]");
        assertNotNull(app.getContentResolver().insert(ProviderUris.ProductUris.productsUri(app.getPackageName()), sprite));
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, new Intent(app, ProductListActivity.class)).setup().get();
        settle();

        // 编辑 → 全选 → 删除: 雪碧 删除, 可乐 有库存记录, 留下
        ScreenDriver screens = new ScreenDriver();
        screens.tapMenu(list, "编辑");
        screens.click(list, R.id.bottom_select_all_tv);
        assertEquals("已选中2种", text(list, R.id.bottom_select_count_tv));
        screens.click(list, R.id.bottom_delete_tv);
        settle();
        assertEquals("\"可乐\" 有库存记录,不能删除", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, CatalogProvidersTest.products(app.getContentResolver(), app.getPackageName()).size());
        assertEquals("1种商品", text(list, R.id.bottom_count_tv));
        assertEquals("已选中0种", text(list, R.id.bottom_select_count_tv));
    }

    @Test
    public void productDeletedWhileSearchingLeavesTheSearchResult() throws Exception {
        ContentValues sprite = new ContentValues();
        sprite.put("name", "雪碧");
        sprite.put("beginningInventoryInfoList", "[]");
        assertNotNull(app.getContentResolver().insert(ProviderUris.ProductUris.productsUri(app.getPackageName()), sprite));
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, new Intent(app, ProductListActivity.class)).setup().get();
        settle();

        // 搜 "雪" → 编辑 → 全选 → 删除: 搜索结果随重新加载刷新, 雪碧 不再列出
        ScreenDriver screens = new ScreenDriver();
        screens.click(list, R.id.product_list_query_iv);
        ((EditText) list.findViewById(R.id.common_search_et)).setText("雪");
        ListView rows = (ListView) list.findViewById(R.id.product_list_lv);
        assertEquals(1, rows.getAdapter().getCount());
        screens.tapMenu(list, "编辑");
        screens.click(list, R.id.bottom_select_all_tv);
        screens.click(list, R.id.bottom_delete_tv);
        settle();
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals("已选中0种", text(list, R.id.bottom_select_count_tv));
    }

    @Test
    public void detailShowsStockPerSku() throws InterruptedException {
        List<InventoryDetail> details;
        try (Cursor cursor = app.getContentResolver().query(ProviderUris.InventoryUris.inventoryUri(app.getPackageName()), null, null, null, null)) {
            details = CursorModelParser.parseInventoryDetails(cursor);
        }
        assertEquals(1, details.size());
        Intent intent = new Intent(app, ProductDetailActivity.class);
        intent.putExtra("extra.itemDetail", details.get(0));
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        settle();

        assertEquals("可乐", text(activity, R.id.product_detail_name_tv));
        assertEquals("瓶", text(activity, R.id.product_detail_unit_tv));
        assertEquals("15", text(activity, R.id.product_detail_count_tv));
        LinearLayout skus = (LinearLayout) activity.findViewById(R.id.product_detail_sku_container_ll);
        assertEquals(2, skus.getChildCount());
    }

    @Test
    public void skuValueAddedFromTheTypeRowIsSelectedAndSaved() throws Exception {
        Product cola = CatalogProvidersTest.products(app.getContentResolver(), app.getPackageName()).get(0);
        ScreenDriver screens = new ScreenDriver();
        Activity host = screens.host();
        ProductAddSkuActivity.start(host, 1, cola, new ArrayList<>(skuValues(cola)));
        ProductAddSkuActivity sku = Robolectric.buildActivity(ProductAddSkuActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        settle();

        // 颜色 一行: 红、蓝 选中; 点 蓝 取消选中; 行上的 添加 新建 绿, 新值选中
        View row = ((LinearLayout) sku.findViewById(R.id.activity_product_add_sku_container)).getChildAt(0);
        ViewGroup values = row.findViewById(R.id.item_product_sku_vg);
        assertEquals("红", ((TextView) values.getChildAt(0)).getText().toString());
        assertTrue(values.getChildAt(0).isSelected() && values.getChildAt(1).isSelected());
        values.getChildAt(1).performClick();
        assertFalse(values.getChildAt(1).isSelected());
        row.findViewById(R.id.item_product_sku_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.select_list_name_et)).setText("绿");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("绿", ((TextView) values.getChildAt(2)).getText().toString());
        assertTrue(values.getChildAt(2).isSelected());

        screens.tapMenu(sku, "保存");
        assertTrue(sku.isFinishing());
        List<String> saved = new ArrayList<>();
        for (SKUValue value : skuValues(cola)) {
            saved.add(value.getSkuValue());
        }
        assertEquals(Arrays.asList("红", "绿"), saved);
    }

    private List<SKUValue> skuValues(Product product) {
        try (Cursor cursor = app.getContentResolver().query(Uri.parse(ProviderUris.SkuValueUris.productSkuValuesUri(
                app.getPackageName()) + product.getSkuUUID()), null, null, null, null)) {
            return CursorModelParser.parseSkuValues(cursor);
        }
    }
}
