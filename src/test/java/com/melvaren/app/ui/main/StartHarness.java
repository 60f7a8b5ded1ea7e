package com.melvaren.app.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.lib.modcore.UserDataOpService;
import com.melvaren.lib.modcore.UserServiceManager;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.StandIn;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.helper.QrCodeHelper;
import com.melvaren.useragent.helper.StoragePaths;
import com.melvaren.useragent.request.UserRequest;
import com.melvaren.lib.modservice.service.AuthorizeService;
import com.melvaren.lib.modservice.service.MMRDataService;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.stubs.StandInServer;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.request.ApiConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * 启动链的测试宿主: 替身服务器、Robolectric 中按 startService 启动的服务, 以及读屏幕的帮助方法。
 */
public class StartHarness {

    final Application context = RuntimeEnvironment.getApplication();
    public final StandInServer server = new StandInServer();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    /** 最近交给 AuthorizeService 的等待请求所带的二维码参数。 */
    private String awaitedQrCode;
    ActivityController<MainActivity> controller;
    public MainActivity activity;

    public StartHarness() throws Exception {
        String url = server.start();
        System.setProperty(ApiConfig.SERVER_PROPERTY, url);
        ApiConfig.useTestServers(false);
        ServiceController<ManifestOperateService> operate = Robolectric.buildService(ManifestOperateService.class).create();
        IBinder binder = operate.get().onBind(ManifestOperateService.createIntent(context));
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(ManifestOperateService.createIntent(context),
                new ComponentName(context, ManifestOperateService.class), binder);
    }

    /**
     * 店主: 在自己手机上注册了账号(手机号+密码)并开了一家店, 店铺数据已迁移到服务器。
     * 返回店主手机上的会话, 之后用它授权设备、扫码登录。
     */
    public SyncUserAgent owner(String cellphone, String password) {
        UserRequest request = new UserRequest();
        UserInfo info = request.getUserInfo();
        request.sendRegisterCode(cellphone, false);
        // register 的参数名与所传不符: 第一个参数作为 id 发送, 第二个作为 name(手机号)
        UserInfo registered = request.register(info.getUserId(), cellphone, password, server.smsCode(cellphone)).getUserInfo();
        info.setToken(registered.getToken());
        info.setPhone(cellphone);
        info.setNickname("店长");
        // 店主的手机: 数据放在另一个目录, 与本设备(收银机)分开
        final File phoneDir = new File(context.getFilesDir().getParentFile(), "owner-phone");
        Context phone = new ContextWrapper(context) {
            @Override
            public File getDatabasePath(String name) {
                return new File(phoneDir, name);
            }
        };
        StoragePaths paths = new StoragePaths(phone);
        UserDataOpService dataOp = UserServiceManager.open(paths.getAccountInfoPath(info.getUserId())).getUserDataOpService();
        dataOp.updateUserInfo2(info);
        SyncUserAgent owner = new SyncUserAgent(dataOp, info, paths);
        if (!owner.migrateLocalBook(phone)) {
            throw new AssertionError("店主开店失败: " + owner.getLastError());
        }
        System.out.println("[启动] 店主 " + cellphone + " 的店铺: " + owner.getCurrentBookId());
        return owner;
    }

    /** 扫描屏幕上的授权二维码(像店主用手机扫码一样读取图片)。 */
    public String scanQrCode() throws Exception {
        ImageView image = (ImageView) activity.findViewById(R.id.qr_code_iv);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // 读的是二维码原图(不旋转、无背景): 不加 PURE_BARCODE 时, 约 1%~2% 的二维码内容会因误认定位图案而读不出
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        // 手机应用扫到的是链接, 业务参数在 qr 中
        return QrCodeHelper.extractQrCode(url);
    }

    /**
     * 屏幕上的二维码可以扫了: 店铺列表已加载完(每次加载完都会换一张新二维码, 取消对旧码的等待),
     * 且 AuthorizeService 正在等待的正是屏幕上这张码。
     */
    public boolean qrAwaited() {
        if (activity.getSupportLoaderManager().hasRunningLoaders() || awaitedQrCode == null) {
            return false;
        }
        try {
            return awaitedQrCode.equals(scanQrCode());
        } catch (Exception e) {
            return false;   // 还没有二维码
        }
    }

