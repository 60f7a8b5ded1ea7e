package com.melvaren.useragent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.result.LoginResult;
import com.melvaren.useragent.result.RegisterResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 设备注册、账号注册和登录、个人资料: UserManager and SyncUserAgent against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    static final String PHONE = "13900000001";

    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void autoRegisterSavesTheNewDeviceUser() {
        UserManager users = UserManager.getInstance(app);

        UserInfo info = users.autoRegister();

        assertNotNull(info);
        assertTrue(info.getToken().length() > 0);
        assertEquals(info.getUserId(), users.listUsers().get(0).getUserId());
        assertTrue(users.switchUser(info.getUserId()) instanceof SyncUserAgent);
    }

    @Test
    public void registerWithTheSmsCodeThenLogInAgain() {
        UserManager users = UserManager.getInstance(app);
        assertTrue(users.checkRegistered(PHONE, false));

        RegisterResult registered = users.register(PHONE, "secret1", standIn.server.smsCode(PHONE));

        assertTrue(registered.getMessage(), registered.isSuccess());
        SyncUserAgent owner = (SyncUserAgent) users.getCurrentUser();
        String userId = owner.getUserInfo().getUserId();
        assertEquals(registered.getUserInfo().getUserId(), userId);
        String bookId = owner.getCurrentBookId();
        assertEquals(bookId, owner.getAccountBooks()[0].getAccountBooksId());

        users.switchToLocalUser();
        LoginResult login = users.login(PHONE, "secret1");

        assertTrue(login.getMessage(), login.isSuccess());
        SyncUserAgent again = (SyncUserAgent) users.getCurrentUser();
        assertEquals(userId, again.getUserInfo().getUserId());
        assertEquals(login.getUserInfo().getToken(), again.getUserInfo().getToken());
        assertEquals(bookId, again.getCurrentBookId());
        assertEquals(AccountBooksInfo.STATUS_CONNECTED, again.getAccountBooks()[0].getStatus());
    }

    @Test
    public void profileIsReadAndUpdated() {
        SyncUserAgent owner = standIn.owner(app, PHONE);

        assertEquals(PHONE, owner.refreshUserInfo().getPhone());
        // 专业版会员: 替身服务器一律回答"不是会员"
        assertEquals(0, owner.getMember().memberType);

        UserInfo edit = owner.getUserInfo();
        edit.setNickname("老王");
        edit.setCity("杭州");
        assertEquals(1, owner.updateUser(edit));

        String userId = edit.getUserId();
        assertEquals("老王", owner.getManager().getPermissionService().getBookMember(userId).getNickname());
        UserManager.release();
        SyncUserAgent reloaded = (SyncUserAgent) UserManager.getInstance(app).getCurrentUser();
        assertEquals("老王", reloaded.getUserInfo().getNickname());
        UserInfo fromServer = reloaded.refreshUserInfo();
        assertEquals("老王", fromServer.getNickname());
        assertEquals("杭州", fromServer.getCity());
    }
}
