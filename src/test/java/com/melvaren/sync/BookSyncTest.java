package com.melvaren.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.melvaren.lib.modcore.ServiceManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/**
 * A book moved to the stand-in server from one device (the owner's till: local book migrated after
 * registration) and brought to a second device (a till the owner authorises by its QR code), each
 * with its own app data directory; both sync through SyncUserAgent and SyncAgent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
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

    @Test
    public void bookTravelsFromOneDeviceToAnotherAndBack() throws Exception {
        // 店主的收银机: 本地账本上进货、销售, 注册后迁移到服务器
        Context one = device("one");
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
        Context two = device("two");
        users = use(two);
        SyncUserAgent agentTwo = (SyncUserAgent) users.switchUser(users.autoRegister().getUserId());
        String qr = QrCodeHelper.extractQrCode(QrCodeHelper.buildAuthorizeUrl(agentTwo.getUserInfo().getUserId()));
        assertTrue(new AuthorizeRequest().authorizeMachine(token, bookId, qr));
        assertEquals(1, agentTwo.joinBookByCode(two, qr));
        assertTrue(agentTwo.syncCurrentBook() > 0);

        assertEquals(bookId, agentTwo.getCurrentBookId());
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

        users = use(one);
        agentOne = (SyncUserAgent) users.getCurrentUser();
        assertTrue(agentOne.syncCurrentBook() > 0);
        assertEquals(2, count(agentOne, Manifest.TYPE_SHIPMENT));
        assertEquals(5, agentOne.getManager().getFinanceCalculateService()
                .getInventoryDetails(-1)[0].getSkuInventories()[0].currentTotalCount, 0.001);
        assertEquals(2, agentOne.syncCurrentBook());
    }
}
