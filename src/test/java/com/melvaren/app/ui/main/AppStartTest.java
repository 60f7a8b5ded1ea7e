package com.melvaren.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvaren.useragent.SyncUserAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AppStartTest {

    private StartHarness app;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = new StartHarness();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void launchToMainView() throws Exception {
        SyncUserAgent owner = app.owner("13900000001", "pw123456");
        app.launch();
        app.step("设备授权二维码", () -> app.tips().startsWith("示例终端尚未激活"));
        assertEquals(1, owner.exitBook(app.scanQrCode()));   // 店主扫码授权设备
        app.step("店员登录二维码", () -> app.tips().contains("扫码登录"));
        assertEquals(1, owner.deleteBook(app.scanQrCode()));  // 店长(店员)扫码登录这台设备
        try { app.step("主界面", () -> app.mainViewShown()); } finally {
            com.melvaren.useragent.SyncUserAgent dev = (com.melvaren.useragent.SyncUserAgent) com.melvaren.useragent.UserManager.getInstance(app.context).getCurrentUser();
            System.out.println("DEBUG book=" + dev.getCurrentBookId() + " owner=" + owner.getUserInfo().getUserId()
                + " member=" + dev.getManager().getPermissionService().getBookMember(owner.getUserInfo().getUserId())
                + " ownerSide=" + owner.getManager().getPermissionService().getBookMember(owner.getUserInfo().getUserId()));
        }
    }
}
