package com.melvaren.app.ui.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.product.ChooseProductActivity;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.CatalogProvidersTest;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.TestBooks;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 手机版的开单界面, 用自己的 launch 启动, 账本是已登录店主的账本.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleFlowScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ManifestOperateService service;

    @Before
    public void setUp() {
        TestBooks.signedInOwner(app);
        UserManager.getInstance(app);
        service = Robolectric.buildService(ManifestOperateService.class).create().get();
        // 界面绑定的就是这个服务
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ManifestOperateService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        UserManager.release();
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void lineEditedOnKeyboardLandsInTheOrder() throws Exception {
        String pkg = app.getPackageName();
        Product cola = CatalogProvidersTest.addCola(app.getContentResolver(), pkg);
        SKUValue red;
        try (Cursor cursor = app.getContentResolver().query(android.net.Uri.parse(ProviderUris.SkuValueUris.productSkuValuesUri(pkg) + cola.getSkuUUID()), null, null, null, null)) {
            red = CursorModelParser.parseSkuValues(cursor).get(0);
        }
        service.beginManifest(Manifest.TYPE_SHIPMENT);
        HashMap<String, List<SKUValue>> skuMap = new HashMap<>();
        skuMap.put(red.getSkuTypeUUID(), Collections.singletonList(red));
        List<Manifest.ManifestTransaction> lines = service.buildTransactions(cola, skuMap);
        lines.get(0).setProductCount(2);
        service.setTransactions(lines);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SaleManifestActivity.launch(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SaleManifestActivity.class.getName(), intent.getComponent().getClassName());
        SaleManifestActivity screen = Robolectric.buildActivity(SaleManifestActivity.class, intent).setup().get();
        settle();

        // 单号、一行商品、应收 7
        assertEquals(service.getManifestId(), ((TextView) screen.findViewById(R.id.sale_manifest_orderId_tv)).getText().toString());
        ListView listView = (ListView) screen.findViewById(R.id.sale_manifest_lv);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(7, ((MoneyTextView) screen.findViewById(R.id.sale_manifest_final_cost_tv)).getAmount(), 0.001);

        // 左滑 "编辑": 键盘上数量改为 5, 确定
        SwipeMenu menu = new SwipeMenu(screen, 0);
        SwipeMenuItem edit = new SwipeMenuItem(screen);
        edit.setId(1);
        menu.addMenuItem(edit);
        screen.onMenuItemClick(0, menu, 0);
        View keyboard = screen.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        findText(keyboard, "5").performClick();
        findText(keyboard, "确定").performClick();
        settle();

        assertEquals(View.GONE, keyboard.getVisibility());
        assertEquals(1, service.getTransactions().size());
        assertEquals(5, service.getTransactions().get(0).getProductCount(), 0.001);
        assertEquals(17.5, ((MoneyTextView) screen.findViewById(R.id.sale_manifest_final_cost_tv)).getAmount(), 0.001);
        assertNotNull(listView.getAdapter());
    }

    @Test
    public void productTappedOnPickerLandsInTheOrderAndHeldOrderIsListed() throws Exception {
        Product cola = CatalogProvidersTest.addCola(app.getContentResolver(), app.getPackageName());
        service.beginManifest(Manifest.TYPE_SHIPMENT);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseProductActivity.launch(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ChooseProductActivity picker = Robolectric.buildActivity(ChooseProductActivity.class, intent).setup().get();
        settle();

        // 分类页上点可乐: 货单里一行, 数量 1
        ListView page = (ListView) picker.findViewById(R.id.choose_product_fragment_vp).findViewById(R.id.choose_product_list_lv);
        assertEquals(1, page.getAdapter().getCount());
        page.performItemClick(page.getChildAt(0), 0, 0);
        settle();
        assertEquals(1, service.getTransactions().size());
        assertEquals(cola.getUuid(), service.getTransactions().get(0).getProductUUID());
        assertEquals(1, service.getTransactions().get(0).getProductCount(), 0.001);

        // 挂单后挂单列表里有这一单
        String held = service.stashCurrentManifest();
        ManifestPendingActivity.start(host);
        ManifestPendingActivity pending = Robolectric.buildActivity(ManifestPendingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        settle();
        assertEquals(1, pending.listView.getAdapter().getCount());
        assertEquals(held, pending.manifests.get(0).getId());
    }
}
