package com.melvaren.app.ui.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.ScreenDriver;
import com.melvaren.app.ui.applypayway.WeixinSignActivity;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.ui.main.StartHarness;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.app.widget.bluetooth.PrinterConnectionManager;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.lib.modservice.provider.CatalogProvidersTest;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 收银页的几项工作, 从启动到主界面后用点击完成: 挂单后恢复, 选择和删除会员, 微信收款(未绑定商户被拒;
 * 经微信签约页绑定后, 测试标记付款码已付款), 赊账和储值卡付款, 现金结账后在已配对的蓝牙打印机上打小票。
 * 截图存于 target/screenshots/。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TillJobsTest {

    private static final String PAY_CODE = "134567890123456789";

    private StartHarness app;
    private MainActivity activity;
    private ContentResolver resolver;
    private String pkg;

    @Before
    public void setUp() throws Exception {
        app = new StartHarness();
        app.toMainView("13900000001", "pw123456");
        // 微信支付页的扫码动画一直重复: 暂停 choreographer, 主线程才能空闲
        ShadowChoreographer.setPaused(true);
        activity = app.activity;
        resolver = activity.getContentResolver();
        pkg = activity.getPackageName();

        ContentValues unit = new ContentValues();
        unit.put("name", "瓶");
        assertNotNull(resolver.insert(ProviderUris.UnitUris.unitsUri(pkg), unit));
        // 收银页的商品在商品和分类都重新载入后刷新
        String categoryUuid = CatalogProvidersTest.addCategory(resolver, pkg, "饮料");
        ContentValues product = new ContentValues();
        product.put("categoryUUID", categoryUuid);
        product.put("categoryPath", "饮料");
        product.put("name", "可乐");
        product.put("sellPrice", 3.5);
        product.put("unit", "瓶");
        product.put("beginningInventoryInfoList", "[]");
        assertNotNull(resolver.insert(ProviderUris.ProductUris.productsUri(pkg), product));
        app.step("商品 可乐", () -> cell("可乐") != null);
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    /**
     * 列表(商品网格、会员列表)里显示该文字的一项。项由列表的适配器给出: 列表还没有高度时它不摆放
     * 子项(收银页布局另行修正)。
     */
    private View item(int labelId, String label) {
        return item(activity.getWindow().getDecorView(), labelId, label);
    }

    private static View item(View view, int labelId, String label) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list);
                if (find(item, labelId, label) != null) {
                    return item;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = item(((ViewGroup) view).getChildAt(i), labelId, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 商品格子(无规格的商品每点一次加一件)。 */
    private View cell(String name) {
        View item = item(R.id.item_product_small_name_tv, name);
        return item == null ? null : item.findViewById(R.id.item_product_small_container_view);
    }

    private static View find(View view, int id, String text) {
        if (view.getId() == id && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tap(int id) throws Exception {
        activity.findViewById(id).performClick();
        app.step("点击 " + activity.getResources().getResourceEntryName(id), () -> true);
    }

    private double amount(int id) {
        return ((MoneyTextView) activity.findViewById(id)).getAmount();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 收银页绑定的单据服务(与界面同一个)。 */
    private ManifestOperateService operate() {
        final ManifestOperateService[] service = new ManifestOperateService[1];
        activity.bindService(ManifestOperateService.createIntent(activity), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((ManifestOperateService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return service[0];
    }

    /** 已保存的销售单(不含会员卡充值单)。 */
    private List<Manifest> sales() {
        try (Cursor cursor = resolver.query(ProviderUris.ManifestUris.manifestsUri(pkg), null, null, null, null)) {
            List<Manifest> sales = CursorModelParser.parseManifests(cursor);
            sales.removeIf(manifest -> manifest.getType() != Manifest.TYPE_SHIPMENT);
            return sales;
        }
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void holdSaleAndResumeIt_attachAndRemoveMember() throws Exception {
        cell("可乐").performClick();
        cell("可乐").performClick();
        app.step("两瓶可乐", () -> Math.abs(amount(R.id.manifest_sum_final_amount_tv) - 7.0) < 0.001);
        String held = (String) activity.findViewById(R.id.manifest_tab_container_a).getTag();

        // 挂单: 这一单留在第一个页签, 第二个页签开一张空单
        tap(R.id.shopping_cart_functions_pending_manifest_btn);
        app.step("挂单后新单", () -> amount(R.id.manifest_sum_final_amount_tv) == 0 && shown(R.id.manifest_tab_container_b));
        assertTrue(shown(R.id.manifest_tab_container_a));
        assertTrue(activity.findViewById(R.id.manifest_tab_container_b).isSelected());
        assertEquals(0, operate().getTransactions().size());
        app.screenshot("target/screenshots/till-held-sale.png");

        // 点挂起的页签, 原单回来
        tap(R.id.manifest_tab_container_a);
        app.step("恢复挂单", () -> Math.abs(amount(R.id.manifest_sum_final_amount_tv) - 7.0) < 0.001);
        assertEquals(held, operate().getManifestId());
        assertEquals(2, operate().getTransactions().get(0).getProductCount(), 0.001);

        // 会员: 从会员列表选择, 再删除
        Contacts member = new Contacts();
        member.setName("张三");
        member.setPhone("13800000002");
        member.setRelationships(new String[]{activity.getString(R.string.customer)});
        assertNotNull(resolver.insert(ProviderUris.ContactUris.contactsUri(pkg), ModelConverter.contactsToValues(member)));
        tap(R.id.shopping_cart_functions_vip_btn);
        app.step("会员列表", () -> item(R.id.item_vip_name, "张三") != null);
        item(R.id.item_vip_name, "张三").performClick();
        app.step("选择会员", () -> text(R.id.manifest_sum_vip_tv).equals("(张三)"));
        assertEquals("张三", operate().getCounterParty().getName());

        tap(R.id.manifest_sum_vip_delete_btn);
        assertEquals("", text(R.id.manifest_sum_vip_tv));
        assertEquals("", operate().getCounterParty().getUuid());
        assertEquals("", operate().getCounterParty().getName());
    }

    /** 收银台微信页: 扫码按钮打开扫码页, 扫到的付款码交回支付页。 */
    private void scanOnWeixinPage() throws Exception {
        cell("可乐").performClick();
        app.step("一瓶可乐", () -> Math.abs(amount(R.id.manifest_sum_final_amount_tv) - 3.5) < 0.001);
        tap(R.id.shopping_cart_functions_checkout_btn);
        tap(R.id.fragment_cashier_desk_weixin_pay);
        tap(R.id.weixin_pay_scan_btn);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanQRCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("extra.qrCode", PAY_CODE));
    }

    /** 把微信页单独画成 PNG (768x480): 收银台本身的高度由收银页布局另行修正。 */
    private void weixinPagePng(String path) throws Exception {
        View page = (View) activity.findViewById(R.id.weixin_pay_scan_flow_view).getParent();
        page.measure(View.MeasureSpec.makeMeasureSpec(768, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 768, 480);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(768, 480, android.graphics.Bitmap.Config.ARGB_8888);
        page.draw(new android.graphics.Canvas(bitmap));
        new java.io.File(path).getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private String payFailText() {
        return ((TextView) activity.findViewById(R.id.pay_step_three_tv)).getText().toString();
    }

    @Test
    public void weixinPayForAStoreWithoutMerchantIsRefused() throws Exception {
        scanOnWeixinPage();
        app.step("收款失败", () -> shown(R.id.pay_finish_fail));
        assertEquals("店铺未绑定微信支付商户号", payFailText());
        assertEquals(0, sales().size());
        weixinPagePng("target/screenshots/till-weixin-refused.png");
    }

    @Test
    public void weixinPayAfterBindingIsSavedOnceMarkedPaid() throws Exception {
        // 微信签约页绑定商户号: 服务器(替身)只在测试允许后接受
        app.server.allowBind("1900000109");
        ScreenDriver driver = new ScreenDriver();
        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) {
            // 丢弃启动过程中打开过的页面
        }
        WeixinSignActivity.start(activity);
        WeixinSignActivity sign = driver.open(WeixinSignActivity.class);
        ScreenDriver.type(sign, R.id.weixin_sign_account_name_et, "小店微信");
        ScreenDriver.type(sign, R.id.weixin_sign_partner_id_et, "1900000109");
        driver.click(sign, R.id.weixin_sign_bind_btn);
        driver.await(() -> app.dialog() != null && app.dialog().findViewById(android.R.id.message) != null
                && "绑定成功".equals(((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString()));
        app.dialog().findViewById(android.R.id.button1).performClick();
        driver.idle();
        assertTrue(sign.isFinishing());

        scanOnWeixinPage();
        app.step("等待付款", () -> true);
        assertTrue(!shown(R.id.pay_finish_fail));
        assertEquals(0, sales().size());
        assertEquals("交易成功", payFailText());
        weixinPagePng("target/screenshots/till-weixin-waiting.png");

        app.server.markPaid(PAY_CODE);
        app.step("收款成功, 单据保存", () -> sales().size() == 1);
        Manifest sale = sales().get(0);
        assertEquals("微信", sale.getManifestPayMethod());
        assertEquals(3.5, sale.calculateFinalAmount(), 0.001);
        app.step("新单", () -> amount(R.id.manifest_sum_final_amount_tv) == 0);
    }

    @Test
    public void cashSalePrintsOnPairedBluetoothPrinterWithStoreName() throws Exception {
        // 已配对的蓝牙小票打印机(Robolectric 的蓝牙为宿主)
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("小票打印机");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        // 设置 → 设备管理: 点打印机连接
        tap(R.id.main_tab_setting);
        AbsListView devices = (AbsListView) activity.findViewById(R.id.setting_device_manager_lv);
        app.step("打印机列表", () -> item(devices, R.id.device_name_tv, "小票打印机") != null);
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            if (devices.getAdapter().getItem(i) == printer) {
                devices.performItemClick(devices.getAdapter().getView(i, null, devices), i, i);
            }
        }
        app.step("打印机已连接", () -> PrinterConnectionManager.getInstance().hasConnections());
        InputStream paper = shadowOf(printer.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();

        // 现金结账: 实收 5 元
        tap(R.id.main_tab_checkout);
        cell("可乐").performClick();
        app.step("一瓶可乐", () -> Math.abs(amount(R.id.manifest_sum_final_amount_tv) - 3.5) < 0.001);
        tap(R.id.shopping_cart_functions_checkout_btn);
        View pad = activity.findViewById(R.id.fragment_cashier_desk_keyboard);
        pad.findViewById(R.id.keyboard_num_5).performClick();
        pad.findViewById(R.id.keyboard_ok_tv).performClick();
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        app.step("小票", () -> {
            try {
                while (paper.available() > 0) {
                    printed.write(paper.read());
                }
                return new String(printed.toByteArray(), "GBK").contains("谢谢惠顾");
            } catch (java.io.IOException e) {
                return false;
            }
        });
        String receipt = new String(printed.toByteArray(), "GBK");
        assertEquals(1, sales().size());
        String[] lines = receipt.split("\n");
        assertEquals("欢迎光临", lines[0].trim());
        // 店铺未命名: 与收银页顶部一样是店铺号
        assertEquals(text(R.id.fragment_shopping_cart_store_name_tv), lines[1].trim());
        assertTrue(receipt.contains("可乐"));
    }

    @Test
    public void creditSaleNeedsAMemberTypedOnThePad() throws Exception {
        Contacts member = new Contacts();
        member.setName("张三");
        member.setPhone("13800000002");
        member.setRelationships(new String[]{activity.getString(R.string.customer)});
        assertNotNull(resolver.insert(ProviderUris.ContactUris.contactsUri(pkg), ModelConverter.contactsToValues(member)));
        cell("可乐").performClick();
        app.step("一瓶可乐", () -> Math.abs(amount(R.id.manifest_sum_final_amount_tv) - 3.5) < 0.001);
        tap(R.id.shopping_cart_functions_checkout_btn);
        tap(R.id.fragment_cashier_desk_pay_credit_tv);
        View pad = activity.findViewById(R.id.fragment_credit_keyboard);

        pad.findViewById(R.id.keyboard_ok_tv).performClick();
        app.step("没有会员", () -> "请先补充会员信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, sales().size());

        typeOn(pad, "13800000002");
        app.step("会员号", () -> text(R.id.fragment_credit_vip_icon).startsWith("张"));
        pad.findViewById(R.id.keyboard_ok_tv).performClick();
        app.step("赊账保存", () -> sales().size() == 1);
        Manifest sale = sales().get(0);
        assertEquals("赊销", sale.getManifestPayMethod());
        assertEquals("张三", sale.getBuyerName());
    }

    /** 在收银台付款页的键盘上输入会员手机号。 */
    private void typeOn(View pad, String digits) {
        for (char digit : digits.toCharArray()) {
            pad.findViewById(activity.getResources().getIdentifier("keyboard_num_" + digit, "id", pkg)).performClick();
        }
    }

    @Test
    public void cardPayTakesTheMembersBalance() throws Exception {
        Contacts member = new Contacts();
        member.setName("李四");
        member.setPhone("13933334444");
        member.setRelationships(new String[]{activity.getString(R.string.customer)});
        assertNotNull(resolver.insert(ProviderUris.ContactUris.contactsUri(pkg), ModelConverter.contactsToValues(member)));
        try (Cursor cursor = resolver.query(ProviderUris.ContactUris.contactsUri(pkg), null, null, null, null)) {
            member = CursorModelParser.parseContacts(cursor).get(0);
        }
        member.cardID = "8001";
        assertEquals(1, resolver.update(ProviderUris.ContactUris.contactsUri(pkg), ModelConverter.contactsToValues(member), null, null));
        // 会员卡已充值 5 元(会员页的充值), 然后收银页开新单
        ManifestOperateService service = operate();
        service.beginCardRecharge(member, 5);
        service.setManifestNote(service.getManifestOwner());
        assertTrue(service.rechargeCard(service.getCounterParty(), service.getManifestOwner(), 5) != -1);
        service.beginManifest(1);

        cell("可乐").performClick();
        app.step("一瓶可乐", () -> Math.abs(amount(R.id.manifest_sum_final_amount_tv) - 3.5) < 0.001);
        tap(R.id.shopping_cart_functions_checkout_btn);
        tap(R.id.fragment_cashier_desk_stored_card_tv);
        View pad = activity.findViewById(R.id.fragment_stored_card_keyboard);
        typeOn(pad, "13933334444");
        app.step("卡内余额", () -> amount(R.id.fragment_stored_card_left_tv) == 5);
        pad.findViewById(R.id.keyboard_ok_tv).performClick();
        app.step("储值卡付款保存", () -> sales().size() == 1);
        Manifest sale = sales().get(0);
        assertEquals("储值卡", sale.getManifestPayMethod());
        assertEquals("李四", sale.getBuyerName());
    }
}
