package com.melvaren.app.ui.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.EditActivity;
import com.melvaren.app.ui.Screenshots;
import com.melvaren.app.ui.account.CheckoutActivity;
import com.melvaren.app.ui.pay.CashPayActivity;
import com.melvaren.app.ui.pay.CreditPayActivity;
import com.melvaren.app.ui.product.ChooseProductActivity;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.converter.ModelConverter;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 手机版的开单界面, 用自己的 launch 启动, 账本是已登录店主的账本; 页面截图存到 target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    private static void tap(View view) {
        assertNotNull(view);
        view.performClick();
    }

    private <T extends Activity> T next(Intent intent, Class<T> type) throws InterruptedException {
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    @Test
    public void twoProductsTappedOnPickerArePaidInCashAndSaved() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        String pkg = app.getPackageName();
        Product cola = CatalogProvidersTest.addCola(resolver, pkg);
        ContentValues chips = new ContentValues();
        chips.put("name", "薯片");
        chips.put("sellPrice", 6);
        chips.put("unit", cola.getUnit());
        chips.put("unitUUID", cola.getUnitUUID());
        chips.put("categoryUUID", cola.getCategoryUUID());
        chips.put("categoryPath", "饮料");
        chips.put("beginningInventoryInfoList", "[{\"unitUUID\":\"" + cola.getUnitUUID() + "\",\"skuUUIDs\":[],\"beginningCount\":10,\"beginningPrice\":3}]");
        assertNotNull(resolver.insert(ProviderUris.ProductUris.productsUri(pkg), chips));
        service.beginManifest(Manifest.TYPE_SHIPMENT);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseProductActivity.launch(host);
        ChooseProductActivity picker = next(shadowOf(host).getNextStartedActivity(), ChooseProductActivity.class);

        // 分类页上点两个商品: 货单里两行
        ListView page = (ListView) picker.findViewById(R.id.choose_product_fragment_vp).findViewById(R.id.choose_product_list_lv);
        assertEquals(2, page.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            page.performItemClick(page.getAdapter().getView(i, null, page), i, i);
            settle();
        }
        assertEquals(2, service.getTransactions().size());
        Screenshots.save(picker, "choose_product");

        // 选好了 → 开单页, 写备注
        tap(picker.findViewById(R.id.choose_product_add_to_manifest_btn));
        SaleManifestActivity sale = next(shadowOf(picker).getNextStartedActivity(), SaleManifestActivity.class);
        assertEquals(2, ((ListView) sale.findViewById(R.id.sale_manifest_lv)).getAdapter().getCount());
        assertEquals(9.5, ((MoneyTextView) sale.findViewById(R.id.sale_manifest_final_cost_tv)).getAmount(), 0.001);
        tap(sale.findViewById(R.id.sale_manifest_remark_btn));
        Intent editIntent = shadowOf(sale).getNextStartedActivityForResult().intent;
        EditActivity edit = next(editIntent, EditActivity.class);
        assertEquals("备注", ((TextView) edit.findViewById(R.id.title_tv)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_text_et)).setText("少放冰");
        Screenshots.save(edit, "edit_remark");
        tap(edit.findViewById(R.id.edit_text_save_btn));
        assertTrue(edit.isFinishing());
        shadowOf(sale).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(sale.findViewById(R.id.sale_manifest_remark_btn).isSelected());
        Screenshots.save(sale, "sale_manifest");

        // 结账 → 现金
        tap(sale.findViewById(R.id.sale_manifest_checkout_btn));
        CheckoutActivity checkout = next(shadowOf(sale).getNextStartedActivity(), CheckoutActivity.class);
        Screenshots.save(checkout, "checkout");
        tap(checkout.findViewById(R.id.pay_mode_cash_btn));
        CashPayActivity cash = next(shadowOf(checkout).getNextStartedActivity(), CashPayActivity.class);

        // 收 5 元不够: 不保存, 实收改为应收; 再收 20 元, 找零 10.5, 保存
        View keyboard = cash.findViewById(R.id.pay_cash_keyboard_view);
        tap(findText(keyboard, "5"));
        tap(keyboard.findViewById(R.id.keyboard_ok_tv));
        settle();
        assertTrue(!cash.isFinishing());
        assertEquals(9.5, ((MoneyTextView) cash.findViewById(R.id.pay_cash_pay_tv)).getAmount(), 0.001);
        tap(keyboard.findViewById(R.id.keyboard_fun_tv));
        tap(findText(keyboard, "2"));
        tap(findText(keyboard, "0"));
        settle();
        assertEquals(10.5, ((MoneyTextView) cash.findViewById(R.id.pay_cash_change_tv)).getAmount(), 0.001);
        Screenshots.save(cash, "cash_pay");
        tap(keyboard.findViewById(R.id.keyboard_ok_tv));
        settle();
        assertTrue(cash.isFinishing());
        assertTrue(checkout.isFinishing());

        try (Cursor cursor = resolver.query(ProviderUris.ManifestUris.manifestsUri(pkg), null, null, null, null)) {
            List<Manifest> manifests = CursorModelParser.parseManifests(cursor);
            assertEquals(1, manifests.size());
            assertEquals(9.5, manifests.get(0).getAmount(), 0.001);
            assertEquals("少放冰", manifests.get(0).getManifestRemark());
        }
    }

    @Test
    public void heldOrderIsListed() throws Exception {
        Product cola = CatalogProvidersTest.addCola(app.getContentResolver(), app.getPackageName());
        service.beginManifest(Manifest.TYPE_SHIPMENT);
        service.setTransactions(service.buildTransactions(cola, new HashMap<>()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // 挂单后挂单列表里有这一单
        String held = service.stashCurrentManifest();
        ManifestPendingActivity.start(host);
        ManifestPendingActivity pending = Robolectric.buildActivity(ManifestPendingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        settle();
        assertEquals(1, pending.listView.getAdapter().getCount());
        assertEquals(held, pending.manifests.get(0).getId());
    }

    @Test
    public void creditSaleToTheChosenCustomerIsSavedUnpaid() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        String pkg = app.getPackageName();
        Product cola = CatalogProvidersTest.addCola(resolver, pkg);
        Contacts customer = new Contacts();
        customer.setName("张三");
        customer.setRelationships(new String[]{"客户"});
        assertNotNull(resolver.insert(ProviderUris.ContactUris.contactsUri(pkg), ModelConverter.contactsToValues(customer)));
        try (Cursor cursor = resolver.query(ProviderUris.ContactUris.contactsUri(pkg), null, null, null, null)) {
            customer = CursorModelParser.parseContacts(cursor).get(0);
        }
        service.beginManifest(Manifest.TYPE_SHIPMENT);
        List<Manifest.ManifestTransaction> lines = service.buildTransactions(cola, new HashMap<>());
        lines.get(0).setProductCount(2);
        service.setTransactions(lines);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CheckoutActivity.start(host);
        CheckoutActivity checkout = next(shadowOf(host).getNextStartedActivity(), CheckoutActivity.class);

        // 没有往来对象不能赊账
        tap(checkout.findViewById(R.id.pay_mode_credit_btn));
        settle();
        assertEquals("赊账需要先选择往来对象", ShadowToast.getTextOfLatestToast());
        service.setCounterParty(customer);
        tap(checkout.findViewById(R.id.pay_mode_credit_btn));
        CreditPayActivity credit = next(shadowOf(checkout).getNextStartedActivity(), CreditPayActivity.class);
        assertEquals("张三", ((TextView) credit.findViewById(R.id.debt_info_name_tv)).getText().toString());
        assertEquals(7, ((MoneyTextView) credit.findViewById(R.id.debt_info_amount_tv)).getAmount(), 0.001);
        Screenshots.save(credit, "credit_pay");
        tap(credit.findViewById(R.id.credit_pay_ok_btn));
        settle();
        assertTrue(credit.isFinishing());
        try (Cursor cursor = resolver.query(ProviderUris.ManifestUris.manifestsUri(pkg), null, null, null, null)) {
            Manifest sale = CursorModelParser.parseManifests(cursor).get(0);
            assertEquals("赊销", sale.getManifestPayMethod());
            assertEquals(customer.getUuid(), sale.getBuyerUUID());
        }
    }
}
