package com.melvaren.useragent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.request.BookRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * 店铺与成员: the book registration creates, terminal/connect listing it, an invited member listed.
 */
@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void createdBookIsListedByConnectOnADeviceThatForgotIt() {
        SyncUserAgent owner = standIn.owner(app, "13900000001");
        String userId = owner.getUserInfo().getUserId();
        String bookId = owner.getCurrentBookId();
        assertEquals(bookId, new BookRequest().getConnectedBooks(owner.getUserInfo().getToken()).get(0).getAccountBooksId());

        // 删除本机的账号数据后重新登录: 店铺列表来自 terminal/connect, 店铺数据重新下载
        UserManager users = UserManager.getInstance(app);
        users.switchToLocalUser();
        assertTrue(users.removeUserData(userId));
        assertTrue(users.login("13900000001", "secret1").isSuccess());

        SyncUserAgent again = (SyncUserAgent) users.getCurrentUser();
        AccountBooksInfo[] books = again.getAccountBooks();
        assertEquals(1, books.length);
        assertEquals(bookId, books[0].getAccountBooksId());
        assertEquals(AccountBooksInfo.STATUS_CONNECTED, books[0].getStatus());
        assertEquals(bookId, again.getCurrentBookId());
    }

    @Test
    public void invitedMemberIsListed() {
        SyncUserAgent owner = standIn.owner(app, "13900000001");

        assertTrue(owner.getLastError(), owner.inviteMember("13900000002"));

        String code = standIn.server.smsCode("13900000002");
        assertNotNull(code);
        UserInfo clerk = standIn.account("13900000002", "secret2");
        assertNotNull(new BookRequest().joinByCode(clerk.getToken(), code));
        ArrayList<BookMember> members = owner.getMembers(true, false);
        assertEquals(1, members.size());
        assertEquals(clerk.getUserId(), members.get(0).getUserId());
        assertEquals(2, owner.getMembers(false, false).size());
    }
}