    /**
     * 店主开店, 收银机从启动到主界面: 注册 → 店主扫码授权 → 店员扫码登录 → 数据升级 → 主界面。
     * 返回店主手机上的会话。
     */
    public SyncUserAgent toMainView(String cellphone, String password) throws Exception {
        SyncUserAgent owner = owner(cellphone, password);
        launch();
        step("设备注册, 店铺列表, 设备授权二维码", () -> tips().startsWith("示例终端尚未激活") && qrAwaited());
        org.junit.Assert.assertEquals(1, owner.exitBook(scanQrCode()));     // 店主用手机扫码授权这台设备(authorizeMachine)
        step("授权完成, 店员登录二维码", () -> tips().contains("扫码登录") && qrAwaited());
        org.junit.Assert.assertEquals(1, owner.deleteBook(scanQrCode()));   // 店长用手机扫码登录这台设备(loginMachine)
        step("数据升级, 角色, 主界面", this::mainViewShown);
        return owner;
    }

    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** 运行已启动的服务和主线程, 直到条件成立(最多 30 秒)。 */
    public void step(String name, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // 条件成立后再运行一秒, 仍成立才算这一步完成(屏幕可能随后台结果再变)
        long settled = Long.MAX_VALUE;
        while (System.currentTimeMillis() < settled) {
            if (System.currentTimeMillis() > end) {
                System.out.println("[启动] " + name + ": 超时; 屏幕: " + screen());
                throw new AssertionError(name + " 未出现");
            }
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
            if (!done.getAsBoolean()) {
                settled = Long.MAX_VALUE;
            } else if (settled == Long.MAX_VALUE) {
                settled = System.currentTimeMillis() + 1000;
            }
        }
        System.out.println("[启动] " + name + ": " + screen());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void runServices() throws Exception {
        ShadowApplication shadow = shadowOf(context);
        List<Intent> started = new ArrayList<>();
        Set<String> stopped = new HashSet<>();
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            started.add(intent);
        }
        while ((intent = shadow.getNextStoppedService()) != null) {
            stopped.add(intent.getComponent().getClassName());
        }
        // 自己 stopSelf 的普通服务(如数据升级)已结束, 下次启动时重新创建
        services.values().removeIf(service -> {
            boolean done = !(service.get() instanceof IntentService) && shadowOf(service.get()).isStoppedBySelf();
            if (done) {
                service.destroy();
            }
            return done;
        });
        // stopService 结束服务(IntentService 队列中的请求随之丢弃), 下次 startService 时重新创建。
        // 代码总是先停后启, 所以同一服务待启动的请求只保留最后一个。
        for (final String name : stopped) {
            if (name.equals(AuthorizeService.class.getName())) {
                awaitedQrCode = null;
            }
            ServiceController service = services.remove(name);
            if (service != null) {
                service.destroy();
            }
            Intent last = null;
            for (Intent next : started) {
                if (next.getComponent().getClassName().equals(name)) {
                    last = next;
                }
            }
            final Intent keep = last;
            started.removeIf(next -> next != keep && next.getComponent().getClassName().equals(name));
        }
        for (Intent next : new ArrayList<>(started)) {
            String name = next.getComponent().getClassName();
            ServiceController controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class) Class.forName(name)).create();
                services.put(name, controller);
            }
            controller.withIntent(next).startCommand(0, ++startId);
            if (controller.get() instanceof AuthorizeService) {
                awaitedQrCode = next.getStringExtra("extra.qrParam");
            }
        }
    }

    boolean authorizePanelShown() {
        return activity.findViewById(R.id.activity_main_authorize_view).getVisibility() == View.VISIBLE;
    }

    public String tips() {
        return ((TextView) activity.findViewById(R.id.authorize_tips_tv)).getText().toString();
    }

    public boolean mainViewShown() {
        return !authorizePanelShown() && dialog() == null
                && activity.findViewById(R.id.fragment_checkout_left_fragment) != null;
    }

    int currentTab() {
        return ((android.support.v4.view.ViewPager) activity.findViewById(R.id.activity_main_vp)).getCurrentItem();
    }

    /** 把当前界面画成 PNG。 */
    public void screenshot(String path) throws Exception {
        // 让页签和面板的动画播完
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 1280;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File out = new File(path);
        out.getParentFile().mkdirs();
        try (java.io.FileOutputStream stream = new java.io.FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[启动] 主界面截图: " + out.getAbsolutePath());
    }

    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public String screen() {
        StringBuilder sb = new StringBuilder();
        View root = activity.getWindow().getDecorView();
        texts(root, sb);
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            sb.append(" | 提示: ").append(toast);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            sb.append(" | 对话框: ");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }

    public void close() throws InterruptedException {
        // 结束仍在等待扫码的线程和各服务, 不让它们留到下一个测试
        AuthorizeService.stopAuthorizing(context);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // 后台同步循环在服务销毁后仍会运行(向下一个测试的替身服务器推送): 先让它结束
        ServiceController<? extends Service> sync = services.get(MMRDataService.class.getName());
        if (sync != null) {
            sync.withIntent(new Intent(context, MMRDataService.class).setAction("action.stopSyncBackground")).startCommand(0, ++startId);
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        server.stop();
        Thread.sleep(300);
        UserManager.release();
        StandIn.forgetBroadcastReceivers();
    }
}
