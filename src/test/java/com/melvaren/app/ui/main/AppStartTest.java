package com.melvaren.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.useragent.SyncUserAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动命令兼启动链测试: 收银机从启动到主界面(设备注册、店主扫码授权、店员登录、数据升级、四个页签),
 * 每一步打印屏幕上的文字, 主界面存为 target/screenshots/main.png。
 * 运行: mvn -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AppStartTest {

    private static final String PHONE = "13900000001";
    private static final String PASSWORD = "pw123456";

    private StartHarness app;
    private SyncUserAgent owner;

    @Before
    public void setUp() throws Exception {
        app = new StartHarness();
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    /** 从启动到主界面: 注册 → 店主扫码授权 → 店员扫码登录 → 主界面(四个页签)。 */
    private void startToMainView() throws Exception {
        owner = app.owner(PHONE, PASSWORD);
        app.launch();
        app.step("设备注册, 店铺列表, 设备授权二维码", () -> app.tips().startsWith("示例终端尚未激活") && app.qrAwaited());
        assertEquals(1, owner.exitBook(app.scanQrCode()));     // 店主用手机扫码授权这台设备(authorizeMachine)
        app.step("授权完成, 店员登录二维码", () -> app.tips().contains("扫码登录") && app.qrAwaited());
        assertEquals(1, owner.deleteBook(app.scanQrCode()));   // 店长用手机扫码登录这台设备(loginMachine)
        app.step("数据升级, 角色, 主界面", app::mainViewShown);
    }

    @Test
    public void launchToMainView() throws Exception {
        startToMainView();
        String[] tabs = {"收银", "订单", "会员", "设置"};
        int[] ids = {R.id.main_tab_checkout, R.id.main_tab_manifest, R.id.main_tab_vip, R.id.main_tab_setting};
        for (int i = ids.length - 1; i >= 0; i--) {
            app.activity.findViewById(ids[i]).performClick();
            final int tab = i;
            app.step("页签 " + tabs[i], () -> app.currentTab() == tab);
        }
        assertTrue(app.screen().contains("1001"));   // 收银页左侧显示店铺
        app.screenshot("target/screenshots/main.png");
    }

    @Test
    public void serverDownStopsAtRetryDialog() throws Exception {
        app.server.stop();
        app.launch();
        app.step("初始化失败", () -> app.screen().contains("初始化失败"));
        assertTrue(app.screen().contains("重试"));
        assertTrue(app.authorizePanelShown());
    }

    @Test
    public void clerkLogsOutAndLogsInAgainWithPassword() throws Exception {
        startToMainView();
        app.activity.findViewById(R.id.activity_main_logo_top).performClick();
        app.step("退出登录对话框", () -> app.screen().contains("退出登录"));
        app.dialog().findViewById(R.id.dialog_logout_ok).performClick();
        app.step("店员登录二维码", () -> app.authorizePanelShown() && app.tips().contains("扫码登录"));

        app.activity.findViewById(R.id.authorize_tab_account_login).performClick();
        ((EditText) app.activity.findViewById(R.id.authorize_account_et)).setText(PHONE);
        ((EditText) app.activity.findViewById(R.id.authorize_psw_et)).setText(PASSWORD);
        app.activity.findViewById(R.id.authorize_login_btn).performClick();
        app.step("账号密码登录后主界面", app::mainViewShown);
    }
}
