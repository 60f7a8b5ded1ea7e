package com.melvaren.lib.modservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.melvaren.lib.modcore.BookInfoService;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.useragent.StandIn;
import com.melvaren.useragent.SyncUserAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * 微信付款码收款: a store takes WeChat pay only once a merchant is bound to it (the stand-in allows the bind only
 * after the test's allowBind); the pay stays unpaid (the service keeps polling) until the test marks the code paid.
 */
@RunWith(RobolectricTestRunner.class)
public class WxSettleServiceTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent pay() {
        return new Intent(app, WxSettleService.class).setAction("action.wxPay")
                .putExtra("extra.qrCode", "130000000000000001").putExtra("extra.manifestId", "M-1")
                .putExtra("extra.amount", 19.99);
    }

    private Intent bind(WxSettleService service, String mchId) {
        Intent intent = new Intent(app, WxSettleService.class).setAction("action.bindWx")
                .putExtra("extra.accountName", "小店微信").putExtra("extra.mchId", mchId);
        service.onHandleIntent(intent);
        return intent;
    }

    /** 为登录的店铺绑定测试允许的商户号后的收款服务。 */
    private WxSettleService boundService() {
        WxSettleService service = Robolectric.buildIntentService(WxSettleService.class).create().get();
        standIn.server.allowBind("1900000109");
        bind(service, "1900000109");
        return service;
    }

    /** 在自己的线程里收款, 好让测试在等待期间改变付款状态。 */
    private static Thread startPay(WxSettleService service, Intent intent) {
        Thread pay = new Thread(() -> service.onHandleIntent(intent));
        pay.start();
        return pay;
    }

    /** 经 action.bindWx 为登录的店铺绑定测试允许的商户号, 返回是否绑定成功。 */
    public static boolean bindAllowedMerchant(StandIn standIn, Application app) {
        standIn.server.allowBind("1900000109");
        Intent intent = new Intent(app, WxSettleService.class).setAction("action.bindWx")
                .putExtra("extra.accountName", "小店微信").putExtra("extra.mchId", "1900000109");
        Robolectric.buildIntentService(WxSettleService.class).create().get().onHandleIntent(intent);
        return intent.getBooleanExtra("extra.result", false);
    }

    @Test
    public void unboundStoreIsRefusedAndBindNeedsTheServersConsent() {
        SyncUserAgent owner = standIn.owner(app, "13900000001");
        WxSettleService service = Robolectric.buildIntentService(WxSettleService.class).create().get();

        Intent intent = pay();
        service.onHandleIntent(intent);
        assertFalse(intent.getBooleanExtra("extra.result", true));
        assertEquals("店铺未绑定微信支付商户号", intent.getStringExtra("extra.resultDesc"));

        intent = bind(service, "1900000109");
        assertFalse(intent.getBooleanExtra("extra.result", true));
        assertEquals("替身服务器不提供微信支付开通", intent.getStringExtra("extra.resultDesc"));
        assertFalse(owner.getManager().getAccountService().isWeiXinPayEnabled());

        standIn.server.allowBind("1900000109");
        assertTrue(bind(service, "1900000109").getBooleanExtra("extra.result", false));
        assertTrue(owner.getManager().getAccountService().isWeiXinPayEnabled());
    }

    @Test
    public void payWaitsUntilThePayerHasPaid() throws Exception {
        BookInfoService bookInfoService = standIn.owner(app, "13900000001").getManager().getBookInfoService();
        BookInfo bookInfo = bookInfoService.getBookInfo();
        bookInfo.setBookName("街角小店");
        bookInfoService.editBookInfo(bookInfo);

        WxSettleService service = boundService();
        Intent intent = pay();
        Thread pay = startPay(service, intent);

        pay.join(3000);
        assertTrue("未付款时一直等待", pay.isAlive());
        assertFalse(intent.hasExtra("extra.result"));

        standIn.server.markPaid("130000000000000001");
        pay.join(10000);
        assertFalse(pay.isAlive());
        assertTrue(intent.getBooleanExtra("extra.result", false));
        assertEquals("收款成功", intent.getStringExtra("extra.resultDesc"));
    }

    @Test
    public void payNeverConfirmedEndsAfterAMinuteOrWhenInterrupted() throws Exception {
        standIn.owner(app, "13900000001");
        WxSettleService service = boundService();

        // 对方一直不确认: 一分钟后不再等, 报收款失败
        Intent intent = pay();
        Thread pay = startPay(service, intent);
        for (int i = 0; i < 50 && pay.isAlive(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
            pay.join(200);
        }
        assertFalse("一直等待对方确认", pay.isAlive());
        assertFalse(intent.getBooleanExtra("extra.result", true));
        assertEquals("收款异常,请稍候再试", intent.getStringExtra("extra.resultDesc"));

        // 等待中收款线程被中断: 同样结束并报失败
        Intent interrupted = pay();
        pay = startPay(service, interrupted);
        for (int i = 0; i < 50 && pay.isAlive(); i++) {
            pay.interrupt();
            pay.join(200);
        }
        assertFalse("中断后仍在等待", pay.isAlive());
        assertFalse(interrupted.getBooleanExtra("extra.result", true));
    }
}
