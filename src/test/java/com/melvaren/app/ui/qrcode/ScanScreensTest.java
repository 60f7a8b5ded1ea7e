package com.melvaren.app.ui.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.ScreenDriver;
import com.melvaren.app.ui.Screenshots;
import com.melvaren.app.ui.account.CheckoutActivity;
import com.melvaren.app.ui.guidepage.GuideJoinStoreActivity;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.ui.pay.WxSettlementActivity;
import com.melvaren.app.ui.store.JoinStoreActivity;
import com.melvaren.app.ui.store.QrCodeActivity;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.CatalogProvidersTest;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.lib.modservice.service.WxSettleServiceTest;
import com.melvaren.useragent.StandIn;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import java.util.HashMap;
import java.util.List;

/**
 * 扫码界面(相机是替身, 测试自己把码交给扫描视图): 手机结账时扫顾客的微信付款码; 扫店铺二维码加入店铺, 或输入邀请码加入。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanScreensTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ScreenDriver screens = new ScreenDriver();

    /** 打开 caller 以 startActivityForResult 打开的扫码页, 相机读到 code, 扫码页把结果交回 caller。 */
    private void scan(Activity caller, String code, String screenshot) throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(ScanQRCodeActivity.class.getName(), started.getComponent().getClassName());
        ScanQRCodeActivity scanner = Robolectric.buildActivity(ScanQRCodeActivity.class, started).setup().get();
        if (screenshot != null) {
            Screenshots.save(scanner, screenshot);
        }
        ((ZBarScannerView) scanner.findViewById(R.id.scan_qr_code_scanner)).scan(code);
        screens.await(scanner::isFinishing);
        shadowOf(caller).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void weixinPayCodeScannedAtCheckoutIsPaidOnceThePayerPays() throws Exception {
        // 本店绑定微信商户号(替身服务器在测试允许后接受)
        standIn.owner(app, "13900000031");
        assertTrue(WxSettleServiceTest.bindAllowedMerchant(standIn, app));
        ManifestOperateService service = Robolectric.buildService(ManifestOperateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ManifestOperateService.class), service.onBind(null));
        Product cola = CatalogProvidersTest.addCola(app.getContentResolver(), app.getPackageName());
        service.beginManifest(Manifest.TYPE_SHIPMENT);
        List<Manifest.ManifestTransaction> lines = service.buildTransactions(cola, new HashMap<>());
        lines.get(0).setProductCount(2);
        service.setTransactions(lines);

        CheckoutActivity.start(screens.host());
        CheckoutActivity checkout = screens.open(CheckoutActivity.class);
        screens.click(checkout, R.id.pay_mode_weixin_btn);
        String payCode = "130000000000000031";
        scan(checkout, payCode, "scan_weixin_pay_code");

        // 付款码交给微信结算页: 收款中, 没有重试和取消
        WxSettlementActivity settlement = screens.open(WxSettlementActivity.class);
        screens.await(() -> "收款中,请稍等...".equals(ScreenDriver.text(settlement, R.id.weixin_settlement_result_title_tv)));
        assertEquals(View.GONE, settlement.findViewById(R.id.weixin_settlement_bottom_ly).getVisibility());
        Screenshots.save(settlement, "weixin_settlement_paying");
        Thread.sleep(1500);
        screens.idle();
        assertFalse(settlement.isFinishing());

        // 顾客付款后收款成功, 单据保存, 结算页和结账页关闭
        standIn.server.markPaid(payCode);
        screens.await(settlement::isFinishing);
        assertEquals("收款成功", ScreenDriver.text(settlement, R.id.weixin_settlement_result_title_tv));
        assertTrue(checkout.isFinishing());
        try (Cursor cursor = app.getContentResolver().query(ProviderUris.ManifestUris.manifestsUri(app.getPackageName()), null, null, null, null)) {
            List<Manifest> manifests = CursorModelParser.parseManifests(cursor);
            assertEquals(1, manifests.size());
            assertEquals(7, manifests.get(0).getAmount(), 0.001);
            assertEquals("微信", manifests.get(0).getManifestPayMethod());
        }
    }

    @Test
    public void storeQrScannedOnJoinStoreJoinsTheStore() throws Exception {
        SyncUserAgent owner = standIn.owner(app, "13900000032");
        String bookId = owner.getCurrentBookId();

        // 店主打开店铺二维码
        Intent qrIntent = new Intent(app, QrCodeActivity.class).putExtra("key_value_store_name", "街角小店");
        QrCodeActivity qrScreen = Robolectric.buildActivity(QrCodeActivity.class, qrIntent).setup().get();
        screens.idle();
        assertEquals("店铺二维码", ScreenDriver.text(qrScreen, R.id.title_tv));
        String storeQr = qrScreen.getSupportFragmentManager().findFragmentById(R.id.encode_fragment)
                .getArguments().getString("extra.qrCode");
        Screenshots.save(qrScreen, "store_qr_code");

        // "加入小店"页扫到的码交回打开它的页面
        Activity opener = screens.host();
        opener.startActivityForResult(new Intent(opener, JoinStoreActivity.class), 7);
        JoinStoreActivity joinPage = Robolectric.buildActivity(JoinStoreActivity.class,
                shadowOf(opener).getNextStartedActivityForResult().intent).setup().get();
        screens.click(joinPage, R.id.activity_join_store_btn);
        scan(joinPage, storeQr, null);
        assertTrue(joinPage.isFinishing());
        assertEquals(storeQr, shadowOf(joinPage).getResultIntent().getStringExtra("extra.qrCode"));
        Screenshots.save(joinPage, "join_store");

        // 店员在本机登录自己的账号, 在"加入小店"扫码
        String clerkId = standIn.account("13900000033", "secret3").getUserId();
        assertTrue(UserManager.getInstance(app).login("13900000033", "secret3").isSuccess());
        GuideJoinStoreActivity.launch(screens.host());
        GuideJoinStoreActivity join = screens.open(GuideJoinStoreActivity.class);
        Screenshots.save(join, "guide_join_store");
        screens.click(join, R.id.guide_scan_code_bt);
        scan(join, storeQr, null);

        screens.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        SyncUserAgent clerk = (SyncUserAgent) UserManager.getInstance(app).getCurrentUser();
        assertEquals(clerkId, clerk.getUserInfo().getUserId());
        assertEquals(bookId, clerk.getCurrentBookId());
    }

    @Test
    public void inviteCodeTypedOnJoinStoreJoinsTheStore() throws Exception {
        SyncUserAgent owner = standIn.owner(app, "13900000034");
        assertTrue(owner.inviteMember("13900000035"));
        String inviteCode = standIn.server.smsCode("13900000035");

        // 店员登录后在"加入小店"输入短信里的邀请码, 点下一步
        String clerkId = standIn.account("13900000035", "secret5").getUserId();
        assertTrue(UserManager.getInstance(app).login("13900000035", "secret5").isSuccess());
        GuideJoinStoreActivity.launch(screens.host());
        GuideJoinStoreActivity join = screens.open(GuideJoinStoreActivity.class);
        ScreenDriver.type(join, R.id.guide_invite_et, inviteCode);
        screens.click(join, R.id.guide_invite_next_ib);

        screens.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        SyncUserAgent clerk = (SyncUserAgent) UserManager.getInstance(app).getCurrentUser();
        assertEquals(clerkId, clerk.getUserInfo().getUserId());
        assertEquals(owner.getCurrentBookId(), clerk.getCurrentBookId());
    }
}
