package com.melvaren.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;

import com.melvaren.app.helper.CloudBackupNotifier;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.providers.TestShop;
import com.melvaren.stubs.StandInServer;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.helper.QrCodeHelper;
import com.melvaren.useragent.request.ApiConfig;
import com.melvaren.useragent.request.AuthorizeRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * A book moved to the stand-in server from one device (the owner's till: local book migrated after
 * registration) and brought to a second device (a till the owner authorises by its QR code), each
 * with its own app data directory; both sync through SyncUserAgent and SyncAgent.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSyncTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        System.setProperty(ApiConfig.SERVER_PROPERTY, server.start());
        ApiConfig.useTestServers(false);
    }

    @After
    public void tearDown() {
        UserManager.release();
        server.stop();
        System.clearProperty(ApiConfig.SERVER_PROPERTY);
        ApiConfig.useTestServers(false);
    }

    /** One device: the app with its own data directory. */
    private Context device(String name) throws Exception {
        final File dir = folder.newFolder(name);
        return new ContextWrapper(app) {
            @Override
            public File getDatabasePath(String file) {
                return new File(dir, file);
            }
        };
    }

    /** Turns to a device: its UserManager, as the app starts on it. */
    private UserManager use(Context device) {
        UserManager.release();
        return UserManager.getInstance(device);
    }

    private static int count(SyncUserAgent agent, int type) {
        int n = 0;
        for (Manifest m : agent.getManager().getManifestService().getAllManifestList().getManifests()) {
            n += m.getType() == type ? 1 : 0;
        }
        return n;
    }

    private static Product product(SyncUserAgent agent, String name) {
        for (Product p : agent.getManager().getProductService().listProducts()) {
            if (name.equals(p.getName())) {
                return p;
            }
        }
        return null;
    }

    private Context one;
    private Context two;

    /** The owner's till migrates its local book; a second till is authorised and syncs it. */
    private void twoDevices() throws Exception {
        // 店主的收银机: 本地账本上进货、销售, 注册后迁移到服务器
        one = device("one");
        UserManager users = use(one);
        TestShop shop = new TestShop(users.getCurrentUser());
        shop.order(Manifest.TYPE_PURCHASES, null, shop.cola, 10, 2, shop.chips, 4, 3);
        shop.order(Manifest.TYPE_SHIPMENT, shop.zhang, shop.cola, 3, 3);
        String owner = users.autoRegister().getUserId();
        SyncUserAgent agentOne = (SyncUserAgent) users.switchUser(owner);
        assertTrue(agentOne.migrateLocalBook(one));
        String bookId = agentOne.getCurrentBookId();
        String token = agentOne.getUserInfo().getToken();

        // 第二台收银机显示授权二维码, 店主扫码授权, 收银机下载账本并同步
        two = device("two");
        users = use(two);
        SyncUserAgent agentTwo = (SyncUserAgent) users.switchUser(users.autoRegister().getUserId());
        String qr = QrCodeHelper.extractQrCode(QrCodeHelper.buildAuthorizeUrl(agentTwo.getUserInfo().getUserId()));
        assertTrue(new AuthorizeRequest().authorizeMachine(token, bookId, qr));
        assertEquals(1, agentTwo.joinBookByCode(two, qr));
        assertTrue(agentTwo.syncCurrentBook() > 0);
        assertEquals(bookId, agentTwo.getCurrentBookId());
    }

    @Test
    public void bookTravelsFromOneDeviceToAnotherAndBack() throws Exception {
        twoDevices();
        SyncUserAgent agentTwo = (SyncUserAgent) UserManager.getInstance(two).getCurrentUser();
        assertNotNull(product(agentTwo, "可乐"));
        assertNotNull(product(agentTwo, "薯片"));
        assertEquals(1, count(agentTwo, Manifest.TYPE_PURCHASES));
        assertEquals(1, count(agentTwo, Manifest.TYPE_SHIPMENT));
        assertEquals(7, agentTwo.getManager().getFinanceCalculateService()
                .getInventoryDetails(-1)[0].getSkuInventories()[0].currentTotalCount, 0.001);

        // 第二台卖出 2 瓶可乐, 回到第一台同步后可见
        TestShop two2 = new TestShop(agentTwo, product(agentTwo, "可乐"), product(agentTwo, "薯片"));
        two2.order(Manifest.TYPE_SHIPMENT, null, two2.cola, 2, 3);
        assertTrue(agentTwo.syncCurrentBook() > 0);

        SyncUserAgent agentOne = (SyncUserAgent) use(one).getCurrentUser();
        int result = agentOne.syncCurrentBook();
        assertTrue(result > 0);
        assertEquals(2, count(agentOne, Manifest.TYPE_SHIPMENT));
        assertEquals(5, agentOne.getManager().getFinanceCalculateService()
                .getInventoryDetails(-1)[0].getSkuInventories()[0].currentTotalCount, 0.001);
        assertEquals(2, agentOne.syncCurrentBook());

        // 云备份通知: 同步结果(MMRApplication 收到同步广播时这样显示)
        CloudBackupNotifier.notifyBackupResult(app, result > 0, null);
        Notification notice = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(100000);
        assertEquals("您的数据已经存入云端妥善保管.", Shadows.shadowOf(notice).getContentText());
    }

    private static void setPrice(SyncUserAgent agent, double price) {
        Product cola = product(agent, "可乐");
        cola.setSellPrice(price);
        assertEquals(0, agent.getManager().getProductService().updateProduct(cola, new ArrayList<>()));
    }

    @Test
    public void laterChangeWinsOnBothDevices() throws Exception {
        twoDevices();
        SyncUserAgent agentOne = (SyncUserAgent) use(one).getCurrentUser();
        setPrice(agentOne, 3.5);
        assertTrue(agentOne.syncCurrentBook() > 0);
        Thread.sleep(5);
        // 第二台在拉取第一台的改动前也改了价: 服务器要求先全量拉取, 本机较新的改动保留并推送
        SyncUserAgent agentTwo = (SyncUserAgent) use(two).getCurrentUser();
        setPrice(agentTwo, 4);
        assertTrue(agentTwo.syncCurrentBook() > 0);
        assertEquals(4, product(agentTwo, "可乐").getSellPrice(), 0.001);

        agentOne = (SyncUserAgent) use(one).getCurrentUser();
        assertTrue(agentOne.syncCurrentBook() > 0);
        assertEquals(4, product(agentOne, "可乐").getSellPrice(), 0.001);
    }
}
