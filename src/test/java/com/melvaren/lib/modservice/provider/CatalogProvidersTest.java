package com.melvaren.lib.modservice.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.melvaren.lib.modcore.model.BeginningInventoryInfo;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.Warehouse;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.useragent.TestBooks;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品资料: units, categories, SKU types and values, products with opening stock, warehouses,
 * written and read through the content resolver with the keys the screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogProvidersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    private ContentResolver resolver;

    @Before
    public void setUp() {
        TestBooks.signedInOwner(app);
        UserManager.getInstance(app);
        resolver = app.getContentResolver();
    }

    @After
    public void tearDown() {
        UserManager.release();
    }

    /** The book's first unit, named name, with whole-number counts; its uuid. */
    public static String addUnit(ContentResolver resolver, String pkg, String name) {
        ContentValues unit = new ContentValues();
        unit.put("name", name);
        unit.put("decimalDigits", 0);
        assertNotNull(resolver.insert(ProviderUris.UnitUris.unitsUri(pkg), unit));
        try (Cursor cursor = resolver.query(ProviderUris.UnitUris.unitsUri(pkg), null, null, null, null)) {
            return CursorModelParser.parseUnits(cursor).get(0).getUuid();
        }
    }

    /** The book's first category, named name; its uuid. */
    public static String addCategory(ContentResolver resolver, String pkg, String name) {
        ContentValues category = new ContentValues();
        category.put("name", name);
        assertNotNull(resolver.insert(ProviderUris.CategoryUris.categoriesUri(pkg), category));
        try (Cursor cursor = resolver.query(ProviderUris.CategoryUris.categoriesUri(pkg), null, null, null, null)) {
            return CursorModelParser.parseCategories(cursor).get(0).getUuid();
        }
    }

    /** A unit, a category, a 颜色 type with 红 and 蓝, and 可乐 with 10 红 and 5 蓝 in stock. */
    public static Product addCola(ContentResolver resolver, String pkg) {
        String unitUuid = addUnit(resolver, pkg, "瓶");
        String categoryUuid = addCategory(resolver, pkg, "饮料");
        ContentValues type = new ContentValues();
        type.put("skuTypeName", "颜色");
        String typeUuid = resolver.insert(ProviderUris.SkuTypeUris.skuTypesUri(pkg), type).getLastPathSegment();
        for (String value : new String[]{"红", "蓝"}) {
            ContentValues skuValue = new ContentValues();
            skuValue.put("typeUUID", typeUuid);
            skuValue.put("value", value);
            assertNotNull(resolver.insert(ProviderUris.SkuValueUris.skuValuesUri(pkg), skuValue));
        }
        List<SKUValue> values;
        try (Cursor cursor = resolver.query(Uri.parse(ProviderUris.SkuValueUris.typeSkuValuesUri(pkg) + typeUuid), null, null, null, null)) {
            values = CursorModelParser.parseSkuValues(cursor);
        }
        assertEquals(2, values.size());

        List<BeginningInventoryInfo> opening = new ArrayList<>();
        double[] counts = {10, 5};
        for (int i = 0; i < 2; i++) {
            BeginningInventoryInfo info = new BeginningInventoryInfo();
            info.unitUUID = unitUuid;
            info.skuUUIDs = new String[]{values.get(i).getSkuValueUUID()};
            info.beginningCount = counts[i];
            info.beginningPrice = 2;
            opening.add(info);
        }
        ContentValues product = new ContentValues();
        product.put("name", "可乐");
        product.put("sellPrice", 3.5);
        product.put("unit", "瓶");
        product.put("unitUUID", unitUuid);
        product.put("categoryUUID", categoryUuid);
        product.put("categoryPath", "饮料");
        product.put("productBarCode", "6901234567890");
        product.put("beginningInventoryInfoList", JSON.toJSONString(opening));
        Uri added = resolver.insert(ProviderUris.ProductUris.productsUri(pkg), product);
        assertNotNull(added);
        assertTrue(ContentUris.parseId(added) > 0);

        Product cola = products(resolver, pkg).get(0);
        // 商品选规格: each chosen value is linked to the product's SKU
        for (SKUValue value : values) {
            ContentValues link = new ContentValues();
            link.put("productSKUUUID", cola.getSkuUUID());
            link.put("skuValueUUID", value.getSkuValueUUID());
            assertNotNull(resolver.insert(ProviderUris.ProductUris.skusUri(pkg), link));
        }
        return cola;
    }

    public static List<Product> products(ContentResolver resolver, String pkg) {
        try (Cursor cursor = resolver.query(ProviderUris.ProductUris.productsUri(pkg), null, null, null, null)) {
            return CursorModelParser.parseProducts(cursor);
        }
    }

    private Product byUuid(String uuid) {
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(ProviderUris.ProductUris.productByUuidUri(pkg), uuid), null, null, null, null)) {
            return CursorModelParser.parseProduct(cursor);
        }
    }

    @Test
    public void productIsAddedWithPriceUnitCategorySkusAndOpeningStock() {
        Product cola = addCola(resolver, pkg);

        assertEquals("可乐", cola.getName());
        assertEquals(3.5, cola.getSellPrice(), 0.001);
        assertEquals("饮料", cola.getCategoryPath());
        assertEquals(15, cola.getInventoryCount(), 0.001);
        try (Cursor cursor = resolver.query(Uri.parse(ProviderUris.SkuValueUris.productSkuValuesUri(pkg) + cola.getSkuUUID()), null, null, null, null)) {
            assertEquals(2, CursorModelParser.parseSkuValues(cursor).size());
        }
        try (Cursor cursor = resolver.query(Uri.parse("content://" + ProviderUris.authorityOf(pkg) + "/beginningInventoryInfo/" + cola.getUuid()), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(2, JSON.parseArray(cursor.getString(0), BeginningInventoryInfo.class).size());
        }
    }

    @Test
    public void productIsFoundByBarcodeEditedAndDeleted() {
        String uuid = addCola(resolver, pkg).getUuid();

        Product found = null;
        for (Product p : products(resolver, pkg)) {
            if ("6901234567890".equalsIgnoreCase(p.getProductBarCode())) {
                found = p;
            }
        }
        assertNotNull(found);

        Product edited = byUuid(uuid);
        edited.setSellPrice(4);
        List<BeginningInventoryInfo> opening;
        try (Cursor cursor = resolver.query(Uri.parse("content://" + ProviderUris.authorityOf(pkg) + "/beginningInventoryInfo/" + uuid), null, null, null, null)) {
            cursor.moveToFirst();
            opening = JSON.parseArray(cursor.getString(0), BeginningInventoryInfo.class);
        }
        ContentValues values = new ContentValues();
        values.put("product", JSON.toJSONString(edited));
        values.put("beginningInventoryInfoList", JSON.toJSONString(opening));
        assertEquals(1, resolver.update(ProviderUris.ProductUris.productsUri(pkg), values, null, null));
        assertEquals(4, byUuid(uuid).getSellPrice(), 0.001);
        assertEquals("可乐", byUuid(uuid).getName());
        assertEquals(15, products(resolver, pkg).get(0).getInventoryCount(), 0.001);

        // 有库存记录(期初库存)的商品不能删除; 期初库存清空后可以删除
        assertEquals(-1003, resolver.delete(Uri.withAppendedPath(ProviderUris.ProductUris.productByUuidUri(pkg), uuid), null, null));
        values.put("beginningInventoryInfoList", "[]");
        assertEquals(1, resolver.update(ProviderUris.ProductUris.productsUri(pkg), values, null, null));
        assertEquals(0, resolver.delete(Uri.withAppendedPath(ProviderUris.ProductUris.productByUuidUri(pkg), uuid), null, null));
        assertEquals(0, products(resolver, pkg).size());
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(ProviderUris.ProductUris.productByUuidUri(pkg), uuid), null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    /** A unit with the given digits, linked to the product as a secondary unit holding ratio base units. */
    private String addSecondaryUnit(Product product, String name, int digits, double ratio) {
        ContentValues unit = new ContentValues();
        unit.put("name", name);
        unit.put("decimalDigits", digits);
        assertNotNull(resolver.insert(ProviderUris.UnitUris.unitsUri(pkg), unit));
        ProductUnit link = new ProductUnit();
        link.goodsUUID = product.getUuid();
        try (Cursor cursor = resolver.query(ProviderUris.UnitUris.unitsUri(pkg), null, null, null, null)) {
            link.unitUUID = CursorModelParser.parseUnits(cursor).get(1).getUuid();
        }
        link.ratio = ratio;
        ContentValues values = new ContentValues();
        values.put("productUnit", JSON.toJSONString(link));
        assertNotNull(resolver.insert(ProviderUris.ProductUris.secondaryUnitUri(pkg), values));
        return link.unitUUID;
    }

    private InventoryDetail inventory(Product product, String unitUuid) {
        try (Cursor cursor = resolver.query(ProviderUris.InventoryUris.inventoryUri(pkg), null, "uuid=? , unitUUID=? , warehouseId = ?",
                new String[]{product.getUuid(), unitUuid, "0"}, null)) {
            return CursorModelParser.parseInventoryDetails(cursor).get(0);
        }
    }

    private List<BeginningInventoryInfo> opening(String uuid) {
        try (Cursor cursor = resolver.query(Uri.parse("content://" + ProviderUris.authorityOf(pkg) + "/beginningInventoryInfo/" + uuid), null, null, null, null)) {
            cursor.moveToFirst();
            return JSON.parseArray(cursor.getString(0), BeginningInventoryInfo.class);
        }
    }

    @Test
    public void quantitiesTakeTheDecimalDigitsOfTheirUnit() {
        Product cola = addCola(resolver, pkg);
        assertEquals(0, cola.getUnitDigit());
        String box = addSecondaryUnit(cola, "箱", 1, 12);

        // 按箱看库存: 15 瓶 = 1.25 箱, shown with the 箱's digits
        InventoryDetail inBoxes = inventory(cola, box);
        assertEquals(1, inBoxes.getUnitDigitCount());
        assertEquals(1.25, inBoxes.currentTotalCount, 0.001);

        // 基本单位改为两位小数, the product follows its unit
        ContentValues bottle = new ContentValues();
        bottle.put("uuid", cola.getUnitUUID());
        bottle.put("name", "瓶");
        bottle.put("decimalDigits", 2);
        assertEquals(1, resolver.update(ProviderUris.UnitUris.unitsUri(pkg), bottle, null, null));
        assertEquals(2, products(resolver, pkg).get(0).getUnitDigit());
        assertEquals(2, inventory(cola, cola.getUnitUUID()).getUnitDigitCount());
    }

    @Test
    public void openingStockInASecondaryUnitCountsByItsRatio() {
        Product cola = addCola(resolver, pkg);
        String box = addSecondaryUnit(cola, "箱", 0, 12);
        // 蓝 的期初改为 5 箱
        List<BeginningInventoryInfo> opening = opening(cola.getUuid());
        opening.get(1).unitUUID = box;
        ContentValues values = new ContentValues();
        values.put("product", JSON.toJSONString(byUuid(cola.getUuid())));
        values.put("beginningInventoryInfoList", JSON.toJSONString(opening));

        assertEquals(1, resolver.update(ProviderUris.ProductUris.productsUri(pkg), values, null, null));
        assertEquals(10 + 60, products(resolver, pkg).get(0).getInventoryCount(), 0.001);
        assertEquals(box, opening(cola.getUuid()).get(1).unitUUID);
        assertEquals(5, opening(cola.getUuid()).get(1).beginningCount, 0.001);
        // 再次保存: the old 5 箱 leave the stock by the same ratio
        assertEquals(1, resolver.update(ProviderUris.ProductUris.productsUri(pkg), values, null, null));
        assertEquals(10 + 60, products(resolver, pkg).get(0).getInventoryCount(), 0.001);
    }

    @Test
    public void productSkusFollowTheAddedAndRemovedValues() {
        Product cola = addCola(resolver, pkg);
        Uri productValues = Uri.parse(ProviderUris.SkuValueUris.productSkuValuesUri(pkg) + cola.getSkuUUID());
        List<SKUValue> before;
        try (Cursor cursor = resolver.query(productValues, null, null, null, null)) {
            before = CursorModelParser.parseSkuValues(cursor);
        }
        ContentValues green = new ContentValues();
        green.put("typeUUID", before.get(0).getSkuTypeUUID());
        green.put("value", "绿");
        assertNotNull(resolver.insert(ProviderUris.SkuValueUris.skuValuesUri(pkg), green));
        String greenUuid;
        try (Cursor cursor = resolver.query(Uri.parse(ProviderUris.SkuValueUris.typeSkuValuesUri(pkg) + before.get(0).getSkuTypeUUID()), null, null, null, null)) {
            greenUuid = CursorModelParser.parseSkuValues(cursor).get(2).getSkuValueUUID();
        }

        // 规格编辑 (ProductAddSkuActivity): 红、蓝 → 红、绿 adds 绿 and removes 蓝
        ContentValues link = new ContentValues();
        link.put("productSKUUUID", cola.getSkuUUID());
        link.put("skuValueUUID", greenUuid);
        assertNotNull(resolver.insert(ProviderUris.ProductUris.skusUri(pkg), link));
        String where = "productSKUUUID = ? AND skuValueUUID = ? ";
        String[] blue = {cola.getSkuUUID(), before.get(1).getSkuValueUUID()};
        assertEquals(1, resolver.delete(ProviderUris.ProductUris.skusUri(pkg), where, blue));
        assertEquals(0, resolver.delete(ProviderUris.ProductUris.skusUri(pkg), where, blue));

        try (Cursor cursor = resolver.query(productValues, null, null, null, null)) {
            List<SKUValue> after = CursorModelParser.parseSkuValues(cursor);
            assertEquals(2, after.size());
            assertEquals(before.get(0).getSkuValueUUID(), after.get(0).getSkuValueUUID());
            assertEquals(greenUuid, after.get(1).getSkuValueUUID());
        }
    }

    @Test
    public void productWithoutOpeningStockListIsNotAdded() {
        ContentValues product = new ContentValues();
        product.put("name", "雪碧");

        assertNull(resolver.insert(ProviderUris.ProductUris.productsUri(pkg), product));
        assertEquals(0, products(resolver, pkg).size());
    }

    @Test
    public void skuValueAndTypeInUseAreNotDeleted() {
        Product cola = addCola(resolver, pkg);
        SKUValue red;
        try (Cursor cursor = resolver.query(Uri.parse(ProviderUris.SkuValueUris.productSkuValuesUri(pkg) + cola.getSkuUUID()), null, null, null, null)) {
            red = CursorModelParser.parseSkuValues(cursor).get(0);
        }

        Uri value = Uri.withAppendedPath(ProviderUris.SkuValueUris.skuValuesUri(pkg), "uuid/" + red.getSkuValueUUID());
        assertEquals(-1003, resolver.delete(value, null, null));
        Uri type = Uri.withAppendedPath(ProviderUris.SkuTypeUris.skuTypesUri(pkg), "uuid/" + red.getSkuTypeUUID());
        assertEquals(-1003, resolver.delete(type, null, null));

        // 同名的第二个 颜色: 新增返回它自己的 uuid, 不是先有的那个
        ContentValues second = new ContentValues();
        second.put("skuTypeName", "颜色");
        assertNotEquals(red.getSkuTypeUUID(), resolver.insert(ProviderUris.SkuTypeUris.skuTypesUri(pkg), second).getLastPathSegment());
    }

    @Test
    public void unitAndCategoryAreRenamedAndDeleted() {
        ContentValues unit = new ContentValues();
        unit.put("name", "箱");
        unit.put("decimalDigits", 2);
        resolver.insert(ProviderUris.UnitUris.unitsUri(pkg), unit);
        String unitUuid;
        try (Cursor cursor = resolver.query(ProviderUris.UnitUris.unitsUri(pkg), null, null, null, null)) {
            unitUuid = CursorModelParser.parseUnits(cursor).get(0).getUuid();
        }
        unit.put("uuid", unitUuid);
        unit.put("name", "件");
        resolver.update(ProviderUris.UnitUris.unitsUri(pkg), unit, null, null);
        try (Cursor cursor = resolver.query(ProviderUris.UnitUris.unitsUri(pkg), null, null, null, null)) {
            assertEquals("件", CursorModelParser.parseUnits(cursor).get(0).getName());
            assertEquals(2, CursorModelParser.parseUnits(cursor).get(0).getDecimalDigits());
        }
        resolver.delete(Uri.withAppendedPath(ProviderUris.UnitUris.unitByUuidUri(pkg), unitUuid), null, null);
        try (Cursor cursor = resolver.query(ProviderUris.UnitUris.unitsUri(pkg), null, null, null, null)) {
            assertEquals(0, CursorModelParser.parseUnits(cursor).size());
        }

        ContentValues category = new ContentValues();
        category.put("name", "零食");
        resolver.insert(ProviderUris.CategoryUris.categoriesUri(pkg), category);
        String categoryUuid;
        try (Cursor cursor = resolver.query(ProviderUris.CategoryUris.categoriesUri(pkg), null, null, null, null)) {
            categoryUuid = CursorModelParser.parseCategories(cursor).get(0).getUuid();
        }
        resolver.delete(Uri.withAppendedPath(ProviderUris.CategoryUris.categoryByUuidUri(pkg), categoryUuid), null, null);
        try (Cursor cursor = resolver.query(ProviderUris.CategoryUris.categoriesUri(pkg), null, null, null, null)) {
            assertEquals(0, CursorModelParser.parseCategories(cursor).size());
        }
    }

    @Test
    public void warehouseIsAddedRenamedAndOnlyAnEmptyOneDeleted() {
        Warehouse back = new Warehouse();
        back.warehouseName = "后仓";
        Uri added = resolver.insert(ProviderUris.WarehouseUris.warehousesUri(pkg), ModelConverter.warehouseToValues(back));
        assertNotNull(added);
        long id = ContentUris.parseId(added);
        back.warehouseID = id;
        back.warehouseName = "二号仓";
        assertEquals(1, resolver.update(ProviderUris.WarehouseUris.warehousesUri(pkg), ModelConverter.warehouseToValues(back), null, null));
        try (Cursor cursor = resolver.query(ProviderUris.WarehouseUris.warehousesUri(pkg), null, null, null, null)) {
            List<Warehouse> all = CursorModelParser.parseWarehouses(cursor);
            assertEquals(2, all.size());
            assertEquals("二号仓", all.get(1).warehouseName);
        }

        assertEquals(1, resolver.delete(ContentUris.withAppendedId(ProviderUris.WarehouseUris.warehouseByIdUri(pkg), id), null, null));
        addCola(resolver, pkg);
        // 默认仓库有期初库存
        assertEquals(0, resolver.delete(ContentUris.withAppendedId(ProviderUris.WarehouseUris.warehouseByIdUri(pkg), 0), null, null));
    }
}
