/*
 * Exposes book members through the session's PermissionService. A query builds a MatrixCursor with
 * the same 19 member columns for the full member list, the cash register list, or one member
 * chosen by user id. Insert adds a member and update edits one, both built from ContentValues, and
 * delete removes one by user id. A service result of 0 counts as success, giving a count of 1 or
 * the new member's URI.
 */
package com.melvaren.lib.modservice.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.melvaren.lib.modcore.PermissionService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.converter.ModelConverter;

/**
 * 账本成员内容提供者
 */
public class MemberProvider extends BaseProvider {

    /**
     * Built in the constructor; each method calls uriMatcher.match directly instead of going
     * through matchCode.
     */
    private UriMatcher uriMatcher;

    public MemberProvider(Context context, String authority) {
        super(context);

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Codes: 1 is the member list, 2 the cash registers, 3 a numeric id under bookMembers (#
        // matches digits only), and 4 a member by user id (* matches any single segment).
        uriMatcher.addURI(authority, "bookMembers", 1);
        uriMatcher.addURI(authority, "cashRegisters", 2);
        uriMatcher.addURI(authority, "bookMembers/#", 3);
        uriMatcher.addURI(authority, "bookMembers/userId/*", 4);
    }

    @Override
    public int matchCode(Uri uri) {
        return uriMatcher.match(uri);
    }

    @Override
    public Cursor query(ServiceManager manager, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This empty cursor with no columns is what comes back when there is no manager, the URI
        // has no handled case, or no member data is found.
        MatrixCursor cursor = new MatrixCursor(new String[0]);

        if (manager == null) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
            return cursor;
        }


        PermissionService service = manager.getPermissionService();

        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                BookMember usersSummary[];

                // Cases 1 and 2 share one branch, and the URI is matched a second time to choose
                // between the full member list and the cash register list.
                if (uriMatcher.match(uri) == 1) {
                    usersSummary = service.getAllBookMembers();
                } else {
                    usersSummary = service.getCashRegister();
                }
                // Column order must match the row.add sequence below; the single-member branch
                // repeats the same list and must be kept in step.
                String col[] = {"_id",
                        "userId",
                        "avatarUrl",
                        "nickname",
                        "roleUUID",
                        "phone",
                        "province",
                        "city",
                        "region",
                        "street",
                        "signature",
                        "remarks",
                        "post",
                        "star",
                        "email",
                        "extensionPhone",
                        "weixin",
                        "qq",
                        "type"
                };

                // Only a null array takes the early return below; an empty array still builds a
                // 19-column cursor with zero rows, which then gets the notification URI.
                if (usersSummary != null) {
                    cursor = new MatrixCursor(col);
                    for (int i = 0; i < usersSummary.length; i++) {
                        BookMember bookMember = usersSummary[i];
                        MatrixCursor.RowBuilder row = cursor.newRow();
                        row.add(bookMember.getId());
                        row.add(bookMember.getUserId());
                        row.add(bookMember.getAvatarUrl());
                        row.add(bookMember.getNickname());
                        row.add(bookMember.getRoleUUID());
                        row.add(bookMember.getPhone());
                        row.add(bookMember.getProvince());
                        row.add(bookMember.getCity());
                        row.add(bookMember.getRegion());
                        row.add(bookMember.getStreet());
                        row.add(bookMember.getSignature());
                        row.add(bookMember.getRemarks());
                        row.add(bookMember.getPost());
                        row.add(bookMember.getStar());
                        row.add(bookMember.getEmail());
                        row.add(bookMember.getExtensionPhone());
                        row.add(bookMember.getWeixin());
                        row.add(bookMember.getQq());
                        row.add(bookMember.getType());
                    }
                } else {
                    // 没有成员时直接返回空游标，不注册通知
                    return cursor;
                }
                break;
            case 4:
                // For bookMembers/userId/u42 the last segment is u42, which goes to getBookMember
                // unchanged.
                String userId = uri.getLastPathSegment();
                BookMember bookMember = service.getBookMember(userId);
                if (bookMember != null) {
                    String[] colUser = {"_id",
                            "userId",
                            "avatarUrl",
                            "nickname",
                            "roleUUID",
                            "phone",
                            "province",
                            "city",
                            "region",
                            "street",
                            "signature",
                            "remarks",
                            "post",
                            "star",
                            "email",
                            "extensionPhone",
                            "weixin",
                            "qq",
                            "type"
                    };

                    cursor = new MatrixCursor(colUser);
                    MatrixCursor.RowBuilder row = cursor.newRow();
                    row.add(bookMember.getId());
                    row.add(bookMember.getUserId());
                    row.add(bookMember.getAvatarUrl());
                    row.add(bookMember.getNickname());
                    row.add(bookMember.getRoleUUID());
                    row.add(bookMember.getPhone());
                    row.add(bookMember.getProvince());
                    row.add(bookMember.getCity());
                    row.add(bookMember.getRegion());
                    row.add(bookMember.getStreet());
                    row.add(bookMember.getSignature());
                    row.add(bookMember.getRemarks());
                    row.add(bookMember.getPost());
                    row.add(bookMember.getStar());
                    row.add(bookMember.getEmail());
                    row.add(bookMember.getExtensionPhone());
                    row.add(bookMember.getWeixin());
                    row.add(bookMember.getQq());
                    row.add(bookMember.getType());
                } else {
                    // An unknown user id also returns the empty cursor without a notification URI.
                    return cursor;
                }
                break;
            default:
                break;
        }

        // Matched cases arrive here with their filled cursor, and unmatched URIs with the empty
        // one.
        cursor.setNotificationUri(context.getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(ServiceManager manager, Uri uri, ContentValues values) {
        if (manager == null) {
            return null;
        }

        PermissionService permissionService = manager.getPermissionService();
        Uri newUri = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                BookMember bookMember = ModelConverter.valuesToBookMember(values);
                int errorCode = permissionService.addBookMember2(bookMember);
                if (errorCode == 0) {
                    // The id is read from the same object after addBookMember2 returns 0; id 12
                    // gives the member directory URI ending in /12.
                    int id = bookMember.getId();
                    newUri = ContentUris.withAppendedId(ProviderUris.BookMemberUris.bookMembersDirUri(packageName), id);
                }
                break;
            default:
                break;
        }
        return newUri;
    }

    @Override
    public int update(ServiceManager manager, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (manager == null) {
            return 0;
        }

        PermissionService permissionService = manager.getPermissionService();

        int updatedCount = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                int errorCode = permissionService.updateBookMember2(ModelConverter.valuesToBookMember(values));
                if (errorCode == 0) {
                    updatedCount = 1;
                }
                break;
            default:
                break;
        }
        return updatedCount;
    }

    @Override
    public int delete(ServiceManager manager, Uri uri, String selection, String[] selectionArgs) {
        if (manager == null) {
            return 0;
        }

        PermissionService permissionService = manager.getPermissionService();

        int deletedCount = 0;

        // Only the userId route deletes, removing the member named by the last path segment; every
        // other URI deletes nothing and returns 0.
        switch (uriMatcher.match(uri)) {
            case 4:
                String userId = uri.getLastPathSegment();
                int errorCode = permissionService.deleteBookMember2(userId);
                if (errorCode == 0) {
                    deletedCount = 1;
                }
                break;
            default:
                break;
        }
        return deletedCount;
    }
}
