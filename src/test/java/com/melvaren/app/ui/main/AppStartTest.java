package com.melvaren.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.application.AppPrefs;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.widget.bluetooth.PrinterConnectionManager;
import com.melvaren.useragent.SyncUserAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;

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
        owner = app.toMainView(PHONE, PASSWORD);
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

    /** 设置页签: 设备管理里配对搜索到的蓝牙打印机并连上, 再断开; 个性设置里的打印选项随勾选保存; 关于里拨打客服电话。 */
    @Test
    public void settingTabPairsAPrinterAndSavesPrintOptions() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);   // 收银机的蓝牙已打开
        startToMainView();
        app.activity.findViewById(R.id.main_tab_setting).performClick();
        app.step("页签 设置", () -> app.currentTab() == 3);

        // 搜索到一台打印机: 列在 选取设备.. 下
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("小票打印机");
        shadowOf(printer).setCreatedBond(true);
        app.context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        ListView devices = app.activity.findViewById(R.id.setting_device_manager_lv);
        app.step("搜索到打印机", () -> devices.getCount() == 2);
        assertEquals("[选取设备..][小票打印机]", rows(devices));

        // 点它: 系统配对, 配对成功后连接, 列到 已连接设备 下
        devices.performItemClick(devices.getAdapter().getView(1, null, devices), 1, 1);
        app.step("正在配对", () -> app.screen().contains("正在配对"));
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        app.context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, printer).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        app.step("已连接", () -> rows(devices).startsWith("[已连接设备][小票打印机]"));
        assertEquals(View.VISIBLE, devices.getAdapter().getView(1, null, devices).findViewById(R.id.device_connected_iv).getVisibility());
        assertTrue(PrinterConnectionManager.getInstance().getConnectedDevices().contains(printer));
        app.screenshot("target/screenshots/setting.png");

        // 再点已连接的打印机: 断开
        devices.performItemClick(devices.getAdapter().getView(1, null, devices), 1, 1);
        app.step("已断开", () -> !rows(devices).contains("已连接设备"));
        assertTrue(PrinterConnectionManager.getInstance().getConnectedDevices().isEmpty());

        // 个性设置: 两个打印选项
        app.activity.findViewById(R.id.setting_personal_btn).performClick();
        app.step("个性设置", () -> app.screen().contains("清单详情可打印"));
        CheckBox whenAdd = app.activity.findViewById(R.id.setting_personal_print_when_add_cb);
        CheckBox inDetail = app.activity.findViewById(R.id.setting_personal_print_in_detail_cb);
        assertEquals("销售单、进货单可打印", whenAdd.getText().toString());
        whenAdd.performClick();
        assertFalse(AppPrefs.isShipmentCanPrint() || AppPrefs.isPurchaseCanPrint());
        assertTrue(AppPrefs.isManifestDetailCanPrint());
        inDetail.performClick();
        assertFalse(AppPrefs.isManifestDetailCanPrint());
        whenAdd.performClick();
        assertTrue(AppPrefs.isShipmentCanPrint() && AppPrefs.isPurchaseCanPrint());

        // 关于: 拨打客服电话
        app.activity.findViewById(R.id.setting_about_btn).performClick();
        app.step("关于", () -> app.screen().contains("拨打客服电话"));
        app.activity.findViewById(R.id.setting_about_call_btn).performClick();
        Intent dial = shadowOf(app.context).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + app.context.getString(R.string.about_service_phone), dial.getDataString());
    }

    /** 打开设置页签时检查更新: 新版本只下载一次, 下载完成后提示安装, 点 安装 打开安装包。 */
    @Test
    public void newReleaseIsDownloadedOnceAndOfferedForInstall() throws Exception {
        app.server.publishApp("android-cashRegister-pad", 9999, "9.9");
        startToMainView();
        app.activity.findViewById(R.id.main_tab_setting).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.context.getSystemService(Context.DOWNLOAD_SERVICE));
        app.step("下载新版本", () -> downloads.getRequestCount() > 0);
        assertEquals(1, downloads.getRequestCount());

        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);   // 系统下载完成
        app.step("提示安装", () -> app.screen().contains("发现新版本, 建议您安装"));
        assertEquals(1, downloads.getRequestCount());
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do {
            started = shadowOf(app.context).getNextStartedActivity();
        } while (started != null && !Intent.ACTION_VIEW.equals(started.getAction()));
        assertEquals("application/vnd.android.package-archive", started.getType());
    }

    /** 列表各行的文字。 */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row instanceof TextView ? (TextView) row : row.findViewById(R.id.device_name_tv);
            sb.append('[').append(name.getText()).append(']');
        }
        return sb.toString();
    }
}
