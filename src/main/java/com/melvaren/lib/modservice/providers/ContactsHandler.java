/*
 * Exposes contacts from the contacts service through content URIs: the full list, a single contact
 * by uuid, and the list of relationship options. Queries flatten each Contacts into thirteen
 * columns and encode its relationships as a JSON array string. Insert and update build a Contacts
 * from ContentValues through ModelConverter and, on success, notify the contacts URI so that
 * observing cursors reload. Delete takes the uuid from the URI's last segment and reports failures
 * as negative codes.
 */
package com.melvaren.lib.modservice.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MatrixCursor.RowBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.melvaren.lib.modcore.ContactsService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.lib.modservice.provider.ProviderUris;

/**
 * 联系人提供者
 *
 */
public class ContactsHandler extends BaseProvider {

    private UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public ContactsHandler(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "contacts", 1);
        matcher.addURI(authority, "contacts/relationship", 3);
        matcher.addURI(authority, "contacts/uuid/*", 2);
    }

    @Override
    protected Cursor query(ServiceManager serviceManager, Uri uri, String[] projection_replace, String selection, String[] selectionArgs, String sortOrder) {
        // 初始化游标对象
        MatrixCursor cursor = new MatrixCursor(new String[]{});
        // Here a missing manager yields null rather than an empty cursor, so callers of this
        // handler must check for null.
        if (serviceManager == null) {
            cursor = null;
            return cursor;
        }

        ContactsService service = serviceManager.getContactsService();
        switch (matchCode(uri)) {
            case 1: {// 查询联系人表记录
                Contacts[] contactsArr = service.listContacts();
                if (contactsArr != null) {
                    // The same column list appears again for the uuid lookup; both copies must
                    // stay in step with the order of the add calls.
                    String[] projection = new String[]{"uuid", "avatar", "name", "phone", "relationships", "gender", "birthday", "company", "companyAddress", "memo", "cardId", "cardStatus", "cardDiscount"};
                    cursor = new MatrixCursor(projection);
                    for (Contacts contacts : contactsArr) {
                        RowBuilder builder = cursor.newRow();
                        builder.add(contacts.getUuid());
                        builder.add(contacts.getAvatar());
                        builder.add(contacts.getName());
                        builder.add(contacts.getPhone());
                        // Relationships travel as one JSON array string, which the client parses
                        // back.
                        builder.add(JSONArray.toJSONString(contacts.getRelationships()));
                        builder.add(contacts.getGender());
                        builder.add(contacts.getBirthday());
                        builder.add(contacts.getCompany());
                        builder.add(contacts.getCompanyAddress());
                        builder.add(contacts.getMemo());
                        // The three card values are read as public fields, not through getters.
                        builder.add(contacts.cardID);
                        builder.add(contacts.cardStatus);
                        builder.add(contacts.cardDiscount);
                    }
                    // Registered only when the list is non-null; a null list leaves the empty
                    // zero-column cursor with no notification URI.
                    cursor.setNotificationUri(context.getContentResolver(), uri);
                }
                break;
            }
            case 2: {// 根据uuid查询
                String uuid = uri.getLastPathSegment();
                if (TextUtils.isEmpty(uuid)) {
                    break;
                }

                Contacts contacts = service.findContacts(uuid);
                // When no contact is found, the empty zero-column cursor is still bound to the
                // request URI below.
                if (contacts != null) {
                    String[] projection = new String[]{"uuid", "avatar", "name", "phone", "relationships", "gender", "birthday", "company", "companyAddress", "memo", "cardId", "cardStatus", "cardDiscount"};
                    cursor = new MatrixCursor(projection);
                    RowBuilder builder = cursor.newRow();
                    builder.add(contacts.getUuid());
                    builder.add(contacts.getAvatar());
                    builder.add(contacts.getName());
                    builder.add(contacts.getPhone());
                    builder.add(JSONArray.toJSONString(contacts.getRelationships()));
                    builder.add(contacts.getGender());
                    builder.add(contacts.getBirthday());
                    builder.add(contacts.getCompany());
                    builder.add(contacts.getCompanyAddress());
                    builder.add(contacts.getMemo());
                    builder.add(contacts.cardID);
                    builder.add(contacts.cardStatus);
                    builder.add(contacts.cardDiscount);
                }
                cursor.setNotificationUri(context.getContentResolver(), uri);
                break;
            }
            case 3: {// 查询所有关系
                // Gives exactly one row with one column that holds all options as a JSON array
                // string; this cursor gets no notification URI.
                String relationships = JSONArray.toJSONString(service.getRelationshipOptions());
                String[] projection = new String[]{"allRelationship"};
                cursor = new MatrixCursor(projection);
                cursor.newRow().add(relationships);
                break;
            }
        }

        return cursor;
    }

    @Override
    protected Uri insert(ServiceManager serviceManager, Uri uri, ContentValues values) {
        if (serviceManager == null) {
            return null;
        }

        ContactsService service = serviceManager.getContactsService();
        switch (matchCode(uri)) {
            case 1: {// 新建联系人
                Contacts contacts = ModelConverter.valuesToContacts(values);
                int res = service.insertContacts(contacts);
                // Any nonzero result counts as failure, and the request is then handed to the base
                // provider's insert instead of returning a URI here.
                if (res != 0) {
                    return super.insert(serviceManager, uri, values);
                }
                context.getContentResolver().notifyChange(ProviderUris.ContactUris.contactsUri(packageName), null);
                // The appended id is the uuid's String.hashCode, a 32-bit int computed from the
                // text, rather than a stored row id.
                return ContentUris.withAppendedId(ProviderUris.ContactUris.contactsRootUri(packageName), contacts.getUuid().hashCode());
            }
            case 2:// 新建联系人不处理
            default:
                return super.insert(serviceManager, uri, values);
        }
    }

    @Override
    protected int update(ServiceManager serviceManager, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (serviceManager == null) {
            return 0;
        }

        ContactsService service = serviceManager.getContactsService();
        // The URI and the selection are not used: the fields in values decide which contact
        // changes, and their uuid also builds the per-contact notification URI.
        Contacts contacts = ModelConverter.valuesToContacts(values);
        int res = service.editContacts(contacts);
        // A service result of 0 means success and becomes a count of 1; any other value is
        // returned unchanged, so callers see the service's code.
        if (res == 0) {
            res = 1;
            context.getContentResolver().notifyChange(ProviderUris.ContactUris.contactsUri(packageName), null);
            // Both the list URI and the single-contact URI are notified, so cursors from either
            // query path reload.
            context.getContentResolver().notifyChange(Uri.withAppendedPath(ProviderUris.ContactUris.contactByUuidUri(packageName), contacts.getUuid()), null);
        }
        return res;
    }

    @Override
    protected int delete(ServiceManager serviceManager, Uri uri, String selection, String[] selectionArgs) {
        if (serviceManager == null) {
            return 0;
        }

        // The result is 1 on success, 0 when removal fails, -1003 when the service refuses
        // deletion, and -1002 when the URI has no last segment.
        int res = 0;
        ContactsService service = serviceManager.getContactsService();
        // 根据uuid删除联系人
        String uuid = uri.getLastPathSegment();
        if (!TextUtils.isEmpty(uuid)) {
            // This check runs first, so a contact the service marks as undeletable is never passed
            // to removeContacts.
            if (service.canDeleteContacts(uuid)) {
                if (service.removeContacts(uuid) == 0) {
                    res = 1;
                    context.getContentResolver().notifyChange(ProviderUris.ContactUris.contactsUri(packageName), null);
                }
            } else {
                res = -1003;
            }
        } else {
            res = -1002;
        }

        return res;
    }

    @Override
    public int matchCode(Uri uri) {
        return matcher.match(uri);
    }
}
