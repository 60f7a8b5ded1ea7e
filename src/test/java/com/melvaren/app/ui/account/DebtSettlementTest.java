package com.melvaren.app.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.ScreenDriver;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 结算欠款: 已经结清的欠款再结算一次, 服务拒绝(没有欠款), 界面给出失败提示并留在原处。
 */
@RunWith(RobolectricTestRunner.class)
public class DebtSettlementTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ScreenDriver screens = new ScreenDriver();

    @After
    public void tearDown() {
        UserManager.release();
    }

    private DebtSettlementActivity settleInCash(Contacts customer, Manifest debt) throws Exception {
        DebtSettlementActivity.start(screens.host(), 0, 1, customer, new ArrayList<>(Collections.singletonList(debt)));
        DebtSettlementActivity settlement = screens.open(DebtSettlementActivity.class);
        screens.click(settlement, R.id.debt_transaction_pay_btn);
        screens.click(settlement, R.id.pay_mode_cash_btn);
        return settlement;
    }

    @Test
    public void settlingAPaidDebtAgainIsRefusedWithAWord() throws Exception {
        TestBooks.signedInOwner(app);
        UserManager.getInstance(app);
        String pkg = app.getPackageName();
        ContentResolver resolver = app.getContentResolver();
        ManifestOperateService service = Robolectric.buildService(ManifestOperateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ManifestOperateService.class), service.onBind(null));

        // 张三赊账买一瓶红色可乐
        Product cola = CatalogProvidersTest.addCola(resolver, pkg);
        SKUValue red;
        try (Cursor cursor = resolver.query(Uri.parse(ProviderUris.SkuValueUris.productSkuValuesUri(pkg) + cola.getSkuUUID()), null, null, null, null)) {
            red = CursorModelParser.parseSkuValues(cursor).get(0);
        }
        Contacts customer = new Contacts();
        customer.setName("张三");
        customer.setPhone("13911112222");
        customer.setRelationships(new String[]{"客户"});
        assertNotNull(resolver.insert(ProviderUris.ContactUris.contactsUri(pkg), ModelConverter.contactsToValues(customer)));
        try (Cursor cursor = resolver.query(ProviderUris.ContactUris.contactsUri(pkg), null, null, null, null)) {
            customer = CursorModelParser.parseContacts(cursor).get(0);
        }
        service.beginManifest(Manifest.TYPE_SHIPMENT);
        HashMap<String, List<SKUValue>> skuMap = new HashMap<>();
        skuMap.put(red.getSkuTypeUUID(), Collections.singletonList(red));
        List<Manifest.ManifestTransaction> lines = service.buildTransactions(cola, skuMap);
        lines.get(0).setProductCount(1);
        service.setTransactions(lines);
        service.setCounterParty(customer);
        service.setManifestNote(service.getManifestStatus());
        Manifest debt = service.finishManifest();
        assertNotNull(debt);

        DebtSettlementActivity first = settleInCash(customer, debt);
        screens.await(first::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());

        DebtSettlementActivity again = settleInCash(customer, debt);
        screens.await(() -> "交易失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }
}
