package com.melvaren.useragent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melvaren.lib.modcore.PermissionService;
import com.melvaren.lib.modcore.model.BookMember;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private static final String CLERK_ROLE = "05AC9D96-99B7-11E5-A26A-6D60D60F6875";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBooks.signedInOwner(app);
    }

    @After
    public void tearDown() {
        UserManager.release();
    }

    private PermissionService permissions() {
        return UserManager.getInstance(app).getCurrentUser().getManager().getPermissionService();
    }

    @Test
    public void ownerGetsTheOwnerRole() {
        assertTrue(PermissionHelper.refreshRole(app));

        assertTrue(PermissionHelper.isOwnerRole());
        assertTrue(PermissionHelper.canDisplayCostPrice());
        assertTrue(PermissionHelper.canDeleteManifest());
    }

    @Test
    public void clerkGetsTheClerkRole() {
        BookMember self = permissions().getBookMember(TestBooks.USER_ID);
        self.setRoleUUID(CLERK_ROLE);
        assertEquals(0, permissions().updateBookMember2(self));

        assertTrue(PermissionHelper.refreshRole(app));

        assertFalse(PermissionHelper.isOwnerRole());
        assertTrue(PermissionHelper.canAddShipment());
        assertFalse(PermissionHelper.canDisplayCostPrice());
    }

    @Test
    public void memberWithALostRoleIsRepairedToClerk() {
        BookMember self = permissions().getBookMember(TestBooks.USER_ID);
        self.setRoleUUID("ROLE-DELETED");
        assertEquals(0, permissions().updateBookMember2(self));

        assertTrue(PermissionHelper.refreshRole(app));

        assertFalse(PermissionHelper.isOwnerRole());
        assertEquals(CLERK_ROLE, permissions().getBookMember(TestBooks.USER_ID).getRoleUUID());
    }

    @Test
    public void memberInvitedByPhoneIsClaimedByTheUser() {
        // The member row was made from an invitation: same phone, another id.
        assertEquals(0, permissions().deleteBookMember2(TestBooks.USER_ID));
        BookMember invited = new BookMember();
        invited.setUserId("invite-1");
        invited.setPhone(TestBooks.PHONE);
        invited.setRoleUUID(CLERK_ROLE);
        assertEquals(0, permissions().addBookMember2(invited));

        assertTrue(PermissionHelper.refreshRole(app));

        assertEquals(CLERK_ROLE, permissions().getBookMember(TestBooks.USER_ID).getRoleUUID());
        assertFalse(PermissionHelper.canDisplayCostPrice());
    }

    @Test
    public void userWhoIsNoMemberFallsBackToStaffRights() {
        assertEquals(0, permissions().deleteBookMember2(TestBooks.USER_ID));

        assertTrue(PermissionHelper.refreshRole(app));

        assertFalse(PermissionHelper.isOwnerRole());
        assertFalse(PermissionHelper.canDeleteManifest());
    }

    @Test
    public void localUserIsAGuestWithAllRights() {
        UserManager.getInstance(app).switchToLocalUser();

        assertTrue(PermissionHelper.refreshRole(app));

        assertTrue(PermissionHelper.canDeleteManifest());
        assertTrue(PermissionHelper.canDisplayCostPrice());
    }
}
