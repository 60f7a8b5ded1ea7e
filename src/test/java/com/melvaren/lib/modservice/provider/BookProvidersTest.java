package com.melvaren.lib.modservice.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.useragent.TestBooks;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * 用户、账本、角色和成员: what the screens read and write through the content resolver.
 */
@RunWith(RobolectricTestRunner.class)
public class BookProvidersTest {

    private static final String OWNER_ROLE = "05A7D86A-99B7-11E5-A26A-6D60D60F6875";
    private static final String CLERK_ROLE = "05AC9D96-99B7-11E5-A26A-6D60D60F6875";

    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    private ContentResolver resolver;

    @Before
    public void setUp() {
        TestBooks.signedInOwner(app);
        UserManager.getInstance(app);
        resolver = app.getContentResolver();
    }

    @After
    public void tearDown() {
        UserManager.release();
    }

    private Cursor query(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        assertNotNull(cursor);
        return cursor;
    }

    private BookMember[] members() {
        try (Cursor cursor = query(ProviderUris.BookMemberUris.bookMembersUri(pkg))) {
            return CursorModelParser.parseBookMembers(cursor);
        }
    }

    @Test
    public void userAndTheirBooksComeFromTheProfileDatabase() {
        try (Cursor cursor = query(ProviderUris.UserInfoUris.userInfoUri(pkg))) {
            UserInfo user = CursorModelParser.parseUserInfo(cursor);
            assertEquals(TestBooks.USER_ID, user.getUserId());
            assertEquals("老板", user.getNickname());
        }
        try (Cursor cursor = query(ProviderUris.UserInfoUris.AccountBookInfoUris.accountBookInfoUri(pkg))) {
            List<AccountBooksInfo> books = CursorModelParser.parseAccountBooksInfos(cursor);
            assertEquals(1, books.size());
            assertEquals(TestBooks.BOOK_ID, books.get(0).getAccountBooksId());
            assertEquals("街角小店", books.get(0).getAccountBookName());
            assertEquals(OWNER_ROLE, books.get(0).getRoleUUID());
        }
    }

    @Test
    public void bookInfoIsReadAndEdited() {
        BookInfo info;
        try (Cursor cursor = query(ProviderUris.BookInfoUris.bookInfoUri(pkg))) {
            info = CursorModelParser.parseBookInfo(cursor);
        }
        assertEquals("街角小店", info.getBookName());

        info.setBookAddress("人民路1号");
        assertEquals(1, resolver.update(ProviderUris.BookInfoUris.bookInfoUri(pkg),
                ModelConverter.bookInfoToValues(info), null, null));
        try (Cursor cursor = query(ProviderUris.BookInfoUris.bookInfoUri(pkg))) {
            assertEquals("人民路1号", CursorModelParser.parseBookInfo(cursor).getBookAddress());
        }
    }

    @Test
    public void bookHasTheDefaultOwnerAndClerkRoles() {
        Role[] roles;
        try (Cursor cursor = query(ProviderUris.RoleUris.rolesDirUri(pkg))) {
            roles = CursorModelParser.parseRoles(cursor);
        }
        assertEquals(2, roles.length);

        Role clerk;
        try (Cursor cursor = query(Uri.withAppendedPath(ProviderUris.RoleUris.roleByUuidUri(pkg), CLERK_ROLE))) {
            clerk = CursorModelParser.parseRoles(cursor)[0];
        }
        assertEquals("店员", clerk.getRoleName());
        assertTrue(clerk.isCanAddShipmentManifest());
        assertFalse(clerk.isDisplayCostPrice());
        assertFalse(clerk.isCanDeleteManifest());
    }

    @Test
    public void roleIsAddedEditedAndDeleted() {
        ContentValues values = new ContentValues();
        values.put("roleUUID", "ROLE-CASHIER");
        values.put("roleName", "收银员");
        values.put("canAddShipmentManifest", true);
        Uri added = resolver.insert(ProviderUris.RoleUris.rolesDirUri(pkg), values);
        assertNotNull(added);
        assertTrue(ContentUris.parseId(added) > 0);

        values.put("roleName", "前台");
        assertEquals(1, resolver.update(ProviderUris.RoleUris.rolesDirUri(pkg), values, null, null));
        Uri byUuid = Uri.withAppendedPath(ProviderUris.RoleUris.roleByUuidUri(pkg), "ROLE-CASHIER");
        try (Cursor cursor = query(byUuid)) {
            assertEquals("前台", CursorModelParser.parseRoles(cursor)[0].getRoleName());
        }

        assertEquals(1, resolver.delete(byUuid, null, null));
        try (Cursor cursor = query(byUuid)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void memberIsAddedEditedAndDeleted() {
        assertEquals(1, members().length);

        ContentValues values = new ContentValues();
        values.put("userId", "20001");
        values.put("nickname", "小王");
        values.put("roleUUID", CLERK_ROLE);
        values.put("phone", "13900000000");
        Uri added = resolver.insert(ProviderUris.BookMemberUris.bookMembersUri(pkg), values);
        assertNotNull(added);
        assertTrue(ContentUris.parseId(added) > 0);
        assertEquals(2, members().length);

        values.put("remarks", "早班");
        assertEquals(1, resolver.update(ProviderUris.BookMemberUris.bookMembersUri(pkg), values, null, null));
        Uri byUserId = Uri.withAppendedPath(ProviderUris.BookMemberUris.bookMemberByUserIdUri(pkg), "20001");
        try (Cursor cursor = query(byUserId)) {
            BookMember member = CursorModelParser.parseBookMembers(cursor)[0];
            assertEquals("早班", member.getRemarks());
            assertEquals(CLERK_ROLE, member.getRoleUUID());
        }

        assertEquals(1, resolver.delete(byUserId, null, null));
        assertEquals(1, members().length);
        assertEquals(TestBooks.USER_ID, members()[0].getUserId());
    }

    @Test
    public void unknownMemberAndRoleGiveEmptyResults() {
        Uri nobody = Uri.withAppendedPath(ProviderUris.BookMemberUris.bookMemberByUserIdUri(pkg), "404");
        try (Cursor cursor = query(nobody)) {
            assertEquals(0, cursor.getCount());
            assertEquals(0, CursorModelParser.parseBookMembers(cursor).length);
        }
        assertEquals(0, resolver.delete(nobody, null, null));
        Uri noRole = Uri.withAppendedPath(ProviderUris.RoleUris.roleByUuidUri(pkg), "NO-SUCH-ROLE");
        try (Cursor cursor = query(noRole)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void duplicateMemberIsRefused() {
        ContentValues values = new ContentValues();
        values.put("userId", TestBooks.USER_ID);
        values.put("nickname", "又一个老板");

        assertNull(resolver.insert(ProviderUris.BookMemberUris.bookMembersUri(pkg), values));
        assertEquals("老板", members()[0].getNickname());
    }
}
