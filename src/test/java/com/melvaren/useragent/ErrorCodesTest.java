package com.melvaren.useragent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.helper.QrCodeHelper;
import com.melvaren.useragent.request.AuthorizeRequest;
import com.melvaren.useragent.request.BookRequest;
import com.melvaren.useragent.result.LoginResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 服务器错误码: how the app reacts to a bad password (20104), a revoked token (20102), a pending
 * device authorisation (20206) and the member cap (20204).
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorCodesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void badPasswordFailsWithTheServersMessageAndKeepsTheLocalUser() {
        standIn.account("13900000001", "secret1");
        UserManager users = UserManager.getInstance(app);

        LoginResult login = users.login("13900000001", "wrong");

        assertFalse(login.isSuccess());
        assertEquals("账号或密码错误", login.getMessage());
        assertTrue(users.getCurrentUser() instanceof LegacySession);
        assertNull(users.loginForUserId("13900000001", "wrong"));
    }

    @Test
    public void revokedTokenIsClearedLocally() {
        SyncUserAgent owner = standIn.owner(app, "13900000001");
        UserManager users = UserManager.getInstance(app);
        // 在另一台设备上重置密码: 服务器作废该账号所有的 token
        users.sendVerifyCode("13900000001", false);
        String ticket = users.fetchPassword("13900000001", standIn.server.smsCode("13900000001"));
        assertEquals("true", users.resetPassword("13900000001", "secret2", ticket));

        assertEquals(-5, owner.updateUser(owner.getUserInfo()));
        assertNull(owner.refreshUserInfo());
        assertEquals(-5, owner.syncCurrentBook());

        UserManager.release();
        UserInfo saved = UserManager.getInstance(app).getCurrentUserInfo();
        assertEquals("", saved.getToken());
        assertEquals(-5, ((SyncUserAgent) UserManager.getInstance(app).getCurrentUser()).syncCurrentBook());
    }

    @Test
    public void deviceKeepsAskingWhileAuthorisationIsPending() throws Exception {
        UserInfo boss = standIn.account("13900000001", "secret1");
        String bookId = new BookRequest().createBook(boss.getToken()).getAccountBooksId();
        UserManager users = UserManager.getInstance(app);
        final SyncUserAgent device = (SyncUserAgent) users.switchUser(users.autoRegister().getUserId());
        String qrCode = QrCodeHelper.extractQrCode(QrCodeHelper.buildAuthorizeUrl(device.getUserInfo().getUserId()));
        final int[] joined = {0};
        Thread wait = new Thread(() -> joined[0] = device.joinBookByCode(app, qrCode));
        wait.start();

        // 替身服务器每次查询最多等 5 秒, 之后回复 20206; 设备继续查询
        wait.join(6000);
        assertTrue(wait.isAlive());
        assertTrue(new AuthorizeRequest().authorizeMachine(boss.getToken(), bookId, qrCode));
        wait.join(10000);

        assertEquals(1, joined[0]);
        AccountBooksInfo[] books = device.getAccountBooks();
        assertEquals(bookId, books[0].getAccountBooksId());
        assertEquals(AccountBooksInfo.STATUS_CONNECTED, books[0].getStatus());
    }

    @Test
    public void fullBookTurnsAwayTheNextMember() {
        UserInfo boss = standIn.account("13900000001", "secret1");
        String bookId = new BookRequest().createBook(boss.getToken()).getAccountBooksId();
        // 替身服务器的人数上限为 30: 店主和 29 名店员
        for (int i = 10; i < 40; i++) {
            new BookRequest().inviteBySms(boss.getToken(), bookId, "139000000" + i);
        }
        String lastCode = standIn.server.smsCode("13900000039");
        for (int i = 10; i < 39; i++) {
            String code = standIn.server.smsCode("139000000" + i);
            new BookRequest().joinByCode(standIn.account("139000000" + i, "pw").getToken(), code);
        }
        standIn.account("13900000039", "pw");
        UserManager users = UserManager.getInstance(app);
        assertTrue(users.login("13900000039", "pw").isSuccess());
        SyncUserAgent clerk = (SyncUserAgent) users.getCurrentUser();

        assertEquals(-3008, clerk.joinBookBySms(app, lastCode));
        assertEquals("店铺成员已达上限", clerk.getLastError());
        assertEquals(0, clerk.getAccountBooks().length);
    }
}
