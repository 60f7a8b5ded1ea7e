package com.melvaren.useragent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.useragent.helper.StoragePaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        UserManager.release();
    }

    @Test
    public void firstStartOpensTheLocalBook() {
        AbstractSession session = UserManager.getInstance(app).getCurrentUser();

        assertTrue(session instanceof LegacySession);
        ServiceManager manager = session.getManager();
        assertNotNull(manager);
        assertTrue(new File(new StoragePaths(app).getDefaultBookPath()).exists());
        BookInfo info = new BookInfo();
        info.setBookName("本地店");
        assertEquals(0, manager.getBookInfoService().insertBookInfo(info));
        assertEquals("本地店", manager.getBookInfoService().getBookInfo().getBookName());
    }

    @Test
    public void localBookKeepsItsDataAcrossRestarts() {
        BookInfo info = new BookInfo();
        info.setBookName("本地店");
        UserManager.getInstance(app).getCurrentUser().getManager().getBookInfoService().insertBookInfo(info);
        UserManager.release();

        ServiceManager manager = UserManager.getInstance(app).getCurrentUser().getManager();
        assertEquals("本地店", manager.getBookInfoService().getBookInfo().getBookName());
    }

    @Test
    public void savedUserComesBackWithProfileAndBook() {
        TestBooks.signedInOwner(app);

        UserManager users = UserManager.getInstance(app);

        assertTrue(users.getCurrentUser() instanceof SyncUserAgent);
        assertEquals(TestBooks.PHONE, users.getCurrentUserInfo().getPhone());
        SyncUserAgent agent = (SyncUserAgent) users.getCurrentUser();
        assertEquals(TestBooks.BOOK_ID, agent.getCurrentBookId());
        AccountBooksInfo[] books = agent.getAccountBooks();
        assertEquals(1, books.length);
        assertEquals("街角小店", books[0].getAccountBookName());
        assertEquals(1, users.listUsers().size());
    }

    @Test
    public void switchingToLocalUserAndRemovingDataForgetsTheUser() {
        TestBooks.signedInOwner(app);
        UserManager users = UserManager.getInstance(app);

        assertTrue(users.switchToLocalUser() instanceof LegacySession);
        assertTrue(users.removeUserData(TestBooks.USER_ID));
        UserManager.release();

        assertTrue(UserManager.getInstance(app).getCurrentUser() instanceof LegacySession);
        assertEquals(0, UserManager.getInstance(app).listUsers().size());
    }

    @Test
    public void unknownUserCannotBeSwitchedTo() {
        UserManager users = UserManager.getInstance(app);

        assertNull(users.switchUser("999"));
        assertTrue(users.getCurrentUser() instanceof LegacySession);
    }
}
