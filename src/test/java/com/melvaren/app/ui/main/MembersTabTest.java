package com.melvaren.app.ui.main;

import static com.melvaren.app.ui.main.OrdersTabTest.pane;
import static com.melvaren.app.ui.main.OrdersTabTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.cashier.CashierDeskFragment;
import com.melvaren.app.ui.vip.StoredCardChargeFragment;
import com.melvaren.app.ui.vip.StoredCardManageFragment;
import com.melvaren.app.ui.vip.VipDetailFragment;
import com.melvaren.app.ui.vip.VipEditorFragment;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.CardDiscount;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.lib.modservice.provider.ProviderUris;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * 会员页签: 添加会员(先空着名字保存一次), 打开储值卡, 在收银台用数字键盘输入金额充值, 余额显示出来。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MembersTabTest {

    private StartHarness app;

    @Before
    public void setUp() throws Exception {
        app = new StartHarness();
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    private void click(Class<? extends Fragment> page, int id) {
        View view = pane(app, page).findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private double amount(Class<? extends Fragment> page, int id) {
        return ((MoneyTextView) pane(app, page).findViewById(id)).getAmount();
    }

    @Test
    public void memberAddedAndCardRechargedAtTheDesk() throws Exception {
        app.toMainView("13900000001", "pw123456");
        // 店主定的储值卡折扣规则: 充值 100 元起享 9 折
        CardDiscount tier = new CardDiscount();
        tier.amountLower = 100;
        tier.amountUpper = 10000;
        tier.discount = 0.9;
        assertNotNull(app.context.getContentResolver().insert(ProviderUris.CardDiscountUris.cardDiscountUri(app.context.getPackageName()),
                ModelConverter.cardDiscountsToValues(Collections.singletonList(tier))));

        app.activity.findViewById(R.id.main_tab_vip).performClick();
        app.step("会员页签", () -> app.currentTab() == 2 && app.screen().contains("[添加]"));
        tap(app, "添加");
        app.step("会员编辑", () -> pane(app, VipEditorFragment.class) != null);
        View editor = pane(app, VipEditorFragment.class);
        ((EditText) editor.findViewById(R.id.fragment_vip_editor_phone_et)).setText("13933334444");
        click(VipEditorFragment.class, R.id.fragment_vip_editor_save_btn);
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.fragment_vip_editor_name_tv)).setText("李四");
        click(VipEditorFragment.class, R.id.fragment_vip_editor_save_btn);
        app.step("会员列表", () -> app.screen().contains("[会员保存成功]") && app.screen().contains("[李四]"));

        tap(app, "李四");
        app.step("会员详情", () -> pane(app, VipDetailFragment.class) != null && app.screen().contains("[储值卡余额]"));
        assertTrue(app.screen().contains("[电话][13933334444]"));

        // 打开储值卡, 充值: 默认选中 200 元档
        tap(app, "储值卡");
        app.step("储值卡管理", () -> pane(app, StoredCardManageFragment.class) != null);
        click(StoredCardManageFragment.class, R.id.fragment_store_card_manage_charge_btn);
        app.step("储值卡充值", () -> pane(app, StoredCardChargeFragment.class) != null
                && amount(StoredCardChargeFragment.class, R.id.fragment_stored_card_charge_selected_amount_tv) == 200);
        // 收银台里有一直转的动画: 停住编舞者, 只在时钟走动时出帧
        ShadowChoreographer.setPaused(true);
        click(StoredCardChargeFragment.class, R.id.fragment_stored_card_charge_btn);

        // 收银台: 现金, 在数字键盘上输入收到的 200, 结账
        app.step("充值收银台", () -> pane(app, CashierDeskFragment.class) != null
                && amount(CashierDeskFragment.class, R.id.fragment_cashier_desk_should_pay_tv) > 0);
        for (int key : new int[]{R.id.keyboard_num_2, R.id.keyboard_num_0, R.id.keyboard_num_0}) {
            click(CashierDeskFragment.class, key);
        }
        assertEquals(200, amount(CashierDeskFragment.class, R.id.fragment_cashier_desk_real_pay_et), 0.001);
        app.screenshot("target/screenshots/recharge_desk.png");
        click(CashierDeskFragment.class, R.id.keyboard_ok_tv);
        app.step("充值成功", () -> "充值成功".equals(ShadowToast.getTextOfLatestToast())
                && pane(app, CashierDeskFragment.class) == null);

        // 余额随 cardBalanceUri 的变更通知刷新; Robolectric 不把它发给 cardBalanceUri/<会员> 的观察者, 再点一次会员
        tap(app, "李四");
        app.step("余额", () -> amount(VipDetailFragment.class, R.id.fragment_vip_store_card_amount_tv) == 200);
        app.screenshot("target/screenshots/member_detail.png");
    }
}
