package com.melvaren.app.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.MoreSettingActivity;
import com.melvaren.app.ui.ScreenDriver;
import com.melvaren.app.ui.devices.DeviceManageActivity;
import com.melvaren.app.ui.devices.DeviceManageSettingActivity;
import com.melvaren.app.ui.manifest.ManifestDetailActivity;
import com.melvaren.app.ui.pay.CashPayActivity;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.CounterPartyARAP;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 手机版的单据界面, 各自用自己的 start 方法启动, 账本是已登录店主的账本.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    private ContentResolver resolver;
    private ManifestOperateService service;
    private Product cola;
    private SKUValue red;

    @Before
    public void setUp() {
        TestBooks.signedInOwner(app);
        UserManager.getInstance(app);
        resolver = app.getContentResolver();
        service = Robolectric.buildService(ManifestOperateService.class).create().get();
        // 界面绑定的就是这个服务
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ManifestOperateService.class), service.onBind(null));
        cola = CatalogProvidersTest.addCola(resolver, pkg);
        try (Cursor cursor = resolver.query(android.net.Uri.parse(ProviderUris.SkuValueUris.productSkuValuesUri(pkg) + cola.getSkuUUID()), null, null, null, null)) {
            red = CursorModelParser.parseSkuValues(cursor).get(0);
        }
    }

    @After
    public void tearDown() {
        UserManager.release();
    }

    /** Lets loaders and background tasks finish and their results reach the main thread. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void beginSale(double count) {
        service.beginManifest(Manifest.TYPE_SHIPMENT);
        HashMap<String, List<SKUValue>> skuMap = new HashMap<>();
        skuMap.put(red.getSkuTypeUUID(), Collections.singletonList(red));
        List<Manifest.ManifestTransaction> lines = service.buildTransactions(cola, skuMap);
        lines.get(0).setProductCount(count);
        service.setTransactions(lines);
    }

    private Contacts addCustomer(String name, String phone) {
        Contacts customer = new Contacts();
        customer.setName(name);
        customer.setPhone(phone);
        customer.setRelationships(new String[]{"客户"});
        assertNotNull(resolver.insert(ProviderUris.ContactUris.contactsUri(pkg), ModelConverter.contactsToValues(customer)));
        try (Cursor cursor = resolver.query(ProviderUris.ContactUris.contactsUri(pkg), null, null, null, null)) {
            for (Contacts c : CursorModelParser.parseContacts(cursor)) {
                if (name.equals(c.getName())) {
                    return c;
                }
            }
        }
        throw new AssertionError("contact not saved");
    }

    private double receivable(Contacts customer) {
        try (Cursor cursor = resolver.query(ProviderUris.CounterPartyUris.counterPartyArUri(pkg), null, null, null, null)) {
            cursor.moveToFirst();
            for (CounterPartyARAP arap : JSON.parseArray(cursor.getString(cursor.getColumnIndex("arList")), CounterPartyARAP.class)) {
                if (customer.getUuid().equals(arap.getCounterPartyUUID())) {
                    return arap.getAmount();
                }
            }
        }
        return 0;
    }

    private <T extends Activity> T startNext(Class<T> type, Intent intent) throws InterruptedException {
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    @Test
    public void creditSaleListedAsReceivableAndSettledInCash() throws Exception {
        Contacts customer = addCustomer("张三", "13911112222");
        beginSale(2);
        service.setCounterParty(customer);
        service.setManifestNote(service.getManifestStatus());
        assertNotNull(service.finishManifest());
        assertEquals(7, receivable(customer), 0.001);

        // 应收款列表
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DebtListActivity.start(host, 1);
        DebtListActivity list = startNext(DebtListActivity.class, shadowOf(host).getNextStartedActivity());
        ListView listView = (ListView) list.findViewById(R.id.account_debt_lv);
        assertEquals(View.VISIBLE, listView.getVisibility());
        assertEquals(2, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("张三/13911112222", ((TextView) row.findViewById(R.id.debt_item_name_tv)).getText().toString());
        assertEquals(7, ((MoneyTextView) row.findViewById(R.id.debt_item_amount_tv)).getAmount(), 0.001);

        // 选中往来对象 → 欠款明细
        listView.performItemClick(row, 1, 1);
        Intent detailIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        DebtDetailActivity detail = startNext(DebtDetailActivity.class, detailIntent);
        detail.findViewById(R.id.debt_detail_settle_btn).performClick();

        // 收款: 选现金
        Intent settleIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        DebtSettlementActivity settlement = startNext(DebtSettlementActivity.class, settleIntent);
        assertEquals(7, ((MoneyTextView) settlement.findViewById(R.id.debt_info_amount_tv)).getAmount(), 0.001);
        settlement.findViewById(R.id.debt_transaction_pay_btn).performClick();
        settle();
        settlement.findViewById(R.id.pay_mode_cash_btn).performClick();
        settle();
        assertTrue(settlement.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settlement).getResultCode());
        assertEquals(0, receivable(customer), 0.001);

        // 结果交回明细, 明细交回列表: 列表清空
        shadowOf(detail).receiveResult(settleIntent, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
        shadowOf(list).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(View.GONE, listView.getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.account_debt_no_record_ll).getVisibility());
    }

    @Test
    public void cashSaleCheckedOutAndShownInDetail() throws Exception {
        beginSale(2);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // 结账: 选现金
        CheckoutActivity.start(host);
        CheckoutActivity checkout = startNext(CheckoutActivity.class, shadowOf(host).getNextStartedActivity());
        assertEquals(7, ((MoneyTextView) checkout.findViewById(R.id.checkout_amount_tv)).getAmount(), 0.001);
        checkout.findViewById(R.id.pay_mode_cash_btn).performClick();

        // 现金收银: 收 20, 找零 13, 确定保存
        CashPayActivity cash = startNext(CashPayActivity.class, shadowOf(checkout).getNextStartedActivity());
        assertEquals("应收金额", ((TextView) cash.findViewById(R.id.pay_cash_cost_title_tv)).getText().toString());
        assertEquals(7, ((MoneyTextView) cash.findViewById(R.id.pay_cash_cost_tv)).getAmount(), 0.001);
        ((MoneyTextView) cash.findViewById(R.id.pay_cash_pay_tv)).setAmount(20);
        assertEquals(13, ((MoneyTextView) cash.findViewById(R.id.pay_cash_change_tv)).getAmount(), 0.001);
        cash.findViewById(R.id.keyboard_ok_tv).performClick();
        settle();
        assertTrue(cash.isFinishing());
        assertTrue(checkout.isFinishing());

        Manifest sale;
        try (Cursor cursor = resolver.query(ProviderUris.ManifestUris.manifestsUri(pkg), null, null, null, null)) {
            List<Manifest> manifests = CursorModelParser.parseManifests(cursor);
            assertEquals(1, manifests.size());
            sale = manifests.get(0);
        }

        // 货单详情
        Intent intent = new Intent(app, ManifestDetailActivity.class);
        intent.putExtra("manifestId", sale.getId());
        intent.putExtra("manifestType", sale.getType());
        ManifestDetailActivity detail = Robolectric.buildActivity(ManifestDetailActivity.class, intent).setup().get();
        settle();
        assertEquals(7, ((MoneyTextView) detail.findViewById(R.id.manifest_detail_total_cost_tv)).getAmount(), 0.001);
        assertEquals("可乐×2", ((TextView) detail.findViewById(R.id.manifest_detail_remark_tv)).getText().toString());
        ListView lines = (ListView) detail.findViewById(R.id.manifest_detail_product_lv);
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("可乐", ((TextView) line.findViewById(R.id.manifest_product_name_tv)).getText().toString());

        // 基础设置 → 设备 → 标题栏上的 设置: 关掉 清单详情可打印, 详情页标题栏上的 打印 就不再打印
        ScreenDriver screens = new ScreenDriver();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MoreSettingActivity more = Robolectric.buildActivity(MoreSettingActivity.class, new Intent(app, MoreSettingActivity.class)).setup().get();
        screens.click(more, R.id.more_settings_device_ly);
        DeviceManageActivity devices = screens.open(DeviceManageActivity.class);
        screens.tapMenu(devices, "设置");
        DeviceManageSettingActivity options = screens.open(DeviceManageSettingActivity.class);
        assertTrue(((CheckBox) options.findViewById(R.id.device_manifest_detail_cb)).isChecked());
        screens.click(options, R.id.device_manifest_detail_cb);
        screens.tapMenu(detail, "打印");
        assertEquals("货单详情已被设备为不可打印", ShadowToast.getTextOfLatestToast());
    }
}
