package com.melvaren.lib.modservice.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * UriHandler接口
 *
 */
public interface UriHandler {

    /**
     * 返回类型
     * @param uri Uri
     * @return 类型
     */
    String getType(Uri uri);

    /**
     * 新增数据
     * @param uri Uri
     * @param values 数据
     * @return 操作成功后的Uri
     */
    Uri insert(Uri uri, ContentValues values);

    /**
     * 查询数据
     * @param uri Uri
     * @param projection 列名称数组
     * @param selection 条件语句，使用参数表示法?
     * @param selectionArgs 条件语句所需的参数
     * @param sortOrder 排序规则
     * @return 操作后的游标数据
     */
    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    /**
     * 删除数据
     * @param uri Uri
     * @param selection 条件语句，使用参数表示法?
     * @param selectionArgs 条件语句所需的参数
     * @return 删除成功的条数
     */
    int delete(Uri uri, String selection, String[] selectionArgs);

    /**
     * 修改数据
     * @param uri Uri
     * @param values 需要修改的数据
     * @param selection 条件语句，使用参数表示法?
     * @param selectionArgs 条件语句所需的参数
     * @return 修改成功的条数
     */
    int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    /**
     * 匹配Uri
     * @param uri Uri
     * @return 匹配码，未匹配时为-1
     */
    int matchCode(Uri uri);
}
