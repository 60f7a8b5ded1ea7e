/*
 * Exposes categories from the category service through content URIs. The constructor registers a
 * list path, a numeric-id path and a uuid path. Query lists all categories, insert creates one
 * from ContentValues, update applies a batch of edits encoded with numbered key suffixes, and
 * delete removes one by uuid. Each operation gives an empty or zero result when the service
 * manager is null or when the URI code has no branch.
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

import com.melvaren.lib.modcore.CategoryService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modservice.provider.ProviderUris;

/**
 * 类别表处理
 *
 */
public class CategoryHandler extends BaseProvider {

    private UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * constructor
     *
     * @param context context
     */
    public CategoryHandler(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "categories", 1);
        matcher.addURI(authority, "categories/#", 2);
        matcher.addURI(authority, "categories/uuid/*", 3);
    }

    @Override
    public int matchCode(Uri uri) {
        return matcher.match(uri);
    }

    @Override
    public Cursor query(ServiceManager serviceManager, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // 如果管理器未成功初始化
        MatrixCursor cursor = new MatrixCursor(new String[]{});
        // The empty result is still bound to the request URI, so later change notices on that URI
        // reach this cursor.
        if (serviceManager == null) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
            return cursor;
        }

        CategoryService service = serviceManager.getCategoryService();
        // Only code 1 builds rows; codes 2 and 3 fall through to the empty zero-column cursor.
        switch (matcher.match(uri)) {
            case 1: {
                Category[] categories = service.listCategories();
                // 如果返回的数据不存在
                if (categories == null) {
                    // This early return leaves the cursor without a notification URI, unlike the
                    // other return paths.
                    return cursor;
                }

                // 遍历数据
                String[] columns = new String[]{"_id", "name", "memo",
                        "property", "uuid", "sortIndex"};
                cursor = new MatrixCursor(columns);

                // One row per category, with six columns in the declared order; "_id" carries the
                // numeric id, the column name that Android's CursorAdapter looks for.
                for (Category category : categories) {
                    RowBuilder builder = cursor.newRow();
                    builder.add(category.getId());
                    builder.add(category.getName());
                    builder.add(category.getMemo());
                    builder.add(category.getProperty());
                    builder.add(category.getUuid());
                    builder.add(category.getSortIndex());
                }
                break;
            }
            case 2:
            default:
                break;
        }

        cursor.setNotificationUri(context.getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(ServiceManager serviceManager, Uri uri, ContentValues values) {
        if (serviceManager == null) {
            return null;
        }

        CategoryService service = serviceManager.getCategoryService();
        // Only the directory code 1 inserts; posting to an id path or a uuid path returns null.
        switch (matcher.match(uri)) {
            case 1:
                // Only keys present in values are copied, so an absent name, memo or property
                // keeps whatever the new Category holds.
                Category category = new Category();
                // 封装数据
                if (values.containsKey("name")) {
                    category.setName(values.getAsString("name"));
                }
                if (values.containsKey("memo")) {
                    category.setMemo(values.getAsString("memo"));
                }
                if (values.containsKey("property")) {
                    category.setProperty(values.getAsString("property"));
                }

                // A result of 0 means success here; the returned URI uses the id read from the
                // same object after the call.
                int res = service.insertCategory(category);
                if (res == 0) {
                    int categoryId = category.getId();
                    // For example, id 7 gives the categories directory URI with "/7" appended.
                    return ContentUris.withAppendedId(ProviderUris.CategoryUris.categoriesDirUri(packageName), categoryId);
                }
                return null;
            case 2:
            case 3:
            default:
                return null;
        }
    }

    @Override
    public int update(ServiceManager serviceManager, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (serviceManager == null) {
            return 0;
        }

        CategoryService service = serviceManager.getCategoryService();
        switch (matcher.match(uri)) {
            case 1:
                int updateNum = 0;
                // Reads a batch: entry 0 uses bare keys ("uuid", "name"), entry 1 uses "uuid1" and
                // "name1", and so on. The loop stops at the first index whose uuid key is missing,
                // so the numbering must be contiguous.
                for (int i = 0; true; i++) {
                    // uuid为必填项
                    String prefix = i == 0 ? "" : String.valueOf(i);

                    Category updateCategory = new Category();
                    if (!values.containsKey("uuid" + prefix)) {
                        // Example: with keys uuid, uuid1 and uuid3, two entries are processed and
                        // uuid3 is never reached, because uuid2 is absent.
                        break;
                    }
                    updateCategory.setUuid(values.getAsString("uuid" + prefix));
                    if (values.containsKey("name" + prefix)) {
                        updateCategory.setName(values.getAsString("name" + prefix));
                    }
                    if (values.containsKey("memo" + prefix)) {
                        updateCategory.setMemo(values.getAsString("memo" + prefix));
                    }
                    if (values.containsKey("property" + prefix)) {
                        updateCategory.setProperty(values.getAsString("property" + prefix));
                    }
                    if (values.containsKey("sortIndex" + prefix)) {
                        updateCategory.setSortIndex(values.getAsInteger("sortIndex" + prefix));
                    }
                    // Only edits that return 0 are counted, so the result is the number of
                    // successful edits, not the number of entries read.
                    int result = service.editCategory(updateCategory);
                    if (result == 0) {
                        updateNum++;
                    }
                }
                return updateNum;
            case 2:
            case 3:
            default:
                return 0;
        }
    }

    @Override
    public int delete(ServiceManager serviceManager, Uri uri, String selection, String[] selectionArgs) {
        if (serviceManager == null) {
            return 0;
        }

        CategoryService service = serviceManager.getCategoryService();
        switch (matcher.match(uri)) {
            // The last path segment is taken as the uuid, and the service's result is returned
            // directly as the count.
            case 3:// 通过uuid删除
                String categoryUuid = uri.getLastPathSegment();
                return service.removeCategory(categoryUuid);
            case 1:
            case 2:
            default:
                return 0;
        }
    }
}
