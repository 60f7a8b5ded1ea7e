/*
 * Serves the single book info record at the bookInfo path through the session's BookInfoService. A
 * query returns one row holding the record serialized to JSON with fastjson. An update creates the
 * record when none exists and edits it otherwise, then notifies the account book info URI. Insert
 * and delete keep BaseProvider's defaults.
 */
package com.melvaren.lib.modservice.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.modcore.BookInfoService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.converter.ModelConverter;

/**
 * 账本信息内容提供者
 */
public class BookInfoProvider extends BaseProvider {

    private static final String TAG = BookInfoProvider.class.getSimpleName();

    private UriMatcher uriMatcher;

    public BookInfoProvider(Context context, String authority) {
        super(context);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Code 1 is the only route; every other URI reaches the default branches.
        uriMatcher.addURI(authority, "bookInfo", 1);
    }

    @Override
    public int matchCode(Uri uri) {
        return uriMatcher.match(uri);
    }

    @Override
    public Cursor query(ServiceManager manager, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Unlike AccountProvider, this returns an empty cursor with no columns instead of null
        // when there is no manager or the URI does not match, and it still registers the
        // notification URI.
        MatrixCursor cursor = new MatrixCursor(new String[0]);

        if (manager == null) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
            return cursor;
        }

        BookInfoService bookInfoService = manager.getBookInfoService();

        switch (uriMatcher.match(uri)) {
            case 1:
                BookInfo bookInfo = bookInfoService.getBookInfo();
                // A missing record is replaced by a newly constructed BookInfo, so the single row
                // is always present and holds that object's default fields as JSON.
                if (bookInfo == null) {
                    bookInfo = new BookInfo();
                }

                String col[] = {"bookInfo"};
                cursor = new MatrixCursor(col);
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(JSONObject.toJSONString(bookInfo));
                break;
            default:
                break;
        }

        cursor.setNotificationUri(context.getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(ServiceManager manager, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (manager == null) {
            return -1;
        }

        BookInfoService bookInfoService = manager.getBookInfoService();

        int updatedCount = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                BookInfo bookInfo = ModelConverter.valuesToBookInfo(values);
                int errorCode;
                // Acts as an upsert: it inserts when getBookInfo returns null and edits otherwise,
                // passing the whole converted record to whichever call is made.
                if (bookInfoService.getBookInfo() == null) {
                    errorCode = bookInfoService.insertBookInfo(bookInfo);
                } else {
                    errorCode = bookInfoService.editBookInfo(bookInfo);
                }

                if (errorCode == 0) {
                    updatedCount = 1;
                }
                // The notification is sent whenever the URI matches, even when the result code is
                // not 0.
                context.getContentResolver().notifyChange(ProviderUris.UserInfoUris.AccountBookInfoUris.accountBookInfoUri(packageName), null);
                break;
            default:
                break;
        }

        return updatedCount;
    }
}
