package com.melvaren.app.ui.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melvaren.app.application.AppPrefs;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.main.StartHarness;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.CatalogProvidersTest;
import com.melvaren.lib.modservice.provider.ProviderUris;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 收银页(主界面页签 收银)像店员一样用: 点商品格子、分类, 扫码枪, 折扣、抹零, 收银台现金结账。
 * 点击都是按视图在屏幕上的位置发出的触摸; 截图在 target/screenshots/till*.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TillScreenTest {

    private static final String COLA_BARCODE = "6901234567892";

    private StartHarness app;

    @Before
    public void setUp() throws Exception {
        // 微信收款页的扫码动画一直重复: 帧只随测试推进的时间出, 不自己推进时钟
        ShadowChoreographer.setPaused(true);
        app = new StartHarness();
        // 商品以小格子显示(显示方式存在设置里, 另一个测试会切成大格子)
        AppPrefs.setProductDisplayBig(false);
        app.toMainView("13900000011", "pw123456");
        addCatalog();
        app.step("商品上架", () -> cell("可乐") != null && cell("面包") != null);
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    /** 店里的商品: 可乐 13.50(分类 饮料, 有条码), 面包 8.00(无分类)。同 ProductAddActivity 的写法。 */
    private void addCatalog() {
        ContentResolver resolver = app.activity.getContentResolver();
        String pkg = app.activity.getPackageName();
        String unitUuid = CatalogProvidersTest.addUnit(resolver, pkg, "个");
        String categoryUuid = CatalogProvidersTest.addCategory(resolver, pkg, "饮料");
        addProduct(resolver, pkg, "可乐", 13.5, unitUuid, categoryUuid, "饮料", COLA_BARCODE);
        addProduct(resolver, pkg, "面包", 8, unitUuid, "", "", "");
    }

    private static void addProduct(ContentResolver resolver, String pkg, String name, double price, String unitUuid,
                                   String categoryUuid, String categoryName, String barcode) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("sellPrice", price);
        values.put("unit", "个");
        values.put("unitUUID", unitUuid);
        values.put("categoryUUID", categoryUuid);
        values.put("categoryPath", categoryName);
        values.put("productBarCode", barcode);
        values.put("beginningInventoryInfoList", "[]");
        assertNotNull(resolver.insert(ProviderUris.ProductUris.productsUri(pkg), values));
    }

    @Test
    public void twoProductsSoldInCashWithChange() throws Exception {
        // 分类: 饮料 只有可乐, 全部 有两种商品
        tap(text(right(), "饮料"));
        app.step("分类 饮料", () -> cell("可乐") != null && cell("面包") == null);
        tap(text(right(), "全部"));
        app.step("分类 全部", () -> cell("可乐") != null && cell("面包") != null);

        // 可乐两件, 面包一件: 27 + 8 = 35
        tap(cell("可乐"));
        tap(cell("可乐"));
        tap(cell("面包"));
        app.step("购物车合计", () -> amount(R.id.manifest_sum_final_amount_tv) == 35);
        assertTrue(app.screen().contains("x2"));
        app.screenshot("target/screenshots/till.png");

        // 结账: 收银台现金页, 应收 35
        tap(app.activity.findViewById(R.id.shopping_cart_functions_checkout_btn));
        app.step("收银台", () -> shown(R.id.fragment_cashier_desk_should_pay_tv) && amount(R.id.fragment_cashier_desk_should_pay_tv) == 35);
        assertEquals("收银台", ((TextView) app.activity.findViewById(R.id.common_backable_fragment_title_tv)).getText().toString());
        assertTrue(app.activity.findViewById(R.id.fragment_cashier_desk_cash_pay).isSelected());
        View pad = app.activity.findViewById(R.id.fragment_cashier_desk_keyboard);

        // 实收 30 不够: 不结账, 实收填成应收
        tap(text(pad, "3"));
        tap(text(pad, "0"));
        assertEquals(30, amount(R.id.fragment_cashier_desk_real_pay_et), 0.001);
        tap(text(pad, "结账"));
        app.step("实收不足", () -> amount(R.id.fragment_cashier_desk_real_pay_et) == 35);
        assertEquals(0, sales().size());

        // 清除后实收 50: 找零 15, 结账
        tap(text(pad, "清除"));
        tap(text(pad, "5"));
        tap(text(pad, "0"));
        app.step("找零", () -> amount(R.id.fragment_cashier_desk_give_change_tv) == 15);
        app.screenshot("target/screenshots/till_desk.png");
        tap(text(pad, "结账"));
        app.step("交易成功", () -> app.screen().contains("交易成功") && sales().size() == 1);

        Manifest sale = sales().get(0);
        assertEquals(Manifest.TYPE_SHIPMENT, sale.getType());
        assertEquals(35, sale.getAmount(), 0.001);
        assertEquals(2, sale.getManifestTransactions().length);
        // 新的一单: 收银台关了, 购物车空
        app.step("新的一单", () -> !shown(R.id.fragment_cashier_desk_should_pay_tv) && amount(R.id.manifest_sum_final_amount_tv) == 0);
    }

    @Test
    public void scannerDiscountEraseAndCheckoutToggle() throws Exception {
        // 扫码枪: 认识的条码加一件, 不认识的提示
        for (int i = 0; i < 3; i++) {
            scan(COLA_BARCODE);
            final int count = i + 1;
            app.step("扫码 " + count, () -> amount(R.id.manifest_sum_final_amount_tv) == 13.5 * count);
        }
        scan("123");
        app.step("未知条码", () -> app.screen().contains("未搜索到商品"));

        // 8折: 40.50 打八折是 32.40, 没有抹零
        tap(app.activity.findViewById(R.id.shopping_cart_functions_discount_btn));
        app.step("折扣键盘", () -> shown(R.id.fragment_discount_keyboard_view));
        View pad = app.activity.findViewById(R.id.fragment_discount_keyboard_view);
        tap(text(pad, "8"));
        app.step("折扣金额", () -> amount(R.id.fragment_discount_keyboard_discount_amount_tv) == 8.1);
        app.screenshot("target/screenshots/till_discount.png");
        tap(text(pad, "确定"));
        app.step("打折后", () -> amount(R.id.manifest_sum_final_amount_tv) == 32.4 && !shown(R.id.fragment_discount_keyboard_view));
        assertEquals("(8折)", ((TextView) app.activity.findViewById(R.id.manifest_sum_discount_tv)).getText().toString());
        assertEquals(View.INVISIBLE, app.activity.findViewById(R.id.manifest_sum_erase_delete_btn).getVisibility());

        // 抹零: 抹角 0.40, 应付 32
        tap(app.activity.findViewById(R.id.shopping_cart_functions_erase_change_btn));
        app.step("抹零键盘", () -> shown(R.id.fragment_keyboard_erase_view));
        tap(text(app.activity.findViewById(R.id.keyboard_top_func_fl), "角"));
        assertEquals(0.4, amount(R.id.fragment_keyboard_erase_tv), 0.001);
        app.screenshot("target/screenshots/till_erase.png");
        tap(text(app.activity.findViewById(R.id.fragment_keyboard_erase_view), "确定"));
        app.step("抹零后", () -> amount(R.id.manifest_sum_final_amount_tv) == 32 && !shown(R.id.fragment_keyboard_erase_view));
        assertTrue(shown(R.id.manifest_sum_erase_delete_btn));

        // 结账 开关收银台
        tap(app.activity.findViewById(R.id.shopping_cart_functions_checkout_btn));
        app.step("收银台", () -> shown(R.id.fragment_cashier_desk_vp) && amount(R.id.fragment_cashier_desk_should_pay_tv) == 32);
        // 其余三种支付方式的页面
        int[] pages = {R.id.fragment_cashier_desk_weixin_pay, R.id.fragment_cashier_desk_pay_credit_tv, R.id.fragment_cashier_desk_stored_card_tv};
        String[] names = {"weixin", "credit", "card"};
        for (int i = 0; i < pages.length; i++) {
            tap(app.activity.findViewById(pages[i]));
            assertTrue(app.activity.findViewById(pages[i]).isSelected());
            app.screenshot("target/screenshots/till_desk_" + names[i] + ".png");
        }
        tap(app.activity.findViewById(R.id.shopping_cart_functions_checkout_btn));
        app.step("收银台关闭", () -> !shown(R.id.fragment_cashier_desk_vp) && cell("可乐") != null);
        assertEquals(0, sales().size());

        // 大格子: 点面包的数量打开数量键盘, 改成 5
        tap(app.activity.findViewById(R.id.product_list_display_type_view));
        app.step("大格子", () -> shown(R.id.number_editor_count_tv));
        tap(app.activity.findViewById(R.id.number_editor_count_tv));
        app.step("数量键盘", () -> shown(R.id.fragment_keyboard_view));
        assertEquals("面包", ((TextView) app.activity.findViewById(R.id.fragment_keyboard_title_tv)).getText().toString());
        app.screenshot("target/screenshots/till_count.png");
        View countPad = app.activity.findViewById(R.id.fragment_keyboard_view);
        tap(text(countPad, "5"));
        tap(text(countPad, "确定"));
        app.step("数量 5", () -> !shown(R.id.fragment_keyboard_view) && app.screen().contains("x5"));
        app.screenshot("target/screenshots/till_big.png");

        // 购物车里点一行: 商品编辑, 返回
        tap(text(app.activity.findViewById(R.id.fragment_checkout_left_fragment), "可乐"));
        app.step("商品编辑", () -> shown(R.id.product_editor_ok_btn));
        assertEquals("可乐", ((TextView) app.activity.findViewById(R.id.product_editor_name_tv)).getText().toString());
        app.screenshot("target/screenshots/till_editor.png");
        // 单价 0.55: 小数点后第二位接在后面, 不把 0.5 换掉
        tap(app.activity.findViewById(R.id.product_editor_sell_price_tv));
        View pricePad = app.activity.findViewById(R.id.product_editor_keyboard);
        tap(text(pricePad, "清空"));
        tap(text(pricePad, "."));
        tap(text(pricePad, "5"));
        tap(text(pricePad, "5"));
        assertEquals("0.55", ((TextView) app.activity.findViewById(R.id.product_editor_sell_price_tv)).getText().toString());
        tap(app.activity.findViewById(R.id.common_backable_fragment_title_left_btn));
        app.step("商品编辑关闭", () -> !shown(R.id.product_editor_ok_btn));

        // 29折: 0.29 × 100 算出 28.99…, 显示的还是 29折
        tap(app.activity.findViewById(R.id.shopping_cart_functions_discount_btn));
        app.step("折扣键盘 29", () -> shown(R.id.fragment_discount_keyboard_view));
        pad = app.activity.findViewById(R.id.fragment_discount_keyboard_view);
        tap(text(pad, "2"));
        tap(text(pad, "9"));
        tap(text(pad, "确定"));
        app.step("29折", () -> "(29折)".equals(((TextView) app.activity.findViewById(R.id.manifest_sum_discount_tv)).getText().toString()));
    }

    // ---- 屏幕上的操作 ----

    /** 像手指一样点在视图中央: 触摸事件从窗口发下去, 被挡住或没有大小的视图点不到。 */
    private void tap(View view) throws Exception {
        assertNotNull(view);
        assertTrue("看不见: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        app.activity.dispatchTouchEvent(down);
        app.activity.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** 扫码枪: 每个字符一个按键, 回车结束。 */
    private void scan(String barcode) throws Exception {
        for (char c : barcode.toCharArray()) {
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private View right() {
        return app.activity.findViewById(R.id.fragment_checkout_right_fragment);
    }

    /** 商品网格里写着这个名字的格子(看得见的)。 */
    private View cell(String name) {
        View grid = right().findViewById(R.id.product_list_fragment);
        return grid == null ? null : text(grid, name);
    }

    private boolean shown(int id) {
        View view = app.activity.findViewById(id);
        return view != null && view.isShown() && view.getHeight() > 0;
    }

    private double amount(int id) {
        return ((MoneyTextView) app.activity.findViewById(id)).getAmount();
    }

    private static TextView text(View view, String text) {
        if (view == null || !view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<Manifest> sales() {
        ManifestCondition condition = new ManifestCondition();
        Uri firstPage = Uri.withAppendedPath(ProviderUris.ManifestUris.manifestsUri(app.activity.getPackageName()), "0");
        try (Cursor cursor = app.activity.getContentResolver().query(firstPage, null, "condition = ?",
                new String[]{JSON.toJSONString(condition)}, null)) {
            return cursor == null || cursor.getCount() == 0 ? new ArrayList<Manifest>() : CursorModelParser.parseManifests(cursor);
        }
    }
}
