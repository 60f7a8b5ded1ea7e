package com.melvaren.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.task.ManifestPrintTask;
import com.melvaren.app.ui.weixinreturn.ManifestDetailFragment;
import com.melvaren.app.ui.weixinreturn.WeixinReturnFragment;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.CatalogProvidersTest;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 订单页签: 收银台卖出的一单出现在订单列表, 点开看详情, 退单后库存回来。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class OrdersTabTest {

    private StartHarness app;

    @Before
    public void setUp() throws Exception {
        app = new StartHarness();
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    /** 屏幕上(或对话框里)写着 text 的控件, 像手指一样点它: 点到能响应点击的那一层。 */
    static void tap(StartHarness app, String text) throws Exception {
        View view = null;
        if (app.dialog() != null) {
            view = find(app.dialog().getWindow().getDecorView(), text);
        }
        if (view == null) {
            view = find(app.activity.getWindow().getDecorView(), text);
        }
        assertNotNull("屏幕上没有可点的 " + text + ": " + app.screen(), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // 点到能响应点击的那一层(如列表的行); 只是文字的不算
            for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
                if (target.hasOnClickListeners()) {
                    return target;
                }
            }
        }
        if (view instanceof ViewGroup) {
            // 后加的(盖在上面的)先找
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 主界面里某类页面(子 Fragment)的视图。 */
    static View pane(StartHarness app, Class<? extends Fragment> type) {
        Fragment fragment = find(app.activity.getSupportFragmentManager(), type);
        return fragment == null ? null : fragment.getView();
    }

    private static Fragment find(FragmentManager fm, Class<? extends Fragment> type) {
        for (Fragment fragment : fm.getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return fragment;
            }
            Fragment child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** 收银台绑定的单据服务。 */
    static ManifestOperateService operateService(StartHarness app) {
        final ManifestOperateService[] bound = new ManifestOperateService[1];
        app.context.bindService(ManifestOperateService.createIntent(app.context), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = ((ManifestOperateService.LocalBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return bound[0];
    }

    private double stock() {
        return CatalogProvidersTest.products(app.context.getContentResolver(), app.context.getPackageName()).get(0).getInventoryCount();
    }

    @Test
    public void saleListedOpenedAndReturnedWithStockBack() throws Exception {
        app.toMainView("13900000001", "pw123456");
        ContentResolver resolver = app.context.getContentResolver();
        String pkg = app.context.getPackageName();
        Product cola = CatalogProvidersTest.addCola(resolver, pkg);
        SKUValue red;
        try (Cursor cursor = resolver.query(Uri.parse(ProviderUris.SkuValueUris.productSkuValuesUri(pkg) + cola.getSkuUUID()), null, null, null, null)) {
            red = CursorModelParser.parseSkuValues(cursor).get(0);
        }
        double stock = stock();
        // 收银台的商品格子先显示出可乐(格子未就绪时收到单据变化会出错, 见 ProductGridFragment.updateTransactions)
        app.step("收银台商品", () -> app.screen().contains("[可乐]"));

        // 收银台: 两瓶红色可乐现金结账, 一瓶微信结账(ManifestOperatePresenter.refresh 与 SettlementPresenter 的做法)
        // 店铺已开通微信收款(微信收款账户)
        assertTrue(UserManager.getInstance(app.context).getCurrentUser().getManager().getAccountService().bindWeixinAccount("微信"));
        ManifestOperateService service = operateService(app);
        final String id = sell(service, cola, red, 2, false);
        final String wxId = sell(service, cola, red, 1, true);

        app.activity.findViewById(R.id.main_tab_manifest).performClick();
        app.step("订单列表", () -> app.screen().contains("[" + id + "]") && app.screen().contains("[" + wxId + "]"));
        assertEquals(stock - 3, stock(), 0.001);

        tap(app, id);
        app.step("订单详情", () -> pane(app, ManifestDetailFragment.class) != null
                && app.screen().contains("[单号  " + id + "]") && app.screen().contains("[退单]"));
        String detail = app.screen();
        assertTrue(detail, detail.contains("[商品总价][7.00]") && detail.contains("[实收][7.00]"));
        assertTrue(detail, detail.contains("[现金]"));
        assertEquals(View.GONE, pane(app, ManifestDetailFragment.class).findViewById(R.id.manifest_detail_erase_amount_ly).getVisibility());
        app.screenshot("target/screenshots/order_detail.png");

        tap(app, "退单");
        app.step("确认退单", () -> app.screen().contains("确认退单吗?"));
        tap(app, "确定");
        // 列表靠 manifestsUri 的变更通知刷新; Robolectric 只把通知发给同一 Uri 或其上级的观察者, 列表行不会变
        // 提示条可能被前一条提示(同步成功)排下的隐藏任务很快收起, 所以记住它出现过
        boolean[] returned = {false};
        app.step("退单成功", () -> returned[0] |= app.screen().contains("[退单成功]"));
        assertEquals(stock - 1, stock(), 0.001);

        // 微信收款的一单: 退单进入微信退款页, 盖住详情; 返回回到详情
        ShadowChoreographer.setPaused(true);
        tap(app, wxId);
        app.step("微信单详情", () -> app.screen().contains("[单号  " + wxId + "]") && app.screen().contains("[微信]"));
        tap(app, "退单");
        app.step("确认退单", () -> app.screen().contains("确认退单吗?"));
        tap(app, "确定");
        app.step("微信退款", () -> pane(app, WeixinReturnFragment.class) != null && app.screen().contains("[应退金额][3.50]"));
        app.screenshot("target/screenshots/wx_return.png");
        assertTrue(app.screen().contains("[扫描]"));
        tap(app, "返回");
        app.step("回到详情", () -> pane(app, WeixinReturnFragment.class) == null && app.screen().contains("[单号  " + wxId + "]"));
    }

    /** 收银台开单卖 count 瓶, 现金或微信账户结账, 等 ManifestPrintTask 存好。 */
    private String sell(ManifestOperateService service, Product cola, SKUValue red, int count, boolean wechat) throws Exception {
        service.beginManifest(Manifest.TYPE_SHIPMENT);
        HashMap<String, List<SKUValue>> skuMap = new HashMap<>();
        skuMap.put(red.getSkuTypeUUID(), Collections.singletonList(red));
        List<Manifest.ManifestTransaction> lines = service.buildTransactions(cola, skuMap);
        lines.get(0).setProductCount(count);
        service.setTransactions(lines);
        String id = service.getManifestId();
        service.setManifestNote(wechat ? service.getManifestCreator() : service.getManifestOwner());
        service.setCounterPartyName(service.getManifestRemark());
        new ManifestPrintTask(app.context, service).execute();
        app.step("结账 " + id, () -> !id.equals(service.getManifestId()));
        return id;
    }
}
