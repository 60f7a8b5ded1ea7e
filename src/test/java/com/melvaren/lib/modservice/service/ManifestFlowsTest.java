package com.melvaren.lib.modservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.CardDiscount;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.CounterPartyARAP;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestARAP;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import com.melvaren.lib.modservice.account.AccountSummary;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.converter.ModelConverter;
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
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 开单、收款、赊销结算、退货、储值卡和挂单, driven through ManifestOperateService the way the
 * cashier presenters and tasks drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestFlowsTest {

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
        cola = CatalogProvidersTest.addCola(resolver, pkg);
        try (Cursor cursor = resolver.query(Uri.parse(ProviderUris.SkuValueUris.productSkuValuesUri(pkg) + cola.getSkuUUID()), null, null, null, null)) {
            red = CursorModelParser.parseSkuValues(cursor).get(0);
        }
    }

    @After
    public void tearDown() {
        UserManager.release();
    }

    /** 销售单: count 红 可乐 at the sell price. */
    private void beginSale(double count) {
        service.beginManifest(Manifest.TYPE_SHIPMENT);
        // 开单界面显示单号 (ManifestInfoPresenter)
        assertFalse(service.getManifestId().isEmpty());
        service.setTransactions(redCola(count));
    }

    /** count 红 可乐 at the price the editor offers for the current manifest type. */
    private List<Manifest.ManifestTransaction> redCola(double count) {
        HashMap<String, List<SKUValue>> skuMap = new HashMap<>();
        skuMap.put(red.getSkuTypeUUID(), Collections.singletonList(red));
        List<Manifest.ManifestTransaction> lines = service.buildTransactions(cola, skuMap);
        lines.get(0).setProductCount(count);
        return lines;
    }

    /** ManifestOperatePresenter.refresh and ManifestPrintTask for a cash payment. */
    private Manifest payCash() {
        service.setManifestNote(service.getManifestOwner());
        if (service.getCounterPartyName().isEmpty()) {
            service.setCounterPartyName(service.getManifestRemark());
        }
        return service.finishManifest();
    }

    private double stock() {
        return CatalogProvidersTest.products(resolver, pkg).get(0).getInventoryCount();
    }

    private double income(String accountUuid) {
        return account(accountUuid).income;
    }

    private AccountSummary account(String accountUuid) {
        try (Cursor cursor = resolver.query(ProviderUris.ManifestUris.accountTransactionUri(pkg), null,
                "offset=?, accountUUID=?", new String[]{"0", accountUuid}, null)) {
            return CursorModelParser.parseAccountTransactionStat(cursor);
        }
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

    @Test
    public void cashSaleLowersStockAndRaisesCash() {
        beginSale(3);
        String cash = service.getManifestOwner();
        assertEquals(10.5, service.getTotalAmount(), 0.001);

        Manifest sale = payCash();

        assertNotNull(sale);
        assertEquals(12, stock(), 0.001);
        assertEquals(10.5, income(cash), 0.001);
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(ProviderUris.ManifestUris.manifestDirUri(pkg), sale.getId()), null, null, null, null)) {
            Manifest saved = CursorModelParser.parseManifests(cursor).get(0);
            assertEquals(Manifest.TYPE_SHIPMENT, saved.getType());
            assertEquals(1, saved.getManifestTransactions().length);
        }
        // 已被单据使用的商品不能删除
        assertEquals(-1003, resolver.delete(Uri.withAppendedPath(ProviderUris.ProductUris.productByUuidUri(pkg), cola.getUuid()), null, null));
    }

    @Test
    public void discountAndEraseLowerWhatTheCashAccountReceives() {
        beginSale(3);
        String cash = service.getManifestOwner();
        // 整单折扣 (setDiscount 设折扣率), then 抹零; 半分向上进: 10.50 × 0.95 = 9.975 → 9.98
        service.setDiscount(0.95);
        assertEquals(9.98, service.getTotalDiscount(), 0.001);
        service.setDiscount(0.9);
        assertEquals(9.45, service.getTotalDiscount(), 0.001);
        service.setRoundedAmount(0.45);
        assertEquals(9, service.getTotalDiscount(), 0.001);
        // 再改折扣时先前的抹零作废
        service.setDiscount(0.9);
        assertEquals(0, service.getChangeAmount(), 0.001);
        service.setRoundedAmount(0.45);

        Manifest sale = payCash();

        // 找零不入账: the cash account gets the amount due, not what the customer handed over
        assertEquals(9, income(cash), 0.001);
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(ProviderUris.ManifestUris.manifestDirUri(pkg), sale.getId()), null, null, null, null)) {
            Manifest saved = CursorModelParser.parseManifests(cursor).get(0);
            assertEquals(10.5, saved.getAmount(), 0.001);
            assertEquals(0.9, saved.getDiscount(), 0.001);
            assertEquals(0.45, saved.getEraseAmount(), 0.001);
            // 改单: 打开存好的单据, 抹零还在
            service.beginManifestFromSource(saved);
            assertEquals(0.45, service.getChangeAmount(), 0.001);
            assertEquals(9, service.getTotalDiscount(), 0.001);
        }
    }

    @Test
    public void saleBeyondStockFollowsTheBookNegativeStockSetting() {
        allowNegativeStock(false);
        beginSale(11);
        service.setManifestNote(service.getManifestOwner());
        assertNull(service.finishManifest());
        assertEquals(15, stock(), 0.001);

        // 负库存开启后同一单据可再次结账
        allowNegativeStock(true);
        assertNotNull(service.finishManifest());
        assertEquals(4, stock(), 0.001);
    }

    /** 设置界面: reads the book info, flips 允许负库存 and writes it back. */
    private void allowNegativeStock(boolean allowed) {
        Uri uri = ProviderUris.BookInfoUris.bookInfoUri(pkg);
        BookInfo info;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            info = CursorModelParser.parseBookInfo(cursor);
        }
        info.enableNegativeInventory = allowed;
        assertEquals(1, resolver.update(uri, ModelConverter.bookInfoToValues(info), null, null));
    }

    @Test
    public void emptyOrUnpaidOrderIsNotSaved() {
        service.beginManifest(Manifest.TYPE_SHIPMENT);
        service.setManifestNote(service.getManifestOwner());
        assertNull(service.finishManifest());

        beginSale(1);
        assertNull(service.finishManifest());
        assertEquals(15, stock(), 0.001);
    }

    @Test
    public void creditSaleIsReceivableUntilSettled() {
        Contacts customer = addCustomer("张三", "13911112222");
        beginSale(2);
        service.setCounterParty(customer);
        service.setManifestNote(service.getManifestStatus());
        Manifest sale = service.finishManifest();
        assertNotNull(sale);
        assertEquals(7, receivable(customer), 0.001);

        ManifestARAP debt = new ManifestARAP();
        debt.setManifestID(sale.getId());
        debt.setManifestType(sale.getType());
        service.settleARAP(1, customer.getUuid(), new ManifestARAP[]{debt});
        service.setManifestNote(service.getManifestOwner());
        assertTrue(service.finishArAp());

        assertEquals(0, receivable(customer), 0.001);
        assertEquals(7, income(service.getManifestOwner()), 0.001);
    }

    @Test
    public void creditPurchaseIsPayableUntilSettled() {
        Contacts supplier = addCustomer("批发商", "13977778888");
        service.beginManifest(Manifest.TYPE_PURCHASES);
        List<Manifest.ManifestTransaction> lines = redCola(10);
        lines.get(0).setProductPrice(2);
        service.setTransactions(lines);
        service.setCounterParty(supplier);
        service.setManifestNote(service.getManifestAddress());
        Manifest purchase = service.finishManifest();
        assertNotNull(purchase);
        assertEquals(25, stock(), 0.001);
        assertEquals(20, owed(ProviderUris.CounterPartyUris.counterPartyApUri(pkg), "apList", supplier), 0.001);
        assertEquals(0, receivable(supplier), 0.001);

        ManifestARAP debt = new ManifestARAP();
        debt.setManifestID(purchase.getId());
        debt.setManifestType(purchase.getType());
        service.settleARAP(0, supplier.getUuid(), new ManifestARAP[]{debt});
        service.setManifestNote(service.getManifestOwner());
        assertTrue(service.finishArAp());

        assertEquals(0, owed(ProviderUris.CounterPartyUris.counterPartyApUri(pkg), "apList", supplier), 0.001);
        assertEquals(20, account(service.getManifestOwner()).expense, 0.001);
    }

    private double receivable(Contacts customer) {
        return owed(ProviderUris.CounterPartyUris.counterPartyArUri(pkg), "arList", customer);
    }

    private double owed(Uri uri, String list, Contacts counterParty) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            for (CounterPartyARAP arap : JSON.parseArray(cursor.getString(cursor.getColumnIndex(list)), CounterPartyARAP.class)) {
                if (counterParty.getUuid().equals(arap.getCounterPartyUUID())) {
                    return arap.getAmount();
                }
            }
        }
        return 0;
    }

    @Test
    public void returnedSaleBringsTheStockBack() {
        beginSale(4);
        Manifest sale = payCash();
        assertEquals(11, stock(), 0.001);

        ManifestOperateService.startReturnManifest(app, sale, null);
        Robolectric.buildService(ManifestOperateService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(15, stock(), 0.001);
    }

    @Test
    public void eachWeixinReturnTakesOnlyItsOwnRefundReply() {
        assertTrue(UserManager.getInstance(app).getCurrentUser().getManager().getAccountService().bindWeixinAccount("微信"));
        List<Manifest> sales = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            beginSale(1);
            service.setManifestNote(service.getManifestCreator());
            service.setCounterPartyName(service.getManifestRemark());
            sales.add(service.finishManifest());
        }
        final List<Manifest> answered = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answered.add(intent.getParcelableExtra("extra.manifest"));
            }
        }, new IntentFilter("action.returnManifest"));

        // 两单微信收款先后退单, 第一单的退款还没回复
        ServiceController<ManifestOperateService> returns = Robolectric.buildService(ManifestOperateService.class).create();
        ManifestOperateService.startReturnManifest(app, sales.get(0), "WX1");
        ManifestOperateService.startReturnManifest(app, sales.get(1), "WX2");
        returns.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        returns.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        List<Intent> refunds = Arrays.asList(shadowOf(app).getNextStartedService(), shadowOf(app).getNextStartedService());

        // 每个退款回复只答复它自己那一单
        for (int i = 0; i < 2; i++) {
            Robolectric.buildIntentService(WxSettleService.class).create().get().onHandleIntent(refunds.get(i));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i + 1, answered.size());
            assertEquals(sales.get(i).getId(), answered.get(i).getId());
        }
    }

    @Test
    public void storedValueCardIsOpenedRechargedUsedAndRefunded() {
        CardDiscount tier = new CardDiscount();
        tier.amountLower = 100;
        tier.amountUpper = 10000;
        tier.discount = 0.9;
        assertNotNull(resolver.insert(ProviderUris.CardDiscountUris.cardDiscountUri(pkg),
                ModelConverter.cardDiscountsToValues(Collections.singletonList(tier))));
        Contacts member = addCustomer("李四", "13933334444");
        member.cardID = "8001";
        member.cardDiscount = 0.9;
        assertEquals(1, resolver.update(ProviderUris.ContactUris.contactsUri(pkg), ModelConverter.contactsToValues(member), null, null));

        service.beginCardRecharge(member, 200);
        service.setManifestNote(service.getManifestOwner());
        assertTrue(service.rechargeCard(service.getCounterParty(), service.getManifestOwner(), 200) != -1);
        assertEquals(200, cardBalance(member), 0.001);

        // 储值卡付款: the card discount applies to the order
        beginSale(2);
        service.setCounterParty(member);
        service.setDiscount(member.cardDiscount);
        service.setManifestNote(service.getManifestCategory());
        assertNotNull(service.finishManifest());
        assertEquals(200 - 6.3, cardBalance(member), 0.001);

        service.beginCardRefund(member, 193.7);
        service.setManifestNote(service.getManifestOwner());
        assertTrue(service.refundCard(service.getCounterParty(), service.getManifestOwner(), 193.7) != -1);
        assertEquals(0, cardBalance(member), 0.001);
    }

    @Test
    public void cardPayBeyondTheBalanceIsRefused() {
        Contacts member = addCustomer("赵六", "13988889999");
        service.beginCardRecharge(member, 5);
        service.setManifestNote(service.getManifestOwner());
        assertTrue(service.rechargeCard(service.getCounterParty(), service.getManifestOwner(), 5) != -1);

        beginSale(2);
        service.setCounterParty(member);
        service.setManifestNote(service.getManifestCategory());
        assertNull(service.finishManifest());

        assertEquals(5, cardBalance(member), 0.001);
        assertEquals(15, stock(), 0.001);
        ManifestCondition sales = new ManifestCondition();
        sales.manifestTypes = new int[]{Manifest.TYPE_SHIPMENT};
        assertEquals(0, page(sales).size());
    }

    private double cardBalance(Contacts member) {
        try (Cursor cursor = resolver.query(ProviderUris.ManifestUris.cardBalanceUri(pkg), null, null, null, null)) {
            for (StoredValueCardBalance balance : CursorModelParser.parseCardBalances(cursor)) {
                if (member.getUuid().equals(balance.contactsUUID)) {
                    return balance.balance;
                }
            }
        }
        return 0;
    }

    @Test
    public void heldOrderIsResumedAndFinished() {
        beginSale(1);
        String held = service.stashCurrentManifest();
        assertFalse(held.isEmpty());
        assertEquals(1, service.getPendingManifests().size());
        assertEquals(0, service.getTransactionCount());

        assertTrue(service.resumePendingManifest(held));
        assertEquals(0, service.getPendingManifests().size());
        assertNotNull(payCash());

        beginSale(1);
        String dropped = service.stashCurrentManifest();
        service.discardPendingManifest(dropped);
        assertEquals(0, service.getPendingManifests().size());
        assertEquals(14, stock(), 0.001);
    }

    @Test
    public void ordersAreListedByDateAndType() {
        beginSale(1);
        payCash();
        Contacts customer = addCustomer("王五", "13955556666");
        beginSale(1);
        service.setCounterParty(customer);
        service.setManifestNote(service.getManifestStatus());
        service.finishManifest();

        assertEquals(2, page(new ManifestCondition()).size());
        ManifestCondition sales = new ManifestCondition();
        sales.manifestTypes = new int[]{Manifest.TYPE_SHIPMENT};
        sales.paymentAccounts = new int[]{ManifestCondition.PAYMENT_CREDIT_SALE_ACCOUNT};
        assertEquals(1, page(sales).size());
        ManifestCondition tomorrow = new ManifestCondition();
        tomorrow.beginDateTime = System.currentTimeMillis() / 1000 + 86400;
        tomorrow.endDateTime = tomorrow.beginDateTime + 86400;
        assertEquals(0, page(tomorrow).size());
    }

    private List<Manifest> page(ManifestCondition condition) {
        Uri firstPage = Uri.withAppendedPath(ProviderUris.ManifestUris.manifestsUri(pkg), "0");
        try (Cursor cursor = resolver.query(firstPage, null, "condition = ?", new String[]{JSON.toJSONString(condition)}, null)) {
            return cursor.getCount() == 0 ? new ArrayList<Manifest>() : CursorModelParser.parseManifests(cursor);
        }
    }
}
