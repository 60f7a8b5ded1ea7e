package com.melvaren.app.ui.user;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.ScreenDriver;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.CatalogProvidersTest;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 店铺设置 → 数据初始化: 输入登录密码, 点标题栏上的 完成, 确认后清空除商品单位外的数据。
 */
@RunWith(RobolectricTestRunner.class)
public class StoreSettingScreensTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    private final ScreenDriver screens = new ScreenDriver();

    private int units() {
        try (Cursor cursor = app.getContentResolver().query(ProviderUris.UnitUris.unitsUri(pkg), null, null, null, null)) {
            return CursorModelParser.parseUnits(cursor).size();
        }
    }

    @Test
    public void clearDataAfterThePasswordKeepsOnlyUnits() throws Exception {
        standIn.owner(app, "13900000041").refreshUserInfo();   // 注册的店主(密码 secret1), 资料里有手机号
        CatalogProvidersTest.addCola(app.getContentResolver(), pkg);

        screens.host().startActivity(new Intent(app, SettingActivity.class));
        SettingActivity settings = screens.open(SettingActivity.class);
        screens.click(settings, R.id.activity_safe_center_init_data_ly);
        ClearDataActivity clear = screens.open(ClearDataActivity.class);
        EditText password = clear.findViewById(R.id.input_password_et);
        assertEquals("请输入登录密码", password.getHint().toString());

        // 密码错误: 提示并清空输入
        password.setText("wrong99");
        screens.tapMenu(clear, "完成");
        screens.await(() -> "密码输入错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", password.getText().toString());

        password.setText("secret1");
        screens.tapMenu(clear, "完成");
        screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // 确认框: 代码把 确定 设为 negative 按钮
        assertEquals("确定", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        screens.await(clear::isFinishing);

        assertEquals("清除数据成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, CatalogProvidersTest.products(app.getContentResolver(), pkg).size());
        assertEquals(1, units());
    }
}
